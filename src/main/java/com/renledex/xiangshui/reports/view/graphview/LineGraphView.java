/*
 * Draws each series as a polyline broken at invalid y values, then layers report markers over it.
 * drawBackgroundLayer paints the normal band, drawSeries paints the lines with their optional fill
 * and dots, and drawOverlay paints the event markers and min/max labels. onTap finds the nearest
 * pause dot. All of these convert data to pixels through toPixelX and toPixelY and test points
 * against the x range from getMinX and getMaxX. markPaint, fillPaint and labelPaint are shared
 * between the steps, so each step sets the style, colour and effects it needs before drawing.
 * Setters store what they receive and call invalidate.
 */
package com.renledex.xiangshui.reports.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.renledex.xiangshui.reports.bean.CvPoint;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A line chart. Points whose y is the invalid value (setInvaid, -100 by default) are gaps. It can
 * fill under the line, mark each point, shade a normal band between two y values (setRect), mark
 * the min and max points (setBorderData), and mark report events: fell asleep / woke up
 * (setSleepUpIn, a dashed line at the time), out of bed (setBedBeans, a ring on the curve),
 * anchor points of the sleep curve that carry a status (setMainPoint), and breath / heartbeat
 * pauses (setPauseData, dots on the curve). A tap on a pause dot reports a BedBean whose x/y are
 * the dot's position in pixels within this view and whose data is the pause's point.
 */
public class LineGraphView extends GraphView {

    /**
     * The sentinel for setRect: either bound at -1 turns the band off, so -1 itself cannot serve
     * as a band edge.
     */
    private static final int NO_BAND = -1;

    /** The main graph of the user's own report. */
    public boolean isMySelft;
    /** A graph of the detail list. */
    public boolean isLearnMore;
    /** Horizontal labels above the plot instead of below. */
    public boolean HorizontalLableShowTop;
    /** A label hint for the vertical axis. */
    public String testVLabel;

    private boolean drawBackground;
    private boolean drawDataPoints;
    private float dataPointsRadius = 10f;
    /**
     * isValidY compares with exact equality, so a gap needs exactly this value; a merely low y is
     * still drawn.
     */
    private double invalidValue = -100;
    private int rectBottom = NO_BAND;
    private int rectTop = NO_BAND;
    private int rectColor;
    private GraphViewData borderMin;
    private GraphViewData borderMax;
    private List<CvPoint> mainPoints;
    private List<BedBean> bedBeans;
    private List<BedBean> sleepUpIn;
    private List<GraphViewData> breathPauses;
    private List<GraphViewData> heartPauses;

    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * One density-independent pixel in screen pixels, fixed at construction; marker sizes, strokes
     * and the tap reach are multiples of it.
     */
    private final float dp;

    public LineGraphView(Context context, String title) {
        this(context, title, false);
    }

