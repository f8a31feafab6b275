/*
 * Extends the line chart with a reveal animation and an average marker. startAnim runs a linear
 * ValueAnimator from 0 to the point count and stores each frame's value in shownUpToX.
 * isPointShown then hides every point whose x lies beyond that value, so each frame redraws a
 * longer line. The listener hears onStart for each whole x reached and onOver once the line is
 * complete. drawOverlay adds the dashed average line after the base markers.
 */
package com.renledex.xiangshui.reports.view.graphview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.renledex.xiangshui.reports.view.graphview.ClubGraphView.OnClubAnimListener;

/**
 * The weekly score line. It draws a dashed line at the average of the valid points (with the
 * average text under it when one is set) and can draw itself in point by point: startAnim(n)
 * reveals x = 0..n, reporting onStart(i) as x passes each i and onOver at the end.
 */
public class Line2GraphView extends LineGraphView {

    /**
     * Time per point: 5 points animate over 600 ms.
     */
    private static final long STEP_MS = 120;

    private final int mode;
    private String avgBelowTxt = "";
    private boolean animaAble;
    private OnClubAnimListener onAnimListener;
    /**
     * The x limit of the drawn points. Double.MAX_VALUE shows every point, which is the state
     * whenever no animation is running.
     */
    private double shownUpToX = Double.MAX_VALUE;
    private ValueAnimator animator;
    private final Paint avgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Line2GraphView(Context context, String title, int mode) {
        super(context, title);
        this.mode = mode;
        avgPaint.setStyle(Paint.Style.STROKE);
        avgPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        avgPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        avgPaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    public void setAvgBelowTxt(String txt) {
        this.avgBelowTxt = txt;
        invalidate();
    }

    public void setAnimaAble(boolean animaAble) {
        this.animaAble = animaAble;
    }

    public void setOnAnimListener(OnClubAnimListener listener) {
        this.onAnimListener = listener;
    }

    /**
     * Draws the line in over x = 0..pointCount; without animation it is shown at once.
     */
    public void startAnim(final int pointCount) {
        // Listeners are removed before cancel, since cancel would otherwise run the old
        // onAnimationEnd, which resets shownUpToX and reports onOver for a run that has been
        // replaced.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        // With no animation wanted or nothing to reveal, the whole line is shown and onOver is
        // sent with false, so the listener still gets its end call.
        if (!animaAble || pointCount <= 0) {
            shownUpToX = Double.MAX_VALUE;
            invalidate();
            if (onAnimListener != null) {
                onAnimListener.onOver(false, pointCount);
            }
            return;
        }
        // -1 hides every point at x 0 and above until the first frame arrives.
        shownUpToX = -1;
        // An array so that the anonymous listener can advance this counter; it holds the last
        // index passed to onStart.
        final int[] started = {-1};
        animator = ValueAnimator.ofFloat(0f, pointCount);
        animator.setDuration(STEP_MS * pointCount);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                shownUpToX = value;
                // Catches up on each whole x passed since the last frame: a frame at 0.2 sends
                // onStart(0), a later frame at 1.4 sends only onStart(1), and the counter never
                // goes past pointCount.
                while (started[0] < (int) value && started[0] < pointCount) {
                    started[0]++;
                    if (onAnimListener != null) {
                        onAnimListener.onStart(started[0]);
                    }
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                // Back to showing all points once the run has ended.
                shownUpToX = Double.MAX_VALUE;
                invalidate();
                if (onAnimListener != null) {
                    onAnimListener.onOver(true, pointCount);
                }
            }
        });
        animator.start();
    }

    @Override
    protected boolean isPointShown(GraphViewData d) {
        return d.valueX <= shownUpToX;
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        if (graphSeries.isEmpty()) {
            return;
        }
        double sum = 0;
        int n = 0;
        for (GraphViewData d : graphSeries.get(0).values) {
            // Only the first series counts, and points that are null, invalid or not above 0 are
            // left out, so y values 80, 0 and 90 give an average of 85.
            if (d != null && isValidY(d.valueY) && d.valueY > 0) {
                sum += d.valueY;
                n++;
            }
        }
        // Without a single counted point there is no average line to draw.
        if (n == 0) {
            return;
        }
        float y = toPixelY(sum / n);
        canvas.drawLine(plotRect.left, y, plotRect.right, y, avgPaint);
        if (!TextUtils.isEmpty(avgBelowTxt)) {
            labelPaint.setTextSize(graphViewStyle.getTextSize());
            labelPaint.setColor(avgPaint.getColor());
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            // ascent is negative, so subtracting it puts the baseline one text height plus 2 px
            // below the dashed line, with the text right-aligned to the plot's right edge.
            canvas.drawText(avgBelowTxt, plotRect.right, y - labelPaint.ascent() + 2, labelPaint);
        }
    }
}
