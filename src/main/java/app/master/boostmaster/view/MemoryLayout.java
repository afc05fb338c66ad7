/*
 * Shows a memory figure as a title, a number drawn in the number.ttf face and a unit, using
 * layout_memory. Callers choose between setMemUsage, which shows a whole percentage, and
 * setMemorySize, which splits a formatted byte size into a number and a unit. Each of these calls
 * also sets the matching title.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.R;

import master.app.libcleaner.utils.StringUtils;

public class MemoryLayout extends RelativeLayout {
    private TextView titleText;
    private TextView valueText;
    private TextView unitText;
    private Context context;

    public MemoryLayout(Context context) {
        super(context);
        init(context);
    }

    public MemoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.layout_memory, this);
        titleText = (TextView) findViewById(R.id.memory_title);
        valueText = (TextView) findViewById(R.id.memory_value);
        valueText.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "number.ttf"));
        unitText = (TextView) findViewById(R.id.memory_unit);
    }

    public void setMemUsage(int usage) {
        valueText.setText(String.valueOf(usage));
        unitText.setText("%");
        titleText.setText(R.string.memory_used);
    }

    /**
     * The formatter's text is split at its two-letter suffix, so a result such as "1.5GB" shows
     * "1.5" with the unit "GB". Text that ends in none of the three suffixes leaves the previous
     * number and unit in place, though the title still changes.
     */
    public void setMemorySize(int size) {
        String text = StringUtils.formatBytesInKB(size);
        if (text.endsWith("MB")) {
            unitText.setText("MB");
            valueText.setText(text.substring(0, text.length() - 2));
        } else if (text.endsWith("GB")) {
            unitText.setText("GB");
            valueText.setText(text.substring(0, text.length() - 2));
        } else if (text.endsWith("KB")) {
            unitText.setText("KB");
            valueText.setText(text.substring(0, text.length() - 2));
        }
        titleText.setText(R.string.memory_selected);
    }
}
