/*
 * Draws a filled disc and a white ring of the same radius at the view's centre. It sizes them to
 * the smaller half-dimension so they always fit.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round placeholder on the home screen: a translucent disc with a white ring, centred in the view.
 */
public class RadarView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint.setColor(0x33FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The 2 dp ring width is converted to pixels.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the circle's edge, so taking off a full stroke width leaves
        // half a stroke of margin. For example, a 200 by 100 view at density 2 gives a 4 px stroke
        // and a radius of 50 − 4 = 46.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // A view too small for the ring draws nothing.
        if (radius <= 0) {
            return;
        }
        // The fill is drawn first so the ring shows on top of it.
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
