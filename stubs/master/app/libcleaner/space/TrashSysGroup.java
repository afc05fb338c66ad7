// Stand-in for the outside library master.app.libcleaner: the group of system trash: thumbnail
// folders, temp and log files and empty folders.
package master.app.libcleaner.space;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.trash.TrashType;

public class TrashSysGroup extends TrashGroup {

    public TrashSysGroup() {
        super("System trash", AppApplication.getInstance().getDrawable(android.R.drawable.ic_menu_info_details),
                TrashType.THUMBNAIL, TrashType.TEMP_FILE, TrashType.LOG_FILE, TrashType.EMPTY_FOLDER);
    }
}
