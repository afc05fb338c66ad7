package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
public class CleanActivityTest {

    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " " + (v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " h=" + v.getHeight();
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static View row(View v, String title) {
        if (v instanceof ViewGroup) {
            View t = v.findViewById(R.id.trash_add_task_title);
            if (t != null && title.equals(((TextView) t).getText().toString()) && t.getParent() == v) return v;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), title);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void scanUncheckCleanAndFinishedView() throws Exception {
        File cache = Device.file("Android/data/com.example.notes/cache/c.bin", 4096);
        File tmp = Device.file("work/a.tmp", 1024);
        File log = Device.file("work/b.log", 2048);
        File empty = new File(log.getParentFile().getParentFile(), "empty");
        empty.mkdirs();
        File apk = Device.file("Download/x.apk", 8192);

        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        Device.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.clean_button).isEnabled();
            }
        });
        Device.idleFor(2000);
        View logRow = row(activity.getWindow().getDecorView(), "b.log");
        logRow.findViewById(R.id.btn_trash_add_task_checked).performClick();
        Device.idleFor(100);
        activity.findViewById(R.id.clean_button).performClick();
        Device.idleFor(6000);
        System.out.println("AFTER COUNT " + ((TextView) activity.findViewById(R.id.size_text)).getText());
        Device.idleFor(8000);
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("exists " + cache.exists() + tmp.exists() + log.exists() + empty.exists() + apk.exists());
        final CleanActivity again = Robolectric.buildActivity(CleanActivity.class).setup().get();
        Device.idleFor(2000);
        dump(again.getWindow().getDecorView(), "");
        again.onBackPressed();
        System.out.println(org.robolectric.Shadows.shadowOf(again).getNextStartedActivity());
    }
}
