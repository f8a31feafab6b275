/*
 * Draws a score as a circular gauge. The constructor takes colours and sizes from defaults and
 * from the ScoreBar XML attributes. onDraw paints the background ring, then an arc for progress
 * out of max, then optionally the rounded-down percentage. progress is written and read under the
 * view's own monitor, and setProgress clamps it and queues a redraw through postInvalidate, which
 * reaches the UI thread.
 */
package com.renledex.xiangshui.reports.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * A round progress bar: a ring in roundColor with the progress arc (from the top, clockwise) in
 * roundProgressColor and, when showProgressTip is set, the percentage in the middle. setProgress
 * may be called from any thread.
 */
public class ScoreBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * The default ring is white with an alpha of 0x33 out of 0xFF, about 20% opacity.
     */
    private int roundColor = 0x33FFFFFF;
    private int roundProgressColor = Color.WHITE;
    private float roundWidth;
    private int max = 100;
    private boolean showProgressTip;
    private int textColor = Color.WHITE;
    private float textSize;

    private int progress;

    public ScoreBar(Context context) {
        this(context, null);
    }

    public ScoreBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default 5 dp stroke and 15 sp text, converted to pixels. The XML attributes read below
        // override them.
        roundWidth = 5 * getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScoreBar);
            roundColor = ta.getColor(R.styleable.ScoreBar_roundColor, roundColor);
            roundProgressColor = ta.getColor(R.styleable.ScoreBar_roundProgressColor, roundProgressColor);
            roundWidth = ta.getDimension(R.styleable.ScoreBar_roundWidth, roundWidth);
            max = ta.getInteger(R.styleable.ScoreBar_max, max);
            // The percentage is drawn only when this attribute is set to true.
            showProgressTip = ta.getBoolean(R.styleable.ScoreBar_showProgressTip, false);
            textColor = ta.getColor(R.styleable.ScoreBar_textColor, textColor);
            textSize = ta.getDimension(R.styleable.ScoreBar_textSize, textSize);
            // The TypedArray must be recycled once read and is not touched after this.
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A stroke is centred on its path, so half the stroke width is taken off to keep the ring
        // inside the view. A 100x80 view with a 10 px stroke gets radius 40 - 5 = 35.
        float radius = Math.min(cx, cy) - roundWidth / 2f;
        // Nothing is drawn when the view is too small for the stroke, for example before layout
        // when the width and height are 0.
        if (radius <= 0) {
            return;
        }
        // One paint serves every step below, so each property a step uses is set again on every
        // pass.
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        int p;
        // Reads progress once under the same lock as setProgress, so the arc and the percentage
        // use the same value even if another thread changes it during the draw.
        synchronized (this) {
            p = progress;
        }
        // Sweep in degrees: with max 100 and progress 25 it is 90. A max of 0 or less draws no arc
        // instead of dividing by zero.
        float sweep = max > 0 ? 360f * p / max : 0;
        paint.setColor(roundProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, sweep, false, paint);

        if (showProgressTip) {
            // The int cast rounds down, so progress 2 of max 3 shows 66%.
            int percent = max > 0 ? (int) (100f * p / max) : 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Moving the baseline by half of ascent plus descent centres the glyphs vertically on
            // cy.
            canvas.drawText(percent + "%", cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values are kept between 0 and max.
     */
    public synchronized void setProgress(int progress) {
        // Clamps into 0..max. With max 100, setProgress(150) stores 100 and setProgress(-5) stores
        // 0.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        // postInvalidate is used instead of invalidate because callers may be off the UI thread.
        postInvalidate();
    }

    /**
     * Takes effect on the next draw, which is queued through postInvalidate.
     */
    public void setCricleProgressColor(int color) {
        this.roundProgressColor = color;
        postInvalidate();
    }
}
