// Stand-in for the outside library master.app.libcleaner: finds trash on external storage and
// the memory of running third-party apps, on a background thread.
package master.app.libcleaner.trash;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.util.AppTaskUtils;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.PackageUtils;
import master.app.libcleaner.utils.TrashUtils;

public class TrashManager {

    /** The types a scan looks for, in the order it reports them. */
    private static final TrashType[] SCAN_TYPES = {TrashType.APP_MEM, TrashType.APP_TRASH_FILE,
            TrashType.THUMBNAIL, TrashType.TEMP_FILE, TrashType.LOG_FILE, TrashType.EMPTY_FOLDER,
            TrashType.APK_FILE};
    /** How many folder levels are counted in a folder's size. */
    private static final int SIZE_DEPTH = 32;

    private static TrashManager sInstance;

    private final Context mContext;

    private TrashManager(Context context) {
        mContext = context;
    }

    public static synchronized TrashManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new TrashManager(appContext);
        }
        return sInstance;
    }

    /**
     * Starts a scan on a background thread and returns its handler at once. The listener hears
     * onScanStart, then for each type onScanTypeStart, onProgressUpdate for each entry found and
     * once more when the type is done (the last one at 100 percent), and onScanTypeFinish; at the
     * end onScanFinish(deep) and onScanFinish(). includeSystem is not used: running apps come from
     * AppTaskUtils, which lists third-party apps only. The scan is started from the main looper,
     * so a caller on the main thread holds the returned handler before any callback comes.
     */
    public TrashHandler scan(ITrashScanListener listener, boolean deep, boolean includeSystem) {
        TrashHandler handler = new TrashHandler(mContext);
        final ScanTask task = new ScanTask(mContext, handler.getTrashesData(), listener, deep);
        ThreadPool.runOnUi(new Runnable() {
            @Override
            public void run() {
                ThreadPool.runOnPool(task);
            }
        });
        return handler;
    }

    private static class ScanTask implements Runnable {
        private final Context mContext;
        private final TrashesData mData;
        private final ITrashScanListener mListener;
        private final boolean mDeep;
        private final File mRoot = Environment.getExternalStorageDirectory();
        private final File mAppDataDir = new File(mRoot, "Android/data");
        private long mTotal;
        private int mPercent;
        private String mLastName = "";

        ScanTask(Context context, TrashesData data, ITrashScanListener listener, boolean deep) {
            mContext = context;
            mData = data;
            mListener = listener;
            mDeep = deep;
        }

        @Override
        public void run() {
            mListener.onScanStart();
            mListener.onScanStart(mDeep);
            for (int i = 0; i < SCAN_TYPES.length; i++) {
                TrashType type = SCAN_TYPES[i];
                mPercent = i * 100 / SCAN_TYPES.length;
                mListener.onScanTypeStart(type);
                List<TrashItem> items = new ArrayList<>();
                if (type == TrashType.APP_MEM) {
                    scanRunningApps(items);
                } else if (type == TrashType.APP_TRASH_FILE) {
                    scanAppCaches(items);
                } else {
                    walk(mRoot, type, items);
                }
                long size = 0;
                for (TrashItem item : items) {
                    size += item.getSize();
                }
                mData.put(mDeep, type, items);
                mPercent = (i + 1) * 100 / SCAN_TYPES.length;
                mListener.onProgressUpdate(mDeep, mLastName, mPercent, mTotal);
                mListener.onScanTypeFinish(mDeep, type, size);
            }
            mListener.onScanFinish(mDeep);
            mListener.onScanFinish();
        }

        private void add(List<TrashItem> items, TrashItem item) {
            items.add(item);
            mTotal += item.getSize();
            mLastName = item.getTrashDesc();
            mListener.onProgressUpdate(mDeep, mLastName, mPercent, mTotal);
        }

        /** One entry per running third-party app, sized by its memory (KB to bytes). */
        private void scanRunningApps(List<TrashItem> items) {
            for (AppInfo app : new ArrayList<>(AppTaskUtils.getRunningApps(mContext))) {
                add(items, new TrashItem(TrashType.APP_MEM, null, app.packageName,
                        PackageUtils.getPkgLabel(app.packageName), app.memory * 1024L));
            }
        }

        /** One entry per file or folder directly inside Android/data/<package>/cache. */
        private void scanAppCaches(List<TrashItem> items) {
            File[] packageDirs = mAppDataDir.listFiles();
            if (packageDirs == null) {
                return;
            }
            for (File packageDir : packageDirs) {
                File[] files = new File(packageDir, "cache").listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    add(items, new TrashItem(TrashType.APP_TRASH_FILE, file.getPath(), packageDir.getName(),
                            file.getName(), TrashUtils.getFileSizeWithDepth(file, SIZE_DEPTH)));
                }
            }
        }

        /**
         * Finds one file type under dir: .thumbnails folders, *.tmp, *.log or *.apk files, or
         * empty folders. App cache folders belong to APP_TRASH_FILE and are skipped, and nothing
         * inside a .thumbnails folder is counted again.
         */
        private void walk(File dir, TrashType type, List<TrashItem> items) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isDirectory()) {
                    if (name.equals("cache") && mAppDataDir.equals(file.getParentFile().getParentFile())) {
                        continue;
                    }
                    if (name.equals(".thumbnails")) {
                        if (type == TrashType.THUMBNAIL) {
                            add(items, new TrashItem(type, file.getPath(), null, file.getName(),
                                    TrashUtils.getFileSizeWithDepth(file, SIZE_DEPTH)));
                        }
                        continue;
                    }
                    String[] children = file.list();
                    if (children != null && children.length == 0) {
                        if (type == TrashType.EMPTY_FOLDER) {
                            add(items, new TrashItem(type, file.getPath(), null, file.getName(), 0));
                        }
                        continue;
                    }
                    walk(file, type, items);
                } else if ((type == TrashType.TEMP_FILE && name.endsWith(".tmp"))
                        || (type == TrashType.LOG_FILE && name.endsWith(".log"))
                        || (type == TrashType.APK_FILE && name.endsWith(".apk"))) {
                    add(items, new TrashItem(type, file.getPath(), null, file.getName(), file.length()));
                }
            }
        }
    }
}
