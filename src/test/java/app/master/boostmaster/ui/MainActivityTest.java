/*
 * Drives MainActivity under Robolectric with a shadowed memory service and one fake running app.
 * It checks the intro screen, the home tiles and the figures they show, the screen each tile and
 * shortcut action starts, and how Back treats the popup. setUp resets the Device helper first, so
 * apps and figures from an earlier test don't carry over. It then installs a memory reading of 4
 * GB total with 1 GB available and runs one app. Each test builds a fresh activity through launch
 * and reads started screens back as the next started intent.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.util.AdPopup;
import app.master.boostmaster.util.AppTaskUtils;
import app.master.boostmaster.util.MemoryStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Memory.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Device.reset();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4096 << 20 bytes is 4 GB and 1024 << 20 is 1 GB, so the home screen reads 3 GB of 4 in
        // use: 75% used and 25% free, as the first test asserts.
        info.totalMem = 4096L << 20;
        info.availMem = 1024L << 20;
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
        Device.run("com.example.chat", "Chat", 4242, 204800);
    }

    private MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test touches them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launcherShowsIntroThenStartShowsHomeWithRamFigures() throws Exception {
        Context app = Device.app();
        final MainActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The launcher intent opens on the intro, whose layout has no clean tile.
        assertNull(activity.findViewById(R.id.clean));
        activity.onBackPressed();
        assertFalse("Back is ignored on the intro", activity.isFinishing());

        activity.findViewById(R.id.start_boost).performClick();
        for (int id : new int[]{R.id.clean, R.id.mem_boost, R.id.protect_security, R.id.cpu_cool}) {
            assertNotNull(activity.findViewById(id));
        }
        // ram_percent holds the used share of the 4 GB and ram_percent_unit the free share.
        assertEquals("75%", ((TextView) activity.findViewById(R.id.ram_percent)).getText().toString());
        assertEquals("25%", ((TextView) activity.findViewById(R.id.ram_percent_unit)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.loading_text)).getText().toString());

        // The expected figure repeats the app's sum: system memory used plus every running app's
        // memory, taken as a share of the total, plus 2 and capped at 99. With used at half the
        // total, that gives 50 + 2 = 52.
        int[] system = MemoryStats.getSystemMemory();
        int used = system[0];
        for (AppInfo info : AppTaskUtils.getRunningApps(app)) {
            used += info.memory;
        }
        // The host's /proc/meminfo moves between the app's reading and this one, by a point at most.
        final int expected = Math.min(99, (int) (used / (float) system[1] * 100) + 2);
        // The radar fills in later, so each pass of the condition idles the main looper 100 ms and
        // accepts any reading within one point of the expected figure. An empty text means the
        // count has not started.
        Device.until(() -> {
            Device.idleFor(100);
            String shown = ((TextView) activity.findViewById(R.id.radar_text)).getText().toString();
            return !shown.isEmpty() && Math.abs(Integer.parseInt(shown) - expected) <= 1;
        });
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity activity = launch(new Intent(Device.app(), MainActivity.class));
        // skip_intro goes straight to home without the start button.
        activity.findViewById(R.id.skip_intro).performClick();
        // The radar view and the mem_boost tile both start MemBoostActivity. The two arrays pair
        // by index, so a new tile needs an entry in both.
        int[] ids = {R.id.clean, R.id.mem_boost, R.id.protect_security, R.id.cpu_cool, R.id.radar_view, R.id.main_menu_bt};
        Class<?>[] screens = {CleanActivity.class, MemBoostActivity.class, WhiteListActivity.class,
                CpuCoolActivity.class, MemBoostActivity.class, MenuActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each click is checked
            // against only its own start.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void shortcutActionsOpenTheirScreenOverHome() {
        String[] actions = {".BOOST_CLEAN", ".BOOST_MEMBOOST", ".BOOST_CPUCOOL"};
        Class<?>[] screens = {CleanActivity.class, MemBoostActivity.class, CpuCoolActivity.class};
        for (int i = 0; i < actions.length; i++) {
            // Each action is the package name plus a suffix. The activity must both build home,
            // shown by the clean tile existing, and start the matching screen over it.
            Intent intent = new Intent(Device.app(), MainActivity.class).setAction(Device.app().getPackageName() + actions[i]);
            MainActivity activity = launch(intent);
            assertNotNull(activity.findViewById(R.id.clean));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backClosesThePopupBeforeLeaving() {
        MainActivity activity = launch(new Intent(Device.app(), MainActivity.class));
        activity.findViewById(R.id.skip_intro).performClick();
        activity.findViewById(R.id.popup_menu_bt).performClick();
        assertTrue(AdPopup.getInstance(activity).isShowing());

        // The first Back only dismisses the popup opened from popup_menu_bt; the second, with
        // nothing open, finishes the activity.
        activity.onBackPressed();
        assertFalse(AdPopup.getInstance(activity).isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
