/*
 * Downloads a user's sleep history from the server page by page, rewrites the motion arrays in
 * each JSON reply as strings, and stores each record's analysis, summary and detail in the local
 * database. In downHistory, a first request gets the page count and the record count. Each page is
 * then fetched and handed to a MyTask in the thread pool. Those tasks wait on the shared volatile
 * poolStatus before calling parseAndInsert. Progress is shared through hasLoadCount, recordCount,
 * hasPages and totalPages, and is posted to an Android Handler: what 0 carries progress and what
 * 100 signals failure. Other entry points re-fetch lost records, query the pending count, load
 * demo data, read one record's detail, or store pages synchronously while counting.
 */
package com.renledex.xiangshui.common.server;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.HistoryDwon;
import com.renledex.xiangshui.common.bean.HistoryDwon_Data_bean;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDataServer {
    private static final String TAG = HistoryDataServer.class.getSimpleName();
    public ThreadPoolExecutor executor;
    /**
     * poolStatus drives MyTask: 1 makes queued tasks sleep and recheck, 2 lets them parse and
     * store, and 3 makes them exit without storing. The counters are rewritten by the page-size
     * request and the workers, and the downHistory polling loop reads them.
     */
    volatile int poolStatus = 1, totalPages, hasLoadCount, recordCount, hasPages;
    public HistoryDataServer() {
        // Uses ten fixed threads and an unbounded queue, so execute accepts every page task until
        // shutdown is called.
        executor = new ThreadPoolExecutor(10, 10, 200, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    // 不创建线程池
    public HistoryDataServer(int unused) {
    }

    /**
     * 同步新历史数据
     *
     * @return 总页数，出错时为-1
     */
    public int downHistory(Handler handler, int userId) {
        SleepDataRemarkDao sddao = new SleepDataRemarkDao();
        // SleepDataLost(3, 0, userId) returns the same '+'-separated text that downHistoryLost
        // splits; here it is only logged.
        String log = TAG + " downHistory userId:" + userId + ",lostData:" + sddao.SleepDataLost(3, 0, userId);
        LogUtil.logTemp(log);
        LogUtil.log(log);
        System.currentTimeMillis();
        // The window starts one second after the value getSleepData returns and ends at the
        // current epoch second.
        int stime = sddao.getSleepData(userId) + 1;
        Date date = new Date();
        int etime = (int) (date.getTime() / 1000);
        // Shared progress is reset before each run, and poolStatus goes back to 1 so that no stale
        // task starts storing early.
        totalPages = 0;
        hasPages = 0;
        int page = 1;
        poolStatus = 1;
        // Page 1 is requested here only to read totalPages and recordCount; the call also resets
        // hasLoadCount. It returns -1 on an exception, an empty reply or an unparseable reply.
        totalPages = downHistoryDataWithBeginGetPageSize(stime, etime, 1, page, userId);
        log = TAG + " downHistory stime:" + stime + ",sdate:" + StringUtil.getDate(stime) + ",etime:" + etime + ",eDate:" + StringUtil.getDate(etime) + ",pages:" + totalPages;
        LogUtil.logTemp(log);
        LogUtil.log(log);
        if (totalPages == -1) {
            if (handler != null) {// 下载出错，同步出错
                handler.sendEmptyMessage(100);
            }
            return totalPages;
        } else if (totalPages == 0) {// 下载成功，无新数据
            if (handler != null) {
                // With no new data, arg1 is hasPages (0 here) and arg2 is 0.
                handler.obtainMessage(0, hasPages, totalPages).sendToTarget();
            }
            return totalPages;
        }
        // page is raised before each call and page - 1 is fetched, so pages 1 to totalPages are
        // each fetched once. For totalPages = 2 the calls fetch pages 1 and 2, and the loop ends
        // when page reaches 3. Page 1 is fetched again because the size request stored nothing.
        while (page <= totalPages) {
            page++;
            downHistoryDataWithBegin(stime, etime, 1, page - 1, userId);
            // The first page that arrives sets poolStatus to 2, which releases the waiting tasks.
            // Progress is posted after each page as stored records against the server's record
            // count.
            if (poolStatus == 2 && handler != null) {
                handler.obtainMessage(0, hasLoadCount, recordCount).sendToTarget();
            }
            // A failed page sets 3. shutdown does not cancel queued tasks; they still run, see 3
            // and exit without storing.
            if (poolStatus == 3) {// 同步出错
                executor.shutdown();
                if (handler != null) {
                    handler.sendEmptyMessage(100);// 同步出错finish
                }
                return totalPages;
            }
        }
        // All pages are submitted by now. shutdown refuses new tasks, but the queued ones keep
        // running while this thread polls.
        executor.shutdown();
        // Polls every 100 ms until every record is stored or every page task has finished.
        // parseAndInsert skips some records without counting them, so hasLoadCount can stay below
        // recordCount. In that case the hasPages == totalPages branch ends the loop and sends 0,
        // 0, 0 as the finish message.
        while (true) {
            // 更新loading的加载进度
            if (handler != null && poolStatus == 2) {
                handler.obtainMessage(0, hasLoadCount, recordCount).sendToTarget();
                if (hasLoadCount == recordCount) {
                    break;
                }
            }
            if (poolStatus == 3) {// 同步取消或出错
                if (handler != null) {
                    handler.sendEmptyMessage(100);// 同步出错finish
                }
                // On failure inside the loop the page count is returned, not -1.
                return totalPages;
            }
            if (hasPages != totalPages) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                if (handler != null) {
                    handler.obtainMessage(0, 0, 0).sendToTarget();
                }
                break;
            }
        }
        return totalPages;
    }

    /**
     * 同步丢失的历史数据
     */
    public void downHistoryLost(final int userId) {
        // Runs on its own thread and stores each page on that thread, without the pool.
        new Thread() {
            public void run() {
                System.currentTimeMillis();
                SleepDataRemarkDao sddao = new SleepDataRemarkDao();
                String datastr = sddao.SleepDataLost(3, 0, userId);
                // The regex [+] matches a literal plus sign. Empty pieces, such as the one before
                // a leading '+', are skipped. A piece that is not a number makes parseInt throw,
                // which ends this thread.
                String[] str = datastr.split("[+]");
                for (String temp : str) {
                    if (temp.equals("")) {
                        continue;
                    }
                    int begin = Integer.parseInt(temp);
                    // begin equals end, so each request covers the single second at which a lost
                    // record starts.
                    int end = begin;
                    int page = 1;
                    // The size request also overwrites the shared recordCount and hasLoadCount,
                    // and sets poolStatus to 3 if it throws, so it affects a downHistory running
                    // at the same time.
                    int count = downHistoryDataWithBeginGetPageSize(begin, end, 1, page, userId);
                    if (count > 0) {
                        while (page <= count) {
                            page++;
                            downHistoryDataWithBeginLost(begin, end, 1, page - 1, userId);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Runs getHistorySize on a new thread and posts the count as arg1 under the caller's what;
     * handler must not be null.
     */
    public void getHistroySizeByThread(final Handler handler, final int what, final int userId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int count = getHistorySize(userId);
                Log.e(TAG, "getHistroySizeByThread================= count = " + count);
                handler.obtainMessage(what, count, 0).sendToTarget();
            }
        }.start();
    }

    /**
     * Uses the same time window as downHistory but asks the count endpoint, so the caller learns
     * how many records are pending before it downloads them.
     */
    public int getHistorySize(int userId) {
        SleepDataRemarkDao sddao = new SleepDataRemarkDao();
        int stime = sddao.getSleepData(userId) + 1;
        LogUtil.e("wl", "----getHistorySize---userId:  " + userId);
        Date date = new Date();
        int etime = (int) (date.getTime() / 1000);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(userId));
        map.put("startTime", String.valueOf(stime));
        map.put("endTime", String.valueOf(etime));
        int count = 0;
        try {
            String result = NetUtils.post(WebUrlConfig.DOWNLOAD_HISTORYCOUNT,
                    map, false);
            LogUtil.e("wl", "----getHistorySize---result:  " + result);
            // The count stays 0 for an empty reply or when the JSON lacks data.count, because the
            // JSONException is caught.
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                JSONObject data = object.getJSONObject("data");
                count = data.getInt("count");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("wl", "----getHistorySize---count:  " + count);
        return count;
    }

    /**
     * downHistory blocks on network calls and sleeps, so it runs here on a new thread; its result
     * reaches the caller only through handler.
     */
    public void downHistoryWithThread(final Handler handler, final int userId) {
        new Thread() {
            public void run() {
                downHistory(handler, userId);
            }
        }.start();
    }

    public void downloadDemoDataAsync(final int userId) {
        new Thread() {
            public void run() {
                downloadDemoDataSync(userId);
            }
        }.start();
    }

    /**
     * 同步方法，同步请人代测默认数据，直接存入数据库
     */
    public void downloadDemoDataSync(int userId) {
        // Demo data is loaded only for the logged-in user, and GlobalInfo.user must be set.
        if (userId != GlobalInfo.user.getUserId()) {
            return;
        }
        // A stored summary at this fixed start time counts as proof that the demo data is already
        // present, so no request is sent.
        Summary summary = new SummaryDao().queryData(userId, 973955349);
        if (summary == null) {
            String str = NetUtils.post(WebUrlConfig.URL_DOWN_DEMO_DATA, null);
            parseAndInsert(str, userId);
        }
    }

    public int downHistoryDataWithBeginGetPageSize(int stime, int etime,
                                                   int orser, int page, int userId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(userId));
        map.put("startTime", String.valueOf(stime));
        map.put("endTime", String.valueOf(etime));
        map.put("order", String.valueOf(orser));
        map.put("page", String.valueOf(page));
        // The -1 default makes an empty or unparseable reply report the same failure as an
        // exception.
        int count = -1;
        hasLoadCount = 0;
        String result;
        try {
            result = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, map,
                    false);
            LogUtil.logE("下载结果：" + result);
            result = replaceArrayWithString(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Setting 3 tells any queued MyTask to exit without storing.
            poolStatus = 3;
            return -1;
        }
        if (!TextUtils.isEmpty(result)) {
            HistoryDwon dw = HistoryDwon.parse(result);
            if (dw != null && dw.getData() != null) {
                recordCount = dw.getData().getRecordCount();
                count = dw.getData().getTotalPages();
            }
        }
        return count;
    }

    public int[] downHistoryDataWithBegin(int stime, int etime, int orser,
                                          int page, int userId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(userId));
        map.put("startTime", String.valueOf(stime));
        map.put("endTime", String.valueOf(etime));
        map.put("order", String.valueOf(orser));
        map.put("page", String.valueOf(page));
        String result;
        try {
            result = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, map, false);
        } catch (Exception e) {
            e.printStackTrace();
            poolStatus = 3;
            return null;
        }
        if (!TextUtils.isEmpty(result)) {
            // Any non-empty reply sets 2, which also releases tasks queued for earlier pages.
            poolStatus = 2;
            if (page == totalPages) {
                poolStatus = 2;
            }
            // The raw reply is queued; parseAndInsert applies replaceArrayWithString itself.
            MyTask task = new MyTask(result, userId);
            executor.execute(task);
        } else {
            // An empty reply counts as failure, so downHistory stops submitting and the waiting
            // tasks exit.
            poolStatus = 3;
        }
        return null;
    }

    public int[] downHistoryDataWithBeginLost(int stime, int etime, int orser,
                                              int page, int memberId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(memberId));
        map.put("startTime", String.valueOf(stime));
        map.put("endTime", String.valueOf(etime));
        map.put("order", String.valueOf(orser));
        map.put("page", String.valueOf(page));
        String result;
        try {
            result = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, map,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (!TextUtils.isEmpty(result)) {
            parseAndInsert(result, memberId);
            hasPages++;
        }
        return null;
    }

    /**
     * 解析网络回复数据，然后实际插入数据库
     *
     * @param result posted results
     */
    public void parseAndInsert(String result, int memberid) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        HistoryDwon dw = HistoryDwon
                .parse(replaceArrayWithString(result));
        if (dw == null || null == dw.getData()) {
            return;
        }
        SleepDataRemarkDao sddao = new SleepDataRemarkDao();
        List<HistoryDwon_Data_bean> list = dw.getData().getRecordList();
        if (list != null) {
            SummaryDao summDao = new SummaryDao();
            DetailDao detailDao = new DetailDao();
            AnalysisDao analyDao = new AnalysisDao();
            for (HistoryDwon_Data_bean item : list) {
                Summary summ = item.getSummary();
                Detail detail = item.getDetail();
                Analysis analysis = item.getAnalysis();
                // A record is stored only when summary, detail and analysis are all present.
                if (summ == null || detail == null || analysis == null) {
                    continue;
                }
                // Summaries whose record count is below 10 are skipped, and they are not counted
                // in hasLoadCount.
                if (summ.getRecordCount() < 10) {
                    continue;
                }
                // 时区由秒转换为小时
                float timezone = summ.getTimezone() / 3600F;
                summ.setTimezone(timezone);
                summ.setMemberId(memberid);
                detail.setMemberId(memberid);
                // 测量数据为null检测添加
                detail.checkArray();
                // 睡眠状态、曲线和事件取自分析报告
                detail.setSleepState(analysis.getSleepState());
                detail.setSleep_Curve(analysis.getSleepCurveArray());
                detail.setSleep_Event(analysis.getSleepEventArray());
                try {
                    // SleepDataLost is called with mode 1 before the three inserts and with mode 2
                    // only after all of them succeed. A failure in between leaves only the mode 1
                    // call made.
                    sddao.SleepDataLost(1, summ.getStartTime(), memberid);
                    // 创建分析报告
                    analysis.setMemberId(memberid);
                    // The analysis goes in first. Its scale is copied into the summary score
                    // before the summary is created, so the score is saved with it.
                    analyDao.create(analysis,
                            summ.getTimezone());
                    summ.setScore(analysis.getScale());
                    // 创建数据摘要
                    summDao.create(summ);
                    // The detail is serialized into saveInfo before insertion, after its sleep
                    // state, curve and events were copied from the analysis.
                    String de = detail.toJson(detail);
                    detail.setSaveInfo(de);
                    // 创建数据详情
                    detailDao.create(detail, summ.getTimezone());
                    sddao.saveSleepData(summ.getStartTime(), memberid);
                    synchronized (this) {
                        this.hasLoadCount++;
                    }
                    sddao.SleepDataLost(2, summ.getStartTime(), memberid);
                    // 历史数据同步
                    String log = TAG + " 历史数据入库成功，userId:" + memberid + ",starttime:" + summ.getStartTime() + ",date:" + StringUtil.getDate(summ.getStartTime());
                    LogUtil.logTemp(log);
                    LogUtil.log(log);
                } catch (SQLException e) {
                    e.printStackTrace();
                    int d1 = analyDao.delete(analysis);
                    int d2 = summDao.delete(summ);
                    int d3 = detailDao.delete(detail);
                    String log = TAG + " 历史数据入库失败，userId:" + memberid + ",starttime:" + summ.getStartTime() + ",date:" + StringUtil.getDate(summ.getStartTime()) + ",d1:" + d1 + ",d2:" + d2 + ",d3:" + d3;
                    LogUtil.logTemp(log);
                    LogUtil.log(log);
                }
            }
        }
    }

    /**
     * Downloads the history of the current user
     *
     * @param stime the goal begin time
     * @param etime goal end time
     * @param orser sort order
     * @param page  page number
     * @return detail of the first record, or null
     */
    public Detail downHistoryEnvrionmentData(int stime, int etime, int orser,
                                             int page) {
        Map<String, Object> map = new HashMap<String, Object>();
        int userId = SleepaceApplication.getInstance().getCurrentUserMemberID();
        map.put("userId", String.valueOf(userId));
        map.put("startTime", String.valueOf(stime));
        map.put("endTime", String.valueOf(etime));
        map.put("order", String.valueOf(orser));
        map.put("page", String.valueOf(page));
        String result = null;
        try {
            result = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, map, false);
            String s = "userId:" + userId + ",startTime:"
                    + StringUtil.DATE_FORMAT.format(new Date(stime * 1000L));
            LogUtil.logEnvironment(s + ",endTime:"
                    + StringUtil.DATE_FORMAT.format(new Date(etime * 1000L))
                    + ",data:" + result);
            result = replaceArrayWithString(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (!TextUtils.isEmpty(result)) {
            HistoryDwon dw = HistoryDwon.parse(result);
            if (dw != null) {
                if (dw.getData() != null) {
                    List<HistoryDwon_Data_bean> list = dw.getData()
                            .getRecordList();
                    if (list != null) {
                        Detail detail;
                        for (HistoryDwon_Data_bean item : list) {
                            detail = item.getDetail();
                            return detail;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores pages one by one on the calling thread and posts stored-so-far against the expected
     * total after each page. On failure it posts 100 and returns the count stored up to that
     * point.
     */
    public int downHistoryCount(Handler handler) {
        SleepDataRemarkDao sddao = new SleepDataRemarkDao();
        int stime = sddao.getSleepData(SleepaceApplication.getInstance().getCurrentUserMemberID()) + 1;
        Date date = new Date();
        int etime = (int) (date.getTime() / 1000);
        int allCount = 0;
        int count = 0;
        int page = 1;
        while (true) {
            int[] a = downHistoryDataWithBeginCount(stime, etime, 1, page);
            LogUtil.log(TAG + " downHistoryCount handler:" + (handler == null) + ",a:" + Arrays.toString(a) + ",count:" + count + ",allCount:" + allCount + ",page:" + (page + 1));
            if (a == null) {
                LogUtil.logTemp("获取条目数失败，同步出错");
                if (handler != null) {
                    handler.sendEmptyMessage(100);// 同步出错finish
                }
                return count;
            } else {
                // The expected total is taken from the first page only, while allCount is still 0.
                if (allCount == 0) {
                    allCount = a[1];
                }
                count += a[0];
                // A page that stores nothing sets allCount to 0, which makes count >= allCount
                // true and ends the loop. Example: a total of 25 with 20 stored on page 1 goes on
                // to page 2; 5 more stored there reaches 25 and stops.
                if (a[0] == 0) {
                    allCount = 0;// 当查询历史无数据的时候，分页总数设置为0
                }
                LogUtil.logTemp("  下载数据:序号：" + count + "   总数：" + allCount);
                if (handler != null) {

                    handler.obtainMessage(0, count, allCount).sendToTarget();
                }
                if (count >= allCount) {
                    break;
                }
                page++;
            }
        }
        return count;
    }

    public int[] downHistoryDataWithBeginCount(int stime, int etime, int orser,
                                               int page) {
        Map<String, Object> map = new HashMap<String, Object>();
        int userId = SleepaceApplication.getInstance().getCurrentUserMemberID();
        map.put("userId", String.valueOf(userId));
        map.put("startTime", String.valueOf(stime));
        map.put("endTime", String.valueOf(etime));
        map.put("order", String.valueOf(orser));
        map.put("page", String.valueOf(page));
        int[] counts = new int[2];
        int allCount = 0;
        int count = 0;
        String result;
        try {
            result = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, map, false);
            result = replaceArrayWithString(result);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logTemp("同步数据出现异常：" + e.getMessage());
            return null;
        }
        if (!TextUtils.isEmpty(result)) {
            result = replaceArrayWithString(result);
            HistoryDwon dw = HistoryDwon.parse(result);
            if (dw != null && dw.getData() != null) {
                allCount = dw.getData().getRecordCount();
                SleepDataRemarkDao sddao = new SleepDataRemarkDao();
                List<HistoryDwon_Data_bean> list = dw.getData().getRecordList();
                if (list != null) {
                    SummaryDao summDao = new SummaryDao();
                    DetailDao detailDao = new DetailDao();
                    AnalysisDao analyDao = new AnalysisDao();
                    for (HistoryDwon_Data_bean item : list) {
                        Detail detail = item.getDetail();
                        // Records without a summary, or without both detail and analysis, are
                        // subtracted from the expected total. That keeps the caller's count >=
                        // allCount check reachable.
                        if (item.getSummary() == null) {
                            allCount--;
                            continue;
                        }
                        // 时区由秒转换为小时
                        float timezone = item.getSummary().getTimezone() / 3600F;
                        item.getSummary().setTimezone(timezone);
                        item.getSummary().setMemberId(userId);
                        if (detail != null && item.getAnalysis() != null) {
                            detail.setMemberId(userId);
                            // 测量数据为null检测添加
                            detail.checkArray();
                            if (item.getAnalysis() != null) {
                                item.getDetail().setSleepState(
                                        item.getAnalysis().getSleepState());
                                item.getDetail().setSleep_Curve(
                                        item.getAnalysis().getSleepCurveArray());
                                item.getDetail().setSleep_Event(
                                        item.getAnalysis().getSleepEventArray());
                                try {
                                    // 创建分析报告
                                    item.getAnalysis().setMemberId(userId);
                                    item.getSummary().setScore(item.getAnalysis().getScale());
                                    String de = detail.toJson(item.getDetail());
                                    analyDao
                                            .create(item.getAnalysis(),
                                                    item.getSummary().getTimezone());
                                    // 创建数据摘要
                                    summDao.create(item.getSummary());
                                    item.getDetail().setSaveInfo(de);
                                    // 创建数据详情
                                    detailDao.create(item.getDetail(),
                                            item.getSummary().getTimezone());
                                    // Unlike parseAndInsert, this path makes no SleepDataLost
                                    // calls and does not skip summaries with a record count below
                                    // 10.
                                    sddao.saveSleepData(item.getSummary().getStartTime(), userId);
                                    count++;
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    // On a database error it returns right away with the counts so
                                    // far and deletes no partially written rows.
                                    counts[0] = count;
                                    counts[1] = allCount;
                                    return counts;
                                }
                            }
                        } else {
                            allCount--;
                        }
                    }
                    LogUtil.logTemp("同步数据完成");
                } else {
                    LogUtil.logTemp("同步数据，报告列表是空的");
                }
            } else {
                LogUtil.logTemp("同步数据解析出错或者空数据："
                        + result);
            }
        } else {
            LogUtil.logTemp("同步数据,服务器回复空");
        }
        counts[0] = count;
        counts[1] = allCount;
        return counts;
    }

    // 将json中的Array类型的数据转换成string
    private String replaceArrayWithString(String result) {
        ArrayList<String> motionDensityArrayList = new ArrayList<String>();
        ArrayList<String> motionDensityArrayList2 = new ArrayList<String>();
        ArrayList<String> motionIntensityArrayList = new ArrayList<String>();
        ArrayList<String> motionIntensityArrayList2 = new ArrayList<String>();
        String results = result;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // If data, recordList or an array is missing, the resulting exception is caught before
            // any replacement, so the input comes back unchanged.
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray recordList = data.optJSONArray("recordList");
            for (int i = 0; i < recordList.length(); i++) {
                JSONObject jsonObject2 = recordList.getJSONObject(i);
                JSONObject analysis = jsonObject2.optJSONObject("analysis");
                if (analysis != null) {
                    JSONArray motionDensityArray = analysis
                            .optJSONArray("motionDensityArray");
                    // Both lists gain one entry per analysis, which keeps them index-aligned for
                    // the replacement loops below.
                    motionDensityArrayList
                            .add("\"motionDensityArray\":" + Arrays.toString(
                                    getArrayFromJSONArray(motionDensityArray))
                                    .replace(" ", ""));
                    motionDensityArrayList2
                            .add(JsonParser
                                    .replaceArrayWithString(
                                            getArrayFromJSONArray(motionDensityArray)));
                    JSONArray motionIntensityArray = analysis
                            .optJSONArray("motionIntensityArray");
                    motionIntensityArrayList
                            .add("\"motionIntensityArray\":" + Arrays.toString(
                                    getArrayFromJSONArray(motionIntensityArray))
                                    .replace(" ", ""));
                    motionIntensityArrayList2
                            .add(JsonParser
                                    .replaceArrayWithString(
                                            getArrayFromJSONArray(motionIntensityArray)));
                }
            }

            for (int l = 0; l < motionDensityArrayList.size(); l++) {
                results = results.replace(motionDensityArrayList.get(l),
                        "\"motionDensityArray\":\""
                                + motionDensityArrayList2.get(l) + "\"");
            }
            for (int k = 0; k < motionIntensityArrayList.size(); k++) {
                results = results.replace(motionIntensityArrayList.get(k),
                        "\"motionIntensityArray\":\""
                                + motionIntensityArrayList2.get(k) + "\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * optJSONArray can pass null here, and that throws into the caller's catch. Elements that are
     * not integers leave 0 in their slot.
     */
    private int[] getArrayFromJSONArray(JSONArray jsonArray) {
        int[] value = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                value[i] = jsonArray.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Holds one page's reply and stores it once poolStatus allows. Status 1 sleeps 2 s and
     * rechecks, 2 stores the page and counts it, and 3 exits without storing.
     */
    class MyTask implements Runnable {
        String result;
        int memberId;

        public MyTask(String result, int memberid) {
            this.result = result;
            this.memberId = memberid;
        }

        @Override
        public void run() {
            boolean isRun = true;
            while (isRun) {
                switch (poolStatus) {
                    case 1:
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        parseAndInsert(result, memberId);
                        // Locks the outer instance, the same monitor parseAndInsert uses for
                        // hasLoadCount, so concurrent tasks do not lose increments of hasPages.
                        synchronized (HistoryDataServer.this) {
                            hasPages++;
                        }
                        isRun = false;
                        break;
                    case 3:
                        isRun = false;
                        break;
                }
            }
        }
    }
}
