/*
 * Shows a month sleep report: a calendar of daily scores, a monthly comment with risk factors, and
 * a list of graphs. onCreateView wires the views and points the calendar at the report month,
 * which getReportTitleTime encodes as year*100+month. If that value is positive, findData loads
 * the month on a background thread, compares it with the previous month, builds the graph beans
 * and posts message 1 to the inherited handler. The fields dataBeans, lastDatas, graphBeans and
 * advice_comm are written by that worker thread and read later on the UI thread. A calendar
 * animation hides the info panels, fades the intro back in, and slides the sleep info in only when
 * the month has data.
 */
package com.renledex.xiangshui.reports.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.common.advice.bean.ReportAdvice;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.AdviceCommentDao;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.common.server.impl.MonthGraphOrderServerImpi;
import com.renledex.xiangshui.common.views.calendar.CalendarView;
import com.renledex.xiangshui.common.views.calendar.Cell;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.bean.GraphBean;
import com.renledex.xiangshui.reports.util.FactorsAdapter;
import com.renledex.xiangshui.reports.util.GraphsListAdapter;
import com.renledex.xiangshui.reports.util.ReportGraphsUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月报告主页
 */

public class MonthReportFragment extends BaseReportFragment {
    private ScrollView scrollView;
    private View bodyView;
    private CalendarView calendarView;
    private View sleepInfoContent;
    private View inTroView;
    private TextView comm_summary;
    private ListView comm_advice;
    private View labelFactor; //睡眠建议
    private View labelDetailAnalysis;
    private ListView listGraph;
    //动画
    private Animation btnAnim1, btnAnim2, introAnim;
    private TranslateAnimation contentAnim;
    /**
     * Decides what happens when the intro fade ends: slide the sleep info in (true) or hide it
     * (false); updateUI sets it from the size of dataBeans.
     */
    private boolean showContent = true;


    private SummaryDao summDao;
    private AnalysisDao analysisDao;
    private GraphsListAdapter listAdapter;

