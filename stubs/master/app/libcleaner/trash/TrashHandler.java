// Stand-in for the outside library master.app.libcleaner: one scan's results, and the clean that
// deletes the checked files and stops the checked apps' background processes.
package master.app.libcleaner.trash;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.master.boostmaster.util.MemoryStats;
import master.app.libcleaner.thread.ThreadPool;

public class TrashHandler {

    private final Context mContext;
    private final TrashesData mTrashesData = new TrashesData();

    TrashHandler(Context context) {
        mContext = context;
    }

    public TrashesData getTrashesData() {
        return mTrashesData;
    }

    /**
     * Calls onCleanStart before returning, then cleans on a background thread: onCleaned for each
     * scanned type with the number and bytes of the entries removed, then onCleanFinish with the
     * bytes of all of them.
     */
    public void clean(final boolean deep, final ITrashCleanListener listener) {
        listener.onCleanStart();
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                Map<TrashType, List<TrashItem>> trashes;
                synchronized (mTrashesData) {
                    trashes = new LinkedHashMap<>(deep ? mTrashesData.getTrashDeep() : mTrashesData.getTrashQuick());
                }
                long total = 0;
                for (Map.Entry<TrashType, List<TrashItem>> entry : trashes.entrySet()) {
                    int count = 0;
                    long size = 0;
                    List<String> packages = new ArrayList<>();
                    for (TrashItem item : entry.getValue()) {
                        if (!item.isChecked()) {
                            continue;
                        }
                        if (item.getType() == TrashType.APP_MEM) {
                            packages.add(item.getPackageName());
                        } else if (!delete(new File(item.getPath()))) {
                            continue;
                        }
                        count++;
                        size += item.getSize();
                    }
                    if (!packages.isEmpty()) {
                        MemoryStats.killProcesses(mContext, packages);
                    }
                    total += size;
                    listener.onCleaned(count, size, entry.getKey());
                }
                listener.onCleanFinish(total);
            }
        });
    }

    /** Deletes a file, or a folder with everything in it; true when it is gone. */
    private static boolean delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
