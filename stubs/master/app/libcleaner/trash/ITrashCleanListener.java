// Stand-in for the outside library master.app.libcleaner: receives a clean's progress.
// onCleanStart comes on the thread that called clean, the others from the cleaning thread.
package master.app.libcleaner.trash;

public interface ITrashCleanListener {

    void onCleanStart();

    void onCleaned(int count, long size, TrashType type);

    void onCleanFinish(long size);
}
