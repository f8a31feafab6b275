/*
 * Draws a circular progress indicator: a faint full ring, a white arc from the top sweeping
 * clockwise in proportion to the progress, and the percentage text centred inside. setProgress
 * clamps and stores the value, then posts a redraw so onDraw runs on the UI thread with the new
 * value.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A progress ring with the percentage in the middle. setProgress takes 0-100 and may be called
 * from any thread.
 */
public class CircleProgressView extends View {

    /**
     * Volatile so that a value written by setProgress on a worker thread is seen by onDraw on the
     * UI thread.
     */
    private volatile int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels, shared by ring and arc; at density 2 the stroke is 8px wide.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full ring with "100%" and -5 draws no arc with "0%".
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate rather than invalidate, because the caller may not be on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by a whole stroke width so the stroke, which is centred on the
        // circle, stays inside the view; on a 100x80 view at density 2, r = 40 - 8 = 32.
        float r = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, ringPaint);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // A start angle of -90 puts the arc's start at the top; progress 25 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, arcPaint);
        // Moving the baseline by half of (ascent + descent), where ascent is negative, centres the
        // glyphs vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
