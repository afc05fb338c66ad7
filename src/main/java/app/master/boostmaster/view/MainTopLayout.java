/*
 * Draws a large value with its unit, a subtitle, a caption and a horizontal progress bar on top of
 * its child views, and the texts shrink and slide as an integer progress value grows. draw paints
 * the children first, then places each text with offsets scaled by progress in steps of 62 and
 * centres them on the screen width. setProgress drives the shrink, and setValueAndUnit and
 * setProgressInfo change the texts and the bar fraction. setProgressAlpha fades the finished bar.
 * Each setter invalidates the view so draw runs again.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.master.boostmaster.R;

import master.app.libcleaner.utils.UiUtils;

public class MainTopLayout extends RelativeLayout {

    private Context context;

    private Paint valuePaint;
    private Paint unitPaint;
    private Paint subtitlePaint;
    private Paint captionPaint;

    private Paint trackPaint;
    private Paint progressPaint;

    /**
     * Drives the shrinking and sliding of the texts; draw clamps it to maxProgress, and the
     * offsets in draw are written as steps of 62.
     */
    private int progress;
    private int maxProgress;
    // state of progress bar beneath text
    private float progressFraction = 0.0f;
    /**
     * This alpha is applied to the bar and the caption only once the fraction reaches 1.
     */
    private int progressAlpha = 255;

    private Rect valueBounds;
    private Rect unitBounds;
    private Rect subtitleBounds;
    private Rect captionBounds;

    private String valueText = "0.0", label = "CustomLayout", unit = "KB";
    private String subtitle = " ", caption = "";

    private int valueWidth;
    private int screenWidth;

    public MainTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initPaints();
    }

    private void initPaints() {
        valuePaint = new Paint();
        valuePaint.setTextSize(UiUtils.spToPx(72.0F));
        valuePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "number.ttf"));
        valuePaint.setColor(getResources().getColor(R.color.top_text));
        valuePaint.setTextAlign(Paint.Align.LEFT);
        valuePaint.setAntiAlias(true);

        unitPaint = new Paint();
        unitPaint.setColor(getResources().getColor(R.color.top_text));
        unitPaint.setTextSize(UiUtils.spToPx(18.0F));
        unitPaint.setAntiAlias(true);

        subtitlePaint = new Paint();
        subtitlePaint.setTextSize(UiUtils.spToPx(16.0F));
        subtitlePaint.setColor(getResources().getColor(R.color.top_text));
        subtitlePaint.setAntiAlias(true);

        captionPaint = new Paint();
        captionPaint.setTextSize(UiUtils.spToPx(10.0F));
        captionPaint.setColor(getResources().getColor(R.color.top_caption));

        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.top_track));

        progressPaint = new Paint();
        valueBounds = new Rect();
        unitBounds = new Rect();
        subtitleBounds = new Rect();
        captionBounds = new Rect();

        // "1450" is measured once here to get a sample width for the large value text.
        valuePaint.getTextBounds("1450", 0, "1450".length(), valueBounds);
        valueWidth = valueBounds.width();
        screenWidth = UiUtils.getScreenWidthPixels();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (progress > maxProgress) {
            progress = maxProgress;
        }
        // Integer division keeps each offset whole: at progress 31 the size drops by 31*38/62 = 19
        // pixels, and at 62 it drops by 38.
        valuePaint.setTextSize(UiUtils.dipToPx(72) - (progress * 38 / 62));
        Paint.FontMetrics valueMetrics = valuePaint.getFontMetrics();
        valuePaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
        // The unit is measured on every draw, whatever the value paint's size, so a new unit or
        // font scale is centred right.
        unitPaint.getTextBounds(unit, 0, unit.length(), unitBounds);
        if (valuePaint.getTextSize() == UiUtils.spToPx(72.0F)) {
            valuePaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
        }

        // Centres the value, a 12dp gap and the unit as one group on the screen width. For
        // example, a screen 1080 wide, a value 300 wide, a unit 60 wide and a 36 pixel gap give a
        // start of (1080-300-60-36)/2 = 342.
        float start = (screenWidth - valueBounds.width() - unitBounds.width() - UiUtils.dipToPx(12)) / 2;
        // As progress grows, the value moves left by up to 120 pixels and down by up to 10, while
        // its smaller size also pulls the baseline up through the ascent.
        canvas.drawText(valueText, start - (progress * 120 / 62), UiUtils.dipToPx(0) - valueMetrics.ascent + (progress * 10 / 62), valuePaint);

        Paint.FontMetrics unitMetrics = unitPaint.getFontMetrics();
        // The unit sits 45dp down from the top and follows the value leftwards, moving up to 125
        // pixels left and 21 up at full progress.
        canvas.drawText(unit, start + valueBounds.width() + UiUtils.dipToPx(12) - (progress * 125 / 62), UiUtils.dipToPx(45) - unitMetrics.top - (progress * 21 / 62), unitPaint);

        // draw subtitle text
        Paint.FontMetrics subMetrics = subtitlePaint.getFontMetrics();

        // The subtitle grows by up to 2 pixels and rises by up to 57; its metrics are read before
        // this size change, so the vertical position uses the previous size.
        subtitlePaint.setTextSize(UiUtils.dipToPx(16) + (progress * 2 / 62));
        subtitlePaint.getTextBounds(subtitle, 0, subtitle.length(), subtitleBounds);
        float subTempStart = (screenWidth - subtitleBounds.width()) / 2;
        canvas.drawText(subtitle, subTempStart - (progress * 22 / 62), UiUtils.dipToPx(81) - subMetrics.top - (progress * 57 / 62), subtitlePaint);

        Paint.FontMetrics captionMetrics = captionPaint.getFontMetrics();
        captionPaint.getTextBounds(caption, 0, caption.length(), captionBounds);
        // While the scan runs, the track spans the whole width and the gradient fill stops at the
        // fraction; because the gradient also ends at the fill edge, the whole colour ramp always
        // fits the filled part.
        if (progressFraction != 1.0) {

            // draw the progress bar beneath text
            // Track
            canvas.drawRect(0, getHeight() - UiUtils.dipToPx(17), getWidth(), getHeight() - UiUtils.dipToPx(1), trackPaint);
            // Progress

            Shader shader = new LinearGradient(0,
                    getHeight() - UiUtils.dipToPx(17), getWidth() * progressFraction,
                    getHeight() - UiUtils.dipToPx(1),
                    getResources().getColor(R.color.top_text),
                    getResources().getColor(R.color.top_progress_end), Shader.TileMode.MIRROR
            );
            progressPaint.setShader(shader);
            canvas.drawRect(0, getHeight() - UiUtils.dipToPx(17), getWidth() * progressFraction, getHeight() - UiUtils.dipToPx(1), progressPaint);

            canvas.drawText(caption, (screenWidth - captionBounds.width()) / 2, UiUtils.dipToPx(132) - captionMetrics.top, captionPaint);
        } else {
            // At completion the track, bar and caption take progressAlpha, which lets
            // setProgressAlpha fade them out, and the bar is drawn across the full width.
            trackPaint.setAlpha(progressAlpha);
            progressPaint.setAlpha(progressAlpha);
            captionPaint.setAlpha(progressAlpha);
            canvas.drawRect(0, getHeight() - UiUtils.dipToPx(17), getWidth(), getHeight() - UiUtils.dipToPx(1), trackPaint);
            // Progress

            Shader shader = new LinearGradient(0,
                    getHeight() - UiUtils.dipToPx(17), getWidth() * progressFraction,
                    getHeight() - UiUtils.dipToPx(1),
                    getResources().getColor(R.color.top_text),
                    getResources().getColor(R.color.top_progress_end), Shader.TileMode.MIRROR
            );
            progressPaint.setShader(shader);
            canvas.drawRect(0, getHeight() - UiUtils.dipToPx(17), getWidth(), getHeight() - UiUtils.dipToPx(1), progressPaint);

            canvas.drawText(caption, (screenWidth - captionBounds.width()) / 2, UiUtils.dipToPx(132) - captionMetrics.top, captionPaint);
        }
    }

    public void setProgress(int progress, int max) {
        this.progress = progress;
        this.maxProgress = max;
        invalidate();
    }

    /**
     * A value of "0.0" leaves the previous number on screen, while the unit is always replaced.
     */
    public void setValueAndUnit(String value, String unit) {
        String text = "" + value;
        this.unit = "" + unit;
        if (!text.equals("0.0")) {
            valueText = "" + text;
        }
        invalidate();
        requestLayout();
    }

    public void setProgressInfo(float progress, String label, String sub) {
        this.progressFraction = progress;

        if (label != null) {
            this.caption = "" + label;
        }
        // A fraction of exactly 1 replaces the given subtitle with the scan-finished text; a null
        // label keeps the current caption.
        if (progress == 1) {
            this.subtitle = getResources().getString(R.string.scan_finished);
        } else {
            this.subtitle = sub;
        }

        invalidate();
        requestLayout();
    }

    public void setProgressAlpha(int alpha) {
        this.progressAlpha = alpha;
        invalidate();
    }
}
