/*
 * Checks how the app reacts to package install and removal broadcasts. Each test seeds external
 * storage through Device, delivers the broadcast with change(), and reads the message of any
 * TrashAppChangeDialog that was started with shown(). A removal that leaves folders under
 * Android/data and Android/obb opens the dialog with their total size. A replacing removal, or a
 * removal that leaves nothing, opens nothing. An install reports the size of the package's APK
 * found in Download.
 */
package app.master.boostmaster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.ui.TrashAppChangeDialog;
import master.app.libcleaner.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class AppChangeReceiverTest {
    private final Application app = (Application) Device.app();

    /**
     * Hands the package broadcast to the receivers that the manifest declares for it, as the phone
     * does (Robolectric registers manifest receivers by action alone), and answers the screen
     * started, if any.
     */
    private Intent change(String action, String pkg, boolean replacing) throws Exception {
        // The package name travels as a package: URI, and EXTRA_REPLACING is always set, so the
        // receiver sees an explicit true or false.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
        // The query matches against the manifest's intent filters, so only receivers declared for
        // this action and data run. They are built by class name and called synchronously on the
        // application context.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Null when no receiver started an activity. Reading the entry also removes it, so each
        // call sees only what its own broadcast started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String shown(Intent dialog) {
        // The dialog is started from a receiver, outside any activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK. Masking the flags keeps other flags from failing the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        TrashAppChangeDialog activity = Robolectric.buildActivity(TrashAppChangeDialog.class, dialog).setup().get();
        return ((TextView) activity.findViewById(R.id.trash_app_change_dialog_content)).getText().toString();
    }

    @Test
    public void uninstallLeftoversOpenTheDialogWithTheirSize() throws Exception {
        Device.file("Android/data/com.example.notes/files/a.dat", 2048);
        Device.file("Android/obb/com.example.notes/main.obb", 1024);
        // The same removal flagged as replacing, as during an update, must open nothing.
        assertNull(change(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", true));
        // 2048 bytes under data plus 1024 under obb make 3072 bytes, shown as 3.0KB.
        assertEquals("com.example.notes was uninstalled and left 3.0KB of junk files. Clean them now?",
                shown(change(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", false)));
        // A package with no folders on storage leaves no junk, so no dialog starts.
        assertNull(change(Intent.ACTION_PACKAGE_REMOVED, "com.example.clean", false));
    }

    /** The app's own linked package stands in for an installer left in Download. */
    @Test
    public void installFindsItsApkInDownload() throws Exception {
        Properties config = new Properties();
        // The test config on the classpath names the app's resource APK under
        // android_resource_apk. Copying it into Download gives a real APK for this app's own
        // package.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/boost.apk");
        apk.getParentFile().mkdirs();
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
        // An unrelated 10-byte APK. The expected size is the copied APK's length alone, so this
        // file must not be counted.
        Device.file("Download/other.apk", 10);
        // The APK's length is not known in advance, so the expected text formats it through
        // StringUtils.formatBytes.
        assertEquals(app.getString(R.string.app_name) + " was installed and left " + StringUtils.formatBytes(apk.length())
                + " of installer files. Clean them now?", shown(change(Intent.ACTION_PACKAGE_ADDED, app.getPackageName(), false)));
    }
}
