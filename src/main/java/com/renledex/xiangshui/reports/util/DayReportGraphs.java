/*
 * Builds the stack of per-metric line charts for one day's sleep report. getGraphBean turns one
 * DataBean into a GraphItemBean for a single chart kind: one point per record, the lowest and
 * highest valid points, the range text and the marker value for invalid samples. A caller collects
 * those beans and passes them to setDataAndNotify, which stores the list and the device source and
 * then calls initChildChart. initChildChart inflates one row per bean into layoutChart, and
 * createOtherGraphView builds that row's LineGraphView, sizing its axis from the bean's kind, its
 * data and the stored source. onScroll sends touch events from any other chart to mainGraph when
 * one is set.
 */
package com.renledex.xiangshui.reports.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.view.graphview.GraphView;
import com.renledex.xiangshui.reports.view.graphview.GraphView.GraphViewData;
import com.renledex.xiangshui.reports.view.graphview.GraphViewSeries;
import com.renledex.xiangshui.reports.view.graphview.GraphViewStyle;
import com.renledex.xiangshui.reports.view.graphview.LineGraphView;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.Arrays;
import java.util.List;

public class DayReportGraphs {

    protected final String TAG = DayReportGraphs.class.getSimpleName();
    /**
     * Used to inflate rows, resolve colours and strings, and convert dp and sp sizes to pixels.
     */
    private Context context;

    /**
     * Receives the touch events that onScroll forwards; it may stay null, and then nothing is
     * forwarded.
     */
    private LineGraphView mainGraph;
    /**
     * Cleared and refilled by initChildChart with one inflated row per bean.
     */
    private LinearLayout layoutChart;

    /**
     * Kept by reference from setDataAndNotify; initChildChart treats null as an empty list.
     */
    private List<GraphItemBean> graphListData;
    // 设备类型
    private int source;

    /**
     * These ids are stored as GraphItemBean.beanId and drive the switches in getGraphBean and
     * createOtherGraphView. Any other value matches no case: getGraphBean then returns null, and
     * createOtherGraphView keeps its defaults of a 0 ceiling, a 0..0 band and 4 vertical labels.
     */
    public static final byte Graph_HeartRate = 1;    // 心率
    public static final byte Graph_BreathRate = 2;  // 呼吸率
    public static final byte Graph_TurnOver = 3;   // 体动
    public static final byte Graph_RomTemp = 4;   // 室内温度
    public static final byte Graph_RomWet = 5;   // 室内湿度
    public static final byte Graph_Noise = 6;   // 室内噪音
    public static final byte Graph_bright = 7;   // 室内亮度

    /**
     * setDataAndNotify puts this back to -1 each time a new data set arrives. getGraphBean
     * switches on its own parameter of the same name, not on this field.
     */
    private byte graphIndex = -1;

    /**
     * Only stores the context and the container; the main graph and the data are supplied later.
     */
    public DayReportGraphs(Context context, LinearLayout layoutChart) {
        this.context = context;
        this.layoutChart = layoutChart;
    }

    public void setMainGraph(LineGraphView mainGraph) {
        this.mainGraph = mainGraph;
    }

    public void setGraphIndex(byte graphIndex) {
        this.graphIndex = graphIndex;
    }

    /**
     * Holds everything one chart row needs. getGraphBean creates it, initChildChart reads its
     * icon, name, unit and text fields, and createOtherGraphView reads its points, extremes and
     * flags.
     */
    public static class GraphItemBean {

        /**
         * Reports graphDatas.length as -1 when the array is null, so an empty array and a missing
         * one can be told apart in logs.
         */
        @Override
        public String toString() {
            return "GraphItemBean [beanId=" + beanId + ",--- rangeValue=" + rangeValue + ", involid=" + involid
                    + ", needVerticalNum=" + needVerticalNum + ", iconRes=" + iconRes + ", nameRes="
                    + nameRes + ", unitRes=" + unitRes + ", avgName="
                    + avgName + ", avgValue=" + avgValue + ", maxValue=" + maxValue + ", minValue="
                    + minValue + ", graphDatas=" + Arrays.toString(graphDatas) + ", graphDatas.length="+(graphDatas==null ? -1 : graphDatas.length)+"]";
        }

