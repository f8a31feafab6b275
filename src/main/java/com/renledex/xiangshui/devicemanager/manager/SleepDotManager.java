/*
 * Drives a BLE sleep-monitoring device by sending numbered request codes through the inherited
 * requestDevice family and turning the replies into CallbackData objects passed to dataCallback.
 * handleLeData assembles incoming bytes into SleepDotPacket frames: status pushes become callbacks
 * at once, while frames whose head type is 3 are queued for the waiting request. login must
 * succeed first. It registers the user, syncs the clock, pushes the auto-monitor window and the
 * alarms, then reads the version and device id. downHistory pulls session summaries with
 * querySummary, then per-minute arrays with queryHistoryDetail, merging locally stored timestamps
 * into the status flags before upload.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.sleepdot.SleepDotPacket;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.TraceLog;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SleepDotManager extends BleManager implements IMonitorManager {

    /**
     * Shared instance built lazily by getInstance and reset to null by release, so the first
     * getInstance after a release constructs a fresh manager.
     */
    private static SleepDotManager sManager;
    /**
     * Frame being assembled across successive handleLeData calls; it is replaced after every
     * complete trailer, so a frame already offered to the queue is never written to again.
     */
    SleepDotPacket mReceivePack = new SleepDotPacket();

    // 本地存储的 "click_startsleep_timestep" 和 "CLOCK_RING_TIMESTEP" 时间戳，
    // 在 queryHistoryDetail 中首次使用时读取，用于对 flag 进行判断
    private List<Integer> mStartSleepTimestaps;
    /**
     * Both lists are set to null at the start of each downHistory batch so the first
     * queryHistoryDetail call reloads them; they are compared with minute values (seconds divided
     * by 60), so only stored values in minutes can match.
     */
    private List<Integer>  mClockRingTimestaps;

    private SleepDotManager(Context context) {
        super(context);
    }

    /**
     * Reads the cached VersionInfo for this device type; no request is sent to the device.
     */
    @Override
    public boolean hasNewVersion() {
        VersionInfo ver = GlobalInfo.getDeviceVersion(getDeviceType());
        return ver.hasNewVersion();
    }

    /**
     * Sends request 18 and, when rspCode is 0, copies the reported version into the BleDevice;
     * deviceVersion must parse with Float.valueOf, otherwise that call throws. An upload runs only
     * when the user owns this device type and the cached curVerCode differs, so repeated calls
     * with an unchanged version upload nothing. The raw CallbackData is returned whatever the
     * outcome.
     */
    public CallbackData getDeviceVersionSync()
    {
        CallbackData data =requestDevice((byte) 18,false);
        SleepDotPacket.SleepDotGetDevVerInfoRsp resp = (SleepDotPacket.SleepDotGetDevVerInfoRsp)data.getResult();
        if(null!=resp&&resp.rspCode==0)
        {
            getDevice().versionName=resp.deviceVersion;
            getDevice().versionCode=Float.valueOf(resp.deviceVersion);
            VersionInfo ver = GlobalInfo.getDeviceVersion(getDevice().deviceType);
            if (GlobalInfo.user.hasDevice(getDeviceType()) && ver.curVerCode != getDevice().versionCode) {
                ver.curVerCode = getDevice().versionCode;
                ver.curVerName= getDevice().versionName;
                HashMap<String, Object> args = new HashMap<>();
                args.put("deviceType", device.deviceType);
                args.put("deviceId", device.deviceId);
                args.put("deviceVersion", ver.curVerName);
                new UploadDeviceVersionTask(args).execute();
            }
        }
        LogUtil.showMsg(TAG+" getDeviceVersionSync resp:"+resp);
        return data;
    }

    /**
     * Sends request 17. If checkCallbackDataStatus rejects the reply, it returns null and leaves
     * getDevice().deviceId unchanged; otherwise it stores the reported id and returns it.
     */
    @Override
    public String getDeviceMDIDSync() {
        String deviceID =null;
        CallbackData data =requestDevice((byte) 17,false);
        if(checkCallbackDataStatus(data))
        {
            SleepDotPacket.SleepDotDeviceInfoRsp rsp =(SleepDotPacket.SleepDotDeviceInfoRsp)data.getResult();
            deviceID=rsp.deviceId;
            getDevice().deviceId=deviceID;
        }
        LogUtil.showMsg(TAG+" getDeviceMDIDSync deviceID:"+deviceID+",data:"+data);
        return deviceID;
    }


    /**
     * Synchronized so concurrent first calls cannot build two managers; while sManager is set, the
     * Context passed on later calls is ignored.
     */
    protected static synchronized SleepDotManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new SleepDotManager(context);
        }
        return sManager;
    }

    @Override
    public void release() {
        // Because sManager is cleared after the base release, a later getInstance returns a new
        // object, not the released one.
        super.release();
        sManager = null;
    }

    @Override
    public BleManager getMaster() {
        return this;
    }

    /**
     * Each byte is appended to mReceivePack's buffer, and the frame counts as complete once the
     * last four bytes, read as an int, equal 610222125.
     */
    @Override
    public void handleLeData(byte[] data) {

        for (int i = 0; i < data.length; i++) {
            mReceivePack.buffer.put(data[i]);
            if (mReceivePack.buffer.position() >= 4
                    && mReceivePack.buffer.getInt(mReceivePack.buffer.position() - 4) == 610222125) {
                // Limiting the buffer to the current position makes check and parse see only this
                // frame's bytes, trailer included.
                mReceivePack.buffer.limit(mReceivePack.buffer.position());
                if (mReceivePack.check() && mReceivePack.parse(mReceivePack.buffer)) {
                    // Type 65 frames become a 10001 callback with status 0, carrying the sleep and
                    // wake flags in a RealTimeBean.
                    if (mReceivePack.msg.type == 65) {
                        CallbackData callbackData = new CallbackData();
                        callbackData.setStatus(0);
                        callbackData.setSender(sender);
                        callbackData.setType(10001);
                       SleepDotPacket.SleepDotSleepStatusRsp rsp= (SleepDotPacket.SleepDotSleepStatusRsp) mReceivePack.msg.content;
                        LogUtil.logTemp(TAG+"收到睡眠标志："+ rsp.toString());
                        RealTimeBean bean =new RealTimeBean();
                        bean.setSleepFlag(rsp.sleepStatus);
                        bean.setWakeFlag(rsp.wakeupStatus);

                        callbackData.setResult(bean);
                        dataCallback(callbackData);
                    }else if (mReceivePack.msg.type == 64) {
                        CallbackData callbackData = new CallbackData();
                        callbackData.setSender(sender);
                        callbackData.setStatus(0);
                        callbackData.setType(10007);
                        SleepDotPacket.SleepDotStatusRsp rsp = (SleepDotPacket.SleepDotStatusRsp) mReceivePack.msg.content;
                        callbackData.setResult(rsp.status);
                        dataCallback(callbackData);
                    }
                    // Only frames whose head type is 3 are queued for request/response matching;
                    // one frame can both raise a callback above and be queued.
                    if(mReceivePack.head.type== 3){
                        mReceiveDataPack.offer(mReceivePack);
                    }
                }
                // The reset runs whether or not check or parse passed, so a bad frame is dropped
                // instead of blocking the next one.
                mReceivePack = new SleepDotPacket();//解包记录清空

                mReceivePack.head = new SleepDotPacket.SleepDotPacketHead();
            }
        }
    }

    @Override
    public DataPacket buildDataPacket(byte packetType, byte messageType, DataPacket.BasePacket basePack) {
        byte btSeq = DataPacket.PacketHead.getSenquence();
        SleepDotPacket packet = new SleepDotPacket();
        packet.msg = new SleepDotPacket.SleepDotPacketBody(messageType,basePack);
        packet.fill(packetType, btSeq);
        return packet;
    }

    //登录：设置用户，同步时间、自动监测和闹钟，再读取设备信息
    @Override
    public boolean login() {
        // Tries setUserCfg up to six times and continues only if the last attempt succeeded. If
        // the user id is not positive, the device is never contacted and a status 3 callback is
        // sent. Whatever data holds at the end goes to dataCallback, and mIsLogin mirrors the
        // result.
        boolean res = false;
        CallbackData data = null;
        if (GlobalInfo.user.getUserId() > 0) {
            for (int i = 0; i < 6; i++) {
                data = setUserCfg(GlobalInfo.user.getUserId());
                LogUtil.log(TAG + " login i:" + i + ",data:" + data);
                if (data.isSuccess()) {
                    break;
                }
            }
            // Every request in this block passes false as its last argument, the flag that
            // alarmControlSync names checkLogin, because mIsLogin is assigned only at the end of
            // login.
            if (data.isSuccess()) {
                setSyncTime();

                boolean sceneConfigMilkyNull = false;
                // When no SceneConfigMilky exists, a default one is created and stored, so
                // setAutoStartSync always receives a non-null window.
                if (User.sceneConfigMilky == null) {
                    sceneConfigMilkyNull = true;
                    User.sceneConfigMilky = new SceneConfigMilky();
                }
                CallbackData cd = setAutoStartSync(User.sceneConfigMilky);
                LogUtil.log(TAG + " setAutoStart sceneConfigMilkyNull:" + sceneConfigMilkyNull + ",config:" + User.sceneConfigMilky+",cd:"+cd);

                // Alarms for scene 100 are pushed with command 7, the code alarmReset uses, so the
                // whole list goes in one request.
                ArrayList<SceneAlarmClock> alarms = SceneUtils.getAlarmClocks(100, SceneUtils.getAlarmDeviceType(100));
                alarmControlSync((byte) 7, alarms,false);

                // The reply to request 65 is not examined here; the next two calls then fill the
                // BleDevice version and id fields.
                requestDevice((byte) 65, false);
                getDeviceVersionSync();
                getDeviceMDIDSync();
                res = true;
            }

        } else {
            data = new CallbackData();
            data.setSender(sender);
            data.setStatus(3);

        }
        dataCallback(data);
        mIsLogin = res;
        return res;
    }

    /**
     * Sends request 32 with the user id and false for the login flag, since login calls this
     * before mIsLogin is set.
     */
    public CallbackData setUserCfg(int userId) {
        SleepDotPacket.SleepDotSetUserCfgReq userReq = new SleepDotPacket.SleepDotSetUserCfgReq(userId);
        return requestDevice((byte) 32, userReq,false);
    }

    /**
     * Sends request 16 with the current Unix time in seconds and the zone's raw offset in seconds;
     * for UTC+8 the offset is 28800. getRawOffset leaves out daylight saving, so during summer
     * time the device receives the standard offset. The reply is not checked.
     */
    private void setSyncTime() {
        int ulTimestamp = (int) (System.currentTimeMillis() / 1000);
        int nTimezone = TimeZone.getDefault().getRawOffset() / 1000;
        LogUtil.logTemp(TAG+"  纽扣时区:"+nTimezone);
        SleepDotPacket.SleepDotSetTimeSyncReq req = new SleepDotPacket.SleepDotSetTimeSyncReq(ulTimestamp, nTimezone, (byte) 0, 0);
        requestDevice((byte) 16, req,false);
    }

    @Override
    protected void dataCallback(CallbackData callbackData) {
        if (callbackData.getType() == 66 && callbackData.isSuccess()) {
            SleepDotPacket.SleepDotCollectStatusRsp rsp = (SleepDotPacket.SleepDotCollectStatusRsp) callbackData.getResult();
            BleDevice device = getDevice();
            device.startCollectTime = rsp.startTime;
            device.collectCountTime = rsp.countTime;
        }
        super.dataCallback(callbackData);
    }

    /**
     * Moves the configured start 90 minutes earlier, adds 90 to getSleepTime, and enables all
     * seven weekdays. Example: a start of 00:10 gives minute -20, corrected to 40 with the hour
     * going from -1 to -2, then wrapped to 22, so the device gets 22:40. It is sent synchronously
     * as request 33. Unlike the Pure and Asy variants, it does not copy into
     * User.sceneConfigMilky.
     */
    public CallbackData setAutoStartSync(AutoStartClock autoStart) {
        SleepDotPacket.WeekBase week = new SleepDotPacket.WeekBase();
        week.bMON = true;
        week.bTUE = true;
        week.bWED = true;
        week.bTHU = true;
        week.bFRI = true;
        week.bSTA = true;
        week.bSUN = true;

        int sleepMin = autoStart.startMinute - 30;
        int sleepHour = autoStart.startHour - 1;
        int sleepTime = autoStart.getSleepTime() + 90;
        // One borrow is enough because, for minutes 0 to 59, startMinute minus 30 never falls
        // below -60; a negative hour then wraps to the previous day.
        if (sleepMin < 0) {
            sleepMin += 60;
            sleepHour -= 1;
        }
        if (sleepHour < 0) {
            sleepHour += 24;
        }

        // The hour and minute are masked to one byte and the sleep time to two, so a sleep time
        // above 65535 would wrap.
        SleepDotPacket.SleepCfg cfg = new SleepDotPacket.SleepCfg((byte) ((sleepHour) & 0xff), (byte) ((sleepMin) & 0xff), (short) ((sleepTime) & 0xffff), week);
        SleepDotPacket.SleepDotSetSleepCfgReq sleepReq = new SleepDotPacket.SleepDotSetSleepCfgReq(cfg);
        return requestDevice((byte) 33, sleepReq,false);
    }

    /**
     * 自动监测(无连接，无数据返回,只要发了就行)
     * @param autoStart
     */
    public void setAutoStartPure(AutoStartClock autoStart) {
        // Same window computation as setAutoStartSync, but it first copies the given clock into
        // User.sceneConfigMilky when that object exists, and it sends through requestPureDevice
        // without returning a reply.
        LogUtil.logE(TAG + "-自动监测启动 -setAutoStartSync--" + autoStart);
        if (User.sceneConfigMilky != null) {
            User.sceneConfigMilky.copy(autoStart);
        }

        SleepDotPacket.WeekBase week = new SleepDotPacket.WeekBase();
        week.bMON = true;
        week.bTUE = true;
        week.bWED = true;
        week.bTHU = true;
        week.bFRI = true;
        week.bSTA = true;
        week.bSUN = true;

        int sleepMin = autoStart.startMinute - 30;
        int sleepHour = autoStart.startHour - 1;
        int sleepTime = autoStart.getSleepTime() + 90;
        if (sleepMin < 0) {
            sleepMin += 60;
            sleepHour -= 1;
        }
        if (sleepHour < 0) {
            sleepHour += 24;
        }

        SleepDotPacket.SleepCfg cfg = new SleepDotPacket.SleepCfg((byte) ((sleepHour) & 0xff), (byte) ((sleepMin) & 0xff), (short) ((sleepTime) & 0xffff), week);
        SleepDotPacket.SleepDotSetSleepCfgReq sleepReq = new SleepDotPacket.SleepDotSetSleepCfgReq(cfg);
        requestPureDevice((byte) 33, sleepReq);
    }

    @Override
    public void powerGet() {
        // Runs on the shared executor; on success the response object is swapped for its status
        // field. The type is set to 10007 even on failure, so listeners get the outcome either
        // way.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 64);
                if (data.isSuccess()) {
                    SleepDotPacket.SleepDotStatusRsp rsp = (SleepDotPacket.SleepDotStatusRsp) data.getResult();
                    data.setResult(rsp.status);
                }
                data.setType(10007);
                dataCallback(data);
            }
        });
    }



    /**
     * This device has no work-mode request; the method does nothing.
     */
    @Override
    public void workModeGet() {

    }

    //闹钟相关逻辑
    @Override
    public void alarmAdd(SceneAlarmClock alarm) {
        // Each alarm method only picks a command byte and goes through alarmControl; the
        // single-alarm forms wrap the alarm in a one-element list.
        alarmControl((byte) 5, alarm);
    }

    @Override
    public void alarmUpdate(SceneAlarmClock alarm) {
        alarmControl((byte) 6, alarm);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> alarms) {
        alarmControl((byte) 7, alarms);
    }

    @Override
    public void alarmDelete(SceneAlarmClock alarm) {
        alarmControl((byte) 4, alarm);
    }

    @Override
    public void alarmClear() {
        // Clearing still sends a list holding one blank SceneAlarmClock, because the request is
        // always built from a list.
        alarmControl((byte) 1, new SceneAlarmClock());
    }

    @Override
    public void environmentDataGet() {

    }

    /**
     * Runs alarmControlSync off the calling thread with the login check on, then reports the
     * result through dataCallback.
     */
    private void alarmControl(final byte cmd, final List<SceneAlarmClock> alarms) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.logTemp(TAG+ "  闹钟操作，指令：" + cmd +"  闹钟：" + String.valueOf(alarms));
                CallbackData data = alarmControlSync(cmd, alarms,true);
                dataCallback(data);
            }
        });
    }

    /**
     * All alarm commands share request 35, and the command byte inside the payload selects the
     * action; the callback type is set to 10009 whatever the reply.
     */
    private CallbackData alarmControlSync(byte cmd, List<SceneAlarmClock> alarms,boolean checkLogin) {
        SleepDotPacket.SleepDotSetAlarmCfgReq req = new SleepDotPacket.SleepDotSetAlarmCfgReq(cmd, alarms);
        CallbackData data = requestDevice((byte) 35, req,checkLogin);
        data.setType(10009);
        return data;
    }

    private void alarmControl(byte cmd, SceneAlarmClock alarm) {
        List<SceneAlarmClock> alarms = new ArrayList<>();
        alarms.add(alarm);
        alarmControl(cmd, alarms);
    }

    /**
     * Sends request 48 on the executor and reports it as type 10004.
     */
    @Override
    public void collectStop() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 48);
                data.setType(10004);
                dataCallback(data);
            }
        });
    }

    @Override
    public boolean collectStopSyn() {
        // Blocking counterpart of collectStop: the same request 48 and 10004 callback, run on the
        // caller's thread, returning the success flag.
        CallbackData data =requestDevice((byte) 48);
        data.setType(10004);
        dataCallback(data);
        return  data.isSuccess();
    }

    @Override
    public void startSeeRawData() {

    }

    @Override
    public void stopSeeRawData() {

    }

    /**
     * No device request is made: a success callback of type 10005 is built locally.
     */
    @Override
    public void realDataView() {
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10005);
        data.setStatus(0);
        dataCallback(data);
    }

    /**
     * Returns true without contacting the device.
     */
    @Override
    public boolean realDataViewSyn() {
        return true;
    }

    /**
     * Builds a local success callback of type 10006; the device is not contacted.
     */
    @Override
    public void realDataStopView() {
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10006);
        data.setStatus(0);
        dataCallback(data);
    }

    /**
     * Same local 10006 callback as realDataStopView, followed by a fixed true.
     */
    @Override
    public boolean realDataStopViewSyn() {
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10006);
        data.setStatus(0);
        dataCallback(data);
        return true;
    }

    @Override
    public void downHistory(final int startTime, final int endTime, final Handler handler) {
        // Downloads and uploads the history on the executor and reports progress as messages on
        // the optional handler.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BleDevice device =getDevice();
                int newEndTime = endTime;
                LogUtil.log(TAG + " downHistory stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L)) + ",etime:" + StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L)));
                // While a collection is running with a count of 180 or less, the query end is
                // moved to one second before that collection started. For example,
                // startCollectTime 1000 gives an end of 999, so records from that collection
                // onward fall outside the query.
                if (device.startCollectTime != 0 && device.collectCountTime <= 180) {
                    newEndTime = device.startCollectTime - 1;
                }
                List<Summary> summarys = querySummary(startTime, newEndTime);
                int size = summarys == null ? -1 : summarys.size();
                LogUtil.log(TAG + " downHistory newEndTime:" + StringUtil.DATE_FORMAT.format(new Date(newEndTime * 1000L)) + ",size:" + size);
                LogUtil.logTemp("---历史数据条数：  " + size);
                // querySummary returns null only when the device gave no summary response; that
                // case logs action 1028 with 0, sends message 100 and stops.
                if(size == -1){
                    TraceLog.LogAction((short) 1028, 0);
                    if (handler != null) {
                        handler.sendEmptyMessage(100);
                    }
                    return;
                }else {
                    TraceLog.LogAction((short) 1028, 1);
                    TraceLog.LogAction((short) 1030, summarys.size());

                }
                if (summarys != null && summarys.size() > 0) {
                    // Clearing the cached timestamp lists forces queryHistoryDetail to reload them
                    // once for this batch.
                    mStartSleepTimestaps = null;
                    mClockRingTimestaps = null;
                    // resultCount starts at the number of summaries and drops by one per failed
                    // upload, and progress messages carry (i + 1, resultCount). Example: with
                    // three summaries where the second fails, the messages are (1, 3), then (3,
                    // 2), and finally arg1 0 with arg2 2.
                    int resultCount = size;
                    ClientAnalyzeData analyzeData = new ClientAnalyzeData();
                    for (int i = 0; i < size; i++) {
                        Summary summ = summarys.get(i);
                        Detail detail = queryHistoryDetail(summ.getStartTime(), summ.getRecordCount());
                        boolean result=analyzeData.milkyAnalysDataAndUpdate2Server(summ, detail.getBreathRate(), detail.getHeartRate(), detail.getStatus());
                        // Pauses 50 ms between records before the next detail query.
                        SystemClock.sleep(50);
                        if(!result){
                            resultCount=resultCount-1;
                        }else{
                            if (handler != null) {
                                handler.obtainMessage(0, i + 1,resultCount).sendToTarget();
                            }
                            LogUtil.logTemp("---下载条数：  " + (i + 1) + " 成功");
                        }
                    }
                    if (handler != null) {
                        handler.obtainMessage(0, 0, resultCount).sendToTarget();
                    }
                    // Stored flag timestamps are cleared only after a non-empty batch, whether or
                    // not every upload succeeded.
                    SPUtils.clearFlagTimestaps("click_startsleep_timestep");
                    SPUtils.clearFlagTimestaps("CLOCK_RING_TIMESTEP");
                } else {
                    // An empty list is reported with arg1 1 and arg2 0, which sets it apart from
                    // the closing message of a batch, whose arg1 is 0.
                    if (handler != null) {
                        handler.obtainMessage(0, 1, 0).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Same as setAutoStartPure, except that the request goes out through requestAsycDevice.
     */
    @Override
    public void setAutoStartAsy(AutoStartClock autoStart) {
        LogUtil.logE(TAG + "-自动监测启动 -setAutoStartSync--" + autoStart);
        if (User.sceneConfigMilky != null) {
            User.sceneConfigMilky.copy(autoStart);
        }

        SleepDotPacket.WeekBase week = new SleepDotPacket.WeekBase();
        week.bMON = true;
        week.bTUE = true;
        week.bWED = true;
        week.bTHU = true;
        week.bFRI = true;
        week.bSTA = true;
        week.bSUN = true;

        int sleepMin = autoStart.startMinute - 30;
        int sleepHour = autoStart.startHour - 1;
        int sleepTime = autoStart.getSleepTime() + 90;
        if (sleepMin < 0) {
            sleepMin += 60;
            sleepHour -= 1;
        }
        if (sleepHour < 0) {
            sleepHour += 24;
        }

        SleepDotPacket.SleepCfg cfg = new SleepDotPacket.SleepCfg((byte) ((sleepHour) & 0xff), (byte) ((sleepMin) & 0xff), (short) ((sleepTime) & 0xffff), week);
        SleepDotPacket.SleepDotSetSleepCfgReq sleepReq = new SleepDotPacket.SleepDotSetSleepCfgReq(cfg);
        requestAsycDevice((byte) 33, sleepReq);
    }

    @Override
    public void collectStatusGet() {
        // Sends request 66 and reports it as type 10002. Because the type changes before
        // dataCallback, the type-66 branch there does not run, so the start time and count are
        // copied into the BleDevice here. With no response object, the result is set to 0.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 66);
                data.setType(10002);
                SleepDotPacket.SleepDotCollectStatusRsp rsp = (SleepDotPacket.SleepDotCollectStatusRsp) data.getResult();
                if (rsp != null) {
                    getDevice().startCollectTime = rsp.startTime;
                    getDevice().collectCountTime = rsp.countTime;
                    data.setResult((int) rsp.status);
                } else {
                    data.setResult(0);
                }
                dataCallback(data);
            }
        });
    }

    /**
     * Sends nothing to the device; it only issues a local success callback of type 10003.
     */
    @Override
    public void collectStart() {
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10003);
        data.setStatus(0);
        dataCallback(data);
    }

    /**
     * Same local 10003 callback as collectStart, then returns true.
     */
    @Override
    public boolean collectStartSyn() {
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10003);
        data.setStatus(0);
        dataCallback(data);
        return true;
    }

    /**
     * Fetches count per-minute records of the session starting at startTime, in chunks of up to
     * 100 using request 81, and fills breath, heart and status arrays indexed from the session
     * start. Status bits 4 and 8 are added where the minute matches a stored start-sleep or
     * clock-ring timestamp. Chunks that fail or come back empty leave the features at 0 and may
     * mark their positions with 32.
     */
    public Detail queryHistoryDetail(int startTime, int count) {
        if(null==mStartSleepTimestaps)
        {
            mStartSleepTimestaps =SPUtils.getFlagTimestaps("click_startsleep_timestep");
        }
        if(null==mClockRingTimestaps)
        {
            mClockRingTimestaps=SPUtils.getFlagTimestaps("CLOCK_RING_TIMESTEP");
        }

        // Example: count 250 gives circle 2 and leave 50, so rounds start at 0, 100 and 200, the
        // last asking for 50. Count 200 gives circle 1 after the correction: two rounds of 100 and
        // no empty third request.
        int reqCount = 100;
        int circle = count / reqCount;
        int leave = count % reqCount;
        // 条数正好是整百时，最后一轮就是最后一个完整分段
        if (leave == 0 && circle > 0) {
            circle--;
        }
        int[] feature1 = new int[count];
        int[] feature2 = new int[count];
        int[] statusFlag = new int[count];
        boolean hadGotClockRingFlag=false;
        for (int j = 0; j <= circle; j++) {
            int startPos = j * reqCount;

            // reqCount changes only on the final round, so every earlier round asks for 100.
            if (j == circle && leave != 0) {
                reqCount = leave;
            }

            // The start position goes out as a 16-bit value and the count as one byte, both enough
            // for 100-record chunks.
            SleepDotPacket.SleepDotHistoryDetailQueryReq req = new SleepDotPacket.SleepDotHistoryDetailQueryReq(startTime, (short) ((startPos) & 0xffff), (byte) ((reqCount) & 0xff));
            CallbackData rsp = requestDevice((byte) 81, req);
            LogUtil.logE("收到  SleepDotHistoryDetailQueryRsp,总共："+circle+"   第："+j);
            if (rsp != null && rsp.getStatus() == 0) {
                SleepDotPacket.SleepDotHistoryDetailQueryRsp result = (SleepDotPacket.SleepDotHistoryDetailQueryRsp) rsp.getResult();
                SleepDotPacket.SleepDotHistoryDetail[] historyDetails = (SleepDotPacket.SleepDotHistoryDetail[]) result.responseMsg;
                if (historyDetails != null) {
                    // Record index i maps to minute startTime/60 + i; for example, startTime
                    // 600000 with index 5 checks 10005 against both lists.
                    int startTimeMin = startTime / 60;
                    for (int i = 0; i < reqCount; i++) {
                        SleepDotPacket.SleepDotHistoryDetail historyDetail = historyDetails[i];
                        int index = startPos + i;
                        feature1[index] = historyDetail.feature1;
                        feature2[index] = historyDetail.feature2;
                        int timestap = startTimeMin + index;
                        boolean containsTimestap = mStartSleepTimestaps.contains(timestap);
                        boolean containsColckRingTimestap = mClockRingTimestaps.contains(timestap);

                        // Keeps the low byte of the device flag and ORs the locally derived bits
                        // into it.
                        int flag =(historyDetail.statusFlag&0xff); // 原始的flag
                        if(containsTimestap){
                            flag |= 4;
                        }

                        if(containsColckRingTimestap){
                            flag |= 8;
                            hadGotClockRingFlag=true;
                            LogUtil.logTemp("加入闹钟flag---时间戳："+(timestap)+"----flag值："+flag);
                        }

                        // On the very last record, if no ring timestamp has matched yet in the
                        // session, the next 30 minutes are searched and the first hit sets bit 8
                        // on that last record. hadGotClockRingFlag persists across chunks.
                        if(j == circle && i ==  reqCount - 1 && !hadGotClockRingFlag){//**若闹钟时间在上面循环中就找到了，就不再向后延长判断
                            //延长向后判断
                            for(int k = 0;k <  30;k++){
                                timestap++;
                                if(mClockRingTimestaps.contains(timestap)){
                                    flag |= 8;
                                    LogUtil.logE("延长判读加入闹钟flag---时间戳："+timestap+"----flag值："+flag);
                                    LogUtil.logTemp("延长判读加入闹钟flag---时间戳："+(timestap)+"----flag值："+flag);
                                    break;
                                }
                            }
                        }

                        statusFlag[index] = flag;

                    }
                }else//纽扣返回空内容，补充等待睡眠标志
                {
                    for (int i = 0; i < reqCount; i++) {
                        int index = startPos + i;
                        // statusFlag[0] is filled in the first round, so if that round fails it
                        // stays 0 and no gap marks are written; index 0 itself is never
                        // overwritten here.
                        if (index > 0&& statusFlag[0]!=0) {
                            statusFlag[index] = 32;
                        }
                    }
                    LogUtil.logTemp("这条数据又给我返回空的内容，内容在下面");
                }
            }else //查询历史详细数据返回失败，补充标志位
            {
                for (int i = 0; i < reqCount; i++) {
                    int index = startPos + i;
                    if (index > 0&& statusFlag[0]!=0) {
                        statusFlag[index] = 32;
                    }
                }
                LogUtil.logTemp("这条数据返回空的");
            }
        }
        // The arrays are always count long; positions never filled stay 0.
        Detail detail = new Detail();
        detail.setBreathRate(feature1);
        detail.setHeartRate(feature2);
        detail.setStatus(statusFlag);
        return detail;
    }

    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout, int retry) {
        // Tries up to retry times, pausing 100 ms after each failure; a retry of zero or less
        // sends nothing and returns false.
        for (int i = 0; i < retry; i++) {
            if (sendUpdateDetail(detail, timeout)) {
                return true;
            } else {
                SystemClock.sleep(100);
            }
        }
        return false;
    }

    private boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout) {
        // Request 83 with the caller's timeout; only the success flag is kept.
        CallbackData resp = requestDevice((byte) 83, detail, timeout);
        return resp.isSuccess();
    }

    /**
     * Sends request 80 for the range and builds a Summary for each session, stamped with this
     * device type, the user id, the device id and the local time zone. Returns null when the reply
     * has no result, an empty list when it has no summary array, and otherwise only sessions that
     * pass both filters.
     */
    public List<Summary> querySummary(int startTime, int endTime) {
        SleepDotPacket.SleepDotHistoryQueryReq content = new SleepDotPacket.SleepDotHistoryQueryReq(startTime, endTime);
        LogUtil.logTemp("---查询历史数据  "+startTime+"--->"+endTime);
        CallbackData data = requestDevice((byte) 80, content);
        SleepDotPacket.SleepDotHistoryQueryRsp summaryData = (SleepDotPacket.SleepDotHistoryQueryRsp) data.getResult();
        List<Summary> list = null;
        if (summaryData == null) {
            LogUtil.logE("---下载历史数据，返回概要SleepDotHistoryQueryRsp为空");
        } else {
            SleepDotPacket.SleepDotHistorySummary[] summarys = (SleepDotPacket.SleepDotHistorySummary[]) summaryData.responseMsg;

            int nowTimeSecond = (int)(System.currentTimeMillis() / 1000);//并不需要减去8个小时
            list = new ArrayList<>();
            if (summarys != null) {
                for (int i = 0; i < summarys.length; i++) {
                    // 30 * 24 * 60 * 60 * 12 is 31,104,000 seconds, 360 days; sessions that
                    // started earlier are skipped.
                    if(summarys[i].startTime < nowTimeSecond - 30 * 24 * 60 * 60 * 12){
                        continue;
                    }
                    // Sessions with 180 records or fewer are skipped, the same 180 that
                    // downHistory compares collectCountTime against.
                    if (summarys[i].recordCount <= 180){ //过滤掉开始时间早于360天前和不到3小时的数据
                        LogUtil.logE(  "过滤掉又一个没到180分钟的数据,开始时间："+summarys[i].startTime+"----持续时间："+summarys[i].recordCount);
                        continue;
                    }
                    Summary summ = new Summary();
                    summ.setSource(getDeviceType());
                    summ.setMemberId(GlobalInfo.user.getUserId());
                    summ.setDeviceId(getDevice().deviceId);
                    summ.setStartTime(summarys[i].startTime);
                    summ.setTimezone(TimeUtill.getTimeZone());
                    summ.setRecordCount(summarys[i].recordCount);
                    summ.setTimeStep(summarys[i].timeStep);
                    summ.setStopMode(summarys[i].stopMode);
                    list.add(summ);
                }
                LogUtil.logE("---下载历史数据，返回概要条数：" + summarys.length);
            }
        }
        return list;
    }

    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int retry) {
        // Same retry rule as sendUpdateDetail: up to retry attempts with 100 ms pauses, and false
        // with nothing sent when retry is not positive.
        for (int i = 0; i < retry; i++) {
            if (sendUpdateSummary(summary)) {
                return true;
            } else {
                SystemClock.sleep(100);
            }
        }
        return false;
    }

    private boolean sendUpdateSummary(DataPacket.UpdateSummary summary) {
        // Sends request 82 and logs the status before returning the success flag.
        CallbackData data = requestDevice((byte) 82, summary);
        LogUtil.logE(" sendUpdateSummary resp:" + data.getStatus());
        return data.isSuccess();
    }

}
