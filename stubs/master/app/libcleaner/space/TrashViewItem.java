// Stand-in for the outside library master.app.libcleaner: a row of the trash list, either one
// entry (TrashViewItemSingle) or a group of rows (TrashGroup).
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

public abstract class TrashViewItem {

    public abstract String getTitle();

    public abstract Drawable getIcon();

    /** Size in bytes. */
    public abstract long getTotalSize();

    public abstract boolean isChecked();

    /**
     * Checks or unchecks this row; a group passes the change to all its rows. A group's state is
     * read from its rows, so nothing has to be pushed up and propagate changes nothing here.
     */
    public abstract void onCheckedChanged(boolean checked, boolean propagate);
}
