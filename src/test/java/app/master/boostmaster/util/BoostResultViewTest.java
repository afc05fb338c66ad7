/*
 * Checks that MemBoostActivity, opened with a boost recorded just now, shows the system_boost_view
 * prompt, and that tapping it starts an ACTION_VIEW intent for the app's store page.
 */
package app.master.boostmaster.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.ui.MemBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Memory.class)
public class BoostResultViewTest {

    /** On the first launch, MemBoostActivity reopened within five minutes of a boost shows the prompt. */
    @Test
    public void firstLaunchShowsRatePromptThatOpensStorePage() {
        Device.reset();
        Device.run("com.example.game", "Game", 4321, 50000);
        // Recording the boost time as now puts the launch inside the five-minute window.
        AppSettings.getInstance().setLastBoostTime(System.currentTimeMillis());
        MemBoostActivity boost = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        View prompt = boost.findViewById(R.id.system_boost_view);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        Intent store = shadowOf(boost).getNextStartedActivity();
        // The data string must name this app's package as the id parameter.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=app.master.boostmaster", store.getDataString());
    }
}
