package app.master.boostmaster.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.ui.MemBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Memory.class)
public class AppSettingsTest {

    /** Each app start counts a launch, and the rate prompt belongs to the first launch only. */
    @Test
    public void secondAppStartShowsNoRatePrompt() {
        RuntimeEnvironment.getApplication().onCreate();
        Device.reset();
        Device.run("com.example.game", "Game", 4321, 50000);
        AppSettings.getInstance().setLastBoostTime(System.currentTimeMillis());
        MemBoostActivity boost = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        assertEquals(View.GONE, boost.findViewById(R.id.system_boost_view).getVisibility());
    }

    /** The first call records the first rate-prompt time, the next the second, later ones nothing. */
    @Test
    public void rateShowTimesAreRecordedInTurn() {
        AppSettings settings = AppSettings.getInstance();
        settings.setRateShowTime(100);
        settings.setRateShowTime(200);
        settings.setRateShowTime(300);
        assertEquals(100, settings.getFirstRateShowTime());
        assertEquals(200, settings.getSecondRateShowTime());
    }
}
