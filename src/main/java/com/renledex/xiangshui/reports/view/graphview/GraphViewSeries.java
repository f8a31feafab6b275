/*
 * Holds one series for GraphView, which reads these package-private fields directly while drawing
 * and computing ranges. A null style is replaced by the default white, 3 px style and a null array
 * by an empty one, so readers never see null. A non-null array is kept by reference.
 */
package com.renledex.xiangshui.reports.view.graphview;

import android.graphics.Color;

/**
 * One line of a graph: its description, its style (colour, line thickness in pixels) and its
 * points, in ascending x.
 */
public class GraphViewSeries {

    final String description;
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this(null, null, values);
    }

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style == null ? new GraphViewSeriesStyle() : style;
        this.values = values == null ? new GraphView.GraphViewData[0] : values;
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    public static class GraphViewSeriesStyle {
        public int color = Color.WHITE;
        public int thickness = 3;

        public GraphViewSeriesStyle() {
        }

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }
}
