package app.master.boostmaster.model;

import android.content.pm.ApplicationInfo;

/**
 * One app as the lists show it: a running app (package, pid, uid, memory) or a launcher app
 * (ApplicationInfo and label).
 */
public class AppInfo {
    public String packageName;
    public int pid;
    public int uid;
    public String label;
    public ApplicationInfo applicationInfo;
    /** Memory in KB. */
    public int memory;
}
