// Stand-in for the outside library master.app.libcleaner: the row of one trash entry. Its checked
// state is the entry's own flag, which the scan results hold and clean acts on.
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.PackageUtils;

public class TrashViewItemSingle extends TrashViewItem {

    public final TrashItem mTrashItem;

    public TrashViewItemSingle(TrashItem trashItem) {
        mTrashItem = trashItem;
    }

    @Override
    public String getTitle() {
        return mTrashItem.getTitle();
    }

    /** The app's icon for app entries, otherwise a plain system icon. */
    @Override
    public Drawable getIcon() {
        if (mTrashItem.getPackageName() != null) {
            return PackageUtils.getPkgIcon(mTrashItem.getPackageName());
        }
        int resId = mTrashItem.getType() == TrashType.APK_FILE
                ? android.R.drawable.sym_def_app_icon : android.R.drawable.ic_menu_delete;
        return AppApplication.getInstance().getDrawable(resId);
    }

    @Override
    public long getTotalSize() {
        return mTrashItem.getSize();
    }

    @Override
    public boolean isChecked() {
        return mTrashItem.isChecked();
    }

    @Override
    public void onCheckedChanged(boolean checked, boolean propagate) {
        mTrashItem.setChecked(checked);
    }
}