    public LineGraphView(Context context, String title, boolean withRightLabel) {
        super(context, title);
        this.withRightLabel = withRightLabel;
        dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    // ---- settings ----

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    public void setDrawDataPoints(boolean drawDataPoints) {
        this.drawDataPoints = drawDataPoints;
        invalidate();
    }

    public void setDataPointsRadius(float radius) {
        this.dataPointsRadius = radius;
        invalidate();
    }

    /**
     * false hides the top vertical label.
     */
    public void setDrawYMax(boolean drawYMax) {
        this.drawYMax = drawYMax;
        invalidate();
    }

    public void setBorderData(GraphViewData min, GraphViewData max) {
        this.borderMin = min;
        this.borderMax = max;
        invalidate();
    }

    /**
     * Points with this y are not drawn.
     */
    public void setInvaid(double invalidValue) {
        this.invalidValue = invalidValue;
        invalidate();
    }

    /**
     * Shades the band between two y values; -1 for either means no band.
     */
    public void setRect(int yBottom, int yTop, int color) {
        this.rectBottom = yBottom;
        this.rectTop = yTop;
        this.rectColor = color;
        invalidate();
    }

    /**
     * Horizontal labels become clock times: x is seconds after startSeconds, shown in the time
     * zone timezoneHours (hours; -100 = the device's zone) plus dst hours.
     */
    public void setBeginAndOffset(int startSeconds, float timezoneHours, int dst) {
        this.beginSet = true;
        this.beginSeconds = startSeconds;
        this.timezoneHours = timezoneHours;
        this.dstHours = dst;
        invalidate();
    }

    public void setMainPoint(List<CvPoint> points) {
        this.mainPoints = points;
        invalidate();
    }

    public void setBedBeans(List<BedBean> beans) {
        this.bedBeans = beans;
        invalidate();
    }

    public void setSleepUpIn(List<BedBean> beans) {
        this.sleepUpIn = beans;
        invalidate();
    }

    public void setPauseData(List<GraphViewData> breathPauses, List<GraphViewData> heartPauses) {
        this.breathPauses = breathPauses;
        this.heartPauses = heartPauses;
        invalidate();
    }

    // ---- drawing ----

    @Override
    protected boolean isValidY(double y) {
        return y != invalidValue;
    }

    @Override
    protected boolean horizontalLabelsOnTop() {
        return HorizontalLableShowTop;
    }

    @Override
    protected void drawBackgroundLayer(Canvas canvas) {
        // Both bounds must be set. The band is clamped to the plot, so bounds off the scale still
        // shade the visible part, and nothing is drawn when no height remains after clamping.
        if (rectBottom != NO_BAND && rectTop != NO_BAND) {
            // Clears any shader left on the shared fill paint, so the band is a flat colour.
            fillPaint.setShader(null);
            fillPaint.setColor(rectColor);
            float top = Math.max(plotRect.top, toPixelY(rectTop));
            float bottom = Math.min(plotRect.bottom, toPixelY(rectBottom));
            if (bottom > top) {
                canvas.drawRect(plotRect.left, top, plotRect.right, bottom, fillPaint);
            }
        }
    }

    /**
     * Whether a point is drawn; Line2GraphView limits this while it animates.
     */
    protected boolean isPointShown(GraphViewData d) {
        return true;
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle style,
                              int seriesIndex) {
        linePaint.setColor(style.color);
        // At least 1 px, so a thickness of 0 still draws a visible line.
        linePaint.setStrokeWidth(Math.max(1, style.thickness));
        // The visible x range; points outside it are skipped, apart from the edge points kept
        // below.
        double minX = getMinX(false);
        double maxX = getMaxX(false);

        // Line (and fill) per run of valid points.
        path.reset();
        // The fill path is built per call, and only when filling is on; a null fill turns the fill
        // steps below into no-ops.
        Path fill = drawBackground ? new Path() : null;
        boolean open = false;
        float firstX = 0, lastPx = 0;
        for (int i = 0; i < values.length; i++) {
            GraphViewData d = values[i];
            // Null entries and points hidden by isPointShown are passed over without closing the
            // run, so the line joins their neighbours directly.
            if (d == null || !isPointShown(d)) {
                continue;
            }
            boolean inView = d.valueX >= minX && d.valueX <= maxX;
            // Keeps one point just beyond each end of the x range when its neighbour is inside, so
            // the line reaches the plot edge. With a range of 10..20 and points at x 8, 12, 21 and
            // 25, the points 8, 12 and 21 are used and 25 is dropped.
            boolean nearView = inView
                    || (i + 1 < values.length && values[i + 1] != null && values[i + 1].valueX >= minX && d.valueX < minX)
                    || (i > 0 && values[i - 1] != null && values[i - 1].valueX <= maxX && d.valueX > maxX);
            // An invalid y, or a point far outside the range, ends the current run. The next good
            // point starts a new subpath with moveTo, which leaves a gap rather than a joining
            // segment.
            if (!isValidY(d.valueY) || !nearView) {
                if (open) {
                    closeFill(fill, firstX, lastPx);
                    open = false;
                }
                continue;
            }
            float px = toPixelX(d.valueX);
            float py = toPixelY(d.valueY);
            if (!open) {
                // A run's fill starts on the plot bottom below its first point, so closeFill can
                // drop back to the bottom and close the area.
                path.moveTo(px, py);
                if (fill != null) {
                    fill.moveTo(px, plotRect.bottom);
                    fill.lineTo(px, py);
                }
                firstX = px;
                open = true;
            } else {
                path.lineTo(px, py);
                if (fill != null) {
                    fill.lineTo(px, py);
                }
            }
            lastPx = px;
        }
        // Closes the last run, which the loop leaves open when the array ends on a good point.
        if (open) {
            closeFill(fill, firstX, lastPx);
        }
        if (fill != null) {
            fillPaint.setShader(null);
            // The fill is the series colour at alpha 0x40, about a quarter of full opacity.
            fillPaint.setColor(Color.argb(0x40, Color.red(style.color), Color.green(style.color), Color.blue(style.color)));
            canvas.drawPath(fill, fillPaint);
        }
        canvas.drawPath(path, linePaint);

        if (drawDataPoints) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(style.color);
            for (GraphViewData d : values) {
                // Dots use the strict x range, unlike the line, so the points kept just outside
                // the range get no dot.
                if (d != null && isPointShown(d) && isValidY(d.valueY) && d.valueX >= minX && d.valueX <= maxX) {
                    canvas.drawCircle(toPixelX(d.valueX), toPixelY(d.valueY), dataPointsRadius, markPaint);
                }
            }
        }
    }

