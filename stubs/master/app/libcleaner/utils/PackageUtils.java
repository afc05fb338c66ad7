// Stand-in for the outside library master.app.libcleaner: an installed package's icon and label.
package master.app.libcleaner.utils;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import master.app.libcleaner.AppApplication;

public class PackageUtils {

    /** The package's icon, or the system's default app icon when it is not installed. */
    public static Drawable getPkgIcon(String pkg) {
        PackageManager pm = AppApplication.getInstance().getPackageManager();
        try {
            return pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /** The package's label, or the package name when it is not installed. */
    public static String getPkgLabel(String pkg) {
        PackageManager pm = AppApplication.getInstance().getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }
}
