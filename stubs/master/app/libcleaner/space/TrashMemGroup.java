// Stand-in for the outside library master.app.libcleaner: the group of running apps (APP_MEM).
package master.app.libcleaner.space;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.trash.TrashType;

public class TrashMemGroup extends TrashGroup {

    public TrashMemGroup() {
        super("Running apps", AppApplication.getInstance().getDrawable(android.R.drawable.ic_menu_manage),
                TrashType.APP_MEM);
    }
}
