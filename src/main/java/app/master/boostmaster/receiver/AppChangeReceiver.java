/*
 * Gathers the files an app change leaves on shared storage and hands them to TrashAppChangeDialog.
 * onReceive reads the package name from the broadcast's data URI. For an install it scans Download
 * for APK archives that declare that package. Otherwise it looks for the package's folders under
 * Android/data and Android/obb. A dialog is started only when at least one path was found.
 */
package app.master.boostmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import app.master.boostmaster.ui.TrashAppChangeDialog;
import master.app.libcleaner.utils.PackageUtils;

/**
 * Opens TrashAppChangeDialog when an app is installed or removed and has left files: for an
 * install the APKs in Download that hold it, for a removal its folders under Android/data and
 * Android/obb. An update starts nothing.
 */
public class AppChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a data URI there is no package name. EXTRA_REPLACING is set on the add and
        // remove broadcasts that accompany an update, and those are skipped.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // A package URI reads like package:com.example.app, so its scheme-specific part is the
        // bare package name.
        String pkgName = intent.getData().getSchemeSpecificPart();
        // Any action other than ACTION_PACKAGE_ADDED takes the removal branch below.
        boolean fromInstall = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
        File storage = Environment.getExternalStorageDirectory();
        ArrayList<String> paths = new ArrayList<>();
        if (fromInstall) {
            // listFiles returns null when Download is missing or unreadable; the loop condition
            // checks for that before indexing.
            File[] files = new File(storage, Environment.DIRECTORY_DOWNLOADS).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Only names ending in .apk are parsed. getPackageArchiveInfo gives null for an
                // archive it cannot read, and such files are passed over.
                PackageInfo info = files[i].getName().endsWith(".apk") ? context.getPackageManager().getPackageArchiveInfo(files[i].getPath(), 0) : null;
                if (info != null && pkgName.equals(info.packageName)) {
                    paths.add(files[i].getPath());
                }
            }
        } else {
            // The paths are relative to the storage root, for example
            // Android/data/com.example.app.
            for (String dir : new String[]{"Android/data/", "Android/obb/"}) {
                File folder = new File(storage, dir + pkgName);
                if (folder.exists()) {
                    paths.add(folder.getPath());
                }
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        Intent dialog = new Intent(context, TrashAppChangeDialog.class);
        // NEW_TASK is needed because a receiver's context is not an activity.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("extra_app_name", PackageUtils.getPkgLabel(pkgName));
        dialog.putExtra("extra_pkg_name", pkgName);
        dialog.putExtra("extra_from_install", fromInstall);
        dialog.putStringArrayListExtra("extra_file_paths", paths);
        context.startActivity(dialog);
    }
}