        // 表格项索引
        byte beanId;
        // 表格图标资源Id
        int iconRes;
        // 表格标签资源Id
        int nameRes;
        // 表格值单位资源Id
        int unitRes;
        // 表格最小值~最大值显示文本
        String rangeValue;
        // 表格无效值
        public double involid = -100;
        // 表格是否需要垂直显示刻度
        public boolean needVerticalNum = true;
        // 平均值描述文字的资源Id
        int avgName;
        // 表格平均值数值
        int avgValue;
        // 图表所有值中最大值点
        GraphViewData maxValue;
        // 图表所有值中最小值点
        GraphViewData minValue;
        /**
         * Holds one point per record, with x equal to the record index. Environment kinds leave it
         * null when their sensor array is missing or empty, and createOtherGraphView then replaces
         * null with an empty array on the bean itself.
         */
        GraphViewData[] graphDatas;

        /**
         * Leaves graphDatas, involid and needVerticalNum at their defaults; getGraphBean sets them
         * after construction. avgValue also picks the row's text in initChildChart: 0 gives blank
         * text, -1 gives rangeValue, and any other value shows the number.
         */
        GraphItemBean(byte id,
                      int iconRes, int graphNameRes, int unitRes, String range,
                      int avgName, int avgValue, GraphViewData minValue, GraphViewData maxValue) {
            this.beanId = id;
            this.iconRes = iconRes;
            this.nameRes = graphNameRes;
            this.unitRes = unitRes;
            this.rangeValue = range;
            this.avgName = avgName;
            this.avgValue = avgValue;
            this.maxValue = maxValue;
            this.minValue = minValue;
        }
    }

    /**
     * source must be stored before initChildChart runs, because createOtherGraphView reads it to
     * scale the turnover chart. The rows are rebuilt at once on the calling thread.
     */
    public void setDataAndNotify(List<GraphItemBean> list, int source) {
        this.graphListData = list;
        this.graphIndex = -1;
        this.source = source;
        initChildChart();
    }


    /**
     * Skips events that come from mainGraph itself so that it does not receive its own gesture
     * twice. It forwards nothing while mainGraph is null.
     */
    private GraphView.OnGraphViewScrollListener onScroll = new GraphView.OnGraphViewScrollListener() {

        @Override
        public void onTouchEvent(MotionEvent event, GraphView v) {
            if (mainGraph != v && mainGraph != null)
                mainGraph.onMyTouchEvent(event);
        }
    };

