/*
 * Shows one night's sleep report: score ring, sleep duration, fall-asleep and wake times, a
 * sleep-stage wave chart and further charts. onCreateView binds the views and, when the report
 * title time is positive, calls findData, whose background thread loads a DataBean, adds
 * environment ranges, and builds graph items, wave points, stage percentages and the parsed score
 * comment. It then posts the bean as handler message 1. updateUI fills the score and time views
 * and calls receiverDataAndUpadate, which draws the wave through setMainGraph only when
 * SleepUtil.judgeNight accepts the record count. It always passes the graph items to
 * DayReportGraphs.
 */
package com.renledex.xiangshui.reports.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.interfs.DayReportCB;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.common.server.DayServer;
import com.renledex.xiangshui.common.server.DetailServer;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.common.server.impl.DayGrphOrderServerImpi;
import com.renledex.xiangshui.reports.activitys.ScoreDetailActivity;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.bean.DeductScoreItemAndAdvice;
import com.renledex.xiangshui.reports.bean.EnvironBean;
import com.renledex.xiangshui.reports.util.DayReportGraphs;
import com.renledex.xiangshui.reports.util.Report_data_Views;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.reports.view.graphview.GraphView;
import com.renledex.xiangshui.reports.view.graphview.GraphViewSeries;
import com.renledex.xiangshui.reports.view.graphview.GraphViewStyle;
import com.renledex.xiangshui.reports.view.graphview.LineGraphView;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.GuideDialogUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 夜间报告
 */
public class DayNightReportFragment extends BaseReportFragment {

    /**
     * Report body layout; updateUI makes it visible once a complete bean arrives, and
     * setUserVisibleHint hides it again when the page stops being visible.
     */
    private View body;
    /**
     * 分数环形view
     */
    private ScoreBar ring;
    /**
     * Used by the loader thread to fetch the day's DataBean.
     */
    private DayServer server;
    /**
     * Graph items for the charts below the wave; each load replaces the whole list, and
     * receiverDataAndUpadate hands it to reportGraphs.
     */
    private List<DayReportGraphs.GraphItemBean> findDataBean = new ArrayList<DayReportGraphs.GraphItemBean>();
    private TextView tvScore;
    private TextView tvScoreLevel;
    private TextView sleepTimeH;
    private TextView sleepTimeM;
    private TextView fallSleepTime;
    private TextView fallSleepAM;
    private TextView wakeUpTime;
    private TextView wakeUpAM;
    private LinearLayout layoutCharts;
    private LinearLayout mainGraph;
    private TextView tv_deep_scale;
    private TextView tv_rem_scale;
    private TextView tv_light_scale;
    private TextView tv_wake_scale;
    /**
     * Wave points from detailServer.getSleepGraphData; if it is null, setMainGraph substitutes an
     * empty array and a fixed 0..10 viewport.
     */
    private GraphView.GraphViewData[] mainData;
    /**
     * Parsed "Comment_night" advice; the ring click opens the score detail only when both this and
     * dataBean are set.
     */
    private DeductScoreItemAndAdvice commAdvice;
    /**
     * setMainGraph reads points, bed beans, pause lists and sleep in/up from this same instance
     * after the loader has called getSleepGraphData on it, so both calls must share one instance.
     */
    private DetailServer detailServer;
    /**
     * Four strings in the order deep, REM, light, wake; the entries stay null when the bean has no
     * analysis.
     */
    private String[] sleepScale;
    private GraphViewSeries series;
    /**
     * Rebuilt on every setMainGraph call; onScroll forwards touches to it, so it is null until a
     * wave has been drawn.
     */
    public LineGraphView main_graph;

    private DayReportCB dayReportCb;
    /**
     * Last bean given to updateUI; the ring click and the heart popup read its summary for start
     * time, score and timezone.
     */
    private DataBean dataBean;
    private ScrollView scrollView;

    private LinearLayout line_time_sleep_start_end;

