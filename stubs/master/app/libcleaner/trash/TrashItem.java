// Stand-in for the outside library master.app.libcleaner: one trash entry a scan found, either a
// file or folder (path) or a running app (packageName only). Its checked flag is what clean acts on.
package master.app.libcleaner.trash;

public class TrashItem {

    private final TrashType mType;
    private final String mPath;
    private final String mPackageName;
    private final String mTitle;
    private final long mSize;
    private boolean mChecked;

    public TrashItem(TrashType type, String path, String packageName, String title, long size) {
        mType = type;
        mPath = path;
        mPackageName = packageName;
        mTitle = title;
        mSize = size;
    }

    public TrashType getType() {
        return mType;
    }

    /** The file's path, or null for a running app. */
    public String getPath() {
        return mPath;
    }

    /** The app the entry belongs to, or null for a plain file. */
    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /** The path of a file entry, or the package name of an app. */
    public String getTrashDesc() {
        return mPath != null ? mPath : mPackageName;
    }
}
