// Stand-in for the outside library master.app.libcleaner: receives a scan's progress, on the
// scanning thread. deep is the mode the scan was started with.
package master.app.libcleaner.trash;

public interface ITrashScanListener {

    void onScanStart();

    void onScanStart(boolean deep);

    /** name is what was just found; size is the running total of the whole scan in bytes. */
    void onProgressUpdate(boolean deep, String name, int percent, long size);

    void onScanTypeStart(TrashType type);

    /** size is what this type found, in bytes. */
    void onScanTypeFinish(boolean deep, TrashType type, long size);

    void onScanFinish(boolean deep);

    void onScanFinish();

    void onScanStop(boolean deep);
}
