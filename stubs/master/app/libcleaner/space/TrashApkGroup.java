// Stand-in for the outside library master.app.libcleaner: the group of .apk files.
package master.app.libcleaner.space;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.trash.TrashType;

public class TrashApkGroup extends TrashGroup {

    public TrashApkGroup() {
        super("APK files", AppApplication.getInstance().getDrawable(android.R.drawable.sym_def_app_icon),
                TrashType.APK_FILE);
    }
}
