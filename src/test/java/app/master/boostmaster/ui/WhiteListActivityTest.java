package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
        list.getChildAt(0).findViewById(R.id.engine_acc_white_item_check).performClick();
        whiteList.findViewById(R.id.engine_acc_white_confirm_button).performClick();
        assertTrue(whiteList.isFinishing());

        MemBoostActivity boost = Robolectric.buildActivity(MemBoostActivity.class, new Intent()).setup().get();
        assertEquals("Game:true Chat:false", rows(boost, R.id.app_list, R.id.app_name_text, R.id.select_box));
        CpuCoolActivity cooler = Robolectric.buildActivity(CpuCoolActivity.class, new Intent()).setup().get();
        assertEquals("Game:true Chat:false", rows(cooler, R.id.process_list, R.id.atitle, R.id.menulistItem));
    }
}
