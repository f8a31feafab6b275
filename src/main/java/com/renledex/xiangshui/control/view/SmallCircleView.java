/*
 * Draws a round colour swatch centred in the view. When not chosen, the fill covers the whole
 * radius; when chosen, the fill shrinks to 70% and a white ring is drawn at the full radius.
 * setNewCenterColor and CircleClick only store state and invalidate, and onDraw does the drawing.
 */
package com.renledex.xiangshui.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small colour swatch: a filled circle, with a ring around it when it is the chosen one.
 */
public class SmallCircleView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerColor = Color.WHITE;
    private boolean selected;

    public SmallCircleView(Context context) {
        this(context, null);
    }

    public SmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        // The ring stroke is 2dp wide.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setNewCenterColor(int color) {
        this.centerColor = color;
        invalidate();
    }

    /**
     * Marks this swatch as the chosen one (ring shown) or not.
     */
    public void CircleClick(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the ring stroke: a 40px view at density 2 has a 4px stroke,
        // an outer radius of 16 and an inner radius of 11.2.
        float outer = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // A view too small for the stroke draws nothing.
        if (outer <= 0) {
            return;
        }
        float inner = outer * 0.7f;
        fillPaint.setColor(centerColor);
        canvas.drawCircle(cx, cy, selected ? inner : outer, fillPaint);
        if (selected) {
            canvas.drawCircle(cx, cy, outer, ringPaint);
        }
    }
}