    /**
     * Per-day data for the shown month after SleepUtil.selectMonthResults; it may be null, and
     * updateUI treats null the same as empty.
     */
    private List<DataBean> dataBeans;
    /**
     * Previous month's data; it stays null unless the shown month is past and has data, and it is
     * passed to getGraphs either way.
     */
    private List<DataBean> lastDatas;
    private List<GraphBean> graphBeans;
    /**
     * Monthly comment and risk list; it stays null for the current month or a month without data.
     */
    private ReportAdvice advice_comm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_month, null);
        summDao = new SummaryDao();
        analysisDao = new AnalysisDao();
        findView(view);
        initListener();
        initUI();
        int starttime = getReportTitleTime();
        LogUtil.showMsg(TAG + " onCreateView starttime:" + starttime + ",frag:" + this.toString());
        // Loading runs only for a positive title time; with zero or less the views keep their
        // initial empty state.
        if (starttime > 0) {
            findData();
        }
        return view;
    }

    protected void findView(View root) {
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        bodyView = root.findViewById(R.id.body);
        calendarView = (CalendarView) root.findViewById(R.id.calendar);
        BaseActivity activity = (BaseActivity) getActivity();
        calendarView.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {

            @Override
            public void onTouch(Cell cell) {
                // A cell with score 0 has no data, so only a toast is shown; otherwise the title
                // time takes the cell's start time and time zone before changeReport(1) switches
                // the report.
                if (cell.getScore() == 0) {
                    Toast.makeText(getActivity(), R.string.sorry_noDate, Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.showMsg(TAG + " ontouch time:" + cell.getStartTime());
                    setReportTitleTime(cell.getStartTime(), cell.getTimeZone());
                    changeReport(1);
                }
            }
        });
        sleepInfoContent = root.findViewById(R.id.ll_monthb_sleepInfo);
        inTroView = root.findViewById(R.id.ll_intro);
        comm_summary = (TextView) root.findViewById(R.id.tv_comm_comment);
        comm_advice = (ListView) root.findViewById(R.id.list_comm_factor);
        labelFactor = root.findViewById(R.id.ll_comm_factor);
        labelDetailAnalysis = root.findViewById(R.id.detail_analysis);
        listGraph = (ListView) root.findViewById(R.id.list_week_comm);
    }

    protected void initListener() {
        comm_advice.setOnItemClickListener(onItemClick);
    }

    protected void initUI() {
        LogUtil.showMsg(TAG + " initUI----------");
        createAnim();
        calendarView.setOnCalendarAnimListener(calendarAnim);
        // Splits the year*100+month title time into year (integer division) and month (remainder).
        int year = getReportTitleTime() / 100;
        int month = getReportTitleTime() % 100;
        Calendar c = TimeUtill.getCalendar(-100);
        // clear() resets every field, so only year and month are set and the time lands on the
        // start of that month; Calendar months are zero-based, hence month - 1.
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        calendarView.setTimeInMillis(c.getTimeInMillis());
        // Leaves both panels invisible so they first appear through the calendar animation chain.
        clearAnim();
    }

    @Override
    protected void updateUI(Object obj) {
        BaseActivity main = (BaseActivity) getActivity();
        // The worker thread can finish after the activity is gone, so nothing is touched unless it
        // is still alive.
        if (ActivityUtil.isActivityAlive(main)) {
            // -1 marks a null list; null and empty both set showContent to false.
            int summSize = dataBeans == null ? -1 : dataBeans.size();
            LogUtil.showMsg(TAG + " updateUI size:" + summSize
                    + ",calvis:" + calendarView.getVisibility()
                    + ",introvis:" + (inTroView.getVisibility())
                    + ",sleepinfovis:" + sleepInfoContent.getVisibility()
            );
            if (summSize > 0) {
                showContent = true;
            } else {
                showContent = false;
            }
            int lastShowTime = getReportTitleTime();
            int year = lastShowTime / 100;
            int month = lastShowTime % 100;
            Calendar c = TimeUtill.getCalendar(-100);
            c.clear();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month - 1);
            calendarView.setData(dataBeans, c.getTimeInMillis());
            calendarView.setFocusable(true);
            calendarView.setFocusableInTouchMode(true);
            calendarView.requestFocus();
            // The current month never gets a comment in findData, so a fixed text is shown and the
            // factor section is hidden.
            if (SleepUtil.isCurrentMonth(year, month)) {
                comm_summary.setText(R.string.MonthNotYet);
                labelFactor.setVisibility(View.GONE);
            } else {
                labelFactor.setVisibility(View.VISIBLE);
                if (advice_comm != null) {
                    // With an empty risk list the factor label is hidden, but the summary and
                    // adapter are still set.
                    if (advice_comm.getRisks().size() == 0) {
                        labelFactor.setVisibility(View.GONE);
                    } else {
                        labelFactor.setVisibility(View.VISIBLE);
                    }
                    comm_summary.setText(advice_comm.getComment());
                    FactorsAdapter adapter = new FactorsAdapter(advice_comm.getRisks(), getActivity());
                    comm_advice.setAdapter(adapter);
                    // The list is given a fixed height computed from its children so it lays out
                    // at full length inside the ScrollView.
                    int i1 = ActivityUtil.getListViewHeightBasedOnChildren(comm_advice);
                    ViewGroup.LayoutParams lp = comm_advice.getLayoutParams();
                    lp.height = i1;
                    comm_advice.setLayoutParams(lp);
                } else {
                    // A past month without advice clears the summary and sets an adapter over a
                    // null list; labelFactor stays visible in this branch.
                    comm_summary.setText(null);
                    FactorsAdapter adapter = new FactorsAdapter(null, getActivity());
                    comm_advice.setAdapter(adapter);
                }
            }
            initGraphItem();
        }
    }

    private void initGraphItem() {
        // graphBeans is null while a load is in progress, because findData resets it, so the list
        // is left unchanged.
        if (graphBeans != null) {
            listAdapter = new GraphsListAdapter(graphBeans, getActivity(), this, false);
            listGraph.setAdapter(listAdapter);
            listGraph.setOnItemClickListener(commListOnItemClicl);
            setListGraphHeight();
        }
    }

    private void createAnim() {
        // Slides the content up from 100 px below over 500 ms; all animations share animotionL,
        // which tells them apart by reference.
        contentAnim = new TranslateAnimation(0, 0, 100, 0);
        contentAnim.setDuration(500);
        contentAnim.setAnimationListener(animotionL);
        btnAnim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_alpha);
        btnAnim1.setAnimationListener(animotionL);
        btnAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_alpha);
        btnAnim2.setAnimationListener(animotionL);
        introAnim = new AlphaAnimation(0.0f, 1.0f);
        introAnim.setDuration(500);
        introAnim.setAnimationListener(animotionL);
    }

    private void clearAnim() {
        // Unlike initView, this also stops a running content animation before hiding.
        sleepInfoContent.clearAnimation();
        sleepInfoContent.setVisibility(View.INVISIBLE);
        inTroView.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        sleepInfoContent.setVisibility(View.INVISIBLE);
        inTroView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void findData() {
        findData(getReportTitleTime() / 100, getReportTitleTime() % 100,
                SleepaceApplication.getInstance().getCurrentUserMemberID());
    }

    public void findData(final int y, final int m, final int memberId) {
        // Reset before the thread starts so a graph item click during loading finds a null adapter
        // and does nothing.
        graphBeans = null;
        listAdapter = null;
        new Thread() {
            @Override
            public void run() {
                int year = y;
                int month = m;
                // A year of 0 (a title time below 100) means use the latest stored summary's year
                // and month; if there is none, or its year is 0, the current month from the
                // calendar is used, with +1 because Calendar months start at 0.
                if (year == 0) {//需要查询最后一条
                    Summary summ = summDao.queryLastData(memberId, true);
                    if (summ != null) {
                        year = summ.getYear();
                        month = summ.getMonth();
                        LogUtil.showMsg(TAG + "--------------y:" + year + ",m:" + month);
                        if (year == 0) { //最后一条都没有结果
                            Calendar c = TimeUtill.getCalendar(-100);
                            year = c.get(Calendar.YEAR);
                            month = c.get(Calendar.MONTH) + 1;
                        }
                    } else {
                        Calendar c = TimeUtill.getCalendar(-100);
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH) + 1;
                    }
                }
                dataBeans = summDao.getDataBean(year, month, memberId);
                LogUtil.showMsg(TAG + " run y:" + year + ",m:" + month + ",memid:" + memberId + ",dataBeanSize:" + dataBeans.size());
                // selectMonthResults can return null, which is why size falls back to 0.
                dataBeans = SleepUtil.selectMonthResults(dataBeans);
                int size = dataBeans == null ? 0 : dataBeans.size();
                LogUtil.showMsg(TAG + " month size:" + size);
                // Cleared on every load so a current or empty month keeps no advice or
                // previous-month data from an earlier load.
                advice_comm = null;
                lastDatas = null;
                if (size > 0 && !SleepUtil.isCurrentMonth(year, month)) { //当前月不计算
                    List<Analysis> analysis_this = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        // Days without an analysis are skipped, so the list can be shorter than
                        // size.
                        if (dataBeans.get(i).getAnaly() != null) {
                            analysis_this.add(dataBeans.get(i).getAnaly());
                        }
                    }
                    // Steps back one month with a year rollover: month 1 of year Y becomes month
                    // 12 of year Y-1. From here on, year and month refer to the previous month.
                    if (month == 1) {
                        year--;
                        month = 12;
                    } else {
                        month--;
                    }
                    lastDatas = summDao.getDataBean(year, month, memberId);
                    lastDatas = SleepUtil.selectMonthResults(lastDatas);
                    List<Analysis> analysis_last = new ArrayList<>();
                    if (lastDatas != null && lastDatas.size() > 0) {
                        for (int i = 0; i < lastDatas.size(); i++) {
                            DataBean dataBean = lastDatas.get(i);
                            if (dataBean.getAnaly() != null) {
                                analysis_last.add(dataBean.getAnaly());
                            }
                        }
                    }
                    // Runs on this worker thread and sets advice_comm.
                    createComm(analysis_this, analysis_last);
                }
                MonthGraphOrderServerImpi order = new MonthGraphOrderServerImpi(SleepaceApplication.getInstance());
                byte[] orders = order.getOrderData();
                ReportGraphsUtils utils = new ReportGraphsUtils();
                // Graphs combine this month, the previous month (possibly null) and the stored
                // order bytes.
                graphBeans = utils.getGraphs(dataBeans, lastDatas, orders);
                // Message 1 goes to the inherited handler from the worker thread.
                handler.obtainMessage(1).sendToTarget();
            }
        }.start();
    }

    private void createComm(List<Analysis> analysis_this, List<Analysis> analysis_last) {
        // Reads the stored comment JSON through AdviceCommentDao, parses it into an AdviceComment,
        // and lets AnalysisServerImpi build the month comment from both analysis lists.
        AnalysisServer comment = new AnalysisServerImpi();
        AdviceCommentDao adviceComment = new AdviceCommentDao();
        String comm = adviceComment.getComment();
        AdviceComment adviceComm = new AdviceComment();
        adviceComm = adviceComm.parseJson(comm);
        advice_comm = comment.getMonthComment(analysis_this, analysis_last, adviceComm);
    }

    private void setListGraphHeight() {
        if (listGraph != null) {
            float height = ActivityUtil.getListViewHeightBasedOnChildren(listGraph);
            ViewGroup.LayoutParams params = listGraph.getLayoutParams();
            // The computed float height is truncated to whole pixels.
            params.height = (int) height;
            listGraph.setLayoutParams(params);
        }
    }

    /**
     * 动画监听
     */
    private Animation.AnimationListener animotionL = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == contentAnim) {
                // The content is made visible when its slide starts, so it does not show before
                // the motion.
                sleepInfoContent.setVisibility(View.VISIBLE);
            } else if (animation == introAnim) {
                inTroView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == contentAnim) {
                sleepInfoContent.clearAnimation();
            } else if (animation == introAnim) {
                inTroView.clearAnimation();
                // The end of the intro fade chains into the content slide, or hides the content
                // entirely when the month has no data.
                if (showContent) {
                    sleepInfoContent.startAnimation(contentAnim);
                } else {
                    sleepInfoContent.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * 日历动画效果使用区
     */
    private CalendarView.OnCalendarAnimListener calendarAnim = new CalendarView.OnCalendarAnimListener() {

        @Override
        public void onStart(int index) {
            // Each calendar animation stops running animations and hides both panels, so the
            // panels replay after every calendar change.
            inTroView.clearAnimation();
            sleepInfoContent.clearAnimation();
            initView();
        }

        @Override
        public void onOver(int index) {
            // Starts the chain: intro fade, then the content slide through animotionL.
            inTroView.startAnimation(introAnim);
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same risk list that updateUI gave to FactorsAdapter.
            SleepAdviceVo vo = advice_comm.getRisks().get(position);
            DialogUtil.createCommDialog(getActivity(), vo, null);
        }
    };

    private AdapterView.OnItemClickListener commListOnItemClicl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.showMsg(TAG + " onItemClick pos:" + position);
            // The adapter is redrawn only when the selection actually changes; the index is stored
            // as a byte.
            if (listAdapter != null && listAdapter.getSelectIndex() != position) {
                listAdapter.setSelectIndex((byte) position);
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // On an OK result for request 1011, the graph order is read again and the graphs
                // are rebuilt on the UI thread from the kept dataBeans and lastDatas.
                case 1011:
                    MonthGraphOrderServerImpi order = new MonthGraphOrderServerImpi(SleepaceApplication.getInstance());
                    byte[] orders = order.getOrderData();
                    ReportGraphsUtils utils = new ReportGraphsUtils();
                    graphBeans = utils.getGraphs(dataBeans, lastDatas, orders);
                    initGraphItem();
                    LogUtil.showMsg(TAG + " bodyH:" + bodyView.getHeight() + ",scrollVH:" + scrollView.getHeight() + ",labelH:" + labelDetailAnalysis.getHeight() + ",listH:" + listGraph.getHeight());
                    // Delayed 100 ms so the new list height is laid out; it then scrolls to body
                    // height minus the heights of the detail label and the graph list.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, bodyView.getHeight() - labelDetailAnalysis.getHeight() - listGraph.getHeight());
                        }
                    }, 100);
                    break;
                default:
                    break;
            }
        }
    }
}
