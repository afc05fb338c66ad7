package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import app.master.boostmaster.util.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the CPU temperature as a curve over time. start() reads ProcessInfo's temperature about
 * once a second on the main looper, keeps the recent readings and hands each one to the listener.
 * Sampling stops when the view is detached from its window.
 */
public class RealTimeCurveView extends View {

    /**
     * Receives every sampled temperature, in degrees Celsius.
     */
    public interface CpuStatusChangeListener {
        void onTemperatureChanged(double temperature);
    }

    private static final int MAX_SAMPLES = 30;
    private static final long INTERVAL = 1000;

    private final List<Float> samples = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private CpuStatusChangeListener listener;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            float temperature = ProcessInfo.getInstance().getCpuTemperature();
            samples.add(temperature);
            if (samples.size() > MAX_SAMPLES) {
                samples.remove(0);
            }
            invalidate();
            if (listener != null) {
                listener.onTemperatureChanged(temperature);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public RealTimeCurveView(Context context) {
        super(context);
        init();
    }

    public RealTimeCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RealTimeCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCpuStatusChangeListener(CpuStatusChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts sampling. The first reading is posted rather than taken here, so a listener set right
     * after this call receives it.
     */
    public void start() {
        handler.removeCallbacks(sampler);
        handler.post(sampler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(sampler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (samples.size() < 2) {
            return;
        }
        float min = samples.get(0);
        float max = min;
        for (float t : samples) {
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        // At least one degree of range, centred on the readings, so a flat curve sits in the middle.
        float range = Math.max(max - min, 1f);
        float low = (max + min - range) / 2;
        float stroke = paint.getStrokeWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * stroke;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float step = width / (MAX_SAMPLES - 1);
        path.reset();
        for (int i = 0; i < samples.size(); i++) {
            float x = getPaddingLeft() + step * (MAX_SAMPLES - samples.size() + i);
            float y = getPaddingTop() + stroke + height * (1f - (samples.get(i) - low) / range);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
