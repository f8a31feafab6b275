/*
 * onDraw derives the plot rectangle from the text size, the label column and the label row. It
 * then draws the background layer, both label sets, each series through drawSeries, and finally
 * the overlay, all clipped to the plot plus a half-text border. getMinX/getMaxX return the
 * viewport when one is set, and otherwise the first and last x of the series. getMinY/getMaxY
 * return the manual bounds or the extremes of every valid point. toPixelX and toPixelY map data to
 * pixels with these ranges and with plotRect, which only onDraw sets. Touch state (down point,
 * last x, drag and pinch flags) lasts for one gesture and is reset on ACTION_DOWN.
 */
package com.renledex.xiangshui.reports.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the report charts. It keeps the series, the viewport (x from start to start + size), the
 * y range and the labels, draws the label columns and rows, and lets the viewport be dragged and
 * pinched when scrollable / scalable. Subclasses draw the series into the plot area.
 * <p>
 * Vertical labels run from the top (first) to the bottom (last). Horizontal labels are the given
 * ones, or clock times when a start time is set (x is then seconds from that start), or the x
 * values. A touch goes to the OnGraphViewScrollListener when one is set (which may hand it to
 * another graph's onMyTouchEvent), otherwise the graph handles it itself.
 */
public abstract class GraphView extends LinearLayout {

    /**
     * Series are drawn in insertion order, and the index here is the seriesIndex passed to
     * drawSeries. The colour of series 1 also tints the right-hand labels.
     */
    protected final List<GraphViewSeries> graphSeries = new ArrayList<GraphViewSeries>();
    protected final GraphViewStyle graphViewStyle = new GraphViewStyle();
    protected final String title;

    /**
     * A viewportSize of 0 means no viewport: the x range then spans all series.
     */
    protected double viewportStart;
    protected double viewportSize;
    protected boolean scalable;
    protected boolean scrollable;
    protected boolean showLegend = true;
    protected String[] horlabels;
    protected String[] verlabels;
    protected boolean manualYAxis;
    protected double manualMinY;
    protected double manualMaxY;
    /** Report start in seconds, time zone in hours and DST hours, for clock labels. */
    protected boolean beginSet;
    protected int beginSeconds;
    /**
     * The fraction is kept, so 5.5 shifts the clock labels by 5 h 30 min.
     */
    protected float timezoneHours;
    protected int dstHours;
    /**
     * When false, the first (top) vertical label is skipped and the top of the plot has no label.
     */
    protected boolean drawYMax = true;
    /**
     * Adds a right-hand label column as wide as the left one, repeating the vertical labels.
     */
    protected boolean withRightLabel;

    protected OnGraphViewScrollListener onGraphViewScrollListener;
    protected OnHeartClickListener onHeartClickListener;

    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on every onDraw. The pixel mapping methods and subclasses read it, so between draws it
     * still holds the last frame's rectangle.
     */
    protected final RectF plotRect = new RectF();

    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean dragging;
    private boolean scaling;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title == null ? "" : title;
        // A LinearLayout with no background skips onDraw by default, and this makes onDraw run.
        setWillNotDraw(false);
        graphViewStyle.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        // The minimum movement in pixels before a horizontal move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scalable || viewportSize <= 0) {
                    return false;
                }
                // Zooms around the viewport's centre. With start 0, size 100 and scale factor 2,
                // the size becomes 50 and the start becomes 25.
                double center = viewportStart + viewportSize / 2;
                viewportSize = viewportSize / detector.getScaleFactor();
                double minX = getMinX(true), maxX = getMaxX(true);
                double range = maxX - minX;
                if (range > 0) {
                    // The zoom is limited to no wider than all the data and no narrower than a
                    // fiftieth of it. With data spanning 0..1000, the size stays within 20..1000.
                    viewportSize = Math.max(range / 50, Math.min(viewportSize, range));
                }
                viewportStart = center - viewportSize / 2;
                clampViewport();
                invalidate();
                return true;
            }
        });
    }

    // ---- data ----

    public void addSeries(GraphViewSeries series) {
        // The series is used by reference, and its values array is read on every draw.
        graphSeries.add(series);
        invalidate();
    }

    public GraphViewStyle getGraphViewStyle() {
        return graphViewStyle;
    }

    /**
     * Shows x from start to start + size.
     */
    public void setViewPort(double start, double size) {
        viewportStart = start;
        // A size of 0 turns the viewport off. Start and size are not clamped here, only after a
        // drag or a pinch.
        viewportSize = size;
        invalidate();
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
        // Scaling needs scrolling. Turning scalable off leaves scrollable as it was.
        if (scalable) {
            scrollable = true;
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
        invalidate();
    }

    public void setHorizontalLabels(String[] labels) {
        this.horlabels = labels;
        invalidate();
    }

    public void setVerticalLabels(String[] labels) {
        this.verlabels = labels;
        invalidate();
    }

    public void setMinMaxY(double min, double max) {
        // Once set, the y range is fixed and no longer follows the data, and no method here turns
        // it back off.
        manualYAxis = true;
        manualMinY = min;
        manualMaxY = max;
        invalidate();
    }

    public void setOnGraphViewScrollListener(OnGraphViewScrollListener listener) {
        this.onGraphViewScrollListener = listener;
    }

    public void setOnHeartClickListener(OnHeartClickListener listener) {
        this.onHeartClickListener = listener;
    }

    // ---- ranges ----

    protected double getMinX(boolean ignoreViewport) {
        // With a viewport set and ignoreViewport false, the viewport edge is returned without
        // looking at the data.
        if (!ignoreViewport && viewportSize != 0) {
            return viewportStart;
        }
        double min = Double.NaN;
        for (GraphViewSeries s : graphSeries) {
            if (s.values.length > 0) {
                // Only the first point of each series is read, and it is the smallest x only when
                // the values are in ascending x.
                double v = s.values[0].valueX;
                min = Double.isNaN(min) ? v : Math.min(min, v);
            }
        }
        // With no points at all the x range is 0..0, which toPixelX treats as a span of 1.
        return Double.isNaN(min) ? 0 : min;
    }

    protected double getMaxX(boolean ignoreViewport) {
        if (!ignoreViewport && viewportSize != 0) {
            return viewportStart + viewportSize;
        }
        double max = Double.NaN;
        for (GraphViewSeries s : graphSeries) {
            if (s.values.length > 0) {
                double v = s.values[s.values.length - 1].valueX;
                max = Double.isNaN(max) ? v : Math.max(max, v);
            }
        }
        return Double.isNaN(max) ? 0 : max;
    }

    /**
     * Subclasses override this to leave points out of the y range. Here every y counts.
     */
    protected boolean isValidY(double y) {
        return true;
    }

    protected double getMinY() {
        if (manualYAxis) {
            return manualMinY;
        }
        double min = Double.NaN;
        for (GraphViewSeries s : graphSeries) {
            for (GraphViewData d : s.values) {
                if (d != null && isValidY(d.valueY)) {
                    min = Double.isNaN(min) ? d.valueY : Math.min(min, d.valueY);
                }
            }
        }
        return Double.isNaN(min) ? 0 : min;
    }

    protected double getMaxY() {
        if (manualYAxis) {
            return manualMaxY;
        }
        double max = Double.NaN;
        for (GraphViewSeries s : graphSeries) {
            for (GraphViewData d : s.values) {
                if (d != null && isValidY(d.valueY)) {
                    max = Double.isNaN(max) ? d.valueY : Math.max(max, d.valueY);
                }
            }
        }
        // Empty data gives a y range of 0..1 (min 0, max 1), so the labels and the mapping still
        // have a span.
        return Double.isNaN(max) ? 1 : max;
    }

    /**
     * Pushes the window back inside the data: first so its end is not past maxX, then so its start
     * is not before minX. When the window is wider than the data, the second rule wins and the
     * start sits at minX. With data 0..100 and size 30, a start of 80 becomes 70.
     */
    private void clampViewport() {
        if (viewportSize <= 0) {
            return;
        }
        double minX = getMinX(true);
        double maxX = getMaxX(true);
        if (viewportStart + viewportSize > maxX) {
            viewportStart = maxX - viewportSize;
        }
        if (viewportStart < minX) {
            viewportStart = minX;
        }
    }

    /** Pixel x of a data x. */
    protected float toPixelX(double x) {
        double minX = getMinX(false);
        double diffX = getMaxX(false) - minX;
        if (diffX == 0) {
            diffX = 1;
        }
        // Linear map from data x to pixels. A zero-width range is treated as width 1 so the
        // division stays finite.
        return (float) (plotRect.left + (x - minX) / diffX * plotRect.width());
    }

    /** Pixel y of a data y. */
    protected float toPixelY(double y) {
        double minY = getMinY();
        double diffY = getMaxY() - minY;
        if (diffY == 0) {
            diffY = 1;
        }
        // Screen y grows downward, so the value is measured up from the bottom, and a y equal to
        // maxY lands on plotRect.top.
        return (float) (plotRect.bottom - (y - minY) / diffY * plotRect.height());
    }

    // ---- measuring and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp is used when the parent gives no height or a height of 0. An unspecified width
        // takes the full screen width.
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                getResources().getDisplayMetrics());
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = getResources().getDisplayMetrics().widthPixels;
        }
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0) {
            h = defaultHeight;
        }
        setMeasuredDimension(w, h);
    }

    protected float labelRowHeight() {
        // A label row is 1.8 times the text size, for example 21.6 px for 12 px text.
        return graphViewStyle.getTextSize() * 1.8f;
    }

    protected float verticalLabelsWidth() {
        // A style width above 0 wins. Otherwise the width is the widest label plus one text size
        // of padding.
        int w = graphViewStyle.getVerticalLabelsWidth();
        if (w > 0) {
            return w;
        }
        labelPaint.setTextSize(graphViewStyle.getTextSize());
        float max = 0;
        for (String s : verticalLabelTexts()) {
            max = Math.max(max, labelPaint.measureText(s));
        }
        return max + graphViewStyle.getTextSize();
    }

    protected String[] verticalLabelTexts() {
        if (verlabels != null) {
            return verlabels;
        }
        // The default is 5 labels, with at least 2 so that num - 1 is never 0. They run from max
        // down to min, so a range of 0..100 with 5 labels gives 100, 75, 50, 25, 0.
        int num = graphViewStyle.getNumVerticalLabels() > 0 ? graphViewStyle.getNumVerticalLabels() : 5;
        if (num < 2) {
            num = 2;
        }
        double min = getMinY();
        double max = getMaxY();
        String[] labels = new String[num];
        for (int i = 0; i < num; i++) {
            labels[i] = formatLabel(max - (max - min) * i / (num - 1), false);
        }
        return labels;
    }

    protected String[] horizontalLabelTexts() {
        if (horlabels != null) {
            return horlabels;
        }
        int num = graphViewStyle.getNumHorizontalLabels() > 0 ? graphViewStyle.getNumHorizontalLabels() : 5;
        if (num < 2) {
            num = 2;
        }
        double min = getMinX(false);
        double max = getMaxX(false);
        String[] labels = new String[num];
        for (int i = 0; i < num; i++) {
            // Evenly spaced from the left edge to the right edge of the current x window.
            labels[i] = formatLabel(min + (max - min) * i / (num - 1), true);
        }
        return labels;
    }

    /**
     * A label for a value: clock time (HH:mm) for x when a start time is set, else the number.
     */
    protected String formatLabel(double value, boolean isValueX) {
        if (isValueX && beginSet) {
            // x is added as whole seconds to the report start, and its fractional part is dropped.
            long millis = (beginSeconds + (long) value) * 1000L;
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("HH:mm", Locale.getDefault());
            if (timezoneHours == -100) {
                // -100 stands for the device's own time zone.
                f.setTimeZone(TimeZone.getDefault());
            } else {
                // Formatting in UTC after adding the offset by hand prints the wall time at that
                // offset. With offset 8 and DST 0, zero seconds prints 08:00.
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                millis += (long) ((timezoneHours + dstHours) * 3600 * 1000L);
            }
            return f.format(new java.util.Date(millis));
        }
        double range = isValueX ? getMaxX(false) - getMinX(false) : getMaxY() - getMinY();
        // Ranges under 10 get one decimal place, so 2.5 stays 2.5. Wider ranges round to whole
        // numbers.
        DecimalFormat df = Math.abs(range) < 10 ? new DecimalFormat("#.#") : new DecimalFormat("#");
        return df.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = graphViewStyle.getTextSize();
        float border = textSize / 2f;
        float rowHeight = labelRowHeight();
        float vWidth = verticalLabelsWidth();
        // The label row goes above or below the plot, and the other side keeps only a half-text
        // border.
        boolean labelsTop = horizontalLabelsOnTop();

        float top = border + (labelsTop ? rowHeight : 0);
        float bottom = getHeight() - (labelsTop ? border : rowHeight);
        float left = vWidth;
        // The right edge leaves room for the right label column when it is on, and otherwise only
        // half the text size.
        float right = getWidth() - (withRightLabel ? vWidth : border);
        // When there is no room for a plot, nothing is drawn, not even the labels, and plotRect
        // keeps its old value.
        if (right <= left || bottom <= top) {
            return;
        }
        plotRect.set(left, top, right, bottom);

        drawBackgroundLayer(canvas);
        drawVerticalLabels(canvas, textSize);
        drawHorizontalLabels(canvas, textSize, labelsTop);

        int save = canvas.save();
        // The clip reaches half the text size past the plot so strokes on the edges are not cut.
        // restoreToCount undoes it before the method returns.
        canvas.clipRect(plotRect.left - border, plotRect.top - border, plotRect.right + border, plotRect.bottom + border);
        for (int i = 0; i < graphSeries.size(); i++) {
            GraphViewSeries s = graphSeries.get(i);
            // Each series gets its own style and index. Subclasses draw in data coordinates
            // through toPixelX/toPixelY.
            drawSeries(canvas, s.values, s.style, i);
        }
        drawOverlay(canvas);
        canvas.restoreToCount(save);
    }

    protected boolean horizontalLabelsOnTop() {
        return false;
    }

    /** Drawn under the labels and series (bands, grid). */
    protected void drawBackgroundLayer(Canvas canvas) {
    }

    /** Drawn over the series (markers). */
    protected void drawOverlay(Canvas canvas) {
    }

    /**
     * Called once per series in list order, on a canvas that is already clipped, with plotRect set
     * for this frame.
     */
    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values,
                                       GraphViewSeries.GraphViewSeriesStyle style, int seriesIndex);

    protected void drawVerticalLabels(Canvas canvas, float textSize) {
        String[] labels = verticalLabelTexts();
        if (labels.length == 0) {
            return;
        }
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(graphViewStyle.getVerticalLabelsColor());
        Paint.Align align = graphViewStyle.getVerticalLabelsAlign();
        labelPaint.setTextAlign(align);
        float colWidth = plotRect.left;
        float x;
        if (align == Paint.Align.LEFT) {
            x = 0;
        } else if (align == Paint.Align.RIGHT) {
            // Right-aligned labels end a third of the text size before the plot's left edge.
            x = colWidth - textSize / 3f;
        } else {
            x = colWidth / 2f;
        }
        int n = labels.length;
        for (int i = 0; i < n; i++) {
            if (i == 0 && !drawYMax) {
                continue;
            }
            // Labels are spread evenly from the plot's top to its bottom, and a single label sits
            // at the centre.
            float y = n == 1 ? plotRect.centerY() : plotRect.top + plotRect.height() * i / (n - 1);
            float baseline = y - (labelPaint.ascent() + labelPaint.descent()) / 2f;
            canvas.drawText(labels[i], x, baseline, labelPaint);
            if (withRightLabel) {
                // Right-hand labels take the second series' colour when there is one. Colour and
                // alignment are restored after each, so the left labels are unaffected.
                int color = graphSeries.size() > 1 ? graphSeries.get(1).style.color : graphViewStyle.getVerticalLabelsColor();
                labelPaint.setColor(color);
                float rx = plotRect.right + (getWidth() - plotRect.right) / 2f;
                labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(labels[i], rx, baseline, labelPaint);
                labelPaint.setTextAlign(align);
                labelPaint.setColor(graphViewStyle.getVerticalLabelsColor());
            }
        }
    }

    protected void drawHorizontalLabels(Canvas canvas, float textSize, boolean onTop) {
        String[] labels = horizontalLabelTexts();
        if (labels.length == 0) {
            return;
        }
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(graphViewStyle.getHorizontalLabelsColor());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float rowHeight = labelRowHeight();
        float centerY = onTop ? plotRect.top - rowHeight / 2f : plotRect.bottom + rowHeight / 2f;
        // This baseline offset centres the text vertically in the label row.
        float baseline = centerY - (labelPaint.ascent() + labelPaint.descent()) / 2f;
        int n = labels.length;
        for (int i = 0; i < n; i++) {
            float x = n == 1 ? plotRect.centerX() : plotRect.left + plotRect.width() * i / (n - 1);
            float w = labelPaint.measureText(labels[i]);
            // Moves a label's centre inward at the view edges so the whole label stays on screen.
            x = Math.max(w / 2f, Math.min(getWidth() - w / 2f, x));
            canvas.drawText(labels[i], x, baseline, labelPaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a listener set, the graph does not handle the touch itself. The listener decides,
        // for example by forwarding it to onMyTouchEvent of one or more graphs. Returning true
        // keeps the rest of the gesture coming here.
        if (onGraphViewScrollListener != null) {
            onGraphViewScrollListener.onTouchEvent(event, this);
            return true;
        }
        onMyTouchEvent(event);
        return true;
    }

    /**
     * Applies a touch as if it happened on this graph: drags move the viewport, pinches scale it,
     * and a tap goes to onTap.
     */
    public void onMyTouchEvent(MotionEvent event) {
        if (scalable) {
            // The detector sees every event so it can track pinches. Once a pinch starts, the
            // gesture counts as scaling until the next ACTION_DOWN, which blocks both dragging and
            // the tap.
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                scaling = true;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // lastX starts at the down point, so each move scrolls by its own distance from
                // the previous one.
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                scaling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // A drag starts only when the horizontal movement exceeds both the touch slop and
                // the vertical movement, so vertical swipes stay with scrolling parents. Once it
                // starts, the parent is asked not to intercept.
                if (!dragging && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && scrollable && !scaling && event.getPointerCount() == 1 && viewportSize > 0
                        && plotRect.width() > 0) {
                    // Moving the finger right shows earlier x. Pixels are scaled by viewportSize
                    // per plot width, so 50 px on a 500 px plot with size 100 moves the start back
                    // by 10.
                    viewportStart -= (x - lastX) / plotRect.width() * viewportSize;
                    clampViewport();
                    invalidate();
                }
                lastX = x;
                break;
            }
            case MotionEvent.ACTION_UP:
                // A tap is an up with no drag or pinch in the gesture. ACTION_CANCEL never
                // produces one.
                if (!dragging && !scaling) {
                    onTap(event);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the drag without a tap. The scaling flag stays set until the next
                // down.
                dragging = false;
                break;
            default:
                break;
        }
    }

    /** A tap (no drag) at the event's position. */
    protected void onTap(MotionEvent event) {
    }

    // ---- nested types ----

    /**
     * One point. x and y are read directly by callers; the extra values describe a pause marker.
     */
    public static class GraphViewData {
        /**
         * Public and mutable. Changes made after the series is added show on the next draw.
         */
        public double valueX;
        public double valueY;
        private int level;
        private int apneaRate;
        private int heartRate;
        private int status;
        private int statusValue;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }

        public GraphViewData(double valueX, double valueY, int level) {
            this(valueX, valueY);
            this.level = level;
        }

        public double getX() {
            return valueX;
        }

        public double getY() {
            return valueY;
        }

        public int getApneaRate() {
            return apneaRate;
        }

        public void setApneaRate(int apneaRate) {
            this.apneaRate = apneaRate;
        }

        public int getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatusValue() {
            return statusValue;
        }

        public void setStatusValue(int statusValue) {
            this.statusValue = statusValue;
        }
    }

    public interface OnGraphViewScrollListener {
        /**
         * Receives every touch on the graph once set. The graph's own handling runs only if the
         * listener calls onMyTouchEvent.
         */
        void onTouchEvent(MotionEvent event, GraphView v);
    }

    public interface OnHeartClickListener {
        void onHeartClick(LineGraphView.BedBean bed, MotionEvent event);
    }
}
