// Stand-in for the outside library master.app.libcleaner: runs work on a background pool or on
// the main looper.
package master.app.libcleaner.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    /** Runs the task on a background thread. */
    public static void runOnPool(Runnable runnable) {
        sPool.execute(runnable);
    }

    /** Posts the task to the main looper. */
    public static void runOnUi(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts the task to the main looper, to run after delayMillis. */
    public static void postOnUiDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
