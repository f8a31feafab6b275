/*
 * Shows one week of sleep reports: the day-score line graph, the average score and its level, an
 * advice summary with a clickable risk list, and a list of extra graphs. onCreateView finds the
 * views, builds the animations and listeners, then calls findData when the report title time is
 * positive. findData works out the year and week, queries this week and the one before on a worker
 * thread, and fills graphDatas, avgScore, graphBeans and advice_comm. It then sends message 1 to
 * the inherited handler; updateUI draws from those same fields, so the worker must finish writing
 * them first. When the graph animation ends, the average panel slides in, but only if the week has
 * records.
 */
package com.renledex.xiangshui.reports.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.common.advice.bean.ReportAdvice;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.AdviceCommentDao;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.common.server.DayServer;
import com.renledex.xiangshui.common.server.WeekServer;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.common.server.impl.WeekGraphOrderServerImpi;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.bean.GraphBean;
import com.renledex.xiangshui.reports.util.FactorsAdapter;
import com.renledex.xiangshui.reports.util.GraphsListAdapter;
import com.renledex.xiangshui.reports.util.ReportGraphsUtils;
import com.renledex.xiangshui.reports.view.graphview.ClubGraphView.OnClubAnimListener;
import com.renledex.xiangshui.reports.view.graphview.GraphView.GraphViewData;
import com.renledex.xiangshui.reports.view.graphview.GraphViewSeries;
import com.renledex.xiangshui.reports.view.graphview.GraphViewStyle;
import com.renledex.xiangshui.reports.view.graphview.Line2GraphView;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GuideDialogUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 周统计报告
 */
public class WeekReportFragment extends BaseReportFragment {
    private DayServer dayServer;
    private TextView tv_avgScore;
    private TextView tv_SleepLevel;
    private List<GraphBean> graphBeans;
    private WeekServer weekServer;
    private Button compareBtn;
    private View content;
    private TextView comm_summary;
    private ListView comm_advice;
    private ReportAdvice advice_comm;
    private View bodyView;
    private View labelFactor;
    private View labelDetailAnalysis;

    private ScrollView scrollView;
    private GraphsListAdapter listAdapter;
    private ListView listGraph;
    private Animation unChangeAnima;
    private TranslateAnimation trans;
    private boolean compareTimeAnim = false;
    /**
     * Rows of the shown week; onActivityResult reuses them to rebuild the graphs without querying
     * again.
     */
    private List<DataBean> thisDatas = null;
    /**
     * Rows of the week before; null when the shown week is the current one.
     */
    private List<DataBean> lastDatas = null;
    /**
     * Becomes true only when the shown week has at least one record; animL checks it to decide
     * whether the average panel slides in.
     */
    private boolean showLowContent = false;
    private LinearLayout graphWeekComm;
    /**
     * One graph point per record: x is the summary id plus one, y is the record's score.
     */
    private GraphViewData[] graphDatas;
    /**
     * Integer mean of the week's scores; it stays 0 when there are no records.
     */
    private int avgScore;

    private byte compareResult = -2;

