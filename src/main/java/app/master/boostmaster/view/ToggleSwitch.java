package app.master.boostmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Settings row with a label and a switch, built in code. Only a real change of the checked state
 * reaches the ToggleListener: byUser is true when the user flips the switch itself and false when
 * setChecked changes it from code. Setting the state it already has calls nothing, so a listener
 * may call setChecked again.
 */
public class ToggleSwitch extends LinearLayout {

    public interface ToggleListener {
        void onToggle(boolean byUser, boolean isChecked);
    }

    private TextView labelText;
    private Switch switchView;
    private ToggleListener toggleListener;
    private boolean checked;

    public ToggleSwitch(Context context) {
        super(context);
        init(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        labelText = new TextView(context);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelText.setTextColor(0xFF212121);
        addView(labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked stores the new state before moving the switch, so only a flip by the
                // user gets here with a changed state.
                if (isChecked != checked) {
                    checked = isChecked;
                    if (toggleListener != null) {
                        toggleListener.onToggle(true, isChecked);
                    }
                }
            }
        });
    }

    /**
     * Adds a row showing labelRes, in the given initial state, to the container and returns it.
     * The initial state is not a change, so it does not call the listener. Clicking the row runs
     * clickListener.
     */
    public static ToggleSwitch create(ViewGroup container, boolean checked, int labelRes, ToggleListener toggleListener, OnClickListener clickListener) {
        ToggleSwitch toggleSwitch = new ToggleSwitch(container.getContext());
        toggleSwitch.setLabel(labelRes);
        toggleSwitch.setChecked(checked);
        toggleSwitch.toggleListener = toggleListener;
        toggleSwitch.setOnClickListener(clickListener);
        container.addView(toggleSwitch, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return toggleSwitch;
    }

    public void setLabel(int resId) {
        labelText.setText(resId);
    }

    public void setChecked(boolean checked) {
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        switchView.setChecked(checked);
        if (toggleListener != null) {
            toggleListener.onToggle(false, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }
}
