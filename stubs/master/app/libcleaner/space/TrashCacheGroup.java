// Stand-in for the outside library master.app.libcleaner: the group of app caches
// (APP_TRASH_FILE), holding one group per app with that app's cache entries.
package master.app.libcleaner.space;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.PackageUtils;

public class TrashCacheGroup extends TrashGroup {

    public TrashCacheGroup() {
        super("App cache", AppApplication.getInstance().getDrawable(android.R.drawable.ic_menu_delete));
    }

    @Override
    public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
        mChildren.clear();
        List<TrashItem> items = trashes.get(TrashType.APP_TRASH_FILE);
        if (items == null) {
            return;
        }
        Map<String, TrashGroup> appGroups = new LinkedHashMap<>();
        for (TrashItem item : items) {
            String pkg = item.getPackageName();
            TrashGroup appGroup = appGroups.get(pkg);
            if (appGroup == null) {
                appGroup = new TrashGroup(PackageUtils.getPkgLabel(pkg), PackageUtils.getPkgIcon(pkg));
                appGroups.put(pkg, appGroup);
                mChildren.add(appGroup);
            }
            appGroup.getChildItems().add(new TrashViewItemSingle(item));
        }
    }
}
