/*
 * Checks MenuActivity's two entries and the About screen they lead to. The temperature unit and
 * about rows each start their screen. About shows the header passed in the intent's target extra
 * and the version V1.0. Tapping the version five times in quick succession starts AdInfoActivity,
 * while four taps start nothing.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import master.app.libad.ui.AdInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void menuOpensTempUnitAndAboutWhoseVersionOpensAdInfoOnFiveQuickTaps() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_temp_unit).performClick();
        assertEquals(TempUnitActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.menu_about).performClick();
        Intent about = shadowOf(menu).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // The About screen is built from the very intent the menu started, so its header comes
        // from that intent's target extra.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(about.getStringExtra("target"), ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
        TextView version = activity.findViewById(R.id.version_text);
        assertEquals("V1.0", version.getText().toString());

        // Past two seconds of uptime, the empty tap slots no longer count as recent taps.
        Device.idleFor(3000);
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        // Four quick taps are one short, so nothing starts; the fifth within the window starts
        // AdInfoActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        version.performClick();
        assertEquals(AdInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
