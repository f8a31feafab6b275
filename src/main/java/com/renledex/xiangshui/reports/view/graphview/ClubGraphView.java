/*
 * For each point inside the current x window, fills a rectangle centred on the point's pixel x,
 * running from its pixel y down to the plot's bottom edge in the series colour. Bars of later
 * series are painted over those of earlier ones.
 */
package com.renledex.xiangshui.reports.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bar chart: one bar per point, from the bottom of the plot up to the point's y.
 */
public class ClubGraphView extends GraphView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClubGraphView(Context context, String title) {
        super(context, title);
        barPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle style,
                              int seriesIndex) {
        barPaint.setColor(style.color);
        double minX = getMinX(false);
        double maxX = getMaxX(false);
        // Each bar is half the pixel width of one x unit, so a 400 px plot over x 0..8 gives 25 px
        // bars. The max(1, ...) stops windows under one unit wide from producing bars wider than
        // the plot.
        float barWidth = values.length > 0 ? plotRect.width() / Math.max(1, (float) (maxX - minX)) / 2f : 0;
        for (GraphViewData d : values) {
            // Null points and points outside the viewport are skipped instead of being drawn into
            // the clipped margin.
            if (d == null || d.valueX < minX || d.valueX > maxX) {
                continue;
            }
            float px = toPixelX(d.valueX);
            canvas.drawRect(px - barWidth / 2f, toPixelY(d.valueY), px + barWidth / 2f, plotRect.bottom, barPaint);
        }
    }

    /**
     * Steps of a chart's entry animation.
     */
    public interface OnClubAnimListener {
        void onStart(int index);

        void onOver(boolean isAnima, int index);
    }
}