    /**
     * Fills the data views from the source, analysis and environment list of each bean.
     */
    private Report_data_Views reportViews;
    private DayReportGraphs reportGraphs;

    private TextView tv_timeAsSleep;
    private ImageView im_invaliddata;

    public void setDayReportCb(DayReportCB dayReportCb) {
        this.dayReportCb = dayReportCb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent view; the fragment returns it and the system attaches it.
        View v = inflater.inflate(R.layout.fragment_report_day, null);

        server = new DayServer();
        detailServer = new DetailServer();

        // Gets the root view so it can look up the data views inside it.
        reportViews = new Report_data_Views(getActivity(), v);

        body = v.findViewById(R.id.layout_body);
        ring = (ScoreBar) v.findViewById(R.id.sb_score);
        tvScore = (TextView) v.findViewById(R.id.tv_score);
        tvScoreLevel = (TextView) v.findViewById(R.id.tv_level);
        tv_timeAsSleep = (TextView) v.findViewById(R.id.fragment_day_tv_timeassleep);
        im_invaliddata = (ImageView) v.findViewById(R.id.fragment_day_im_invaliddata);

        sleepTimeH = (TextView) v.findViewById(R.id.tv_sleepTime_H);
        sleepTimeM = (TextView) v.findViewById(R.id.tv_sleepTime_M);
        scrollView = (ScrollView) v.findViewById(R.id.report_scrollView);
        //去做是不是第一次进入的判断
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // On finger lift, checks whether the content has been scrolled far enough
                        // to show the one-time guide.
                        doOnBorderListener();
                        break;
                }
                // Returning false leaves the touch to the ScrollView, so scrolling still works.
                return false;
            }
        });
        ring.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LogUtil.showMsg(TAG + " onclick databean:" + (dataBean == null) + ",advice:" + (commAdvice == null));
                // dataBean is set by updateUI and commAdvice by the loader; before both exist, a
                // tap does nothing.
                if (dataBean != null && commAdvice != null) {
                    Intent intent = new Intent(getActivity(), ScoreDetailActivity.class);
                    intent.putExtra("startTime", dataBean.getSumm().getStartTime());
                    intent.putExtra("sleepScore", dataBean.getSumm().getScore());
                    intent.putExtra("scoreDetail", commAdvice);
                    startActivity4I(intent);
                }
            }
        });

        line_time_sleep_start_end = (LinearLayout) v.findViewById(R.id.line_time_sleep_start_end);
        fallSleepTime = (TextView) v.findViewById(R.id.tv_report_fallSleep_time);
        fallSleepAM = (TextView) v.findViewById(R.id.tv_report_fallSleep_am);
        wakeUpTime = (TextView) v.findViewById(R.id.tv_report_wakeUp_time);
        wakeUpAM = (TextView) v.findViewById(R.id.tv_report_wakeUp_am);

        layoutCharts = (LinearLayout) v.findViewById(R.id.layout_charts);
        mainGraph = (LinearLayout) v.findViewById(R.id.linear_main_detail);
        tv_deep_scale = (TextView) v.findViewById(R.id.tv_deepSleep_scale);
        tv_rem_scale = (TextView) v.findViewById(R.id.tv_remSleep_scale);
        tv_light_scale = (TextView) v.findViewById(R.id.tv_lightSleep_scale);
        tv_wake_scale = (TextView) v.findViewById(R.id.tv_wake_scale);
        // Created before findData runs, because the loader thread calls reportGraphs.getGraphBean.
        reportGraphs = new DayReportGraphs(getActivity(), layoutCharts);

        // Loads only for a positive title time; otherwise the view stays empty until findData is
        // called from elsewhere.
        int starttime = getReportTitleTime();
        if (starttime > 0) {
            findData();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void findData() {
        // Uses find state 0, the current title time and the current user's member id.
        findData((byte) 0, getReportTitleTime(), SleepaceApplication.getInstance().getCurrentUserMemberID());
    }

    @Override
    protected void updateUI(Object obj) {
        BaseActivity main = (BaseActivity) getActivity();
        // A result that arrives after the activity is gone is dropped before any view is touched.
        if (!ActivityUtil.isActivityAlive(main)) {
            return;
        }
        dataBean = (DataBean) obj;
        if (dataBean == null) {
            return;
        } else if (dataBean.getSumm() == null || dataBean.getDetail() == null || dataBean.getAnaly() == null) {
            return;
        }

        body.setVisibility(View.VISIBLE);
        Summary summ = dataBean.getSumm();
        Analysis analysis = dataBean.getAnaly();

        // A nonzero invalid flag swaps the label for the invalid-data text and makes it clickable;
        // onClick then opens the explanation page.
        if (analysis.getFlaginvalid() != 0) {//异常数据
            tv_timeAsSleep.setText(R.string.report_invalid_data);
            tv_timeAsSleep.setOnClickListener(this);
            im_invaliddata.setVisibility(View.VISIBLE);
        } else {
            tv_timeAsSleep.setText(R.string.TimeAsleep);
            im_invaliddata.setVisibility(View.GONE);
        }

        reportViews.updateViewsValues(summ.getSource(), analysis, dataBean.getEnvirs());

        // 评分
        int color = SleepUtil.getColorLevel(getActivity(), summ.getScore());
        ring.setCricleProgressColor(color);
        ring.setProgress(summ.getScore());
        tvScore.setVisibility(View.VISIBLE);
        tvScore.setText(String.valueOf(summ.getScore()));
        tvScoreLevel.setTextColor(color);
        tvScoreLevel.setText(SleepUtil.getStrLevel(getActivity(), summ.getScore()));

        // 睡眠时长
        int sleeptime = analysis.getDuration() * summ.getTimeStep() / 60;
        LogUtil.log(TAG + " updateUI sleeptime:" + sleeptime + ",score:" + summ.getScore());
        // A negative duration together with a zero score is shown as 0 h 0 min instead of negative
        // values.
        if (sleeptime < 0 && summ.getScore() == 0) {
            sleeptime = 0;
        }
        sleepTimeH.setText(String.valueOf(sleeptime / 60));
        sleepTimeM.setText(String.valueOf(sleeptime % 60));
        // 入睡时间醒来时间
        int fallSleep = analysis.getStartTime() + (analysis.getAsleepTime() * 60);
        // Element 0 goes to the time view and element 1 to the AM/PM view; seconds are widened to
        // long milliseconds here.
        String[] fallTimes = TimeUtill.GetTimeStrByMill(fallSleep * 1000L, summ.getTimezone(), 0);
        // Wake time adds duration * 60 seconds to the fall-asleep time before converting.
        String[] wakeUp = TimeUtill.GetTimeStrByMill((fallSleep + (analysis.getDuration() * 60)) * 1000L, summ.getTimezone(), 0);
        fallSleepTime.setText(fallTimes[0]);
        fallSleepAM.setText(fallTimes[1]);
        wakeUpTime.setText(wakeUp[0]);
        wakeUpAM.setText(wakeUp[1]);
        // When the start and end strings are identical, for example with a zero duration, the
        // start-to-end row is hidden.
        if (fallTimes[0] != null && fallTimes[1] != null &&
                wakeUp[0] != null && wakeUp[1] != null) {
            if (fallTimes[0].equals(wakeUp[0]) && fallTimes[1].equals(wakeUp[1])) {
                line_time_sleep_start_end.setVisibility(View.INVISIBLE);
            }
        }
        receiverDataAndUpadate(summ);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the body when the page leaves view; the isAdded check skips calls made before the
        // fragment is attached.
        if (isAdded() && !isVisibleToUser) {
            body.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // tv_timeAsSleep only gets this listener in the invalid-data case of updateUI.
        if (v == tv_timeAsSleep) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("extra_url", WebUrlConfig.URL_DATA_EXCEPTION);
            intent.putExtra("extra_params", "&site=dataException&seqid=8767745");
            intent.putExtra("extra_show", false);
            startActivity4I(intent);
        }
    }

    /**
     * 第一次出现引导界面，进入场景界面底部的时候
     */
    private void doOnBorderListener() {
        // Fires once the scroll offset reaches a third of the content height: content 3000 px
        // needs scrollY of at least 1000.
        if (scrollView.getChildAt(0) != null && scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() * 3) {
            // Defaults to true, so the guide appears on the first qualifying scroll; the flag is
            // committed as false before the dialog shows, so it appears only once.
            boolean isFirstInReportWave = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_WAVE, true);
            if (isFirstInReportWave) {
                GuideDialogUtils guideDialog = new GuideDialogUtils(mActivity);
                mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_WAVE, false).commit();
                guideDialog.showDialog(DayNightReportFragment.this, 0, 0, mActivity.getResources().getString(R.string.guide_app_6), R.drawable.device_pic_guide_slide, 2);
            }
        }
    }

    private void receiverDataAndUpadate(Summary summ) {
        // When judgeNight rejects the count, the wave stays hidden and the stage percentages are
        // not updated; the secondary charts are refreshed either way.
        if (SleepUtil.judgeNight(summ.getRecordCount() * 60)) {
            setMainGraph(mainData, summ.getStartTime(), summ.getTimezone());
            mainGraph.setVisibility(View.VISIBLE);
            // updateUI only gets here with an analysis present, so the loader has filled all four
            // entries.
            tv_deep_scale.setText(sleepScale[0]);
            tv_rem_scale.setText(sleepScale[1]);
            tv_light_scale.setText(sleepScale[2]);
            tv_wake_scale.setText(sleepScale[3]);
        } else {
            mainGraph.setVisibility(View.GONE);
        }

        reportGraphs.setDataAndNotify(findDataBean, summ.getSource());
    }

    /**
     * 在后台线程中获取报告数据
     */
    private void findData(final byte findState, final int startTime, final int memberId) {
        // Loads off the UI thread. findDataBean, mainData, sleepScale and commAdvice are written
        // here and read by updateUI, so all of them must be filled before the message is sent.
        // The graph items go into a list of this load's own, so the charts' list never changes.
        new Thread() {
            public void run() {
                super.run();
                List<DayReportGraphs.GraphItemBean> items = new ArrayList<DayReportGraphs.GraphItemBean>();

                // Query summary carrying only the member id and start time; findDayData returns
                // the full bean.
                Summary summ = new Summary();
                summ.setMemberId(SleepaceApplication.getInstance().getCurrentUserMemberID());
                summ.setStartTime(startTime);

                DataBean bean = server.findDayData(summ, true, findState, SleepaceApplication.getInstance().getCurrentUserSex());
                if (bean == null) {
                    // A failed load is still posted as message 1, with no object.
                    handler.obtainMessage(1, null).sendToTarget();
                } else {
                    Detail detail = bean.getDetail();
                    summ = bean.getSumm();
                    String log = TAG + " findData summ:" + summ + ",detail:" + detail;
                    LogUtil.logTemp(log);
                    LogUtil.log(log);
                    boolean needEnvrion = true;
                    // Environment ranges are built only when the detail has temperature samples.
                    if (detail == null || detail.geteTemp() == null || detail.geteTemp().length == 0) {
                        needEnvrion = false;
                    }
                    if (needEnvrion) {
                        // Index 4 is temperature and 5 humidity; 6 noise and 7 light are added for
                        // every source except 22.
                        EnvironBean eTempBean = getEnvrionBean(summ.getSource(), detail, 4);
                        bean.addEnvironBean(eTempBean);
                        bean.addEnvironBean(getEnvrionBean(summ.getSource(), detail, 5));
                        if (summ.getSource() != 22) {
                            bean.addEnvironBean(getEnvrionBean(summ.getSource(), detail, 6));
                            bean.addEnvironBean(getEnvrionBean(summ.getSource(), detail, 7));
                        }
                    }
                    int envirSize;
                    if (bean.getEnvirs() == null) {
                        // -1 only marks a missing list in the log line.
                        envirSize = -1;
                    } else {
                        envirSize = bean.getEnvirs().size();
                    }
                    log = TAG + " findData needEnvrion:" + needEnvrion + ",envirSize:" + envirSize + ",source:" + summ.getSource();
                    LogUtil.logTemp(log);
                    LogUtil.log(log);
                    // This local server shadows the DayServer field; getOrderData gives one byte
                    // per chart type in display order.
                    DayGrphOrderServerImpi server = new DayGrphOrderServerImpi(SleepaceApplication.getInstance(), needEnvrion);
                    byte[] data = server.getOrderData();
                    for (int i = 0; i < data.length; i++) {
                        // Items keep the order of the order data; types for which getGraphBean
                        // returns null are dropped.
                        DayReportGraphs.GraphItemBean item = reportGraphs.getGraphBean(bean, data[i]);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    //wave数据
                    mainData = detailServer.getSleepGraphData(bean.getDetail(), bean.getSumm().getTimeStep(), bean.getSumm().getSource());//得到图形坐标数据
                    sleepScale = new String[4];// 第一个是深睡比例，第二个是rem，第三个是浅睡，第四个是清醒
                    if (bean.getAnaly() != null) {
                    sleepScale[0] = String.valueOf(bean.getAnaly().getMdDeepSleepPerc());
                    sleepScale[1] = String.valueOf(bean.getAnaly().getMdRemSleepPerc());
                    sleepScale[2] = String.valueOf(bean.getAnaly().getMdLightSleepPerc());
                    sleepScale[3] = String.valueOf(bean.getAnaly().getMdWakeSleepPerc());
                    }
                    //分数评论解析
                    if (bean.getAnaly() != null) {
                        AnalysisServer analysisServer = new AnalysisServerImpi();
                        commAdvice = analysisServer.parseComment(bean.getAnaly().getAdvice(), "Comment_night");
                    }
                    findDataBean = items;
                    handler.obtainMessage(1, bean).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Picks the icon, label, unit and sample array for index 4 to 7 and builds a "min~max" range
     * from the valid samples; any other index returns a bean with none of these set.
     */
    public EnvironBean getEnvrionBean(int source, Detail detail, int envrionIndex) {
        EnvironBean envrion = new EnvironBean();
        int[] temp = null;
        float invoidValue = 0;
        switch (envrionIndex) {
            case 4:
                envrion.resId = R.drawable.monitor_temperature;
                envrion.labelId = R.string.roomTemp;
                temp = detail.geteTemp();
                // Unit 1 uses the Celsius string and unit 2 the Fahrenheit one; any other value
                // leaves unitId unset and the samples unconverted.
                int tempUnit = SleepUtil.getTempUnit();
                if (tempUnit == 1) {
                    envrion.unitId = R.string.Temp_unit_c;
                } else if (tempUnit == 2) {
                    envrion.unitId = R.string.Temp_unit_f;
                }
                // Samples at or above 32700 count as invalid and are skipped, both here and in the
                // range loop.
                invoidValue = 32700;
                int len = temp == null ? 0 : temp.length;
                for (int i = 0; i < len; i++) {
                    if (temp[i] >= invoidValue) continue;
                    // Raw values are in hundredths: 2350 becomes 23.5 and rounds to 24, then is
                    // converted to Fahrenheit for unit 2; the result is written back into the
                    // geteTemp array.
                    int t = Math.round(temp[i] / 100f);
                    if (tempUnit == 1) {
                        temp[i] = t;
                    } else if (tempUnit == 2) {
                        temp[i] = (int) SleepUtil.eTempC2eTempF(t);
                    }
                }
                invoidValue = 32700;
                break;
            case 5:
                envrion.resId = R.drawable.monitor_humidity;
                envrion.labelId = R.string.roomWet;
                envrion.unitId = R.string.humidity_unit;
                temp = detail.geteHumidity();
                invoidValue = 0xFF;
                break;
            case 6:
                envrion.resId = R.drawable.monitor_noise;
                envrion.labelId = R.string.noise_label;
                envrion.unitId = R.string.noise_unit;
                temp = detail.geteNoise();
                invoidValue = 0xFF;
                break;
            case 7:
                envrion.resId = R.drawable.monitor_light;
                envrion.labelId = R.string.roomLight;
                envrion.unitId = R.string.light_unit;
                temp = detail.geteLight();
                invoidValue = 0xFFFF;
                break;
        }
        int tempLen = temp == null ? 0 : temp.length;
        // With samples present but none valid, min and max stay 0 and the range reads "0~0".
        if (tempLen > 0) {
            // min and max start at 0 and take their first value from the first valid reading.
            // Later readings only widen the range.
            int min = 0;
            int max = 0;
            boolean first = true;
            for (int i = 0; i < tempLen; i++) {
                if (temp[i] >= invoidValue) continue;
                if (first) {
                    first = false;
                    min = temp[i];
                    max = temp[i];
                } else {
                    if (min > temp[i]) {
                        min = temp[i];
                    }
                    if (max < temp[i]) {
                        max = temp[i];
                    }
                }
            }
            StringBuffer sb = new StringBuffer();
            sb.append(num2Str(min, envrionIndex));
            sb.append("~");
            sb.append(num2Str(max, envrionIndex));
            envrion.range = sb.toString();
            LogUtil.log(TAG + " getEnvrionBean min:" + min + ",max:" + max +
                    ",envrionIndex:" + envrionIndex + ",range:" + sb.toString());
        }
        return envrion;
    }

    /**
     * Temperature prints as a plain integer; other values above 10000 print with "W" and those
     * above 1000 with "K", truncated to one decimal by integer division.
     */
    private String num2Str(int num, int envrionIndex) {
        StringBuffer sb = new StringBuffer();
        if (envrionIndex == 4) {
            sb.append(num);
        } else if (num > 10000) {
            // 12345 / 1000 = 12, then 12 / 10f = 1.2, giving "1.2W".
            sb.append(num / 1000 / 10f);
            sb.append("W");
        } else if (num > 1000) {
            // 1599 / 100 = 15, then 15 / 10f = 1.5, giving "1.5K"; exactly 1000 falls through and
            // prints "1000".
            sb.append(num / 100 / 10f);
            sb.append("K");
        } else {
            sb.append(num);
        }
        return sb.toString();
    }

    /**
     * 主图的滚动监听
     */
    public GraphView.OnGraphViewScrollListener onScroll = new GraphView.OnGraphViewScrollListener() {

        /** 滚动时的触屏事件 **/
        @Override
        public void onTouchEvent(MotionEvent event, GraphView v) {
            LogUtil.showMsg(TAG + " onTouchEvent------------");
            //交给主图处理
            main_graph.onMyTouchEvent(event);
        }

    };


    /*弹窗的上下箭头*/
    private ImageView top = null;
    private ImageView bottom = null;

    /**
     * Popup height in dp; it is also subtracted from the tap position so the popup sits above the
     * tapped point.
     */
    private final int heartPpH = 230;
    private PopupWindow heartclickPp;
    /**
     * 心率的触摸事件
     **/
    private GraphView.OnHeartClickListener heartClick = new GraphView.OnHeartClickListener() {

        @Override
        public void onHeartClick(LineGraphView.BedBean bed, MotionEvent event) {
            /*创建弹窗*/
            if (heartclickPp == null || !heartclickPp.isShowing()) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_heartclick_ppview, null);
                top = (ImageView) v.findViewById(R.id.iv_pop_top);
                bottom = (ImageView) v.findViewById(R.id.iv_pop_bottom);
                heartclickPp = new PopupWindow(getActivity());
                heartclickPp.setContentView(v);
                heartclickPp.setWidth(ActivityUtil.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 20));
                heartclickPp.setHeight(DensityUtil.dip2px(getActivity(), heartPpH));
                heartclickPp.setOutsideTouchable(true);
                heartclickPp.setFocusable(true);
                heartclickPp.setBackgroundDrawable(new BitmapDrawable());

                TextView happenTime = (TextView) v.findViewById(R.id.tv_hearPop_hanppenTime);
                // The bed point's x is added as seconds to the summary start: start 1000 and x
                // 120.7 give 1120.
                Summary summ = dataBean.getSumm();
                int mill = summ.getStartTime();
                mill += (int) bed.getData().getX();

                String[] timeStr = TimeUtill.GetTimeStrByMill(TimeUtill.second2Millis(mill), summ.getTimezone(), 0);
                happenTime.setText(timeStr[0] + timeStr[1]);

                TextView heartLabel = (TextView) v.findViewById(R.id.tv_heartPop_heartLabel);
                ImageView heartImg = (ImageView) v.findViewById(R.id.iv_heartPop_img);
                TextView apneaLabel = (TextView) v.findViewById(R.id.tv_heartPop_apneaLabel);
                ImageView apneaImg = (ImageView) v.findViewById(R.id.iv_heartPop_apneaImg);
                TextView apneaRate = (TextView) v.findViewById(R.id.tv_heartPop_apneaRate);
                TextView apneaUnit = (TextView) v.findViewById(R.id.tv_heartPop_apneaUnit);
                TextView heartRate = (TextView) v.findViewById(R.id.tv_heartPop_heartRate);
                TextView heartUnit = (TextView) v.findViewById(R.id.tv_heartPop_heartUnit);
                // For a heart-pause point, the heart row shows the pause length and the breath row
                // the breath rate; otherwise the heart row shows the heart rate and the apnea row
                // the status value.
                if (bed.isHeartPause()) {
                    heartLabel.setText(getResources().getString(R.string.Heartbeat_pauses));
                    heartImg.setImageResource(R.drawable.heart_pause);
                    apneaLabel.setText(getResources().getString(R.string.label_breath_rate));
                    apneaImg.setImageResource(R.drawable.huxi_2);

                    apneaRate.setText(bed.getApneaRate() + " ");
                    apneaUnit.setText(getResources().getString(R.string.unit_breath));
                    heartRate.setText(bed.getStatusValue() + " ");
                    heartUnit.setText(getResources().getString(R.string.sec));

                } else {
                    heartLabel.setText(getResources().getString(R.string.Heart_Rate));
                    heartImg.setImageResource(R.drawable.heart_2);
                    apneaLabel.setText(getResources().getString(R.string.breath_pause));
                    apneaImg.setImageResource(R.drawable.heart_xx);

                    apneaRate.setText(bed.getStatusValue() + " ");
                    apneaUnit.setText(getResources().getString(R.string.sec));
                    heartRate.setText(bed.getHeartRate() + " ");
                    heartUnit.setText(getResources().getString(R.string.unit_breath));
                }
            }

            if (!heartclickPp.isShowing()) {

                LinearLayout.LayoutParams lp_bottom = (LinearLayout.LayoutParams) bottom.getLayoutParams();
                // The bottom arrow's left margin is the tapped x plus 22 dp, so the arrow points
                // at the tapped spot.
                lp_bottom.setMargins(bed.getX() + DensityUtil.dip2px(getActivity(), 22), 0, 0, 0);
                bottom.setLayoutParams(lp_bottom);

                Rect rect = new Rect();
                mainGraph.getGlobalVisibleRect(rect);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart_3);
                // Graph top on screen plus tap y, minus half the marker height and the popup
                // height: at 1 px per dp, 600 + 200 - 20 - 230 = 550.
                int y = rect.top + bed.getY() - (bitmap.getHeight() / 2) - DensityUtil.dip2px(getActivity(), heartPpH);
                // Anchored to the right and top of the window, 10 dp in from the right edge.
                heartclickPp.showAtLocation(mainGraph, Gravity.RIGHT | Gravity.TOP, DensityUtil.dip2px(getActivity(), 10), y);
                bottom.setVisibility(View.VISIBLE);
                top.setVisibility(View.GONE);
            } else {
                heartclickPp.dismiss();
            }

        }

    };

    /**
     * Builds a fresh LineGraphView on each call, replaces the wave container's child with it,
     * registers the scroll and heart listeners and hands it to reportGraphs.
     */
    public void setMainGraph(GraphView.GraphViewData[] mainData, int startTime, float tzoffset) {
        BaseActivity main = (BaseActivity) getActivity();
        if (!ActivityUtil.isActivityAlive(main)) {
            return;
        }
        // Line thickness is 0.8 dp, truncated to pixels: 3 px per dp gives 2, and 1 px per dp
        // gives 0.
        int think = (int) (DensityUtil.dip2px(getActivity(), 1) * 0.8);

        main_graph = new LineGraphView(getActivity(), "");// headers
        if (mainData == null) {
            mainData = new GraphView.GraphViewData[0];
        }
        series = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(Color.WHITE, think), mainData);
        main_graph.addSeries(series); // data
        main_graph.isMySelft = true;
        if (mainData != null && mainData.length > 0) {
            // The viewport spans from the first point's x to the last point's x.
            main_graph.setViewPort(mainData[0].getX(), mainData[mainData.length - 1].getX());
        } else {
            main_graph.setViewPort(0, 10);// set the viewport
        }

        // Fixed Y range from -3 to 2; the label array has empty ends around the wake, light, mid
        // and deep stages.
        main_graph.setMinMaxY(-3, 2);

        main_graph.setVerticalLabels(new String[]{"", getString(R.string.sleep_wake), getString(R.string.sleep_light), getString(R.string.sleep_mid), getString(R.string.sleep_deep), ""});
        main_graph.setBeginAndOffset(startTime, tzoffset, 0);
        main_graph.setScalable(true);
        main_graph.setScrollable(true);
        main_graph.setShowLegend(false);
        main_graph.setMainPoint(detailServer.getPoints());
        main_graph.setDrawBackground(true);
        main_graph.testVLabel = "wake";
        // Pause markers are set only when the heart-pause list exists; the breath list is passed
        // as it is.
        if (detailServer.getHeartPauseList() != null) {
            main_graph.setPauseData(detailServer.getBreathPauseList(), detailServer.getHeartPauseList());
        }
        // With no points, seven placeholder labels stand in for the time axis.
        if (mainData == null || mainData.length == 0) {
            main_graph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5", "6", "7"});
        }

        GraphViewStyle gvs = main_graph.getGraphViewStyle();

        gvs.setVerticalLabelsAlign(Paint.Align.CENTER);
        gvs.setTextSize(DensityUtil.sp2px(getActivity(), 12));
        gvs.setLegendBorder(DensityUtil.dip2px(getActivity(), 12));
        gvs.setNumVerticalLabels(4);
        gvs.setVerticalLabelsWidth(DensityUtil.dip2px(getActivity(), 40));
        gvs.setNumHorizontalLabels(7);
        gvs.setLegendWidth(DensityUtil.dip2px(getActivity(), 30));
        main_graph.setBedBeans(detailServer.getBedBeans());
        main_graph.setSleepUpIn(detailServer.getSleepInUp());
        // Removing the old graph first keeps repeated updates from stacking charts.
        mainGraph.removeAllViews();
        mainGraph.addView(main_graph);
        main_graph.setOnGraphViewScrollListener(onScroll);
        main_graph.setOnHeartClickListener(heartClick);
        // Gives reportGraphs the same graph instance that onScroll forwards touches to.
        reportGraphs.setMainGraph(main_graph);
    }

}
