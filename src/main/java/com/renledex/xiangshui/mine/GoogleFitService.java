/*
 * Copies locally stored sleep reports into Google Fit. A broadcast with the "data_from_others"
 * action, received while a user is logged in, raises a shared static flag. A polling thread
 * started in onCreate sees the flag and runs SleepTimeTask, which inserts one sleep session per
 * report not yet sent, reads back the past week's sessions for logging, and stores the sent start
 * times per user. A second chain (LastDataTask, displayLastWeeksData, getLocateData, addGetData)
 * writes per-minute heart-rate points for reports newer than a stored time, sharing the
 * lastStartTime and startTime fields. Every Fit call blocks with await, so this work has to run
 * off the main thread.
 */
package com.renledex.xiangshui.mine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.SessionReadResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.server.DayServer;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitService extends Service implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent action the receiver registered in onCreate listens for; intents with any other action
     * leave the sync flag unchanged.
     */
    public static final String ACTION_BROCAST_SEND_DATA = "data_from_others";
    private static final String TAG = "GoogleFitService";

    /**
     * Written by the receiver on the main thread and read and cleared by the polling thread;
     * volatile so each side sees the other's writes.
     */
    public static volatile boolean status = false;

    /**
     * Returned from onBind; a bound client reaches this service instance through
     * LocalBinder.getService.
     */
    public final IBinder googleFitBinder = new LocalBinder();
    /**
     * Per-user preference key (stored through saveWithUserId) holding the interval start of the
     * heart-rate point whose insert failed; it is read back into localLastTime only in onCreate.
     */
    private final String LOCAL_LAST_TIME = "local_last_time";
    /**
     * Per-user flag set after each heart-rate insert: true on a nonzero status code, false on
     * success; getLocateData stops its loop once it reads true.
     */
    private final String LOCAL_IS_ERROR = "local_is_error";
    /**
     * Set from Fit data in displayLastWeeksData, then replaced in getLocateData by localLastTime
     * (or 0), and used there as the lower bound on report start times.
     */
    long lastStartTime;
    /**
     * Keeps the polling thread looping; onDestroy clears it so the thread ends after its current
     * pass.
     */
    private volatile boolean runStatus = true;
    /**
     * Report start times filled by getLocateData; if no reports are found it keeps the values from
     * an earlier call, or stays null on the first one.
     */
    private long[] startTime;
    /**
     * Loaded once in onCreate with -1 as the "nothing stored" default, so a failure time saved
     * later takes effect only when the service is created again.
     */
    private Integer localLastTime;
    private BroadcastReceiver dataReceiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logTemp("GoogleFitService   --广播接收Action:" + intent.getAction());
            // The flag is raised only when a user id is set, so broadcasts that arrive before
            // login are dropped, not queued.
            if (GlobalInfo.user.getUserId() != 0) {
                LogUtil.d(TAG + "      google fit  广播 收到相关信息               " + intent.getAction());
                if (ACTION_BROCAST_SEND_DATA.equals(intent.getAction())) {
                    // Several broadcasts that arrive before the poller clears the flag lead to
                    // only one SleepTimeTask run.
                    status = true;
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG + "               onBind()");
        return googleFitBinder;
    }

    @Override
    public void onCreate() {
        IntentFilter dataFilter = new IntentFilter(ACTION_BROCAST_SEND_DATA);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service instance.
        registerReceiver(dataReceiveReceiver, dataFilter);
        // -1 means no failure time has been stored for this user; getLocateData turns it into a
        // lower bound of 0.
        localLastTime = SPUtils.getWithUserId(LOCAL_LAST_TIME, -1);
        // Polls the flag set by the receiver and starts a sleep-time sync when it is raised
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop checks the flag continuously until onDestroy clears runStatus.
                while (runStatus) {
                    if (status) {
                        // Each raised flag starts a fresh SleepTimeTask; the flag is then cleared,
                        // so the next task waits for another broadcast.
                        new SleepTimeTask().execute();
                        status = false;
                    }
                }
            }
        }).start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG + "                   onStart()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The return value comes from Service's default implementation, which depends on the app's
        // target SDK.
        return super.onStartCommand(intent,0, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG + "               onDestroy()");
        unregisterReceiver(dataReceiveReceiver);
        // Stopping the loop here ends the polling thread; a SleepTimeTask that is already running
        // still finishes.
        runStatus = false;
    }

    /**
     * Connection failures reported to this listener are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * timeMillis is a report start in seconds and heartRate holds one value per minute. Point i
     * covers the minute that ends i minutes after the start. For example, timeMillis 1000 gives
     * startTime 1,000,000 ms; point 0 spans 940,000 to 1,000,000 and point 1 spans 1,000,000 to
     * 1,060,000.
     */
    private void addGetData(long timeMillis, int[] heartRate) {
        Calendar cal = Calendar.getInstance();
        Date now = new Date(timeMillis);
        cal.setTime(now);
        // Seconds become milliseconds; endTime is one minute earlier and serves as the first
        // interval's start, in spite of its name.
        long startTime = timeMillis * 1000;
        long endTime = startTime - 60 * 1000;

        if (heartRate != null) {
            for (int i = 0; i < heartRate.length; i++) {

                DataSource dataSource = new DataSource.Builder()
                        .setAppPackageName(this)
                        .setDataType(DataType.TYPE_HEART_RATE_BPM)
                        .setName("Heart Rate")
                        .setType(DataSource.TYPE_RAW)
                        .build();

                float value = heartRate[i];
                DataSet dataSet = DataSet.create(dataSource);
                // The interval's end moves one minute per sample index, so skipped samples still
                // keep the later points aligned with their minutes.
                long timeStart = startTime + i * 60 * 1000;
                DataPoint dataPoint = dataSet.createDataPoint()
                        .setTimeInterval(endTime, timeStart, TimeUnit.MILLISECONDS);
                // Only values in 0 to 254 are written; negative ones are logged and values of 255
                // or more are skipped without a log.
                if (value >= 0) {
                    if (value < 255) {
                        dataPoint.getValue(Field.FIELD_BPM)
                                .setFloat(value);
                        dataSet.add(dataPoint);
                        LogUtil.logTemp("********************************************************");
                        LogUtil.logTemp("  谷歌飞度Google fit  开始时间 时间戳(ms)         " + endTime);
                        LogUtil.logTemp("  谷歌飞度Google fit  结束时间  时间戳(ms)        " + timeStart);
                        LogUtil.logTemp("   谷歌飞度Google fit     心率               " + value);
                        LogUtil.logTemp("********************************************************");

                        GoogleApiClient mGoogleApiClient = SleepaceApplication.getInstance().getmGoogleApiClient();
                        // Without a client nothing is inserted and neither preference changes, so
                        // the loop simply moves on to the next minute.
                        if (mGoogleApiClient != null) {
                            com.google.android.gms.common.api.Status insertStatus =
                                    Fitness.HistoryApi.insertData(mGoogleApiClient, dataSet)
                                            .await(1, TimeUnit.MINUTES);
                            LogUtil.logTemp("  谷歌飞度      status=========" + insertStatus.toString());
                            LogUtil.logTemp("   谷歌飞度     返回状态=========" + insertStatus.getStatusCode());
                            // On any nonzero status code, the failed point's interval start and
                            // the error flag are saved and the rest of the samples are abandoned;
                            // getLocateData reads the flag and stops too.
                            if (insertStatus.getStatusCode() != 0) {
                                SPUtils.saveWithUserId(LOCAL_LAST_TIME, endTime);
                                SPUtils.saveWithUserId(LOCAL_IS_ERROR, true);
                                return;
                            } else {
                                SPUtils.saveWithUserId(LOCAL_IS_ERROR, false);
                            }
                        }
                    }
                } else {
                    LogUtil.d("小于0  数据错了");
                }
                // The next interval starts where this one ended; this runs whether or not the
                // value was written.
                endTime = timeStart;
            }
        } else {
            LogUtil.d("你没有数据可以同步");
        }
    }

    /**
     * Linear scan that returns true when the report's start time is already in the list of starts
     * SleepTimeTask has sent, so that report is skipped; an empty list always gives false.
     */
    private boolean isTimeUsed(List<Integer> unUsedStartTime, Summary summ) {
        boolean isUsed;
        for (int j = 0; j < unUsedStartTime.size(); j++) {
            int unUsedTime = unUsedStartTime.get(j);
            int nowStartTime = summ.getStartTime();
            if (unUsedTime == nowStartTime) {
                isUsed = true;
                return isUsed;
            }
        }
        isUsed = false;
        return isUsed;
    }


    /**
     * Reads one month back from now (not one week) of heart-rate summaries bucketed by day, and
     * takes the start of the last bucket, or failing that the last raw point, as lastStartTime.
     * Both outcomes end in getLocateData, which replaces lastStartTime with the stored failure
     * time.
     */
    private void displayLastWeeksData() {
        LogUtil.d("进入数据同步");
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, -1);
        long startTime = cal.getTimeInMillis();

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_HEART_RATE_BPM, DataType.AGGREGATE_HEART_RATE_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        GoogleApiClient mGoogleApiClient = SleepaceApplication.getInstance().getmGoogleApiClient();
        if (mGoogleApiClient != null) {
            DataReadResult dataReadResult =
                    Fitness.HistoryApi.readData(mGoogleApiClient, readRequest).await(1, TimeUnit.MINUTES);
            LogUtil.d("  displayLastWeeksData——————>dataReadResult     ===  " + dataReadResult.toString());
            if (dataReadResult != null) {
                List<Bucket> buckets = dataReadResult.getBuckets();
                List<DataSet> dataSets = dataReadResult.getDataSets();
                // With aggregate and bucketByTime, results come back in buckets; the data set
                // branch covers a result that has no buckets.
                if (buckets.size() > 0) {
                    Bucket bucket = buckets.get(buckets.size() - 1);
                    if (bucket != null) {
                        lastStartTime = bucket.getStartTime(TimeUnit.MILLISECONDS);
                    }
                } else if (dataSets.size() > 0) {
                    DataSet dataSet = dataSets.get(dataSets.size() - 1);
                    if (dataSet != null) {
                        List<DataPoint> dataPoints = dataSet.getDataPoints();
                        if (dataPoints != null && dataPoints.size() > 0) {
                            DataPoint dataPoint = dataPoints.get(dataPoints.size() - 1);
                            if (dataPoint != null) {
                                lastStartTime = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
                            }
                        }
                    }
                } else {
                    LogUtil.d("Sorry you have no data yet!");
                }
            }
            LogUtil.d("lastStartTime======" + lastStartTime);
            if (lastStartTime != 0) {
                SleepDataRemarkDao sleepDataRemarkDao = new SleepDataRemarkDao();
                // If the Fit start equals the stored remark time for this user, it is moved 1 ms
                // past that value.
                if (lastStartTime == (sleepDataRemarkDao.getSleepData(GlobalInfo.user.getUserId()))) {
                    lastStartTime = (sleepDataRemarkDao.getSleepData(GlobalInfo.user.getUserId())) + 1;
                }
                LogUtil.d("lastStartTime===2===" + lastStartTime);
                getLocateData();
            } else {
                getLocateData();
            }
        }
    }

    /**
     * Loads every report start for the current member, then fetches the day data for each report
     * newer than lastStartTime and writes its heart rates through addGetData. It stops at the
     * first day whose insert sets the error flag, so later days wait for a later run.
     */
    private void getLocateData() {
        SummaryDao summDao = new SummaryDao();
        List<Summary> summs = summDao.getAllSummary(SleepaceApplication.
                getInstance().getCurrentUserMemberID(), false);
        LogUtil.d("summs======" + summs.size());
        if (summs != null && summs.size() > 0) {
            // The array is rebuilt only when reports exist, and it keeps their order from
            // getAllSummary.
            startTime = new long[summs.size()];
            for (int i = 0; i < startTime.length; i++) {
                Summary summary = summs.get(i);
                startTime[i] = Long.valueOf(summary.getStartTime());
            }
        }

        if (startTime != null) {
            // A lone negative start becomes 1. With no stored failure time, the lower bound is 0
            // and 1 > 0, so that report is still fetched.
            if (startTime.length == 1 && startTime[0] < 0) {
                startTime[0] = 1;
            }
            DayServer server = new DayServer();
            Summary summ = new Summary();
            summ.setMemberId(SleepaceApplication.getInstance().getCurrentUserMemberID());
            if (startTime != null) {
                // -1 from onCreate means no failure time was stored, so every positive start
                // passes the check below.
                if (localLastTime == -1) {
                    lastStartTime = 0;
                } else {
                    lastStartTime = localLastTime;
                }
                for (int i = 0; i < startTime.length; i++) {
                    if (lastStartTime < startTime[i]) {
                        // Summary keeps start times as int, so the long value is narrowed back
                        // before the lookup.
                        summ.setStartTime((int) startTime[i]);
                        DataBean bean = server.findDayData(summ, true, (byte) 0,
                                SleepaceApplication.getInstance().getCurrentUserSex());
                        LogUtil.d("时间戳         " + startTime[i]);
                        LogUtil.d("------findData------" + "bean:  " + bean);
                        LogUtil.logTemp("                findData                   " + new Gson().toJson(bean));

                        if (bean != null) {
                            Detail detail = bean.getDetail();
                            if (detail != null) {
                                int[] heartRate = detail.getHeartRate();
                                addGetData(startTime[i], heartRate);
                                // The flag is read back from preferences, so a true value left by
                                // an earlier failed run also ends this loop after the day it was
                                // read.
                                Boolean isError = SPUtils.getWithUserId(LOCAL_IS_ERROR, false);
                                if (isError) {
                                    return;
                                }
                            }
                        } else {
                            LogUtil.d("             没有监测数据    ");
                        }
                    } else {
                        LogUtil.d("      lastStartTime               " + lastStartTime);
                        LogUtil.d("      startTime[i]               " + startTime[i]);
                        LogUtil.d("要么最新数据，要么错误");
                    }
                }
            }
        }
    }

    /**
     * Builds a sleep session covering start..end (ms) with a single deep-sleep segment over the
     * whole interval. Every session gets the same name, and an identifier of its own from its start.
     */
    private SessionInsertRequest insertFitnessSession(DataSource activitySegmentDataSource, long start, long end) {
        LogUtil.d("Creating a new session for an afternoon run");
        // Create a data set of activity segments which comprises the session.
        DataSet activitySegments = DataSet.create(activitySegmentDataSource);
        // A single data point spans start to end; it takes the activity field from the
        // TYPE_ACTIVITY_SEGMENT source that SleepTimeTask passes in.
        DataPoint walkingDp = activitySegments.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS);
        walkingDp.getValue(Field.FIELD_ACTIVITY).setActivity(FitnessActivities.SLEEP_DEEP);
        activitySegments.add(walkingDp);

        // Create a session with metadata about the activity.
        Session session = new Session.Builder()
                .setName(SAMPLE_SESSION_NAME)
                .setDescription("insert test data")
                .setIdentifier(SAMPLE_SESSION_NAME + start)
                .setActivity(FitnessActivities.SLEEP)
                .setStartTime(start, TimeUnit.MILLISECONDS)
                .setEndTime(end, TimeUnit.MILLISECONDS)
                .build();

        // Only the request is built here; SleepTimeTask sends it with SessionsApi.insertSession
        // and checks the status.
        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(activitySegments)
                .build();

        return insertRequest;
    }

    /**
     * Query for sessions named SAMPLE_SESSION_NAME over the seven days before now, including their
     * activity segments; SleepTimeTask uses the result only for logging.
     */
    private SessionReadRequest readFitnessSession() {
        LogUtil.d("Reading History API results for session: " + SAMPLE_SESSION_NAME);
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = cal.getTimeInMillis();

        SessionReadRequest readRequest = new SessionReadRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .read(DataType.TYPE_ACTIVITY_SEGMENT)
                .setSessionName(SAMPLE_SESSION_NAME)
                .build();

        return readRequest;
    }

    /**
     * Logs each point's type, start and end, then every field of its type with its value;
     * getTimeInstance prints only the time of day, not the date.
     */
    private void dumpDataSet(DataSet dataSet) {
        LogUtil.d("Data returned for Data type: " + dataSet.getDataType().getName());
        DateFormat dateFormat = DateFormat.getTimeInstance();

        for (DataPoint dp : dataSet.getDataPoints()) {
            LogUtil.d("Data point:");
            LogUtil.d("\tType: " + dp.getDataType().getName());
            LogUtil.d("\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            LogUtil.d("\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            for (Field field : dp.getDataType().getFields()) {
                LogUtil.d("\tField: " + field.getName() + " Value: " + dp.getValue(field));
            }
        }
    }

    /**
     * Logs a session's name, description and start and end times, with times formatted as time of
     * day.
     */
    private void dumpSession(Session session) {
        DateFormat dateFormat = DateFormat.getTimeInstance();
        LogUtil.d("Data returned for Session: " + session.getName()
                + "\n\tDescription: " + session.getDescription()
                + "\n\tStart: " + dateFormat.format(session.getStartTime(TimeUnit.MILLISECONDS))
                + "\n\tEnd: " + dateFormat.format(session.getEndTime(TimeUnit.MILLISECONDS)));
    }

    /**
     * Lets code in the same process that binds to the service call its methods directly, because
     * getService returns the running instance.
     */
    public class LocalBinder extends Binder {
        public GoogleFitService getService() {
            return GoogleFitService.this;
        }
    }

    /**
     * Sends one sleep session per local report that has a nonzero duration and is not yet listed
     * as sent, then saves the list of sent start times.
     */
    private class SleepTimeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            LogUtil.logTemp("SleepTime synchronized Start        睡眠时长开始同步");
            // The preference holds a JSON array of sent report start times; for example,
            // "[100,200]" makes a report that starts at 200 be skipped. A missing or empty value
            // starts an empty list.
            String startTimes = SPUtils.getWithUserId("the_report_that_had_asyn", null);
            List<Integer> unUsedStartTime;
            if (TextUtils.isEmpty(startTimes)) {
                unUsedStartTime = new ArrayList<>();
            } else {
                unUsedStartTime = new Gson().fromJson(startTimes, new TypeToken<ArrayList<Integer>>() {}.getType());
            }
            SummaryDao dao = new SummaryDao();
            // Reports are loaded for GlobalInfo's user id, whereas getLocateData uses the current
            // member id.
            List<Summary> summs = dao.getAllSummary(GlobalInfo.user.getUserId(), false);
            // Without reports the task returns at once and the stored list is left untouched.
            if (summs == null || summs.size() == 0) {
                return null;
            }
            DayServer server = new DayServer();
            // One segment data source, named after SAMPLE_SESSION_NAME, is shared by every session
            // inserted in this run.
            DataSource activitySegmentDataSource =
                    new DataSource.Builder()
                            .setAppPackageName(getPackageName())
                            .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                            .setName(SAMPLE_SESSION_NAME + "-activity segments")
                            .setType(DataSource.TYPE_RAW)
                            .build();
            // The DAOs are created once and passed to each findDayData call in place of per-day
            // instances.
            AnalysisDao Adao = new AnalysisDao();
            DetailDao dDao = new DetailDao();
            SummaryDao summD = new SummaryDao();
            for (int i = 0; i < summs.size(); i++) {
                Summary summ = summs.get(i);

                boolean timeUsed = isTimeUsed(unUsedStartTime, summ);
                if (!timeUsed) {
                    DataBean bean = null;
                    bean = server.findDayData(Adao, dDao, summD, summ, true, (byte) 0,
                            SleepaceApplication.getInstance().getCurrentUserSex());
                    if (bean != null) {
                        Analysis analysis = bean.getAnaly();
                        if (analysis != null) {
                            // Zero-duration analyses are skipped and not added to the sent list,
                            // so they are checked again on each run.
                            if (analysis.getDuration() != 0) {
                                // The start is in seconds and the two offsets are in minutes. For
                                // example, start 1000 s with asleepTime 15 gives (1000 + 900) ×
                                // 1000 = 1,900,000 ms, and duration 420 gives a wake time of
                                // 1,900,000 + 25,200,000 = 27,100,000 ms.
                                long fallSleep = (analysis.getStartTime() + analysis.getAsleepTime() * 60) * 1000L;
                                long wakeUpTime = fallSleep + analysis.getDuration() * 60 * 1000L;
                                LogUtil.logTemp("开始结束时间：单位-毫秒数据           fallSleep            " + fallSleep + "           wakeUpTime     :" + wakeUpTime);
                                SessionInsertRequest insertRequest = insertFitnessSession(activitySegmentDataSource, fallSleep, wakeUpTime);
                                LogUtil.logTemp("insertRequest            " + insertRequest.toString());
                                LogUtil.d("Inserting the session in the History API");
                                // Blocks for up to one minute using the application's static
                                // client.
                                com.google.android.gms.common.api.Status insertStatus = Fitness.SessionsApi.insertSession(
                                        SleepaceApplication.mGoogleApiClient, insertRequest)
                                        .await(1, TimeUnit.MINUTES);
                                LogUtil.logTemp("********************************************************");
                                LogUtil.logTemp("  谷歌飞度Google fit 睡眠时长 开始睡觉时间(ms)          " + fallSleep);
                                LogUtil.logTemp("  谷歌飞度Google fit 睡眠时长 结束睡觉时间(ms)          " + wakeUpTime);
                                LogUtil.logTemp("   谷歌飞度Google fit     数据传输反馈 insertStatus              " + insertStatus.toString());
                                LogUtil.logTemp("  谷歌飞度Google fit        insertRequest          " + insertRequest.toString());
                                LogUtil.logTemp("********************************************************");
                                LogUtil.logTemp("睡眠时长          insertRequest:" + insertRequest.toString()
                                        + "        insertStatus           " + insertStatus.toString());
                                // An insert failure returns before the list is saved, so starts
                                // added earlier in this run are not stored and those reports are
                                // sent again on the next run.
                                if (!insertStatus.isSuccess()) {
                                    LogUtil.d("There was a problem inserting the session: " + insertStatus.getStatusMessage());
                                    return null;
                                }
                                // A start is recorded only after its insert succeeds, so it is
                                // saved at the end of a run that completes.
                                unUsedStartTime.add(summ.getStartTime());
                                LogUtil.d("Session insert was successful!");
                                // Begin by creating the query.
                                SessionReadRequest readRequest = readFitnessSession();
                                // Reads back the past week's sessions with this name after each
                                // successful insert; the result is only logged and does not affect
                                // what is sent.
                                SessionReadResult sessionReadResult = Fitness.SessionsApi.readSession(SleepaceApplication.mGoogleApiClient, readRequest).await(1,
                                        TimeUnit.MINUTES);
                                LogUtil.d("Session read was successful. Number of returned sessions is: "
                                        + sessionReadResult.getSessions().size());
                                for (Session session : sessionReadResult.getSessions()) {
                                    // Process the session
                                    dumpSession(session);
                                    List<DataSet> dataSets = sessionReadResult.getDataSet(session);
                                    for (DataSet dataSet : dataSets) {
                                        // Process the data set for this session
                                        dumpDataSet(dataSet);
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // Saves the grown list under the same per-user key so that the next run skips these
            // reports.
            SPUtils.saveWithUserId("the_report_that_had_asyn", new Gson().toJson(unUsedStartTime));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LogUtil.logTemp("SleepTime synchronized End        睡眠时长同步完成");
        }
    }

    /**
     * Runs the heart-rate chain starting at displayLastWeeksData in the background, as its
     * blocking awaits require.
     */
    private class LastDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            displayLastWeeksData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LogUtil.d("     数据同步结束        ");
        }
    }

    /**
     * Used as session name, identifier prefix, data source name and read filter; changing it means
     * readFitnessSession no longer finds sessions inserted under the old name.
     */
    public String SAMPLE_SESSION_NAME = "sessionName";
}
