/*
 * Draws a scrolling line graph of points added one at a time. add appends under a lock on the
 * point list, drops points that have scrolled past the left edge, and posts a redraw. onDraw takes
 * the same lock, shifts every x so the newest point sits at the right edge, and maps y from the
 * minY..maxY band onto the view height with minY at the bottom.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A live line graph. Points come in with growing x (in pixels); the newest point is kept at the
 * right edge and older ones scroll off to the left. y is scaled between the bounds of
 * setBondValue. add may be called from any thread.
 */
public class RealTimeView extends android.view.View {

    /**
     * Guarded by synchronized(points) in add and onDraw, since add may run on another thread.
     */
    private final List<PointF> points = new ArrayList<PointF>();
    private float minY = -1f;
    private float maxY = 1f;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RealTimeView(Context context) {
        this(context, null);
    }

    public RealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setBondValue(float min, float max) {
        this.minY = min;
        this.maxY = max;
        postInvalidate();
    }

    public void setGraphLineColor(int color) {
        linePaint.setColor(color);
        postInvalidate();
    }

    public void add(PointF p) {
        synchronized (points) {
            points.add(p);
            int width = getWidth();
            if (width > 0) {
                float oldest = p.x - width;
                // Keeps at least two points, plus the last one before the visible window, so the
                // line enters from the left edge. With width 300 and a newest x of 1000, the head
                // is dropped while the second point lies before 700. This relies on x growing.
                while (points.size() > 2 && points.get(1).x < oldest) {
                    points.remove(0);
                }
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Equal bounds would divide by zero below, and a zero-sized view has nothing to show.
        if (w == 0 || h == 0 || maxY == minY) {
            return;
        }
        path.reset();
        synchronized (points) {
            if (points.isEmpty()) {
                return;
            }
            float last = points.get(points.size() - 1).x;
            // The shift stays 0 until the data is wider than the view.
            float shift = Math.max(0, last - w);
            boolean first = true;
            for (PointF p : points) {
                float x = p.x - shift;
                // Values outside the bounds are drawn at the top or bottom edge.
                float v = Math.max(minY, Math.min(maxY, p.y));
                // With bounds -1..1 and h = 200, y = 0.5 maps to 200 - 0.75 * 200 = 50.
                float y = h - (v - minY) / (maxY - minY) * h;
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