    /**
     * Traces from the last point down to the bottom, back along the bottom to the run's first x,
     * and closes the shape, giving the area under that run.
     */
    private void closeFill(Path fill, float firstX, float lastX) {
        if (fill != null) {
            fill.lineTo(lastX, plotRect.bottom);
            fill.lineTo(firstX, plotRect.bottom);
            fill.close();
        }
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        double minX = getMinX(false);
        double maxX = getMaxX(false);

        // fell asleep / woke up: a dashed line at the time
        if (sleepUpIn != null) {
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(dp);
            markPaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
            markPaint.setPathEffect(new DashPathEffect(new float[]{4 * dp, 4 * dp}, 0));
            for (BedBean b : sleepUpIn) {
                // The attached point's x is used when there is one; otherwise the bean's own x is
                // read as a data value.
                double x = b.getData() != null ? b.getData().valueX : b.x;
                if (x >= minX && x <= maxX) {
                    float px = toPixelX(x);
                    canvas.drawLine(px, plotRect.top, px, plotRect.bottom, markPaint);
                }
            }
            // The dash is removed here because the markers drawn after this share the same paint.
            markPaint.setPathEffect(null);
        }

        // anchor points of the curve that carry a status (out of bed, back in bed, ...)
        if (mainPoints != null) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
            for (CvPoint p : mainPoints) {
                // Points with status 0 carry no event and are skipped.
                if (p != null && p.status != 0 && p.x >= minX && p.x <= maxX) {
                    canvas.drawCircle(toPixelX(p.x), toPixelY(-p.y / 1000 + 1), 2 * dp, markPaint);
                }
            }
        }

        // out of bed: a ring on the curve at the start (filled) and the end (hollow) of the run
        if (bedBeans != null) {
            markPaint.setStrokeWidth(1.5f * dp);
            markPaint.setColor(Color.parseColor("#FFC107"));
            for (BedBean b : bedBeans) {
                GraphViewData d = b.getData();
                double x = d != null ? d.valueX : b.x;
                double y = d != null ? d.valueY : b.y;
                if (x >= minX && x <= maxX) {
                    // Beans marked wake are drawn as filled discs and the others as hollow rings.
                    markPaint.setStyle(b.wake ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(toPixelX(x), toPixelY(y), 4 * dp, markPaint);
                }
            }
        }

        // Pause dots are drawn after the bed rings, so a dot at the same spot covers a ring; the
        // min and max points come last of all.
        drawPauses(canvas, breathPauses, Color.parseColor("#4FC3F7"), minX, maxX);
        drawPauses(canvas, heartPauses, Color.parseColor("#FF5252"), minX, maxX);

        // min and max points with their values
        drawBorderPoint(canvas, borderMax, minX, maxX, true);
        drawBorderPoint(canvas, borderMin, minX, maxX, false);
    }

    private void drawPauses(Canvas canvas, List<GraphViewData> pauses, int color, double minX, double maxX) {
        if (pauses == null) {
            return;
        }
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(color);
        for (GraphViewData d : pauses) {
            if (d != null && d.valueX >= minX && d.valueX <= maxX) {
                canvas.drawCircle(toPixelX(d.valueX), toPixelY(d.valueY), 4 * dp, markPaint);
            }
        }
    }

