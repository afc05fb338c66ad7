package app.master.boostmaster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * System and process memory figures in KB, and stopping apps' background processes.
 */
public class MemoryStats {
    private static final String TAG = "MemoryStats";

    /**
     * {used, total} in KB from /proc/meminfo. Used is total less free, buffers and cache. A read
     * error is logged and gives {0, 0}.
     */
    public static int[] getSystemMemory() {
        int total = 0;
        int free = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines read like "MemTotal:        3809036 kB".
                    String[] parts = line.split("\\s+");
                    if (parts[0].equals("MemTotal:")) {
                        total = Integer.parseInt(parts[1]);
                    } else if (parts[0].equals("MemFree:") || parts[0].equals("Buffers:") || parts[0].equals("Cached:")) {
                        free += Integer.parseInt(parts[1]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading /proc/meminfo", e);
        }
        return new int[]{total - free, total};
    }

    /** The process's memory (total PSS) in KB. */
    public static int getProcessMemory(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        return infos[0].getTotalPss();
    }

    public static void killProcesses(Context context, List<String> packages) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : packages) {
            am.killBackgroundProcesses(packageName);
        }
    }
}
