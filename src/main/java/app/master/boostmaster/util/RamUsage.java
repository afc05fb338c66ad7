/*
 * Reads the device's total and available RAM from ActivityManager and derives used memory and a
 * usage fraction from them. The single instance holds the application context.
 */
package app.master.boostmaster.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's RAM as ActivityManager.MemoryInfo gives it, read afresh on each call.
 */
public class RamUsage {
    private static RamUsage instance;

    private final Context context;

    private RamUsage(Context context) {
        this.context = context;
    }

    public static RamUsage getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt only when a different application context arrives, so it never
        // holds an activity.
        if (instance == null || instance.context != appContext) {
            instance = new RamUsage(appContext);
        }
        return instance;
    }

    private ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /** Used memory as a fraction of total, 0 to 1. */
    public float getUsageRatio() {
        ActivityManager.MemoryInfo info = readMemoryInfo();
        // The long difference is divided as a float. For example, a total of 4 GB with 1 GB
        // available gives 0.75.
        return (info.totalMem - info.availMem) / (float) info.totalMem;
    }

    /** {total, used, available} in bytes. */
    public long[] getSizes() {
        ActivityManager.MemoryInfo info = readMemoryInfo();
        // Used is total minus available, the same figure that getUsageRatio divides.
        return new long[]{info.totalMem, info.totalMem - info.availMem, info.availMem};
    }
}
