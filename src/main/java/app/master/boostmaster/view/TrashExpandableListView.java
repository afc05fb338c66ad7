package app.master.boostmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that measures to the full height of its rows, because each one sits inside a
 * row of the outer list and cannot scroll on its own.
 */
public class TrashExpandableListView extends ExpandableListView {

    public TrashExpandableListView(Context context) {
        super(context);
    }

    public TrashExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrashExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}