    /**
     * Opens a dialog for the tapped risk; the index matches because FactorsAdapter is built from
     * the same getRisks() list.
     */
    private android.widget.AdapterView.OnItemClickListener onItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            DialogUtil.createCommDialog(getActivity(), advice_comm.getRisks().get(position), null);
        }
    };

    /**
     * Marks the tapped graph item as selected, and redraws only when the selection actually
     * changes, so tapping the selected row again does nothing.
     */
    private OnItemClickListener commListOnItemClicl = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listAdapter != null && listAdapter.getSelectIndex() != position) {
                listAdapter.setSelectIndex((byte) position);
                listAdapter.notifyDataSetChanged();
            }

        }

    };

    private OnClubAnimListener animL = new OnClubAnimListener() {

        @Override
        public void onStart(int index) {
        }

        // Runs when the week graph animation finishes, and slides the average panel in only if the
        // week had data; otherwise the panel stays INVISIBLE, as clearContent left it.
        @Override
        public void onOver(boolean isAnima, int index) {
            if (showLowContent) {
                content.startAnimation(trans);
            }
        }

    };

    /**
     * One listener serves both animations and tells them apart by object identity, so trans and
     * unChangeAnima must keep the instances created in initAnim.
     */
    private AnimationListener animotionL = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == trans) {
                // The panel is made visible when the slide starts, because clearContent hid it
                // before the graph was drawn.
                content.setVisibility(View.VISIBLE);
            } else if (animation == unChangeAnima) {
                compareBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == trans) {
                // Clearing the animation once it ends leaves the panel at its layout position.
                content.clearAnimation();
                if (compareTimeAnim) {
                }
            } else if (animation == unChangeAnima) {
                compareBtn.clearAnimation();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because no parent is passed, the layout parameters on the root of the XML are not
        // applied to the inflated view.
        View v = inflater.inflate(R.layout.fragment_report_week, null);

        dayServer = new DayServer();
        weekServer = new WeekServer();
        initView(v);
        initAnim();
        initEvent();

        // The title time holds year*100+week; for example 2345 gives year 23 and week 45, which is
        // how findData() splits it.
        int starttime = getReportTitleTime();
        LogUtil.showMsg(TAG + " onCreateView starttime:" + starttime + ",frag:" + this.toString());
        // With a value of zero or less, no query runs here and the views stay as inflated.
        if (starttime > 0) {
            findData();
        }

        return v;
    }

    @Override
    public void findData() {
        findData(getReportTitleTime() / 100, getReportTitleTime() % 100,
                SleepaceApplication.getInstance().getCurrentUserMemberID(),
                SleepaceApplication.getInstance().getCurrentUserSex());
    }

    /**
     * Every later step uses these views, so this must run before initEvent and updateUI.
     */
    private void initView(View v) {
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        bodyView = v.findViewById(R.id.body);
        graphWeekComm = (LinearLayout) v
                .findViewById(R.id.week_browse_report_viewLayout);
        tv_avgScore = (TextView) v.findViewById(R.id.tv_weekComm_Avg);
        tv_SleepLevel = (TextView) v.findViewById(R.id.tv_week_scoreLevel);
        compareBtn = (Button) v.findViewById(R.id.btn_previousweek);
        content = v.findViewById(R.id.layout_avg);

        comm_summary = (TextView) v.findViewById(R.id.tv_comm_comment);
        comm_advice = (ListView) v.findViewById(R.id.list_comm_factor);
        labelFactor = v.findViewById(R.id.ll_comm_factor);
        labelDetailAnalysis = v.findViewById(R.id.detail_analysis);
        listGraph = (ListView) v.findViewById(R.id.list_week_comm);
    }

    private void initEvent() {
        comm_advice.setOnItemClickListener(onItemClick);
        // Checks on each touch whether the scroll view has reached the bottom. For example, with
        // content 2000 px tall, a viewport of 800 and scrollY of 1200, 2000 <= 2000 counts as the
        // bottom.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View childView = scrollView.getChildAt(0);
                if (childView != null) {
                    if (childView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {//滚动到底部
                        LogUtil.e(TAG, "show dialog");
                        boolean isFirstInWeekReport = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_WEEK_REPORT, true);
                        if (isFirstInWeekReport) {//新手引导提示
                            GuideDialogUtils guideDialogUtils = new GuideDialogUtils(mActivity);
                            // The first-time flag is cleared only after the guide is actually
                            // shown; a touch while the fragment is detached leaves it set, so a
                            // later touch can show the guide.
                            if (isAdded()) {
                                guideDialogUtils.showDialog(mActivity, 0, 0,
                                        mActivity.getResources().getString(R.string.guide_app_11),
                                        R.drawable.device_pic_guideline_up, 2);
                                mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_WEEK_REPORT, false).commit();
                            }
                        }
                    }
                }
                // Returning false lets the ScrollView handle the touch and keep scrolling as
                // usual.
                return false;
            }
        });
    }

    /**
     * Needs an attached activity to load the animation resource; both animations report to
     * animotionL.
     */
    private void initAnim() {
        unChangeAnima = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_scale_alpha);
        unChangeAnima.setAnimationListener(animotionL);

        createTransAnima();
    }

    private void createTransAnima() {
        // Moves from 100 px below the final position up to it over 500 ms; the offsets are in
        // pixels, not dp.
        trans = new TranslateAnimation(0f, 0f, 100f, 0f);
        trans.setDuration(500);
        trans.setAnimationListener(animotionL);
    }

    @Override
    protected void updateUI(Object obj) {
        BaseActivity main = (BaseActivity) getActivity();
        // Stops when the activity is gone, because every step below touches views or resources.
        if (!ActivityUtil.isActivityAlive(main)) {
            return;
        }

        // Hides the panel and button first, so that only the graph animation's end can reveal the
        // panel again.
        clearContent();

        createWeekScoreGraph();
        tv_avgScore.setText(String.valueOf(avgScore));
        tv_SleepLevel.setText(SleepUtil.getStrLevel(getActivity(), avgScore));
        tv_SleepLevel.setTextColor(SleepUtil.getColorLevel(getActivity(), avgScore));
        graphWeekComm.setFocusable(true);
        graphWeekComm.setFocusableInTouchMode(true);
        graphWeekComm.requestFocus();

        // If getWeekComment returned null, the summary text and risk list keep their earlier
        // content.
        if (advice_comm != null) {
            if (advice_comm.getRisks().size() == 0) {
                // No risks means no factor section; for the current week this is always so,
                // because createComm clears the risks.
                labelFactor.setVisibility(View.GONE);
            } else {
                labelFactor.setVisibility(View.VISIBLE);
            }
            //combined Summary
            comm_summary.setText(advice_comm.getComment());

            FactorsAdapter adapter = new FactorsAdapter(advice_comm.getRisks(),
                    getActivity());
            comm_advice.setAdapter(adapter);

            // The list sits inside a ScrollView, so it gets a fixed height equal to the sum of its
            // children and all rows are laid out instead of scrolling on their own.
            int height = ActivityUtil
                    .getListViewHeightBasedOnChildren(comm_advice);
            LayoutParams lp = comm_advice.getLayoutParams();
            lp.height = height;
            comm_advice.setLayoutParams(lp);
        }

        initGraphItem();
    }

    private void initGraphItem() {
        // graphBeans is null when the queried week has no records, and then no adapter is set
        // here.
        if (graphBeans != null) {
            listAdapter = new GraphsListAdapter(graphBeans, getActivity(), this, true);
            listGraph.setAdapter(listAdapter);
            listGraph.setOnItemClickListener(commListOnItemClicl);
            // The height must be set again after each new adapter, because the number of rows may
            // have changed.
            setListGraphHeight();

        }
    }

    private void setListGraphHeight() {
        if (listGraph != null) {
            float height = ActivityUtil.getListViewHeightBasedOnChildren(listGraph);
            LayoutParams params = listGraph.getLayoutParams();
            params.height = (int) height;
            listGraph.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Rebuilds the graph list from the stored graph order and the cached thisDatas and
                // lastDatas, with no new database query.
                case 1011:
                    WeekGraphOrderServerImpi weekGraphOrderServerImpi = new WeekGraphOrderServerImpi(SleepaceApplication.getInstance());
                    byte[] order = weekGraphOrderServerImpi.getOrderData();
                    LogUtil.showMsg(TAG + " onActivityResult order:" + Arrays.toString(order));
                    ReportGraphsUtils reportGraphsUtils = new ReportGraphsUtils();
                    graphBeans = reportGraphsUtils.getGraphs(thisDatas, lastDatas, order);
                    //覆盖之前的Item，重新设置
                    initGraphItem();
                    //让设置的Item显示在屏幕上
                    scrollView.postDelayed(new Runnable() {
                        // The 100 ms delay lets the new list height be laid out first. The target
                        // is body height minus label height minus list height; for example 3000 -
                        // 60 - 900 = 2040.
                        public void run() {
                            scrollView.scrollTo(0, bodyView.getHeight()-labelDetailAnalysis.getHeight()-listGraph.getHeight());
                        }
                    }, 100);
                    break;
            }
        }
    }

    private void clearContent() {
        // INVISIBLE keeps the panel's space in the layout, so the slide-in does not shift the
        // page, while GONE removes the button's space.
        content.setVisibility(View.INVISIBLE);
        compareBtn.setVisibility(View.GONE);
    }

    private void createWeekScoreGraph() {
        // Uses graphDatas from the last findData run; it is an empty array when the week has no
        // records.
        GraphViewSeries exampleSeries = new GraphViewSeries(graphDatas);
        exampleSeries.getStyle().color = getResources().getColor(R.color.COLOR_3);
        Line2GraphView graphView = new Line2GraphView(getActivity(), "", 0);
        graphView.setAvgBelowTxt("");//图形下方，不显示avg对应文本
        graphView.setDrawDataPoints(true);
        int dp2px = DensityUtil.dip2px(getActivity(), 3);
        graphView.setDataPointsRadius(dp2px);
        graphView.setDrawBackground(true);
        // The y range is fixed at 0 to 120 and the x viewport at 0 to 8, whatever the scores are.
        graphView.setMinMaxY(0, 120);
        graphView.setViewPort(0, 8);

        GraphViewStyle gvs = graphView.getGraphViewStyle();
        int sp12 = DensityUtil.sp2px(getActivity(), 12);
        gvs.setTextSize(sp12);
        gvs.setHorizontalLabelsColor(Color.parseColor("#4D7388"));
        gvs.setVerticalLabelsColor(getResources().getColor(R.color.white_50));
        gvs.setVerticalLabelsAlign(Align.RIGHT);//竖列数字在右对齐

        // The leading blank string leaves the top vertical label empty.
        String[] ver_labels = new String[]{"", "100", "80", "60", "40", "20", "0"};
        ArrayList<String> horlabels = new ArrayList<String>();

        graphView.setVerticalLabels(ver_labels);
        horlabels.clear();
        horlabels.add("");
        horlabels.add("");
        // The day names go in at index 1, between the two blanks, so the list runs "", names...,
        // ""; with seven names that gives nine labels, with blank labels at both ends.
        horlabels.addAll(1, Arrays.asList(getResources().getStringArray(R.array.arr_week)));
        String[] ss = new String[horlabels.size()];
        String[] hor_labels = horlabels.toArray(ss);
        graphView.setHorizontalLabels(hor_labels);

        graphView.addSeries(exampleSeries); // data
        graphView.setAnimaAble(true);
        graphView.setOnAnimListener(animL);

        // The old graph is removed first, so each updateUI replaces the graph instead of adding a
        // second one.
        graphWeekComm.removeAllViews();
        graphWeekComm.addView(graphView);
        graphView.startAnim(8);
    }

    /**
     * @param year    查找哪一年,为0则查找最后一周
     * @param week    查找第几周
     */
    public void findData(int year, int week, int memberID, int sex) {
        // year 0 means "the week of the latest record"; week is ignored in that case.
        LogUtil.showMsg(TAG + " findData y:" + year + ",w:" + week + ",uid:" + memberID + ",sex:" + sex);

        // Earlier graph state is dropped before the worker starts, so a rebuild never mixes in
        // results from the previous week.
        graphBeans = null;
        listAdapter = null;

        // The database queries run off the UI thread. The fields set here are read on the UI
        // thread only after message 1, and nothing else orders those reads and writes.
        new Thread() {

            public void run() {
                List<Analysis> analysis_this = new ArrayList<>();
                List<Analysis> analysis_last = new ArrayList<>();
                int weekScale = 0;
                int dataCount = 0;
                int lastWeekScale = 0;
                boolean isCurrentWeek = false;

                int y = year;
                int wk = week;

                // Read as year*100+week, the same encoding that is split apart below.
                int currentWeek = TimeUtill.CurrentWeek(-100);
                if (year == 0) {
                    // For year 0, the week comes from the most recent summary: index 4 of the time
                    // info is used as the year and index 2 as the week; with no summaries, the
                    // current week is used.
                    Summary summ = dayServer.getSummarybyLast(memberID, true);
                    if (summ != null) {
                        short[] aa = TimeUtill.getSleepTimeInfo(
                                summ.getStartTime(), summ.getTimezone());
                        y = aa[4];
                        wk = (byte) aa[2];
                    } else {
                        y = currentWeek / 100;
                        wk = currentWeek % 100;
                    }
                }

                showLowContent = false;
                thisDatas = weekServer.queryWeekData(y, wk, memberID, sex);

                avgScore = 0;
                // A null result is treated as zero records, which leaves graphDatas empty and
                // avgScore at 0.
                dataCount = thisDatas == null ? 0 : thisDatas.size();
                graphDatas = new GraphViewData[dataCount];
                if (dataCount > 0) {
                    DataBean bean;
                    Analysis analysis;
                    for (int i = 0; i < dataCount; i++) {
                        bean = thisDatas.get(i);
                        analysis = bean.getAnaly();

                        graphDatas[i] = new GraphViewData(bean.getSumm().getId() + 1, analysis.getScale());
                        weekScale += analysis.getScale();
                        analysis_this.add(analysis);
                    }
                    // Integer division truncates; for example scores of 80, 75 and 90 give 245 / 3
                    // = 81.
                    avgScore = weekScale / dataCount;
                    showLowContent = true;

                    // Compares the encoded values; for example year 23, week 45 gives 2345, and
                    // anything equal to or later than currentWeek counts as the current,
                    // unfinished week.
                    if (y * 100 + wk >= currentWeek) {
                        isCurrentWeek = true;
                    } else {
                        isCurrentWeek = false;
                    }
                    if (!isCurrentWeek) {
                        int year1 = y;
                        int week1 = wk;
                        // Week 1 steps back into the previous year, to its last week as given by
                        // GetWeeksInYear; any other week just drops by one.
                        if (1 == week1) {
                            year1--;
                            week1 = TimeUtill.GetWeeksInYear(year1);
                        } else {
                            week1--;
                        }

                        lastDatas = weekServer.queryWeekData(year1, week1, memberID, sex);
                        if (lastDatas != null && lastDatas.size() > 0) {
                            for (int j = 0; j < lastDatas.size(); j++) {
                                DataBean dataBean = lastDatas.get(j);
                                // Records without an analysis are left out of the previous week's
                                // list.
                                if (dataBean.getAnaly() != null) {
                                    lastWeekScale += dataBean.getAnaly().getScale();
                                    analysis_last.add(dataBean.getAnaly());
                                }
                            }
                        }

                        if (compareResult != -2) {
                            compareTimeAnim = true;
                        }

                    } else {
                        // The current week has no comparison week, so both getGraphs and a later
                        // onActivityResult get null for the previous week.
                        lastDatas = null;
                        compareTimeAnim = false;
                    }
                    showLowContent = true;

                    //设置周报图示
                    WeekGraphOrderServerImpi weekGraphOrderServerImpi = new WeekGraphOrderServerImpi(SleepaceApplication.getInstance());
                    byte[] order = weekGraphOrderServerImpi.getOrderData();
                    LogUtil.showMsg(TAG + " findData order:" + Arrays.toString(order));
                    ReportGraphsUtils reportGraphsUtils = new ReportGraphsUtils();
                    // Builds the graph items for both weeks in the stored order; this only happens
                    // when the shown week has records.
                    graphBeans = reportGraphsUtils.getGraphs(thisDatas, lastDatas, order);
                }

                // Runs even when there are no records, with empty lists. The message is sent only
                // after every field has been written.
                createComm(analysis_this, analysis_last, isCurrentWeek);
                handler.obtainMessage(1).sendToTarget();
            }

            ;
        }.start();
    }

    private void createComm(List<Analysis> analysis_this, List<Analysis> analysis_last, boolean isCurrentWeek) {
        // Parses the stored advice text as JSON and passes it, with both weeks' analyses, to
        // getWeekComment.
        AnalysisServer comment = new AnalysisServerImpi();
        AdviceCommentDao adviceComment = new AdviceCommentDao();
        String comm = adviceComment.getComment();
        AdviceComment adviceComm = new AdviceComment();
        adviceComm = adviceComm.parseJson(comm);
        advice_comm = comment.getWeekComment(analysis_this, analysis_last, adviceComm);
        // isAdded() guards getResources(), which throws when the fragment is detached; for the
        // current week the comment is replaced and the risks are cleared, so the factor section is
        // hidden.
        if (isCurrentWeek && advice_comm != null && isAdded()) {//如果是当前周，不显示任何建议
            advice_comm.setComment(getResources().getString(R.string.ThisWeekNotEnd));
            advice_comm.getRisks().clear();
        }
    }

}
