/*
 * Tests the CPU cooler flow, with Device.Memory shadowing the activity manager. Running apps
 * therefore report memory, and every stopped package is recorded in Device.killed. Each test
 * starts from two running apps and sets the temperature by battery broadcast. It opens
 * CpuCoolActivity and follows Cool Down to CPUScanFinishActivity. The tests check the readings and
 * the drop in Celsius and Fahrenheit, which apps are stopped, how a recent cool-down changes the
 * cooler, and where back leads.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Memory.class)
public class CpuCoolActivityTest {
    @Before
    public void setUp() {
        // Clears static state left by earlier tests, then runs Game using 300000 KB and Chat using
        // 100000 KB.
        Device.reset();
        Device.run("com.game.one", "Game", 2001, 300000);
        Device.run("com.chat.two", "Chat", 2002, 100000);
    }

    static String text(Activity activity, int value, int unit) {
        // Joins a value view and its unit view, e.g. "41.5" and "°C".
        return ((TextView) activity.findViewById(value)).getText() + "" + ((TextView) activity.findViewById(unit)).getText();
    }

    static CpuCoolActivity openCooler() throws Exception {
        CpuCoolActivity cooler = Robolectric.buildActivity(CpuCoolActivity.class, new Intent()).setup().get();
        // The list fills asynchronously. Waiting for both rows and a non-empty label in the second
        // row makes its box clickable.
        final ListView list = cooler.findViewById(R.id.process_list);
        // A row's box is live once its label shows.
        Device.until(() -> list.getChildCount() == 2
                && ((TextView) list.getChildAt(1).findViewById(R.id.atitle)).length() > 0);
        return cooler;
    }

    /** Cools at the current temperature, then lets the scan-finish screen run at endCelsius. */
    static CPUScanFinishActivity cool(CpuCoolActivity cooler, float endCelsius) throws Exception {
        cooler.findViewById(R.id.clean_bt).performClick();
        // Cool Down starts the finish screen. Its intent is taken from the shadow and started here
        // by hand.
        Intent next = shadowOf(cooler).getNextStartedActivity();
        assertEquals(CPUScanFinishActivity.class.getName(), next.getComponent().getClassName());
        // The end temperature is broadcast before the finish screen starts, so the screen reads
        // the lower value.
        Device.temperature(endCelsius);
        final CPUScanFinishActivity finish = Robolectric.buildActivity(CPUScanFinishActivity.class, next).setup().get();
        Device.until(() -> {
            Device.idleFor(100);
            // The result card shows once the finish screen's work is done.
            return finish.findViewById(R.id.cpu_card).getVisibility() == View.VISIBLE;
        });
        return finish;
    }

    @Test
    public void coolingStopsTheCheckedAppsAndShowsTheDrop() throws Exception {
        // Broadcast as 415 tenths of a degree.
        Device.temperature(41.5f);
        CpuCoolActivity cooler = openCooler();
        assertEquals("41.5°C", text(cooler, R.id.temperature, R.id.temperature_unit));
        // A later broadcast updates the reading within a second of looper time.
        Device.temperature(43f);
        Device.idleFor(1000);
        assertEquals("43.0°C", text(cooler, R.id.temperature, R.id.temperature_unit));

        ListView list = cooler.findViewById(R.id.process_list);
        // The assertion below shows that this click leaves only com.game.one checked.
        list.getChildAt(1).findViewById(R.id.menulistItem).performClick();
        CPUScanFinishActivity finish = cool(cooler, 38f);
        assertEquals(Collections.singletonList("com.game.one"), Device.killed);
        // 43.0 − 38.0 gives a 5.0 degree drop.
        assertEquals("5.0°C", text(finish, R.id.card_title_value, R.id.card_title_unit));

        finish.onBackPressed();
        assertEquals(OptimizeActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
    }

    /** A scrolled list: the checked apps off screen are stopped too, and each row slides with its own app. */
    @Test
    public void coolDownStopsCheckedAppsWhoseRowsAreOffScreen() throws Exception {
        // Six more apps make eight rows, more than the screen shows at once.
        for (int pid = 2003; pid <= 2008; pid++) {
            Device.run("com.app.p" + pid, "App " + pid, pid, 1000);
        }
        CpuCoolActivity cooler = Robolectric.buildActivity(CpuCoolActivity.class, new Intent()).setup().get();
        final ListView list = cooler.findViewById(R.id.process_list);
        Device.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        // Scrolling to the last row leaves some checked rows off screen.
        list.setSelection(7);
        Device.until(() -> {
            Device.idleFor(100);
            return list.getFirstVisiblePosition() > 0 && list.getChildCount() > 1 && list.getChildCount() < 8;
        });
        // The first visible row's app is unchecked. The other seven, on screen or not, must all be
        // stopped.
        String kept = ((AppInfo) list.getItemAtPosition(list.getFirstVisiblePosition())).packageName;
        list.getChildAt(0).findViewById(R.id.menulistItem).performClick();
        cooler.findViewById(R.id.clean_bt).performClick();
        assertEquals(7, Device.killed.size());
        assertFalse(Device.killed.contains(kept));
        // The unchecked row stays still, while the next visible row slides out.
        assertNull(list.getChildAt(0).getAnimation());
        assertNotNull(list.getChildAt(1).getAnimation());
    }

    @Test
    public void fahrenheitShowsInTheCoolerAndItsResults() throws Exception {
        Device.temperature(41.5f);
        TempUnitActivity unit = Robolectric.buildActivity(TempUnitActivity.class, new Intent()).setup().get();
        ((ViewGroup) unit.findViewById(R.id.special_clean_radio_panel)).getChildAt(0).performClick();

        CpuCoolActivity cooler = openCooler();
        // 41.5 × 1.8 + 32 = 106.7.
        assertEquals("106.7°F", text(cooler, R.id.temperature, R.id.temperature_unit));
        CPUScanFinishActivity finish = cool(cooler, 38f);
        // 38 × 1.8 + 32 = 100.4.
        assertEquals("100.4°F", text(finish, R.id.layout_special_clean_slide_value_text, R.id.layout_special_clean_slide_unit_text));
        // The 3.5 degree drop goes through the same conversion as a reading.
        assertEquals("38.3°F", text(finish, R.id.card_title_value, R.id.card_title_unit));
        // Opened again right after cooling, the cooler shows the last drop: 3.5 × 1.8 + 32 = 38.3.
        CpuCoolActivity again = Robolectric.buildActivity(CpuCoolActivity.class, new Intent()).setup().get();
        assertEquals("38.3°F", text(again, R.id.number, R.id.unit));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void withinFiveMinutesOfCoolingTheCoolerShowsTheResultAndBackLeadsOn() throws Exception {
        // The start was 47 and the reading is now 40. The cool-down was 290 seconds ago, under
        // five minutes, so the result view shows a 7.0 drop.
        Device.temperature(40f);
        AppSettings.getInstance().setCoolStartTemperature(47f);
        AppSettings.getInstance().setLastCoolTime(System.currentTimeMillis() - 290000);
        final CpuCoolActivity recent = Robolectric.buildActivity(CpuCoolActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, recent.findViewById(R.id.boost_result_view).getVisibility());
        assertEquals("7.0°C", text(recent, R.id.number, R.id.unit));
        // The result covers Cool Down: a tap where the button lies stops nothing.
        final View button = recent.findViewById(R.id.clean_bt);
        // Waiting for the button to be enabled means an ignored tap cannot be put down to a
        // disabled button.
        Device.until(() -> button.isEnabled());
        int[] at = new int[2];
        button.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch goes through the decor view at the button's centre in window coordinates,
            // so whatever lies on top receives it.
            recent.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
        }
        Device.idleFor(100);
        assertTrue(Device.killed.isEmpty());
        recent.onBackPressed();
        assertEquals(OptimizeActivity.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());

        // 310 seconds ago is past five minutes, so the cooler opens normally.
        AppSettings.getInstance().setLastCoolTime(System.currentTimeMillis() - 310000);
        CpuCoolActivity later = Robolectric.buildActivity(CpuCoolActivity.class, new Intent()).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.boost_result_view).getVisibility());
        later.onBackPressed();
        // Without the result view, back starts nothing and only finishes the screen.
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(later.isFinishing());
    }
}