    /**
     * Picks the y ceiling, the number of vertical labels and a shaded band (yBottom..yTop) from
     * beanId, then adds the points as one white series and applies the shared style. Only heart
     * and breath set a real band; the other kinds pass -1 for both band edges.
     */
    private LineGraphView createOtherGraphView(GraphItemBean itemBean) {
        int yTop = 0;
        int yBottom = 0;
        int maxY = 0;
        byte hmVerticalNum = 4;

        byte index = itemBean.beanId;
        LogUtil.e(TAG, "----createOtherGraphView-----index: "+index);
        LogUtil.e(TAG, "----createOtherGraphView-----itemBean: "+itemBean);
        LineGraphView graph = new LineGraphView(context, "");

        // Heart rate uses an axis of 0..150 with a band of 50..100, and breath rate uses 0..40
        // with a band of 12..20. Humidity is fixed at 0..100, and the other kinds compute their
        // ceiling from the data.
        switch (index) {
            case Graph_HeartRate:
                maxY = 150;
                hmVerticalNum = 4;
                yBottom = 50;
                yTop = 100;
                break;
            case Graph_BreathRate:
                maxY = 40;
                hmVerticalNum = 5;
                yBottom = 12;
                yTop = 20;
                break;
            case Graph_TurnOver:
                maxY = -1;
                hmVerticalNum = 4;
                yBottom = -1;
                yTop = -1;

                // For source -1 or a sleep-dot device the ceiling is fixed at 255 and the max line
                // is turned off. Otherwise the ceiling comes from SleepUtil.getGraphMaxValueCanMax
                // on the highest point, and maxY stays -1 when the bean has no max point.
                if(source == -1 || DeviceType.isSleepDot(source)) {
                    maxY = 255;
                    graph.setDrawYMax(false);

                } else if (itemBean.maxValue != null) {
                    maxY = SleepUtil.getGraphMaxValueCanMax((int) itemBean.maxValue.valueY, 3);
                }
                break;
            case Graph_RomTemp:
                hmVerticalNum = 5;
                yBottom = -1;
                yTop = -1;
                // Reads maxValue without a null check. Beans built by getGraphBean for
                // temperature, noise and light always have a non-null maxValue, because
                // getGraphBean falls back to a (0,0) point.
                maxY = SleepUtil.getGraphMaxValue(0, (int) itemBean.maxValue.valueY, 4);
                break;
            case Graph_RomWet:
                hmVerticalNum = 5;
                yBottom = -1;
                yTop = -1;
                maxY = 100;
                break;
            case Graph_Noise:
                hmVerticalNum = 5;
                yBottom = -1;
                yTop = -1;
                maxY = SleepUtil.getGraphMaxValue(0, (int) itemBean.maxValue.valueY, 4);
                break;
            case Graph_bright:
                hmVerticalNum = 5;
                yBottom = -1;
                yTop = -1;
                maxY = SleepUtil.getGraphMaxValue(0, (int) itemBean.maxValue.valueY, 4);
                break;
        }
        // Writing the empty array back onto the bean keeps the later length checks and the series
        // free of null.
        if (itemBean.graphDatas == null) {
            itemBean.graphDatas = new GraphViewData[0];
        }
        GraphViewSeries exampleSeries = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(Color.WHITE, 2), itemBean.graphDatas);

        graph.addSeries(exampleSeries); // data

        // Every chart's y-range starts at 0; only the ceiling varies.
        graph.setMinMaxY(0, maxY);

        if (itemBean.graphDatas != null && itemBean.graphDatas.length > 0) {
            // The viewport starts at the first point's x and spans one unit per point. For
            // example, 480 records starting at x 0 give a viewport of 0 with a width of 480. With
            // no points it falls back to 0..10.
            graph.setViewPort(itemBean.graphDatas[0].getX(), itemBean.graphDatas.length);//显示区间
        } else {
            graph.setViewPort(0, 10);
        }
        graph.setScalable(true);
        graph.testVLabel = "wake";
        graph.isLearnMore = true;
        // Shades the yBottom..yTop band in translucent white.
        graph.setRect(yBottom, yTop, context.getResources().getColor(R.color.white_15));
        GraphViewStyle heart_gvs = graph.getGraphViewStyle();
        heart_gvs.setLegendBorder(DensityUtil.dip2px(context, 12));
        heart_gvs.setNumVerticalLabels(hmVerticalNum);
        heart_gvs.setLegendWidth(DensityUtil.dip2px(context, 30));
        heart_gvs.setNumHorizontalLabels(7);
        heart_gvs.setTextSize(DensityUtil.sp2px(context, 12));
        // When needVerticalNum is false the labels are drawn in the transparent colour, and the
        // border markers below are skipped as well.
        if (!itemBean.needVerticalNum) {
            heart_gvs.setVerticalLabelsColor(context.getResources().getColor(R.color.transparent));
        } else {
            heart_gvs.setVerticalLabelsColor(context.getResources().getColor(R.color.white_50));
        }
        heart_gvs.setVerticalLabelsAlign(Paint.Align.CENTER);
        heart_gvs.setVerticalLabelsWidth(DensityUtil.dip2px(context, 40));

