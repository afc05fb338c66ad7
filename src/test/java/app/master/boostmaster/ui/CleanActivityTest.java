package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CleanActivityTest {

    /** The list as shown: "[group size]" for a group header, "row size" for an entry, in screen order. */
    private static void list(View v, StringBuilder out) {
        if (v.getId() == R.id.tv_trash_group_title) {
            out.append('[').append(((TextView) v).getText()).append(' ')
                    .append(((TextView) ((View) v.getParent()).findViewById(R.id.tv_trash_group_size)).getText()).append(']');
        } else if (v.getId() == R.id.trash_add_task_title) {
            out.append(((TextView) v).getText()).append(' ')
                    .append(((TextView) ((View) v.getParent()).findViewById(R.id.trash_size)).getText()).append(',');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                list(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View row(View v, String title) {
        TextView t = (TextView) v.findViewById(R.id.trash_add_task_title);
        if (t != null && t.getText().toString().equals(title)) {
            return (View) t.getParent();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), title);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void scansUncheckedItemIsKeptCleanedSizeShownAndStored() throws Exception {
        final File cache = Device.file("Android/data/com.example.notes/cache/c.bin", 5);
        final File tmp = Device.file("work/a.tmp", 1024);
        final File log = Device.file("work/b.log", 2048);
        final File empty = new File(log.getParentFile(), "empty");
        empty.mkdirs();
        final File apk = Device.file("Download/x.apk", 8192);

        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        Device.until(new Callable<Boolean>() {
            public Boolean call() {
                Device.idleFor(100);
                // The check arrows show once the finished scan's selectable list is in place.
                View arrow = screen.findViewById(R.id.iv_btn_check);
                return arrow != null && arrow.getVisibility() == View.VISIBLE && row(screen, "x.apk") != null;
            }
        });
        StringBuilder shown = new StringBuilder();
        list(screen, shown);
        assertEquals("[App cache 5B]com.example.notes 5B,[System trash 3.0KB]a.tmp 1.0KB,b.log 2.0KB,"
                + "empty 0B,[APK files 8.0KB]x.apk 8.0KB,", shown.toString());
        // The header counts up from the first file found, 5 bytes, and ends on the scan's total.
        Device.idleFor(3000);
        View header = activity.findViewById(R.id.timeRemainingLayout);
        assertEquals("11.0KB", ReflectionHelpers.getField(header, "valueText") + "" + ReflectionHelpers.getField(header, "unit"));

        row(screen, "b.log").findViewById(R.id.btn_trash_add_task_checked).performClick();
        activity.findViewById(R.id.clean_button).performClick();
        Device.until(new Callable<Boolean>() {
            public Boolean call() {
                return !cache.exists() && !tmp.exists() && !empty.exists() && !apk.exists();
            }
        });
        assertTrue(log.exists());
        // Frames move Robolectric's clock on while animations run, so the count is read at its end,
        // after the screen has added its label.
        Device.idleFor(10000);
        assertEquals("9.00 KB Trash", ((TextView) activity.findViewById(R.id.size_text)).getText().toString());
        assertEquals("9.0KB", AppSettings.getInstance().getLastCleanSize());

        CleanActivity again = Robolectric.buildActivity(CleanActivity.class).setup().get();
        assertEquals("9.0KB", ((TextView) again.findViewById(R.id.trash_size_text)).getText().toString());
        again.onBackPressed();
        assertEquals(OptimizeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
