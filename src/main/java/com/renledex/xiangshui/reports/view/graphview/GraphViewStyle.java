/*
 * Holds the display settings a graph reads while it draws: label colours, counts, alignment and
 * width, the text size and the legend size. Each field is a plain value behind a getter and a
 * setter. No setter checks its value or redraws, so a change only takes effect when something
 * reads the value again, such as on the next draw.
 */
package com.renledex.xiangshui.reports.view.graphview;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Colours, sizes and label counts of a GraphView. A count or width of 0 lets the graph choose.
 * Sizes are in pixels.
 */
public class GraphViewStyle {

    /**
     * Both label colours default to white at half opacity, which is alpha 0x80 out of 0xFF.
     */
    private int horizontalLabelsColor = Color.argb(0x80, 0xFF, 0xFF, 0xFF);
    private int verticalLabelsColor = Color.argb(0x80, 0xFF, 0xFF, 0xFF);
    private Paint.Align verticalLabelsAlign = Paint.Align.LEFT;
    /**
     * The width and both label counts start at 0, which per the class comment leaves the choice to
     * the graph.
     */
    private int verticalLabelsWidth;
    private int numHorizontalLabels;
    private int numVerticalLabels;
    /**
     * LineGraphView and Line2GraphView read this at draw time for the min/max value labels and the
     * average text.
     */
    private float textSize = 30f;
    private int legendBorder = 10;
    private int legendWidth = 120;

    public int getHorizontalLabelsColor() {
        return horizontalLabelsColor;
    }

    public void setHorizontalLabelsColor(int color) {
        this.horizontalLabelsColor = color;
    }

    public int getVerticalLabelsColor() {
        return verticalLabelsColor;
    }

    public void setVerticalLabelsColor(int color) {
        this.verticalLabelsColor = color;
    }

    public Paint.Align getVerticalLabelsAlign() {
        return verticalLabelsAlign;
    }

    public void setVerticalLabelsAlign(Paint.Align align) {
        this.verticalLabelsAlign = align;
    }

    public int getVerticalLabelsWidth() {
        return verticalLabelsWidth;
    }

    public void setVerticalLabelsWidth(int width) {
        this.verticalLabelsWidth = width;
    }

    public int getNumHorizontalLabels() {
        return numHorizontalLabels;
    }

    public void setNumHorizontalLabels(int num) {
        this.numHorizontalLabels = num;
    }

    public int getNumVerticalLabels() {
        return numVerticalLabels;
    }

    public void setNumVerticalLabels(int num) {
        this.numVerticalLabels = num;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getLegendBorder() {
        return legendBorder;
    }

    public void setLegendBorder(int legendBorder) {
        this.legendBorder = legendBorder;
    }

    public int getLegendWidth() {
        return legendWidth;
    }

    public void setLegendWidth(int legendWidth) {
        this.legendWidth = legendWidth;
    }
}
