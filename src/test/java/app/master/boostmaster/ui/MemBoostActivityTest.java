package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Memory.class)
public class MemBoostActivityTest {
    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void probe() throws Exception {
        Device.run("com.game.one", "Game", 2001, 300000);
        Device.run("com.chat.two", "Chat", 2002, 100000);
        AppSettings.getInstance().setWhiteList(Collections.singleton("com.chat.two"));
        MemBoostActivity a = Robolectric.buildActivity(MemBoostActivity.class, new Intent()).setup().get();
        final ListView list = a.findViewById(R.id.app_list);
        for (int t = 0; t < 40; t++) { Device.idleFor(50); Thread.sleep(25);
          System.out.println("adapter " + list.getAdapter().getCount() + " children " + list.getChildCount() + " h " + list.getHeight() + " vis " + list.getVisibility()+ " loading " + a.findViewById(R.id.list_loading_layout).getVisibility()); }
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            System.out.println("ROW " + ((TextView) row.findViewById(R.id.app_name_text)).getText()
                + " " + ((TextView) row.findViewById(R.id.app_size_text)).getText()
                + " " + ((CheckBox) row.findViewById(R.id.select_box)).isChecked());
        }
        TextView value = a.findViewById(R.id.memory_value);
        for (int t = 0; t < 30; t++) {
            System.out.println("T" + t * 100 + " gauge " + value.getText() + " " + ((TextView) a.findViewById(R.id.memory_unit)).getText()+ " usage " + ((TextView) a.findViewById(R.id.mem_usage_text)).getText());
            Device.idleFor(100);
        }
        a.findViewById(R.id.clean_button).performClick();
        System.out.println("killed " + Device.killed + " freed " + ((TextView) a.findViewById(R.id.text_freed)).getText());
        for (int t = 0; t < 150; t++) {
            Device.idleFor(100);
            if (t % 10 == 0) System.out.println("T" + t * 100 + " result_layout " + a.findViewById(R.id.result_layout).getVisibility() + " panel " + a.findViewById(R.id.result_panel).getVisibility()
                + " info " + a.findViewById(R.id.mem_info_layout).getVisibility() + " size " + ((TextView) a.findViewById(R.id.size_text)).getText());
        }
    }
}
