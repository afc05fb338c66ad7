/*
 * Runs MemBoostActivity against two fake apps of 300000 and 100000 and checks the listed rows, the
 * gauge's counting, which apps a boost stops and the result panel a later launch opens on. It also
 * checks how the memory comparator handles ties. setUp resets the Device helper before starting
 * the two apps, so Device.killed starts empty. The helpers text, row and kb read a view's text,
 * render one list row as name, size and check state, and turn a size label into kilobytes.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.util.AppTaskUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Memory.class)
public class MemBoostActivityTest {
    @Before
    public void setUp() {
        Device.reset();
        Device.run("com.game.one", "Game", 2001, 300000);
        Device.run("com.chat.two", "Chat", 2002, 100000);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void boostStopsTheCheckedAppsAndShowsWhatItFreed() throws Exception {
        // The gauge counts up to the usage percent and then shows the selected size, so every
        // number it shows is kept.
        final List<String> gauge = new ArrayList<>();
        // The activity is only created here, so the watcher is attached before start and resume
        // begin the count; attaching after setup() would miss the early values.
        ActivityController<MemBoostActivity> controller = Robolectric.buildActivity(MemBoostActivity.class, new Intent()).create();
        MemBoostActivity activity = controller.get();
        ((TextView) activity.findViewById(R.id.memory_value)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                gauge.add(s.toString());
            }
        });
        controller.start().resume().visible();
        final ListView list = activity.findViewById(R.id.app_list);
        // A row's box is live once its label shows.
        Device.until(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.app_name_text).length() > 0
                && text(list.getChildAt(1), R.id.app_name_text).length() > 0);
        View game = list.getChildAt(0);
        View chat = list.getChildAt(1);
        // Sizes are the app figure over 1024: 300000 / 1024 = 292.97 and 100000 / 1024 = 97.66.
        // Both rows start checked.
        assertEquals("Game 292.97MB true", row(game));
        assertEquals("Chat 97.66MB true", row(chat));

        // Two seconds of idle lets the gauge finish counting before its values are read.
        Device.idleFor(2000);
        int percent = 0;
        for (String shown : gauge) {
            // Size values carry a decimal point, so only whole-number entries count as percents,
            // and the largest is where the count stopped.
            if (!shown.contains(".")) {
                percent = Math.max(percent, Integer.parseInt(shown));
            }
        }
        // The gauge is the usage line ("2.3GB / 23.5GB", the host's memory plus the apps') as a
        // percent, plus 2; the line's rounding leaves it one off at most.
        String[] usage = text(activity.findViewById(R.id.top_group), R.id.mem_usage_text).split(" / ");
        // kb turns both sides of the usage line into kilobytes, so the ratio doesn't depend on
        // units; the delta of 1 allows for the rounding.
        assertEquals((int) (kb(usage[0]) / kb(usage[1]) * 100) + 2, percent, 1);

        // Both boxes start checked, so these clicks clear them. With nothing selected, the boost
        // only shows the no_task toast and stops nothing.
        game.findViewById(R.id.select_box).performClick();
        chat.findViewById(R.id.select_box).performClick();
        activity.findViewById(R.id.clean_button).performClick();
        assertEquals(activity.getString(R.string.no_task), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.killed.isEmpty());

        // Rechecking just Game makes it the only app stopped; its 292.97 MB shows as 293.0 at one
        // decimal.
        game.findViewById(R.id.select_box).performClick();
        activity.findViewById(R.id.clean_button).performClick();
        assertEquals(Collections.singletonList("com.game.one"), Device.killed);
        assertEquals("293.0", text(activity.findViewById(R.id.result_layout), R.id.text_freed));

        // Within five minutes of the boost the screen opens on its result panel.
        MemBoostActivity again = Robolectric.buildActivity(MemBoostActivity.class, new Intent()).setup().get();
        // The result panel takes the place of the clean button and carries the freed size with its
        // unit.
        assertEquals(View.VISIBLE, again.findViewById(R.id.result_panel).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.clean_button).getVisibility());
        assertEquals("293.0MB", text(again.findViewById(R.id.result_panel), R.id.size_text));
    }

    /** Two running apps with the same memory sort as equals, whichever comes first. */
    @Test
    public void appsWithEqualMemorySortAsEquals() {
        AppInfo game = new AppInfo();
        AppInfo chat = new AppInfo();
        game.memory = chat.memory = 100000;
        // Checking both orders shows the comparator gives 0 for a tie whichever app comes first,
        // as a sort requires.
        assertEquals(0, AppTaskUtils.byMemoryComparator.compare(game, chat));
        assertEquals(0, AppTaskUtils.byMemoryComparator.compare(chat, game));
    }

    static double kb(String size) {
        double value = Double.parseDouble(size.substring(0, size.length() - 2));
        // GB scales by 1 << 20 and MB by 1 << 10 to kilobytes, and any other suffix is taken as
        // kilobytes. Two trailing characters are always cut, so "2.3GB" gives 2.3 * 1048576.
        return value * (size.endsWith("GB") ? 1 << 20 : size.endsWith("MB") ? 1 << 10 : 1);
    }

    static String row(View row) {
        // Gives, for the first row, "Game 292.97MB true".
        return text(row, R.id.app_name_text) + " " + text(row, R.id.app_size_text) + " "
                + ((CheckBox) row.findViewById(R.id.select_box)).isChecked();
    }
}
