/*
 * Checks the whitelist screen and its effect on the memory boost and CPU cooler lists, using two
 * fake apps started after a Device reset. rows waits until both list rows have a label and renders
 * them as "name:checked" pairs. The first test protects one app in the whitelist and expects the
 * other two screens to list it unchecked. The second rebinds a row before its load lands and
 * checks that the stale load is dropped on all three screens.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Memory.class)
public class WhiteListActivityTest {
    @Before
    public void setUp() {
        Device.reset();
        Device.run("com.game.one", "Game", 2001, 300000);
        Device.run("com.chat.two", "Chat", 2002, 100000);
    }

    /** Waits for the two rows of the activity's list and gives "name:checked" of each. */
    static String rows(Activity activity, int list, int name, int box) throws Exception {
        final ListView view = activity.findViewById(list);
        // Rows load their labels after binding, so two children are not enough; both labels must
        // be non-empty.
        Device.until(() -> view.getChildCount() == 2
                && ((TextView) view.getChildAt(0).findViewById(name)).length() > 0
                && ((TextView) view.getChildAt(1).findViewById(name)).length() > 0);
        String rows = "";
        for (int i = 0; i < 2; i++) {
            rows += ((TextView) view.getChildAt(i).findViewById(name)).getText() + ":"
                    + ((CheckBox) view.getChildAt(i).findViewById(box)).isChecked() + " ";
        }
        return rows.trim();
    }

    @Test
    public void aProtectedAppIsListedUncheckedByBoostAndCooler() throws Exception {
        WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class, new Intent()).setup().get();
        assertEquals("Chat:false Game:false", rows(whiteList, R.id.engine_acc_white_list,
                R.id.engine_acc_white_item_name, R.id.engine_acc_white_item_check));
        ListView list = whiteList.findViewById(R.id.engine_acc_white_list);
        // The first row is Chat; checking it and confirming whitelists Chat and closes the screen.
        list.getChildAt(0).findViewById(R.id.engine_acc_white_item_check).performClick();
        whiteList.findViewById(R.id.engine_acc_white_confirm_button).performClick();
        assertTrue(whiteList.isFinishing());

        MemBoostActivity boost = Robolectric.buildActivity(MemBoostActivity.class, new Intent()).setup().get();
        // On both screens Game is listed first and checked, and the protected Chat last and
        // unchecked, so it is not preselected.
        assertEquals("Game:true Chat:false", rows(boost, R.id.app_list, R.id.app_name_text, R.id.select_box));
        CpuCoolActivity cooler = Robolectric.buildActivity(CpuCoolActivity.class, new Intent()).setup().get();
        assertEquals("Game:true Chat:false", rows(cooler, R.id.process_list, R.id.atitle, R.id.menulistItem));
    }

    /**
     * A fast scroll rebinds a row to the next app before the row's earlier load has landed: that
     * load is dropped, and the row shows only its new app, in the whitelist, the boost and the cooler.
     */
    @Test
    public void aRecycledRowShowsOnlyItsNewApp() throws Exception {
        List<Class<? extends Activity>> screens = Arrays.asList(WhiteListActivity.class, MemBoostActivity.class, CpuCoolActivity.class);
        int[][] ids = {{R.id.engine_acc_white_list, R.id.engine_acc_white_item_name, R.id.engine_acc_white_item_check},
                {R.id.app_list, R.id.app_name_text, R.id.select_box}, {R.id.process_list, R.id.atitle, R.id.menulistItem}};
        for (int i = 0; i < 3; i++) {
            Activity screen = Robolectric.buildActivity(screens.get(i), new Intent()).setup().get();
            // The second row's name, taken from the settled list, is what the recycled row must
            // show later.
            String second = rows(screen, ids[i][0], ids[i][1], ids[i][2]).split(" ")[1].split(":")[0];
            ListView list = screen.findViewById(ids[i][0]);
            // Binding position 0 into a new row starts that row's load.
            View row = list.getAdapter().getView(0, null, list);
            // Sleeps in 25 ms steps, up to 200 steps or five seconds, until the load posts its
            // result and the main looper is no longer idle.
            for (int j = 0; j < 200 && shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                Thread.sleep(25);
            }
            // Rebinding the same row to position 1 happens while the first load's result is still
            // queued.
            list.getAdapter().getView(1, row, list);
            // Running just that queued task delivers the stale result; the name staying empty
            // shows it was dropped.
            shadowOf(Looper.getMainLooper()).runOneTask();
            final TextView name = row.findViewById(ids[i][1]);
            assertEquals("", name.getText().toString());
            // The label then fills in only from the new binding's load.
            Device.until(() -> name.length() > 0);
            assertEquals(second, name.getText().toString());
        }
    }
}
