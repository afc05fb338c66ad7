package app.master.boostmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain container that the layouts of the CPU screens name; it adds nothing to FrameLayout.
 */
public class SettingMenuView extends FrameLayout {

    public SettingMenuView(Context context) {
        super(context);
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
