/*
 * Displays the CPU temperature as a number and a separate unit on a slide card built from
 * layout_cpu_scan_slide. Every constructor inflates the layout and binds the four views.
 * onFinishInflate then sets the title, shows the action button and fills in the first reading.
 * refreshTemperature can be called again later to update the reading.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.R;
import app.master.boostmaster.util.ProcessInfo;

import master.app.libcleaner.utils.TempUtils;

public class CpuScanSlideLayout extends RelativeLayout {
    TextView valueText;
    TextView unitText;
    TextView titleText;
    Button actionButton;
    Context context;

    public CpuScanSlideLayout(Context context) {
        super(context);
        init(context);
    }

    public CpuScanSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CpuScanSlideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.layout_cpu_scan_slide, this);
        bindViews();
    }

    private void bindViews() {
        valueText = (TextView) findViewById(R.id.layout_special_clean_slide_value_text);
        unitText = (TextView) findViewById(R.id.layout_special_clean_slide_unit_text);
        titleText = (TextView) findViewById(R.id.layout_special_clean_slide_title_text);
        actionButton = (Button) findViewById(R.id.layout_special_clean_slide_action_btn);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate runs only when this view is inflated from XML, so a card built with the
        // single-argument constructor keeps the layout's defaults until refreshTemperature is
        // called.
        super.onFinishInflate();
        titleText.setText(getResources().getString(R.string.cpu_temperature));
        actionButton.setVisibility(View.VISIBLE);
        refreshTemperature();
    }

    public void refreshTemperature() {
        // The value and the unit are formatted separately from the same reading so they can sit in
        // different text views.
        String stringWithoutUnit = TempUtils.getStringWithoutUnit(context, ProcessInfo.getInstance().getCpuTemperature());
        valueText.setText(stringWithoutUnit);
        unitText.setText(TempUtils.getUnitString(context));
    }
}