    private void drawBorderPoint(Canvas canvas, GraphViewData d, double minX, double maxX, boolean above) {
        // Nothing is drawn for an unset, invalid or off-range point, so min and max may be left
        // null.
        if (d == null || !isValidY(d.valueY) || d.valueX < minX || d.valueX > maxX) {
            return;
        }
        float px = toPixelX(d.valueX);
        float py = toPixelY(d.valueY);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(Color.WHITE);
        // The radius is at least 2 dp, so a data point radius of 0 still leaves a visible dot.
        canvas.drawCircle(px, py, Math.max(dataPointsRadius, 2 * dp), markPaint);
        labelPaint.setTextSize(graphViewStyle.getTextSize());
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // At most one decimal: 72.46 shows as 72.5, and 72.0 shows as 72.
        String text = new DecimalFormat("#.#").format(d.valueY);
        // Above the point, the baseline sits two radii plus 2 dp over it. Below, subtracting the
        // negative ascent puts the top of the text two radii under the point.
        float ty = above ? py - 2 * dataPointsRadius - 2 * dp : py + 2 * dataPointsRadius - labelPaint.ascent();
        canvas.drawText(text, px, ty, labelPaint);
    }

    // ---- taps on pause markers ----

    @Override
    protected void onTap(MotionEvent event) {
        // Without a listener there is nothing to report, so hit testing is skipped.
        if (onHeartClickListener == null) {
            return;
        }
        // The tap reach: 15 dp around each dot's centre.
        float touch = 15 * dp;
        BedBean hit = null;
        float best = Float.MAX_VALUE;
        double minX = getMinX(false);
        double maxX = getMaxX(false);
        // k = 0 scans breath pauses and k = 1 heart pauses. The nearest dot within reach wins
        // across both lists; on an equal distance the one found first, a breath pause, stays.
        for (int k = 0; k < 2; k++) {
            List<GraphViewData> list = k == 0 ? breathPauses : heartPauses;
            if (list == null) {
                continue;
            }
            for (GraphViewData d : list) {
                if (d == null || d.valueX < minX || d.valueX > maxX) {
                    continue;
                }
                float px = toPixelX(d.valueX);
                float py = toPixelY(d.valueY);
                // Straight-line distance in pixels between the tap and the dot centre.
                float dist = (float) Math.hypot(px - event.getX(), py - event.getY());
                if (dist <= touch && dist < best) {
                    best = dist;
                    hit = new BedBean();
                    hit.setData(d);
                    hit.setX(px);
                    hit.setY(py);
                    hit.setStatus(d.getStatus());
                    hit.setStatusValue(d.getStatusValue());
                    // Tells the listener which of the two lists the dot came from.
                    hit.heartPause = k == 1;
                    hit.heartRate = d.getHeartRate();
                    hit.apneaRate = d.getApneaRate();
                }
            }
        }
        if (hit != null) {
            onHeartClickListener.onHeartClick(hit, event);
        }
    }

    /**
     * A marker: its point, and a position x/y (data units for report events, pixels for a tapped
     * pause marker).
     */
    public static class BedBean {
        private GraphViewData data;
        private float x;
        private float y;
        private int status;
        private int statusValue;
        /**
         * Chooses a filled disc or a hollow ring in drawOverlay; it has a setter but no getter.
         */
        private boolean wake;
        private boolean heartPause;
        private int heartRate;
        private int apneaRate;

        public BedBean() {
        }

        public GraphViewData getData() {
            return data;
        }

        public void setData(GraphViewData data) {
            this.data = data;
        }

        /**
         * Truncates toward zero, so an x of 2.7 reads back as 2. drawOverlay reads the float field
         * directly and keeps the fraction.
         */
        public int getX() {
            return (int) x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public int getY() {
            return (int) y;
        }

        public void setY(float y) {
            this.y = y;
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

        public void setWake(boolean wake) {
            this.wake = wake;
        }

        public boolean isHeartPause() {
            return heartPause;
        }

        public int getHeartRate() {
            return heartRate;
        }

        public int getApneaRate() {
            return apneaRate;
        }
    }
}
