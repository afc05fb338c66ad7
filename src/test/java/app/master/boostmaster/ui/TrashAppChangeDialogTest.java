/*
 * Opens TrashAppChangeDialog with an app name, a package, an install flag and leftover paths. It
 * checks the message worded for an uninstall and for an install, that Clean starts MainActivity
 * and closes the dialog, and that an empty path list closes it straight away. open builds the
 * intent and runs the activity to resumed; message reads the shown text.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;

@RunWith(RobolectricTestRunner.class)
public class TrashAppChangeDialogTest {

    private static TrashAppChangeDialog open(boolean install, ArrayList<String> paths) {
        Intent intent = new Intent(Device.app(), TrashAppChangeDialog.class)
                .putExtra("extra_app_name", "Notes")
                .putExtra("extra_pkg_name", "com.example.notes")
                .putExtra("extra_from_install", install)
                .putStringArrayListExtra("extra_file_paths", paths);
        return Robolectric.buildActivity(TrashAppChangeDialog.class, intent).setup().get();
    }

    private static String message(TrashAppChangeDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.trash_app_change_dialog_content)).getText().toString();
    }

    @Test
    public void showsLeftoverSizeAndCleanOpensMain() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Device.file("notes/a.dat", 2048).getPath());
        // The second path is the folder holding b.dat, not the file, so the size comes from what
        // the folder contains: 2048 + 1024 = 3072 bytes, shown as 3.0KB.
        paths.add(Device.file("notes/sub/b.dat", 1024).getParentFile().getPath());

        // The install flag only changes the wording, uninstalled with junk files versus installed
        // with installer files; the size stays the same.
        assertEquals("Notes was uninstalled and left 3.0KB of junk files. Clean them now?", message(open(false, paths)));
        TrashAppChangeDialog dialog = open(true, paths);
        assertEquals("Notes was installed and left 3.0KB of installer files. Clean them now?", message(dialog));

        dialog.findViewById(R.id.trash_app_change_dialog_cleanBtn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // With no leftover paths the dialog finishes as soon as it is set up.
        assertTrue(open(false, new ArrayList<String>()).isFinishing());
    }
}