        // Matches only the label that getGraphBean gives turnover beans for source -1 or
        // sleep-dot. The four strings line up with the 4 vertical labels set for turnover.
        if (itemBean.nameRes == R.string.Label_TurnOver) {
            graph.setVerticalLabels(new String[]{context.getString(R.string.strong), "", "", context.getString(R.string.weak)});
        }

        graph.setScrollable(true);
        graph.setShowLegend(false);
        graph.setDataPointsRadius(DensityUtil.dip2px(context, 2));
        // Turnover beans reach this call with a null minValue, because getGraphBean passes null
        // for it.
        if (itemBean.maxValue != null && itemBean.needVerticalNum)
            graph.setBorderData(itemBean.minValue, itemBean.maxValue);
        // Passes the bean's invalid marker, which is 327 (or its converted value), 255, 65535 or
        // the default -100.
        graph.setInvaid(itemBean.involid);

        return graph;
    }

    /**
     * Builds one chart bean from the report, or returns null. It returns null for an unknown kind,
     * for heart or breath when source is -1 or a sleep-dot device, for heart or breath when the
     * first sample is -1, and for noise or light when source is 22. Every point's x is its record
     * index, and y comes from the matching detail array.
     */
    public GraphItemBean getGraphBean(final DataBean bean, byte graphIndex) {
        GraphItemBean export = null;
        GraphViewData minV = null;
        GraphViewData maxV = null;
        // The record count fixes the chart length for all kinds; source arrays shorter than this
        // are padded or clamped below.
        GraphViewData[] graphDatas = new GraphViewData[bean.getSumm().getRecordCount()];
        LogUtil.e("wl", "------findData------bean.getSumm().getRecordCount():  "+bean.getSumm().getRecordCount());

        int detailStartTime = 0;
        final int source = bean.getSumm().getSource();

        // For sleep-dot devices the environment arrays are read from an offset of (startTime -
        // originStartTime) / 60. For example, a difference of 1800 gives an offset of 30. Only the
        // four environment cases use this offset.
        if(DeviceType.isSleepDot(source)) {
            detailStartTime = (bean.getSumm().getStartTime() - bean.getSumm().getOriginStartTime()) / 60;
        }
        LogUtil.e("wl", "------findData------starttime_milk:  "+detailStartTime);
        int avgHeart = 0;
        int avgBreath = 0;
        // Without analysis data both averages stay 0, which initChildChart shows as blank text for
        // heart and breath.
        if(bean.getAnaly() != null) {
            avgHeart = bean.getAnaly().getAvgHeartRate();
            bean.getAnaly().getTurningOverCount();
            avgBreath = bean.getAnaly().getAvgBreathRate();
        }

        switch (graphIndex) {

            case Graph_HeartRate:
                if(source == -1 || DeviceType.isSleepDot(source)) {
                    break;
                }
                // Records past the end of the heart array become 255. Minimum tracking starts from
                // a sentinel of 200 rather than the first point and ignores zeros; the maximum
                // starts at the first point. For example, [70, 0, 65] gives i=0 max 70 and min
                // 200, i=1 skipped as zero, i=2 min 65, so the range reads "65~70".
                for (int i = 0; i < graphDatas.length; i++) {
                    double v;
                    if(i >= bean.getDetail().getHeartRate().length) {
                        v = 255;
                    } else {
                        v = bean.getDetail().getHeartRate()[i];
                    }
                    graphDatas[i] = new GraphViewData(i, v);
                    if (i == 0) {
                        if (v == -1) {
                            return null;
                        }
                        minV = new GraphViewData(0, 200);
                        maxV = graphDatas[i];
                    } else {
                        if (minV.valueY > graphDatas[i].valueY && graphDatas[i].valueY != 0)
                            minV = graphDatas[i];
                    }
                    if (maxV.valueY < graphDatas[i].valueY)
                        maxV = graphDatas[i];
                }
                // A minimum still at the sentinel means no usable sample was found. Both extremes
                // are cleared, and the range text becomes "0~0".
                if (minV.valueY == 200) {
                    minV = null;
                    maxV = null;
                }

                export = new GraphItemBean(graphIndex, R.drawable.heart_w2x, R.string.label_heart_rate,
                        R.string.unit_heart, "" + (minV == null ? 0 : (int)minV.getY()) + "~"+ (maxV == null ? 0 : (int)maxV.getY()),
                        R.string.avg_heart, avgHeart, minV, maxV);
                export.graphDatas = graphDatas;
                break;

            case Graph_BreathRate:
                if(source == -1 || DeviceType.isSleepDot(source)) {
                    break;
                }
                // Follows the same scheme as heart rate, with 255 padding and a minimum sentinel
                // of 100.
                for (int i = 0; i < graphDatas.length; i++) {
                    double vi;
                    if(i >= bean.getDetail().getBreathRate().length) {
                        vi = 255;
                    } else {
                        vi = bean.getDetail().getBreathRate()[i];
                    }
                    graphDatas[i] = new GraphViewData(i, vi);
                    if (i == 0) {
                        if (vi == -1) {
                            export = null;
                            return export;
                        }
                        minV = new GraphViewData(0, 100);
                        maxV = graphDatas[i];
                    } else {
                        if (minV.valueY > graphDatas[i].valueY && graphDatas[i].valueY != 0)
                            minV = graphDatas[i];
                    }
                    if (maxV.valueY < graphDatas[i].valueY)
                        maxV = graphDatas[i];
                }
                // A minimum still at 100 means no nonzero sample below 100 was found, so both
                // extremes are dropped and the range reads "0~0".
                if (minV.valueY == 100) {
                    minV = null;
                    maxV = null;
                }

                export = new GraphItemBean(graphIndex, R.drawable.huxi_whitebg, R.string.label_breath_rate,
                        R.string.unit_breath, "" + (minV == null ? 0 : (int)minV.getY()) + "~"+(maxV == null ? 0 : (int)maxV.getY()),
                        R.string.avg_breath, avgBreath, minV, maxV);
                export.graphDatas = graphDatas;
                break;

            case Graph_TurnOver:
                int[] value;
                int label;
                int unit;
                boolean needVn = true;
                // For source -1 or sleep-dot the analysis motion-intensity array is used, falling
                // back to the detail status values when it is missing or empty. Other devices
                // always use the status values.
                if(source == -1 || DeviceType.isSleepDot(source)) {
                    value = bean.getAnaly() == null ? null : bean.getAnaly().getMotionIntensityArray();
                    if (value == null || value.length == 0) {
                        value = bean.getDetail().getStatusValue();
                    }
                } else {
                    value = bean.getDetail().getStatusValue();
                }
                // Each status entry is masked to its low 3 bits in the bean's own array. A point
                // takes value[i] only when the masked status is 6 and is 0 otherwise; for example,
                // a status of 14 masks to 6. For source -1 or sleep-dot, the first iteration sets
                // a -1 marker and breaks, so only status[0] is masked on that path.
                for (int i = 0; i < graphDatas.length; i++) {
                    // 状态只保留低3位，直接写回原数组
                    int v1 = 0;
                    if (i < bean.getDetail().getStatus().length) {
                        bean.getDetail().getStatus()[i] &= 7;
                        v1 = bean.getDetail().getStatus()[i];
                    }
                    if(i < bean.getDetail().getStatus().length && v1 == 6) {
                        graphDatas[i] = new GraphViewData(i, value[i]);
                    } else {
                        graphDatas[i] = new GraphViewData(i, 0);
                    }
                    if (i == 0) {
                        if(source == -1 || DeviceType.isSleepDot(source)) {
                            maxV = new GraphViewData(i, -1);
                            minV = maxV;
                            break;
                        } else {
                            maxV = graphDatas[i];
                            minV = maxV;
                        }
                    } else {
                        if (minV.valueY > graphDatas[i].valueY)
                            minV = graphDatas[i];
                    }
                    if (maxV.valueY < graphDatas[i].valueY)
                        maxV = graphDatas[i];
                }

                label = R.string.label_turnOver;
                unit = R.string.times;
                if(source == -1 || DeviceType.isSleepDot(source)) {
                    unit = R.string.strength;
                    label = R.string.Label_TurnOver;
                }
                // The -1 marker sends the source -1 and sleep-dot path here. All points are
                // rebuilt straight from value, with zeros past its end, and min and max start at
                // the first point.
                if (maxV != null && maxV.valueY == -1)
                    for (int i = 0; i < graphDatas.length; i++) {
                        if(i < value.length) {
                            graphDatas[i] = new GraphViewData(i, value[i]);
                        } else {
                            graphDatas[i] = new GraphViewData(i, 0);
                        }
                        if (i == 0) {
                            maxV = graphDatas[i];
                            minV = maxV;
                        } else {
                            if (minV.valueY > graphDatas[i].valueY)
                                minV = graphDatas[i];
                        }
                        if (maxV.valueY < graphDatas[i].valueY)
                            maxV = graphDatas[i];
                    }
                // Turnover rows get empty range text, an avgValue of 0 and no min point.
                export = new GraphItemBean(graphIndex, R.drawable.icon_chart_turnover, label,
                        unit, "", 0, 0, null, maxV);
                export.needVerticalNum = needVn;
                export.graphDatas = graphDatas;
                break;

            case Graph_RomTemp:
                // 327 is the invalid threshold. With tempUnit 2 it is converted through
                // SleepUtil.eTempC2eTempF and the unit label switches to the F string.
                double maxTemp = 327;
                int tempUnitRes = R.string.Temp_unit_c;
                // 保存的温度单位
                int tempUnit = SleepUtil.getTempUnit();

                if (tempUnit == 2) {
                    maxTemp = SleepUtil.eTempC2eTempF((int) maxTemp);
                    tempUnitRes = R.string.Temp_unit_f;
                }
                // Counts the temperature samples, or 0 when the array is null, in which case the
                // point array is dropped.
                int eTRes = bean.getDetail().geteTemp() == null ? 0 : bean.getDetail().geteTemp().length;
                if (eTRes > 0) {
                    boolean first = false;
                    for (int i = 0; i < graphDatas.length; i++) {
                        // The index is shifted by detailStartTime and clamped to the last sample,
                        // so records past the end repeat the last reading. For example, with 100
                        // samples and an offset of 30, record 80 reads sample 99.
                        int rn = i + detailStartTime;
                        if (rn >= eTRes) {
                            rn = eTRes - 1;
                        }
                        double temp;
                        if(rn >= eTRes) {
                            temp = 32700;
                        } else {
                            temp = bean.getDetail().geteTemp()[rn];
                        }
                        if (tempUnit == 1) {
                            graphDatas[i] = new GraphViewData(i, temp);
                        } else if (tempUnit == 2) {
                            graphDatas[i] = new GraphViewData(i, temp);
                        }
                        // Points at or above the invalid threshold stay in the array but do not
                        // count toward the extremes; first marks when the first valid point has
                        // been seen.
                        if (graphDatas[i].valueY >= maxTemp) {
                            continue;
                        }

                        if (!first) {
                            first = true;
                            minV = graphDatas[i];
                            maxV = minV;
                        } else {
                            if (minV.valueY > graphDatas[i].valueY) {
                                minV = graphDatas[i];
                            }
                        }
                        if (maxV.valueY < graphDatas[i].valueY)
                            maxV = graphDatas[i];
                    }
                } else {
                    graphDatas = null;
                }
                // With no valid point the extremes become (0,0), so the range reads "0~0" and
                // createOtherGraphView still has a non-null max.
                if (maxV == null) {
                    minV = new GraphViewData(0, 0);
                    maxV = new GraphViewData(0, 0);
                }

                // avgValue -1 makes initChildChart show the min~max text for this row.
                export = new GraphItemBean(graphIndex, R.drawable.icon_chart_temperature, R.string.roomTemp,
                        tempUnitRes, (int)minV.valueY + "~"+(int)maxV.valueY, 0, -1, minV, maxV);
                export.involid = maxTemp;
                export.graphDatas = graphDatas;

                break;

            case Graph_RomWet:
                // Uses the same offset, clamping and valid-point scheme as temperature, with 255
                // as the invalid value and a fixed 0..100 axis in createOtherGraphView.
                if (bean.getDetail().geteHumidity() != null && bean.getDetail().geteHumidity().length > 0) {
                    boolean first = false;
                    for (int i = 0; i < graphDatas.length; i++) {
                        int rn = i + detailStartTime;
                        if (rn >= bean.getDetail().geteHumidity().length) {
                            rn = bean.getDetail().geteHumidity().length - 1;
                        }
                        double h;
                        if(rn >= bean.getDetail().geteHumidity().length) {
                            h = 255;
                        } else {
                            h = bean.getDetail().geteHumidity()[rn];
                        }
                        graphDatas[i] = new GraphViewData(i, h);
                        if (graphDatas[i].valueY == 255)
                            continue;
                        if (!first) {
                            first = true;
                            minV = graphDatas[i];
                            maxV = minV;
                        } else {
                            if (minV.valueY > graphDatas[i].valueY) {
                                minV = graphDatas[i];
                            }
                        }
                        if (maxV.valueY < graphDatas[i].valueY)
                            maxV = graphDatas[i];
                    }
                } else {
                    graphDatas = null;
                }
                if (maxV == null) {
                    minV = new GraphViewData(0, 0);
                    maxV = new GraphViewData(0, 0);
                }

                export = new GraphItemBean(graphIndex, R.drawable.icon_chart_humidity, R.string.humidity_label,
                        R.string.humidity_unit, (int)minV.valueY + "~" + (int)maxV.valueY, 0, -1, minV, maxV);
                export.involid = 255;
                export.graphDatas = graphDatas;
                break;

            case Graph_Noise:
                // Source 22 gets no noise chart; export stays null.
                if (bean.getSumm().getSource() == 22) {
                    break;
                }
                // Uses the same offset, clamping and extreme tracking as humidity, with 255 as the
                // invalid value.
                if (bean.getDetail().geteNoise() != null && bean.getDetail().geteNoise().length > 0) {
                    boolean first = false;
                    for (int i = 0; i < graphDatas.length; i++) {
                        int rn = i + detailStartTime;
                        if (rn >= bean.getDetail().geteNoise().length) {
                            rn = bean.getDetail().geteNoise().length - 1;
                        }

                        double h;
                        if(rn >= bean.getDetail().geteNoise().length) {
                            h = 255;
                        } else {
                            h = bean.getDetail().geteNoise()[rn];
                        }
                        graphDatas[i] = new GraphViewData(i, h);
                        if (graphDatas[i].valueY == 255)
                            continue;
                        if (!first) {
                            first = true;
                            minV = graphDatas[i];
                            maxV = minV;
                        } else {
                            if (minV.valueY > graphDatas[i].valueY) {
                                minV = graphDatas[i];
                            }
                        }
                        if (maxV.valueY < graphDatas[i].valueY)
                            maxV = graphDatas[i];
                    }
                } else {
                    graphDatas = null;
                }
                if (maxV == null) {
                    minV = new GraphViewData(0, 0);
                    maxV = new GraphViewData(0, 0);
                }

                export = new GraphItemBean(graphIndex, R.drawable.icon_chart_noise, R.string.noise_label,
                        R.string.noise_unit, (int)minV.valueY + "~"+(int)maxV.valueY, 0, -1, minV, maxV);
                export.involid = 255;
                export.graphDatas = graphDatas;
                break;

            case Graph_bright:
                // Source 22 gets no light chart either.
                if (bean.getSumm().getSource() == 22) {
                    break;
                }
                // Uses the same scheme as noise, except that 65535 marks invalid samples and is
                // stored as the bean's invalid value.
                if (bean.getDetail().geteLight() != null && bean.getDetail().geteLight().length > 0) {
                    boolean first = false;
                    for (int i = 0; i < graphDatas.length; i++) {
                        int rn = i + detailStartTime;
                        if (rn >= bean.getDetail().geteLight().length) {
                            rn = bean.getDetail().geteLight().length - 1;
                        }

                        double h;
                        if(rn >= bean.getDetail().geteLight().length) {
                            h = 65535;
                        } else {
                            h = bean.getDetail().geteLight()[rn];
                        }
                        graphDatas[i] = new GraphViewData(i, h);
                        if (graphDatas[i].valueY == 65535)
                            continue;
                        if (!first) {
                            first = true;
                            minV = graphDatas[i];
                            maxV = minV;
                        } else {
                            if (minV.valueY > graphDatas[i].valueY) {
                                minV = graphDatas[i];
                            }
                        }
                        if (maxV.valueY < graphDatas[i].valueY)
                            maxV = graphDatas[i];
                    }
                } else {
                    graphDatas = null;
                }
                if (maxV == null) {
                    minV = new GraphViewData(0, 0);
                    maxV = new GraphViewData(0, 0);
                }

                export = new GraphItemBean(graphIndex, R.drawable.icon_chart_brightness, R.string.roomLight,
                        R.string.light_unit, (int)minV.valueY + "~"+(int)maxV.valueY, 0, -1, minV, maxV);
                export.involid = 65535;
                export.graphDatas = graphDatas;

                break;
        }

        return export;
    }

    /**
     * Removes the old rows first, so repeated calls replace the charts instead of adding to them.
     * For each bean it inflates item_graphview, fills the icon, name, unit and range text, hides
     * the average views and the spacer, and puts a new chart into item_draw.
     */
    private void initChildChart() {
        layoutChart.removeAllViews();

        int size = graphListData == null ? 0 : graphListData.size();
        for (int i = 0; i < size; i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_graphview, null);
            LinearLayout childParent = (LinearLayout) v.findViewById(R.id.item_draw);
            ImageView imgView = (ImageView) v.findViewById(R.id.item_graph_img);
            TextView labelView = (TextView) v.findViewById(R.id.item_graph_label);
            TextView unitView = (TextView) v.findViewById(R.id.item_graph_unit);
            TextView rangeValue = (TextView) v.findViewById(R.id.item_graph_range);
            View spasceView = v.findViewById(R.id.item_graph_space);
            TextView avgLabel = (TextView) v.findViewById(R.id.item_graph_avgLabel);
            TextView avgValue = (TextView) v.findViewById(R.id.item_graph_avgValue);
            GraphItemBean graphBean = graphListData.get(i);
            v.findViewById(R.id.item_graph_top);
            imgView.setImageResource(graphBean.iconRes);
            labelView.setText(graphBean.nameRes);
            unitView.setText(graphBean.unitRes);
            // For example, a heart bean with avgValue 62 shows "62", an environment bean with -1
            // shows a range such as "18~24", and 0 shows nothing.
            if (graphBean.avgValue == 0) {
                rangeValue.setText("");
            } else if (graphBean.avgValue == -1) {
                rangeValue.setText(graphBean.rangeValue);
            } else {
                rangeValue.setText(String.valueOf(graphBean.avgValue));
            }
            // Turnover rows always show blank text, whatever avgValue holds.
            if (graphBean.iconRes == R.drawable.icon_chart_turnover) {
                rangeValue.setText("");
            }
            avgLabel.setVisibility(View.GONE);
            avgValue.setVisibility(View.GONE);
            spasceView.setVisibility(View.GONE);
            LineGraphView graphView = createOtherGraphView(graphBean);
            // Clears item_draw before adding the new chart, so the row holds only that chart.
            childParent.removeAllViews();
            childParent.addView(graphView);
            layoutChart.addView(v);
        }
    }
}
