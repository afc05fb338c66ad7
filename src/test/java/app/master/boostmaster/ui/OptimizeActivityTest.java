/*
 * Checks that OptimizeActivity shows the full-screen ad whose key it was handed exactly once. It
 * also checks that its three rows start the clean, boost and cooling screens, and that Back starts
 * MainActivity and finishes. The ad is counted from AdLoader log lines, so the test depends on
 * that log message's format.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OptimizeActivityTest {

    @Test
    public void showsTheHandedOnAdOnceAndOpensTheThreeTools() {
        Intent intent = new Intent(Device.app(), OptimizeActivity.class).putExtra("fullscreen_adkey", 7);
        OptimizeActivity activity = Robolectric.buildActivity(OptimizeActivity.class, intent).setup().get();
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdLoader")) {
            // The prefix ends in a space, so a key such as 70 would not be counted as 7.
            if (item.msg.startsWith("showFullscreenAd key=7 ")) {
                shown++;
            }
        }
        assertEquals(1, shown);

        int[] rows = {R.id.optimize_clean, R.id.optimize_boost, R.id.optimize_cpu};
        Class<?>[] tools = {CleanActivity.class, MemBoostActivity.class, CpuCoolActivity.class};
        // rows and tools pair by index, so a new row needs an entry in both.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(tools[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
