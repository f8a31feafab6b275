/*
 * Runs sleep monitoring, sleep-aid music and alarms on the phone itself, behind the same monitor,
 * sleep-aid and alarm interfaces that device managers implement. The accelerometer listener
 * converts each sample to g and queues it. A background thread drains the queue into the native
 * phone algorithm, whose output drives real-time sleep and wake notices; stopSleep later asks that
 * algorithm for a final result, which upLoadHistory turns into a report. Music plays through
 * either the local MusicPlayer or the XmPlayerManager player, and mPlayingMusic decides which one
 * stop, pause and seek act on. Results go back to listeners as CallbackData marked with device
 * type -1, and a Handler ticks once per second to broadcast music progress. One shared instance
 * comes from getInstance; startSleep must run before stopSleep, and stopSleep must run before
 * upLoadHistory can build a report.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.DeviceService;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.MusicPlayer;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IAlarmManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.interfs.ISleepAidManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmIn;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.scenes.activitys.AlarmActivity;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.AppSleepTestFile;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.TraceLog;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Most state below is shared between caller threads, the collecting thread started by startSleep,
 * executor tasks and player listener callbacks, so the order in which flags are set matters more
 * than the order of the declarations.
 */
public class AppManager extends DeviceManager implements IMonitorManager, ISleepAidManager, IAlarmManager {
    /**
     * Sampling period in microseconds, passed as the third argument of registerListener in
     * registerLis; it is fixed once in the constructor.
     */
    private final int frequency;
    private Sensor accelerometerSensor;   //重力加速度传感器
    /**
     * Written by startSleep and copied into in.flag_control before every poll in the collecting
     * loop, so a change takes effect from the next sample.
     */
    private byte mMonitorType = TYPE_MONITOR_SLEEP;
    /**
     * 睡眠监测
     */
    public static final byte TYPE_MONITOR_SLEEP = 2;
    /**
     * 睡眠放置位置测试
     */
    public static final byte TYPE_MONITOR_TEST = 5;
    /**
     * Seconds from TimeUtill.getCurrentTimeInt. The collecting loop compares it with the current
     * time for the 16-hour cap, and stopSleep and upLoadHistory pass it to the algorithm and the
     * report.
     */
    private static int mMonitorStartTime = 0;//开始进行睡眠监测的时间
    private static AppManager instance;
    private boolean isRealDataView;
    /**
     * The collecting loop sets this back to false at the start of every outer pass, so wake
     * notices can resume after each empty poll.
     */
    private boolean mIsWakeup;// 是否已经应答唤醒推送，之后本次手机监测不再推送唤醒消息
    private boolean mIsSleep;// 是否已经应答入睡推送，入睡后本次手机监测不再推送入睡消息
    private boolean mIsSleepAidRun;
    /**
     * Minute budget for the current sleep aid: 45 when smart stop is on, otherwise the configured
     * time. timeTick stops the aid once the elapsed minutes reach this value.
     */
    private int mSleepAidCountTimeMinute;// 本次助眠时长（分钟）
    /**
     * Timestamp in seconds of the last timeTick; the next tick adds the gap since this moment to
     * mTotalSleepAidTimeSecond.
     */
    int mSleepAidTime;
    int mTotalSleepAidTimeSecond;// 本次助眠累计播放时间（秒）
    /**
     * Counts of sleep and wake notices sent in the current monitoring run; startSleep zeroes both.
     */
    private int mSleepNoticeCount;
    private int mWakeupNoticeCount;
    private DeviceService mService;
    /**
     * 16 * 60 * 60 = 57600 seconds of monitoring before the loop stops the scene and uploads a
     * report.
     */
    private static final int MAX_SLEEP_TIME = 16;//手机最大监测时间（小时），超过后自动结束并生成报告
    private static final int MAX_SLEEP_AID_TIME = 45;//智能助眠最长时间（分钟）
    /**
     * checkToReport sets mIsSleep only once the count exceeds this value, so up to 11 sleep
     * notices go out per run.
     */
    private static final byte MIN_REALTIME = 10;//入睡标志发送超过该次数后不再发送
    private SceneAlarmClock mAlarm;//当前闹钟
    private Handler mHandler;

    private static final int UPDATE = 1;
    /**
     * False while a new XMLY play request is in flight. musicStart drops further new XMLY requests
     * until onPlayStart or onError clears the flag, or until mResetPlayMusicOperResponeRunnable
     * clears it 10 seconds later.
     */
    private boolean playMusicOperResponse = true;


    /**
     * A copy made by musicStart; a null value or an XMLY entry here sends stop and pause to the
     * XmPlayerManager player, and any other entry sends them to the local player.
     */
    private Music mPlayingMusic;//正在播放的音乐
    private SleepSceneConfig mSleepConfig;

    AudioManager mAudioManager;
    private MusicPlayer mMusicPlayer;
    protected XmPlayerManager mXmPlayerManager;

    private AppManager(Context context) {
        mContext = context;
        frequency = 31250;
        // The no-argument Handler binds to the Looper of the thread that builds the instance, so
        // the first getInstance call must come from a thread that has a Looper. updateThread and
        // the play-request timeout both run on this Handler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE:
                        mContext.sendBroadcast(new Intent("broadcast_music_progress_update"));
                        break;
                }
            }
        };


        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Binding is asynchronous: mService, the sensor manager and the sample queue are only set
        // once onServiceConnected runs, which is why registerLis has its own fallback for the last
        // two.
        connAppService();

        // 更新数据Handler线程
        mHandler.post(updateThread);

        // The local player's PLAYING state becomes a 9001 callback with status 0 and its INVALID
        // state a 9001 callback with status 3; other states send nothing.
        mMusicPlayer = MusicPlayer.getsInstance(context, new MusicPlayer.OnStateChangeListener() {
            @Override
            public void onStateChange(MusicPlayer.MusicPlayState state) {
                if (state == MusicPlayer.MusicPlayState.PLAYING) {
                    CallbackData data = new CallbackData();
                    data.setSender(sender);
                    data.setStatus(0);
                    data.setType(9001);
                    dataCallback(data);
                } else if (state == MusicPlayer.MusicPlayState.INVALID) {
                    CallbackData data = new CallbackData();
                    data.setSender(sender);
                    data.setStatus(3);
                    data.setType(9001);
                    dataCallback(data);
                }
            }
        });


        mXmPlayerManager = XmPlayerManager.getInstance(mContext);
        LogUtil.logE(TAG + "   初始化");
        mXmPlayerManager.addPlayerStatusListener(new IXmPlayerStatusListener() {
            @Override
            public void onPlayStart() {
                LogUtil.logE(TAG + "   喜马拉雅音乐开始");
                String log = TAG + " xmly music onPlayStart----------localPlayerStatus:" + mMusicPlayer.getPlayState();
                // timeTick runs before anything else here, so sleep-aid time up to this start is
                // counted and the aid can stop if its budget is already spent.
                timeTick();
                // The local player is stopped so that only one of the two players is heard once
                // XMLY audio begins.
                mMusicPlayer.stop();

                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setStatus(0);
                data.setType(9001);
                dataCallback(data);
                // Playback has begun, so the pending 10-second timeout is dropped and the next
                // XMLY request is accepted at once.
                resetXmlayCanPlayFlag();
                LogUtil.log(log);
                mContext.sendBroadcast(new Intent("brocast_ximalaya_music_update"));
                // Pause and stop remove updateThread, so it is posted again here to resume
                // progress broadcasts.
                mHandler.post(updateThread);
            }

            @Override
            public void onPlayPause() {
                String log = TAG + " xmly music onPlayPause----------";
                LogUtil.log(log);
                mContext.sendBroadcast(new Intent("brocast_ximalaya_music_update"));
                // Removes every pending post of updateThread, which ends the one-second progress
                // broadcasts until playback starts again.
                resetProgressRunnable();
            }

            @Override
            public void onPlayStop() {
                LogUtil.logE(TAG + "   喜马拉雅音乐结束");
                mContext.sendBroadcast(new Intent("brocast_ximalaya_music_update"));
                resetProgressRunnable();
                String log = TAG + " xmly music onPlayStop----------";
                LogUtil.log(log);
            }

            @Override
            public void onSoundPlayComplete() {
                String log = TAG + " xmly music onSoundPlayComplete---------- ";
                LogUtil.log(log);
                LogUtil.logMusic(log);
            }

            @Override
            public void onSoundPrepared() {
                String log = TAG + " xmly music onSoundPrepared----------";
                LogUtil.log(log);
                LogUtil.logMusic(log);
            }


            @Override
            public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {
                // 当前播放的是第几个
                if (newModel != null && mPlayingMusic != null && mPlayingMusic.isXMLYMusic() && mPlayingMusic.musicType == Music.MusicType.SLEEP_HELPER) {
                    if (mPlayingMusic.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                        Music.MusicFromConfigAlbum musicFromConfigAlbum = (Music.MusicFromConfigAlbum) mPlayingMusic.musicFromConfig;
                        for (int i = 0; i < mPlayingMusic.xmlyTracks.size(); i++) {
                            if (mPlayingMusic.xmlyTracks.get(i).getDataId() == newModel.getDataId()) {
                                musicFromConfigAlbum.curPosition = (short) i;
                                CentralManager centralManager = SceneUtils.getCenteralManager(mContext, 100);
                                Music music = centralManager.getCurSleepAidAlbumMusic();
                                if (music != null && music.isXMLYMusic() && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                                    Music.MusicFromConfigAlbum config = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                                    config.curPosition = (short) i;
                                    config.setCurMusicId((int) newModel.getDataId());
                                    MusicUtils.notifyMusicInfo(mContext, mPlayingMusic, config);
                                }
                                break;
                            }
                        }
                        // For example, with 20 tracks loaded, an album of 50 tracks and a switch
                        // to index 19, more tracks are fetched from the server before the list
                        // runs out.
                        if (musicFromConfigAlbum.curPosition == mPlayingMusic.xmlyTracks.size() - 1) {//如果正在播放最后一个，则去拉去服务器数据进行加载
                            if (GlobalInfo.sCurPlayingAlbum != null && GlobalInfo.sCurPlayingAlbum.getIncludeTrackCount() > mPlayingMusic.xmlyTracks.size()) {

                                MusicUtils.getDataFromServer(mContext, mPlayingMusic);
                            }


                        }
                    }
                }


                // The 9012 callback goes out on every switch, including switches the branch above
                // ignored.
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setStatus(0);
                data.setType(9012);
                dataCallback(data);
                String log = TAG + " xmly music onSoundSwitch----------m1:" + oldModel + ",m2:" + newModel;
                LogUtil.w(TAG, log);
                LogUtil.logMusic(log);
            }

            @Override
            public void onBufferingStart() {
            }

            @Override
            public void onBufferingStop() {
            }

            @Override
            public void onBufferProgress(int percent) {
            }

            @Override
            public void onPlayProgress(int currPos, int duration) {
            }

            // Runs in order: the play-request flag is cleared, playback is stopped through
            // musicStop, which sends a 9002 callback, and the progress ticks are removed.
            // Returning false hands the error back to the player.
            @Override
            public boolean onError(XmPlayerException exception) {
                mContext.sendBroadcast(new Intent("brocast_ximalaya_music_update"));
                resetXmlayCanPlayFlag();
                exception.printStackTrace();
                String log = TAG + " xmly music onError----------e:" + exception.getMessage();
                LogUtil.log(log);
                LogUtil.logMusic(log);

                musicStop(null);
                resetProgressRunnable();
                return false;
            }
        });

    }


    public PhoneAlgorithmOut getmAlgorithOut() {
        return mAlgorithOut;
    }

    public void setmAlgorithOut(PhoneAlgorithmOut mAlgorithOut) {
        this.mAlgorithOut = mAlgorithOut;
    }

    public static int getmMonitorStartTime() {
        return mMonitorStartTime;
    }

    public static void setmMonitorStartTime(int mMonitorStartTime) {
        AppManager.mMonitorStartTime = mMonitorStartTime;
    }

    @Override
    protected synchronized void dataCallback(CallbackData callbackData) {
        callbackData.setDeviceType((short) -1);
        super.dataCallback(callbackData);
    }

    public synchronized static AppManager getInstance(Context context) {
        // Lazily builds the single instance under the class lock. A second call reuses it, but the
        // context field is replaced by whatever the latest caller passed.
        if (instance == null) {
            instance = new AppManager(context);
        }
        instance.mContext=context;
        return instance;
    }

    private void resetXmlayCanPlayFlag() {
        // Drops the pending 10-second timeout as well, so it cannot fire later and flip the flag
        // during a newer request.
        mHandler.removeCallbacks(mResetPlayMusicOperResponeRunnable);
        playMusicOperResponse = true;
    }

    private void resetProgressRunnable() {
        mHandler.removeCallbacks(updateThread);
    }

    /**
     * 设备是否有可更新
     *
     * @return true表示有新版本, false表示无新版本
     */
    @Override
    public boolean hasNewVersion() {
        return false;
    }

    @Override
    public void setAutoStartAsy(AutoStartClock autoStart) {
    }

    @Override
    public void collectStatusGet() {
        CallbackData data = new CallbackData();
        data.setType(10002);
        data.setStatus(0);
        data.setSender(sender);
        data.setResult(collectState ? 1 : 0);
        dataCallback(data);
    }

    private boolean collectState;


    @Override
    public void collectStart() {
        CallbackData data = new CallbackData();
        data.setType(10003);
        if (startSleep(false)) {
            data.setStatus(0);
            data.setResult(true);
        } else {
            data.setStatus(3);
            data.setResult(false);
        }
        dataCallback(data);
    }

    @Override
    public boolean collectStartSyn() {
        CallbackData data = new CallbackData();
        data.setType(10003);
        boolean success = startSleep(false);
        if (success) {
            data.setStatus(0);
            data.setResult(true);

        } else {
            data.setStatus(3);
            data.setResult(false);
        }
        dataCallback(data);

        return success;
    }

    @Override
    public void collectStop() {
        CallbackData data = new CallbackData();
        data.setType(10004);
        if (collectStopSyn()) {
            data.setStatus(0);
            data.setResult(true);
        } else {
            data.setStatus(3);
            data.setResult(false);
        }
        dataCallback(data);
    }

    @Override
    public boolean collectStopSyn() {
        LogUtil.logTemp(TAG + "   当前采集状态：" + collectState);
        CallbackData data = new CallbackData();
        data.setType(10004);
        LogUtil.log(TAG + " collectStopSyn collS:" + collectState);
        if (!collectState) {
            data.setStatus(0);
            data.setResult(true);
        } else {
            // 停止监测
            if (stopSleep(false)) {
                data.setStatus(0);
                data.setResult(true);
            } else {
                data.setStatus(3);
                data.setResult(false);
            }
        }
        dataCallback(data);

        LogUtil.logTemp(TAG + "   停止采集：" + data.isSuccess());
        LogUtil.log(TAG + " collectStopSyn res:" + data);
        return data.isSuccess();
    }

    @Override
    public void realDataView() {
        isRealDataView = true;
    }

    @Override
    public boolean realDataViewSyn() {
        CallbackData data = new CallbackData();
        data.setType(10005);
        data.setStatus(0);
        data.setResult(true);
        dataCallback(data);
        return true;
    }

    @Override
    public void realDataStopView() {
        isRealDataView = false;
    }

    @Override
    public boolean realDataStopViewSyn() {
        CallbackData data = new CallbackData();
        data.setType(10006);
        data.setStatus(0);
        data.setResult(true);
        dataCallback(data);
        return true;
    }

    @Override
    public void startSeeRawData() {
    }

    @Override
    public void stopSeeRawData() {
    }

    @Override
    public void powerGet() {

    }

    @Override
    public void workModeGet() {

    }

    /**
     * Builds the phone monitoring report on a new thread after a 2-second wait and reports through
     * handler with what 0 and arg1 and arg2 both 1 on success or 0 on failure. The output from
     * stopSleep is cleared at the end, so a second call finds nothing to report.
     */
    public void upLoadHistory(final String deviceID, final int[] realTemps,
                              final int[] realHumids, final int[] realNoises,
                              final int[] lightIntensity, final Handler handler) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // While a scene is running, the report comes from the cloud history instead of the
                // phone algorithm, and the handler gets no 0 or 1 message from this method.
                if (GlobalInfo.getSceneStatus()) {// 正在场景中
                    LogUtil.logTemp(TAG + " 手机监测,场景在监测，同步云端报告");
                    HistoryDataServer histroy = new HistoryDataServer();
                    histroy.downHistoryCount(handler);
                    return;
                }

                boolean result = false;
                LogUtil.logTemp(TAG + " 手机监测睡眠结果：" + String.valueOf(mAlgorithOut));
                // At least 10 monitored minutes are needed; phoneSleepOver sets monitormins to -1
                // when there is no usable staging, so such runs also fail this check.
                if (mAlgorithOut != null && mAlgorithOut.monitormins >= 10) {
                    ClientAnalyzeData ct = new ClientAnalyzeData();
                    ct.analyzeAppRealData(mMonitorStartTime,
                            SleepaceApplication.getInstance().getCurrentUserMemberID(),
                            deviceID, mAlgorithOut, realTemps, realHumids,
                            realNoises, lightIntensity);
                    result = true;
                }
                LogUtil.logTemp(TAG + "手机生成报告是否成功:" + (result == true));
                if (handler != null) {
                    handler.obtainMessage(0,
                            result ? 1 : 0, result ? 1 : 0).sendToTarget();
                }
                // Cleared on the report path whether or not a report was built, so a second call
                // finds nothing to report.
                mAlgorithOut = null;
            }
        }).start();
    }

    @Override
    public void downHistory(int count, int startTime, Handler handler) {
        upLoadHistory(getDevice().deviceId, null, null, null, null, handler);
    }

    @Override
    public void disconnect() {
        onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
    }

    @Override
    public void connectDevice() {
        onStateChangeCallBack(CONNECTION_STATE.CONNECTED);
    }

    @Override
    public void release() {
        writeOver = true;
        writeThread = null;
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        return CONNECTION_STATE.CONNECTED;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void musicListSet(Music music) {
        if (!music.isXMLYMusic()) {
            mMusicPlayer.musicListSet(music);
        }
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(9007);
        data.setStatus(0);
        dataCallback(data);
    }

    @Override
    public void musicPlayModeSet(Music music) {
        boolean isListLoop = false;
        // An album in SEQUENCE mode loops the list; every other mode, and every music that is not
        // an album, loops a single track. The local player receives the inverse flag.
        if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            isListLoop = ((Music.MusicFromConfigAlbum) music.musicFromConfig).playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
        }
        if (music.isXMLYMusic()) {
            mXmPlayerManager.setPlayMode(isListLoop ? XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP
                    : XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
        } else {
            mMusicPlayer.setPlayMode(!isListLoop);
        }
        LogUtil.logE(TAG + " 保存参数   是否喜马拉雅音乐：" + music.isXMLYMusic() + "   是否循环：" + isListLoop);
    }

    @Override
    public void musicDelete(Music music) {
        //app暂不支持
    }

    @Override
    public void musicPlayStateGet() {
        //app暂不支持
    }

    @Override
    public void musicSeekTo(Music music) {
        if (mPlayingMusic != null) {
            seekToMusicProgress(music);
        }
    }


    @Override
    public void musicPlayNext() {
        if (mPlayingMusic == null) {
            CentralManager centralManager = SceneUtils.getCenteralManager(mContext, 100);
            mPlayingMusic = centralManager.getCurSleepAidAlbumMusic();
        }
        if (mPlayingMusic != null && mPlayingMusic.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            if (mPlayingMusic.isXMLYMusic()) {//如果是喜马拉雅音乐，直接从下一首的位置重新播放列表
                Music.MusicFromConfigAlbum musicFromConfig = (Music.MusicFromConfigAlbum) mPlayingMusic.musicFromConfig;
                // XMLY position wraps by the size of sleepMusicList: with 5 entries, position 4
                // becomes (4 + 1) % 5 = 0, and the track list is replayed from that index.
                musicFromConfig.curPosition++;
                musicFromConfig.curPosition %= mPlayingMusic.sleepMusicList.size();
                musicFromConfig.setCurMusicId(mPlayingMusic.sleepMusicList.get(musicFromConfig.curPosition).id);
                mXmPlayerManager.playList(mPlayingMusic.xmlyTracks, musicFromConfig.curPosition);
            } else {
                mMusicPlayer.playNext();
            }
            MusicUtils.nox2BluetoothPlayModeCtl(mService, true, null);
        } else {
            LogUtil.logE(TAG + "  播放类型不是专辑类型，不能播放下一曲");
        }
    }

    @Override
    public void musicPlayPre() {
        if (mPlayingMusic == null) {
            CentralManager centralManager = SceneUtils.getCenteralManager(mContext, 100);
            mPlayingMusic = centralManager.getCurSleepAidAlbumMusic();
        }
        if (mPlayingMusic != null && mPlayingMusic.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            if (mPlayingMusic.isXMLYMusic()) {//如果是喜马拉雅音乐，直接由喜马拉雅播放器播放上一首
                mXmPlayerManager.playPre();
            } else {
                mMusicPlayer.playPre();
            }
            MusicUtils.nox2BluetoothPlayModeCtl(mService, true, null);
        }
    }

    /**
     * Linear search by data id over the tracks of the playing music; returns null when there is no
     * list or no match. mPlayingMusic must be non-null.
     */
    public Track getXmTrackById(long id) {
        if (mPlayingMusic.xmlyTracks != null) {
            for (Track track : mPlayingMusic.xmlyTracks) {
                if (track.getDataId() == id) {
                    return track;
                }
            }
        }
        return null;
    }

    @Override
    public void musicDownload(final SleepMusic music) {
        LogUtil.logE(TAG + "  下载音乐：" + music);
        if (!NetUtils.isNetworkConnected(mContext)) {
            DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
        } else {
            if (!SleepMusic.waitDownList.contains(music)) {
                sTheadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        music.download(mContext, new SleepMusic.ProgressListener() {
                            @Override
                            public void onProgress(SleepMusic sleepMusic, int progress) {
                                LogUtil.logE(TAG + "  下载音乐回调：" + progress);
                                sleepMusic.loadProgress = progress;
                                // At 100, the music is saved as loaded before the 9004 callback,
                                // so listeners see it as available. Each progress step, not only
                                // the last, sends a 9004 callback.
                                if (progress == 100) {
                                    sleepMusic.saveLoaded();
                                }
                                CallbackData data = new CallbackData();
                                data.setType(9004);
                                data.setStatus(0);
                                data.setSender(sender);
                                data.setResult(sleepMusic);

                                dataCallback(data);

                                // At 100 or -2, the next waiting music is taken from the head of
                                // waitDownList and downloaded with this same listener, so the
                                // queue drains one music at a time.
                                if (progress == 100 || progress == -2) {
                                    if (SleepMusic.waitDownList.size() > 0) {
                                        SleepMusic.isDowning = false;
                                        SleepMusic music = SleepMusic.waitDownList.remove(0);
                                        music.download(mContext, this);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    public void clearPlayingMusic() {
        // Stops first while mPlayingMusic still says which player is active; clearing it first
        // would send the stop to the XmPlayerManager player by default.
        musicStop(null);
        mPlayingMusic = null;
    }

    public Music getPlayedMusic() {
        return mPlayingMusic;
    }


    @Override
    public synchronized void musicStart(Music music) {
        String log = TAG + " musicStart music:" + music;
        LogUtil.log(log);
        // A null music or a missing musicFrom ends the call without any callback.
        if (music == null || music.musicFrom == null) {
            LogUtil.logTemp(TAG + "   musicStart  不播放，播放参数异常：" + music);
            return;
        }
        if (music.musicFromConfig == null) {
            // Fills the missing config from musicFrom; the code below relies on it being present.
            LogUtil.logE(TAG + "  音乐播放的时候，专辑类型为空，自动根据musicFrom赋值，musicFrom:" + music.musicFrom);
            music.musicFromConfig = music.getMusicFromConfig(1);
        }


        // A sleep-helper start resets the aid timers when nothing of that type is playing or the
        // album id has changed, e.g. switching from album 3 to album 7. With no saved config,
        // sleepAidStart returns without change.
        if (music.musicType == Music.MusicType.SLEEP_HELPER) {
            if (!musicIsPlaying(music.musicType)
                    || ((mPlayingMusic != null && mPlayingMusic.musicFromConfig != null && mPlayingMusic.musicFromConfig.id != music.musicFromConfig.id))) {//音乐未在播放或切换了专辑
                LogUtil.logTemp("  重新打开助眠音乐或者切换专辑，重置助眠参数");
                sleepAidStart(mSleepConfig);
            }
        }

        GlobalInfo.mIsMuiscRunnging = false;
        MusicUtils.nox2BluetoothPlayModeCtl(mService, true, music);
        // Alarm music sets its volume before playing, which also saves the system volume that
        // musicStop later restores.
        if (music.musicType == Music.MusicType.ALARM) {
            musicVolumeSet(music);
        }
        // Music.equals decides whether this is a new music or a resume of the current one.
        boolean eqs = music.equals(mPlayingMusic);
        LogUtil.log(TAG + " musicStart eqs:" + eqs + ",mPlayingMusic:" + mPlayingMusic);
        // While an XMLY request is pending, a different XMLY request is dropped and mPlayingMusic
        // keeps the old value.
        if (!eqs && music.isXMLYMusic() && !playMusicOperResponse) {
            LogUtil.log(TAG + " musicStart xmly request not accepted, mPlayingMusic kept");
            return;
        }
        if (!eqs) {
            // A copy is stored, so later changes to the caller's object do not alter what this
            // manager believes is playing.
            mPlayingMusic = new Music(music);
            LogUtil.log(TAG + " musicStart mPlayingMusic:" + mPlayingMusic);
            if (music.isXMLYMusic()) {//喜马拉雅音乐
                playXmlyMusic(music);
            } else {
                // Local playback stops the XMLY player first so the two never sound together.
                if (mXmPlayerManager.isPlaying()) {
                    mXmPlayerManager.stop();//停止喜马拉雅音乐播放
                }
                try {
                    if (music.musicFromConfig instanceof Music.MusicFromConfigLocalOther || music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                        Music.MusicFromConfig config = music.musicFromConfig;
                        // Config ids 1 and 2 select the built-in sleep-aid and alarm tunes.
                        if (config.id == 1) {
                            mMusicPlayer.playDefaultSleepAidMusic();
                        } else if (config.id == 2) {
                            mMusicPlayer.playDefaultAlarmMusic();
                        } else if (!(config instanceof Music.MusicFromConfigAlbum)) {
                            // A single downloaded track plays from MUSIC_DIR plus its id; one not
                            // yet downloaded falls back to the built-in tune that matches the
                            // music type.
                            if (SleepMusic.isLoaded(music.musicFromConfig.id)) {
                                mMusicPlayer.play(Constants.MUSIC_DIR + music.musicFromConfig.id, true);
                            } else {
                                if (music.musicType == Music.MusicType.ALARM) {
                                    mMusicPlayer.playDefaultAlarmMusic();
                                } else {
                                    mMusicPlayer.playDefaultSleepAidMusic();
                                }
                            }
                        } else {
                            Music.MusicFromConfigAlbum config1 = ((Music.MusicFromConfigAlbum) config);
                            // The entry at curPosition plays when downloaded, repeating only in
                            // SINGLE mode. Index 0 flagged isInit 1 uses the built-in tune; any
                            // other entry not yet downloaded is skipped through playNext.
                            SleepMusic sleepMusic = music.sleepMusicList.get(config1.curPosition);
                            if (config1.curPosition == 0 && sleepMusic.isInit == 1) {//专辑第一首是默认音乐
                                mMusicPlayer.playDefaultSleepAidMusic();
                            } else if (sleepMusic.isLoaded()) {
                                mMusicPlayer.play(Constants.MUSIC_DIR + sleepMusic.id, config1.playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE);
                            } else {
                                mMusicPlayer.playNext();
                            }
                        }
                    }
                    // Only reached when no exception was thrown, so the open flag marks a start
                    // that succeeded.
                    mPlayingMusic.musicOpenFlag = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure reports 9001 with status 3 and the music type as result;
                    // mPlayingMusic still holds the new copy.
                    CallbackData data = new CallbackData();
                    data.setType(9001);
                    data.setSender(sender);
                    data.setResult(music.musicType);
                    data.setStatus(3);
                    dataCallback(data);
                }
            }
        } else {//播放的是同一首音乐
            // The same music restarts only when it is not playing; a call while it plays changes
            // nothing.
            if (!musicIsPlaying(music.musicType)) {
                if (music.isXMLYMusic()) {
                    mXmPlayerManager.play();
                } else {
                    mMusicPlayer.replay();
                }
            }
            LogUtil.logE(TAG + "  播放的是同一首音乐");
        }
    }

    /**
     * 采集加速度数据并调用手机监测算法的线程
     */
    private Runnable run = new Runnable() {
        // Consumer loop for the sensor queue. Each sample fills the shared in object, runs the
        // native algorithm and, on alternate samples in sleep mode, checks its output for notices.
        // The labelled outer loop resets the per-pass state after every empty poll.
        public void run() {
            try {
                collect:
                while (!writeOver && writeThread == Thread.currentThread()) {
                    int count = 0;
                    mIsWakeup = false;
                    for (; ; ) {
                        // Set again before every poll, so a mode change from startSleep reaches
                        // the algorithm on the next sample.
                        in.flag_control = mMonitorType;
                        // Waits at most 20 ms. After stopSleep unregisters the listener and clears
                        // the queue, the next poll returns null, and the loop leaves at its next
                        // outer check.
                        float[] fdata = dataQueue.poll(20,
                                TimeUnit.MILLISECONDS);// 20毫秒
                        if (fdata == null) {
                            // In sleep mode, an empty poll pauses 5 seconds before retrying; in
                            // test mode it retries at once.
                            if (in.flag_control == TYPE_MONITOR_SLEEP) {
                                SystemClock.sleep(5 * 1000);
                                // count is 0 here only if no sample arrived since the last empty
                                // poll, because each empty poll restarts the outer loop and resets
                                // count. A sample in between resets failCount instead.
                                if (count == 0) {
                                    failCount++;

                                    // Ends the loop once failCount reaches 5, i.e. after five
                                    // empty polls in a row with about 25 seconds of waiting in
                                    // all.
                                    if (failCount != 2 && failCount >= 5) {//多次取不到数据，强制结束
                                        writeOver = true;
                                        writeThread = null;
                                        break collect;
                                    }

                                } else {
                                    failCount = 0;
                                }
                            }
                            // Restarts the outer loop, which checks the stop conditions and zeroes
                            // count and mIsWakeup.
                            continue collect;
                        }
                        in.xdata = fdata[0];
                        in.ydata = fdata[1];
                        in.zdata = fdata[2];
                        // During an active smart alarm, alarmrange is 60 times smartOffset, e.g.
                        // 30 gives 1800; otherwise 0.
                        if (mAlarm != null && mAlarm.smartFlag == 1 && mAlarm.isAlarmRunningNow()) {
                            in.alarmrange = 60 * mAlarm.smartOffset;
                        } else {
                            in.alarmrange = 0;
                        }
                        in.num_SDT = mMonitorStartTime;
                        // Reuses the shared in object for every sample; only the collecting thread
                        // writes it between calls.
                        PhoneAlgorithmOut out = AlgorithmUtils.phone(in);
                        // In sleep mode, count rises after this check, so samples 1, 3, 5 and so
                        // on are checked. In test mode, count stays 0 and every sample is checked.
                        if (count % 2 == 0) {
                            checkToReport(out);
                        }

                        if (in.flag_control == TYPE_MONITOR_SLEEP) {
                            count++;
                        }

                        //超过MAX_SLEEP_TIME 手机监测，自动上传监测数据
                        if (TimeUtill.getCurrentTimeInt() - mMonitorStartTime > MAX_SLEEP_TIME * 60 * 60) {
                            // The check runs on every sample after 57600 seconds, so the scene
                            // stop and the upload repeat until the loop ends.
                            LogUtil.logTemp(TAG + "  超过16小时自动结束，生成报告");
                            SceneUtils.getCenteralManager(mContext, 100).sceneStop(100);
                            downHistory(0, 0, null);//上传报告
                        }
                    }
                }
                String log = TAG + " collect data over------fail:" + failCount;
                LogUtil.logAppMonitor(log);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logTemp("手机监测启动异常：" + e.toString());
            }
        }
    };

    /**
     * 根据算法输出推送放置测试结果或入睡、唤醒标志
     *
     * @param outAct 算法输出
     */
    private void checkToReport(PhoneAlgorithmOut outAct) {
        // A null output sends nothing. In placement-test mode, only the placement flag goes to the
        // test callback, and no sleep or wake notices are sent.
        if (outAct != null) {
            if (mTestCallback != null) {
                mTestCallback.sleepCallBack(0, outAct.getFlag_placetest());
            } else {
                // 发送入睡标志
                // 已入睡不再发送入睡标志&&累计多次保持稳定状态(这里可能由于算法短时间输出错误的误差)
                if (outAct.getFlag_sleepmusic() == 0 && !mIsSleep) {
                    // Sleep notices repeat on every checked sample that reports 0, until the
                    // eleventh sets mIsSleep.
                    LogUtil.logTemp(TAG + "   发送入睡标志 mIsSleep:" + mIsSleep + ",mSleepNoticeCount:" + mSleepNoticeCount);
                    // 发送实时手机检测到睡着
                    RealTimeBean bt = new RealTimeBean();
                    bt.setDeviceState((short) -1);
                    bt.setSleepFlag(1);
                    putRealTime(bt);
                    mSleepNoticeCount++;
                    // Counting notices stops the run from sending sleep notices forever once the
                    // output settles, after 10 sends as a margin against brief wrong outputs.
                    if (mSleepNoticeCount > MIN_REALTIME) {
                        mIsSleep = true;
                    }
                }
                // 发送唤醒标志
                if (outAct.getFlag_alarmclock() == 1 && !mIsWakeup) {
                    LogUtil.logTemp(TAG + "   发送唤醒标志 mIsWakeup:" + mIsWakeup + ",mWakeupNoticeCount:" + mWakeupNoticeCount);
                    // 发送实时手机检测到需要唤醒
                    RealTimeBean bt = new RealTimeBean();
                    bt.setDeviceState((short) -1);
                    bt.setWakeFlag(1);
                    putRealTime(bt);
                    mWakeupNoticeCount++;
                    // Two wake notices are needed before mIsWakeup is set; because the loop resets
                    // mIsWakeup after each empty poll, one more can follow each reset.
                    if (mWakeupNoticeCount > 1) {
                        mIsWakeup = true;
                    }
                }
            }
        }
    }

    private void putRealTime(RealTimeBean bt) {
        // Wraps a real-time bean in a 10001 callback with status 0.
        CallbackData data = new CallbackData();
        data.setType(10001);
        data.setSender(getSender());
        data.setStatus(0);
        data.setResult(bt);
        dataCallback(data);
    }

    /**
     * Starts phone monitoring once. A second call while collecting only logs and still returns
     * true; isTest picks the algorithm mode and whether stopSleep's output is meant for a test.
     */
    public boolean startSleep(boolean isTest) {
        LogUtil.logTemp(TAG + "  App开始监测");
        String log = TAG + " startMonitor test:" + isTest + ",collS:" + collectState;
        LogUtil.showMsg(log);
        if (!collectState) {
            // Loads the merged alarm first, because the collecting loop reads mAlarm for the smart
            // wake range from its first sample.
            alarmSet();
            mMonitorType = isTest ? TYPE_MONITOR_TEST : TYPE_MONITOR_SLEEP;
            collectState = true;
            // Freeing before initializing clears any state the native algorithm kept from an
            // earlier run.
            phoneFreeMemory();
            phoneInitMemory();
            mMonitorStartTime = TimeUtill.getCurrentTimeInt();
            // A partial wake lock keeps the CPU running with the screen off, so the sensor
            // listener and the collecting thread keep working through the night; stopSleep
            // releases it.
            PowerManager pManager = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE));
            mWakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
            registerLis();
            failCount = 0;
            writeOver = false;
            // A thread still alive from a previous run is reused: writeOver is already false
            // again, and writeThread still names it.
            if (writeThread == null || !writeThread.isAlive()) {
                writeThread = new Thread(run);
                writeThread.start();
            } else {
                LogUtil.showMsg(TAG + " run alive----------");
            }
            // Notice flags and counts start fresh for each run.
            mIsSleep = false;
            mIsWakeup = false;
            mWakeupNoticeCount = 0;
            mSleepNoticeCount = 0;
            TraceLog.LogAction((short) 1014, mSleepAidStarTime);
        }
        return true;
    }

    private void alarmSet() {

        ArrayList<SceneAlarmClock> alarms = SceneUtils.getAlarmClocks(100, SceneUtils.getSleepHelpDeviceType(100));
        mAlarm = AlarmUtils.mergeAlarms(alarms);
    }

    /**
     * Held only between startSleep and stopSleep.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * App监测时使用，app所使用的算法输出
     */
    private PhoneAlgorithmOut mAlgorithOut;

    /**
     * 手机初始化监测，监测开始
     */
    public void phoneInitMemory() {
        // flag_control 1 with zero axes starts an algorithm run at the stored start time; the
        // output is ignored.
        PhoneAlgorithmIn in = new PhoneAlgorithmIn();
        in.flag_control = 1;
        in.xdata = 0f;
        in.ydata = 0f;
        in.zdata = 0f;
        in.num_SDT = mMonitorStartTime;
        AlgorithmUtils.phone(in);
    }

    /**
     * 手机释放监测内存
     */
    public void phoneFreeMemory() {
        // flag_control 0 releases the algorithm's memory. It is called before each start and after
        // each final result.
        PhoneAlgorithmIn in = new PhoneAlgorithmIn();
        in.flag_control = 0;
        in.xdata = 0f;
        in.ydata = 0f;
        in.zdata = 0f;
        AlgorithmUtils.phone(in);
    }

    /**
     * 结束手机监测并取得算法输出，无有效睡眠分期时监测时长置为-1
     *
     * @param startTime 监测开始时间
     * @param sleeptime 监测持续秒数
     * @return 算法输出
     */
    public PhoneAlgorithmOut phoneSleepOver(int startTime, int sleeptime) {
        // flag_control 3 asks for the final result, with calibsecs as the run length in seconds,
        // e.g. 28800 for an eight-hour night.
        PhoneAlgorithmIn in = new PhoneAlgorithmIn();
        in.flag_control = 3;
        in.xdata = 0f;
        in.ydata = 0f;
        in.zdata = 0f;
        TraceLog.LogAction((short) 1024,TimeUtill.getCurrentTimeInt());
        in.calibsecs = sleeptime;
        in.num_SDT = startTime;
        PhoneAlgorithmOut phoneOut = AlgorithmUtils.phone(in);
        TraceLog.LogAction((short) 1025,phoneOut.monitormins);
        // Evaluates as null, or (non-empty and first stage above 0): a null array or a first stage
        // above 0 marks the run with -1 minutes, while an empty array keeps its minutes.
        if (phoneOut.sleep_stage == null || phoneOut.sleep_stage.length > 0 && phoneOut.sleep_stage[0] > 0) {
            phoneOut.monitormins = -1;
            TraceLog.LogAction((short) 1025,phoneOut.monitormins);
        }
        // Memory is freed only after the output has been read, so the result stays available to
        // the caller.
        phoneFreeMemory();
        System.gc();
        return phoneOut;
    }

    public void connAppService() {
        // Binds only when no service is held; onServiceDisconnected sets mService back to null so
        // that a later call can bind again.
        LogUtil.showMsg(TAG + " connAppService================mService:" + (mService == null));
        if (mService == null) {
            Intent intent = new Intent(mContext, DeviceService.class);
            intent.setAction(TAG);
            // The application context keeps the binding from depending on whichever context
            // getInstance last received.
            mContext.getApplicationContext().bindService(intent, new AppServiceConnection(), Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Receives the DeviceService binding and shares the sensor manager and sample queue with
     * registerLis and the collecting thread.
     */
    private class AppServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            Log.e(TAG, "onServiceConnected======================= System.currentTime() = " + System.currentTimeMillis());

            // Gives the service a back reference to this manager, as soon as the binding exists.
            mService = ((DeviceService.LocalBinder) iBinder).getService();
            mService.setmAppManager(AppManager.this);
            // A sensor manager that registerLis already obtained is kept, so the listener stays
            // registered on the same sensor object.
            if (sensorManager == null) {
                sensorManager = (SensorManager) mService.getSystemService(Context.SENSOR_SERVICE);
                // 获取加速度传感器
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }

            // A new queue of 10240 samples is built on every connection, replacing any queue the
            // collecting thread is draining.
            dataQueue = new LinkedBlockingDeque<float[]>(10240);
        }
    }

    public void registerLis() {
        // The third argument is the sampling period in microseconds. 31250 µs gives 1,000,000 /
        // 31250 = 32 samples per second. sensorManager and accelerometerSensor come from
        // onServiceConnected, or are fetched here if the service has not bound yet.
        if (sensorManager == null) {
            sensorManager = (SensorManager) mContext.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // At 32 samples a second, 10240 samples hold 320 seconds of data; once it is full, offer
        // drops new samples.
        if (dataQueue == null) {
            dataQueue = new LinkedBlockingDeque<float[]>(10240);
        }
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, frequency);
    }

    private SensorManager sensorManager;
    /**
     * Set by stopSleep and release to end the collecting loop; startSleep clears it.
     */
    private boolean writeOver = false;
    /**
     * The thread currently allowed to run the loop; nulling it ends the loop even before writeOver
     * is read.
     */
    private Thread writeThread;
    private BlockingQueue<float[]> dataQueue;
    /**
     * Empty polls in a row in sleep mode; startSleep zeroes it.
     */
    private int failCount = 0;
    /**
     * Non-null only between beginTest and endTest; while set, checkToReport sends placement
     * results instead of sleep and wake notices.
     */
    private SleepCallBack mTestCallback;
    private AppSleepTestFile testFile;
    /**
     * Shared algorithm input reused for every sample by the collecting thread.
     */
    private PhoneAlgorithmIn in = new PhoneAlgorithmIn();

    /**
     * Sets the callback before starting, so that even the first checked sample goes to the test
     * callback.
     */
    public void beginTest(SleepCallBack callBack) {
        mTestCallback = callBack;
        startSleep(true);
    }

    /**
     * Stops first, then drops the callback; the final result from stopSleep is still stored in
     * mAlgorithOut.
     */
    public void endTest() {
        stopSleep(true);
        if (mTestCallback != null) {
            mTestCallback = null;
        }
    }

    public boolean getCollectStatus() {
        return collectState;
    }

    /**
     * Ends a monitoring run and stores the final algorithm output. It returns false when nothing
     * was being collected and true when the output is non-null.
     */
    public boolean stopSleep(boolean isTest) {
        LogUtil.logTemp(TAG+"  App结束监测,监测状态："+collectState+"  开始监测时间："+mMonitorStartTime+"   监测持续时间："+(TimeUtill.getCurrentTimeInt()-mMonitorStartTime));
        String log = TAG + " stopMonitor test:" + isTest + ",collS:" + collectState;
        LogUtil.log(log);
        if (collectState) {
            // Cleared first so the sensor listener stops queuing samples before the queue is
            // emptied.
            collectState = false;
            try {
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
                sensorManager.unregisterListener(sensorEventListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Together with the cleared queue, this makes the next poll come back empty, so the
            // loop leaves within one poll and, in sleep mode, one 5-second pause.
            writeOver = true;
            writeThread = null;
            dataQueue.clear();
            System.gc();

            // Elapsed seconds go to the algorithm: a start at 1000 and a stop at 29800 give 28800.
            mAlgorithOut = phoneSleepOver(mMonitorStartTime, TimeUtill.getCurrentTimeInt() - mMonitorStartTime);
            return mAlgorithOut != null;
        } else {
            return false;
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent x) {
            // Samples are queued only while collecting and only from the sensor chosen at
            // registration.
            if (x.sensor == accelerometerSensor && collectState) {
                float x1 = x.values[0];
                float y1 = x.values[1];
                float z1 = x.values[2];
                // 换算为以g为单位 (1/9.80665)
                float fdata[] = {0.10197162f * x1, 0.10197162f * y1,
                        0.10197162f * z1};
                // A full queue drops the sample rather than blocking the sensor thread.
                dataQueue.offer(fdata);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }
    };

    @Override
    public void environmentDataGet() {

    }


    @Override
    public void alarmUpdate(final SceneAlarmClock alarm) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setType(5002);
                boolean result = alarmUpdateHttp(alarm);
                if (result) {
                    result = AlarmUtils.alarmUpdateLocal(alarm);
                } else {
                    LogUtil.logE(TAG + "Http更新闹钟出错");
                }
                if (result) {
                    data.setStatus(0);
                    // A successful update also asks for the time tick to start, so the changed
                    // alarm takes effect.
                    mContext.sendBroadcast(new Intent("action_brocast_start_time_tick"));
                } else {
                    data.setStatus(3);
                }
                dataCallback(data);
            }
        });
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> alarms) {
        alarmSet();
    }

    @Override
    public void alarmUpdate(List<SceneAlarmClock> alarms) {
        AlarmUtils.alarmInitLocal(alarms);
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setStatus(0);
        data.setResult(true);
        dataCallback(data);
    }

    /**
     * 每秒通知一次音乐进度更新
     */
    Runnable updateThread = new Runnable() {

        // Reposting itself before sending UPDATE keeps a one-second cycle going until
        // resetProgressRunnable removes the pending post.
        @Override
        public void run() {
            // 发送消息，通知hanlder更新界面
            mHandler.postDelayed(updateThread, 1000);
            mHandler.sendEmptyMessage(UPDATE);
        }
    };

    @Override
    public void alarmClear() {

    }

    @Override
    public void alarmStart(SceneAlarmClock alarm) {
        LogUtil.logTemp(TAG+"  手机闹钟响起标志："+GlobalInfo.isPhoneAlarmValid());
        if(GlobalInfo.isPhoneAlarmValid()) {
            Intent i = new Intent(mContext, AlarmActivity.class);
            i.putExtra("extra_alarm", alarm);
            // NEW_TASK is required because mContext may be a context other than an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);//启动闹铃界面
        }
        alarm.ringDate = new Date();
    }

    @Override
    public void alarmStop(SceneAlarmClock clock) {
    }

    @Override
    public void alarmPreview(SceneAlarmClock alarm) {
        alarmStart(alarm);
    }

    @Override
    public void alarmStopPreview() {
        alarmStop(null);
    }

    @Override
    public void alarmEnable(SceneAlarmClock alarm) {
        alarm.flag = 1;
        alarmUpdate(alarm);
    }

    @Override
    public void alarmDiable(SceneAlarmClock alarm) {
        alarm.flag = 0;
        alarmUpdate(alarm);
    }

    @Override
    public boolean sleepAidIsSmartStop() {
        return mSleepConfig != null && mSleepConfig.sleepAidSmartFlag == 1;
    }

    @Override
    public synchronized boolean musicIsPlaying(Music.MusicType type) {
        if(type!=null&&mPlayingMusic!=null&&type!=mPlayingMusic.musicType){
            return false;
        }
        if (type == null) {
            LogUtil.logE(TAG + "musicIsPlaying  喜马拉雅是否在播：" + mXmPlayerManager.isPlaying() + "   本地音乐播放状态：" + mMusicPlayer.getPlayState());
            return (mXmPlayerManager.isPlaying() || mMusicPlayer.getPlayState() == MusicPlayer.MusicPlayState.PLAYING || mMusicPlayer.getPlayState() == MusicPlayer.MusicPlayState.PREPARE);
        } else {
            // For XMLY music, the type is already checked above, so the player state alone
            // decides.
            if (mPlayingMusic != null && mPlayingMusic.isXMLYMusic()) {//喜马拉雅音乐
                return mXmPlayerManager.isPlaying();
            } else {
                return (mPlayingMusic != null && mPlayingMusic.musicType == type && (mMusicPlayer.getPlayState() == MusicPlayer.MusicPlayState.PLAYING || mMusicPlayer.getPlayState() == MusicPlayer.MusicPlayState.PREPARE));
            }
        }
    }

    /**
     * 本地音乐按照musicFrom来区分
     */
    public synchronized boolean musicIsPlayingByFrom(Music.MusicFrom musicType) {
        // XMLY sources ask the player directly; local sources also need mPlayingMusic to match the
        // given source.
        if (Music.isXMLYMusic(musicType)) {//喜马拉雅音乐
            LogUtil.logE(TAG + "   喜马拉雅播放状态：" + mXmPlayerManager.isPlaying());
            return mXmPlayerManager.isPlaying();
        } else {
            return (mPlayingMusic != null && mPlayingMusic.musicFrom == musicType && (mMusicPlayer.getPlayState() == MusicPlayer.MusicPlayState.PLAYING || mMusicPlayer.getPlayState() == MusicPlayer.MusicPlayState.PREPARE));
        }
    }

    public int getPlayCurPostion() {
        return mXmPlayerManager != null ? mXmPlayerManager.getPlayCurrPositon() : 0;
    }

    public Track getCurrSound() {
        return mXmPlayerManager != null ? (Track) mXmPlayerManager.getCurrSound() : null;
    }

    public void seekToMusicProgress(Music music) {


        if (mXmPlayerManager != null) {
            if (mPlayingMusic.isXMLYMusic() || mPlayingMusic.isCourseXimalaYaMusic) {//喜马拉雅音乐
                LogUtil.e(TAG, "=====musicProgress====:" + (int) music.seek);
                mXmPlayerManager.seekTo(music.seek * 1000);
            } else {
                if (mPlayingMusic.musicFrom == Music.MusicFrom.LOCAL) {
                    LogUtil.e(TAG, "设置本地进度");
                    mMusicPlayer.seekToMusic(music.seek);
                }
            }
        }


    }

    public void musicStart() {
        // Replays or resumes the last music started; nothing happens before the first start.
        if (mPlayingMusic != null) {
            musicStart(mPlayingMusic);
        }
    }

    private void playXmlyMusic(Music music) {
        // Only one XMLY request is accepted per window: the flag is cleared by onPlayStart, by
        // onError, or 10 seconds after this call, whichever comes first.
        LogUtil.log(TAG + " playXmlyMusic response:" + playMusicOperResponse);
        if (playMusicOperResponse) {//防止用户不停的切换音乐，导致音乐无法播放
            mHandler.removeCallbacks(mResetPlayMusicOperResponeRunnable);
            mHandler.postDelayed(mResetPlayMusicOperResponeRunnable, 10000);
            playMusicOperResponse = false;
            int trackCount = music.xmlyTracks != null ? music.xmlyTracks.size() : 0;
            String log = TAG + " playXmlyMusic musicType:" + music.musicType + ",trackCount:" + trackCount;
            LogUtil.log(log);
            LogUtil.logMusic(log);
            int playPosition = 0;

            if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                // Starts from the album's saved position, or 0 for music that is not an album.
                playPosition = ((Music.MusicFromConfigAlbum) music.musicFromConfig).curPosition;
            }
            // The config is cast to an album here whatever its type, so XMLY music is expected to
            // carry an album config.
            Music.MusicFromConfigAlbum musicFromConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            if (musicFromConfig.playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE) {//顺序循坏
                mXmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
            } else {
                mXmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);

            }
            // With no tracks, the mode is set and the flag stays false until the 10-second
            // timeout.
            if (trackCount > 0) {
                mXmPlayerManager.playList(music.xmlyTracks, playPosition);
            }
        }

    }

    /**
     * Posted by playXmlyMusic 10 seconds ahead and removed by resetXmlayCanPlayFlag, so the flag
     * never stays false for longer than that window.
     */
    Runnable mResetPlayMusicOperResponeRunnable = new Runnable() {
        @Override
        public void run() {
            playMusicOperResponse = true;
        }
    };

    public void clearPlayList() {
        if (mXmPlayerManager != null) {
            mXmPlayerManager.resetPlayList();
        }
    }

    public boolean hasNextMusic() {
        return mXmPlayerManager != null ? mXmPlayerManager.hasNextSound() : false;
    }

    public boolean hasPreMusic() {
        return mXmPlayerManager != null ? mXmPlayerManager.hasPreSound() : false;
    }

    /**
     * With no player, this returns -1 while getCurrentPlayingMusicIndex returns 0.
     */
    public int getCurrentMusicIndex() {
        return mXmPlayerManager != null ? mXmPlayerManager.getCurrentIndex() : -1;
    }

    public long getPlayListSize() {
        return mXmPlayerManager != null ? mXmPlayerManager.getPlayListSize() : 0L;
    }

    public List<Track> getPlayList() {
        return mXmPlayerManager != null ? mXmPlayerManager.getPlayList() : new ArrayList<Track>();
    }

    public int getCurrentPlayingMusicIndex() {
        return mXmPlayerManager != null ? mXmPlayerManager.getCurrentIndex() : 0;
    }

    @Override
    public synchronized void musicStop(Music music) {
        LogUtil.logTemp(TAG+"----关闭音乐");
        musicStop(music, true);
    }

    @Override
    public void musicStop(Music music, boolean isCallback) {
        LogUtil.eThrowable(TAG, "停止音乐================= music:" + music);
        // Nothing playing still counts as a successful stop; the 9002 callback goes out only when
        // isCallback is true.
        if (!musicIsPlaying(null)) {
            //非播放状态，则直接返回成功
            CallbackData data = new CallbackData();
            data.setSender(sender);
            data.setType(9002);
            data.setStatus(0);
            if (isCallback) {
                dataCallback(data);
            }
        } else {
            boolean resutl;
            // XMLY audio is paused rather than stopped, so the same list can resume from where it
            // was.
            if (mPlayingMusic == null || mPlayingMusic.isXMLYMusic()) {//喜马拉雅音乐
                mXmPlayerManager.pause();
                resutl = true;
                MusicUtils.nox2BluetoothPlayModeCtl(mService, false, null);
            } else {
                resetProgressRunnable();
                resutl = mMusicPlayer.stop();// 直接停止音乐播放，不再渐降音量
            }
            String log = TAG + " musicStop:" + resutl + ",mIsSleepAidRun:" + mIsSleepAidRun + ",mPlayingMusic:" + mPlayingMusic;

            LogUtil.log(log);
            LogUtil.logMusic(log);

            // After an alarm, the volume goes back to one step below the saved value, never below
            // 1: a saved 6, the default, becomes 5, and a saved 1 stays 1.
            if (music != null && music.musicType == Music.MusicType.ALARM) {//重置为闹钟前声音
                int volume = SPUtils.get("sp_key_system_volume", 6);//未保存时默认为6
                volume -= 1;
                volume = volume < 1 ? 1 : volume;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
            if (isCallback) {
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setType(9002);
                data.setStatus(0);
                dataCallback(data);
            }
            GlobalInfo.isCloseMusicFromGesture = false;//音乐要关闭，重置手势操作标志
            // A sleep aid is considered stopped whenever active music is stopped, so
            // sleepAidResume can turn it back on later.
            mIsSleepAidRun = false;
        }
    }

    @Override
    public synchronized void musicPause(Music musicType) {

        if (musicIsPlaying(null)) {
            LogUtil.logTemp(TAG + "----暂停音乐");
            boolean resutl;
            if (mPlayingMusic == null || mPlayingMusic.isXMLYMusic()) {//喜马拉雅音乐
                mXmPlayerManager.pause();
                resutl = true;
                MusicUtils.nox2BluetoothPlayModeCtl(mService, false, null);
            } else {
                resetProgressRunnable();
                resutl = mMusicPlayer.pause();
            }
            String log = TAG + " musicPause:" + resutl + ",mIsSleepAidRun:" + mIsSleepAidRun;
            LogUtil.log(log);
            LogUtil.logMusic(log);
            CallbackData data = new CallbackData();
            data.setSender(sender);
            data.setType(9005);
            data.setStatus(0);
            dataCallback(data);
            GlobalInfo.isCloseMusicFromGesture = false;//音乐要关闭，重置手势操作标志
            mIsSleepAidRun = false;
        }
    }

    @Override
    public synchronized void musicVolumeSet(Music music) {
        musicVolumeSet(music, true);
    }

    public synchronized void musicVolumeSet(Music music, boolean isCallback) {
        // Scales the 0-16 volume of the music to the stream range: 8 of 16 with a stream maximum
        // of 15 gives 7.5, truncated to 7.
        if (music == null) {
            LogUtil.logE(TAG + "  musicVolumeSet 传入空的对象");
        } else {
            if (mPlayingMusic != null) {
                mPlayingMusic.voloume = music.voloume;
            }
            int maxVoloume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float v = ((float) music.voloume / 16.0F) * maxVoloume;
            int currentSystemVolume = MusicUtils.getSystemVolume(mContext);
            // The system volume is saved before every alarm volume change, so musicStop can put it
            // back.
            if (music.musicType == Music.MusicType.ALARM) {//记录闹钟铃声前系统音量,每次都记录
                SPUtils.save("sp_key_system_volume", currentSystemVolume);
                LogUtil.eThrowable(TAG, "保存当前音量= 用于还原==============" + currentSystemVolume);
            }


            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) v, 0);
            LogUtil.log(TAG + " musicVolumeSet maxVolume:" + maxVoloume + ",v:" + v + ",wiredHeadsetOn:" + mAudioManager.isWiredHeadsetOn());
            if (isCallback) {
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setType(9003);
                data.setStatus(0);
                dataCallback(data);
            }
        }
    }

    /**
     * Same scaling as above, but reads the current volume from the music stream and saves it only
     * when needRecoiorVolume is true, whatever the music type.
     */
    public synchronized void musicVolumeSet(Music music, boolean isCallback, boolean needRecoiorVolume) {
        if (music == null) {
            LogUtil.logE(TAG + "  musicVolumeSet 传入空的对象");
        } else {
            if (mPlayingMusic != null) {
                mPlayingMusic.voloume = music.voloume;
            }
            int maxVoloume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float v = ((float) music.voloume / 16.0F) * maxVoloume;
            int currentSystemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (needRecoiorVolume) {
                SPUtils.save("sp_key_system_volume", currentSystemVolume);
            }
            LogUtil.eThrowable(TAG, "设置音量======== 当前系统音量:" + currentSystemVolume + "v:" + v);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) v, 0);
            LogUtil.log(TAG + " musicVolumeSet maxVolume:" + maxVoloume + ",v:" + v + ",wiredHeadsetOn:" + mAudioManager.isWiredHeadsetOn());
            if (isCallback) {
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setType(9003);
                data.setStatus(0);
                dataCallback(data);
            }
        }
    }

    @Override
    public void alarmAdd(final SceneAlarmClock alarm) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setType(5001);
                SceneAlarmClock result = alarmAddHttp(alarm);
                boolean httpStatus = result.equals(alarm) ? false : true;
                if (httpStatus) {
                    httpStatus = alarmAddLocal(alarm);
                } else {
                    LogUtil.logE(TAG + "Http设置闹钟出错");
                }
                if (httpStatus) {
                    data.setStatus(0);
                } else {
                    data.setStatus(3);
                }
                data.setResult(httpStatus);
                dataCallback(data);
            }
        });
    }

    @Override
    public void alarmDelete(final SceneAlarmClock alarm) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setType(5003);
                boolean result = alarmDeleteHttp(alarm);
                if (result) {
                    result = alarmDeleteLocal(alarm);
                } else {
                    LogUtil.logE(TAG + "Http删除闹钟出错");
                }
                if (result) {
                    data.setStatus(0);
                } else {
                    data.setStatus(3);
                }
                dataCallback(data);
            }
        });
    }

    @Override
    public void alarmGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = new CallbackData();
                data.setSender(sender);
                data.setType(5000);
                if (NetUtils.isNetWork(mContext)) {
                    data.setResult(alarmGetHttp());
                } else {
                    data.setResult(AlarmUtils.alarmGetLocal());
                }
                data.setStatus(0);
                dataCallback(data);
            }
        });

    }

    @Override
    public void sleepAidControl(byte action, byte value) {

    }

    /**
     * 助睡开启   重置助睡参数
     */
    @Override
    public void sleepAidStart(SleepSceneConfig config) {
        LogUtil.logTemp(TAG+"------sleepAidStart---0----config:  "+config+"   mIsSleepAidRun:  "+mIsSleepAidRun);
        // A null config does nothing, so a sleep-helper start with no saved config leaves the
        // timers as they were.
        if(config==null){
            return;
        }
        String log = TAG + " sleepAidStart config:" + config;
        LogUtil.log(log);
        LogUtil.logMusic(log);
        // isJudge false applies the config even if it equals the current one, which restarts the
        // aid timers.
        resetSleepAidConfig(config, false);
        // Marked running even when the config has no music and was therefore not applied.
        mIsSleepAidRun = true;
        mContext.sendBroadcast(new Intent("action_brocast_start_time_tick"));
    }

    /**
     * @param sleepConfig config
     * @param isJudge     是否需要判定参数是否相等，false不需要，直接赋值
     */
    public void resetSleepAidConfig(SleepSceneConfig sleepConfig, boolean isJudge) {
        // With isJudge true, a config whose sleep-aid fields equal the saved one is ignored,
        // keeping the elapsed time.
        if (sleepConfig != null && (!isJudge || !sleepConfig.isSleepAidConfigEquals(mSleepConfig))) {
            if (sleepConfig.music == null) {
                DialogUtil.showTips(mContext, "助眠音乐未设置");
            } else {
                LogUtil.logTemp(TAG + "   重置手机助眠参数:" + sleepConfig);
                mSleepConfig = sleepConfig;
                // Smart stop uses the 45-minute cap in place of the configured time. Both
                // timestamps start now, so the first timeTick counts from this moment.
                if (mSleepConfig.sleepAidSmartFlag == 1) {
                    mSleepAidCountTimeMinute = MAX_SLEEP_AID_TIME;
                } else {
                    mSleepAidCountTimeMinute = mSleepConfig.sleepAidCountTime;
                }
                mTotalSleepAidTimeSecond = 0;
                mSleepAidStarTime = TimeUtill.getCurrentTimeInt();
                mSleepAidTime = mSleepAidStarTime;
            }
        }
    }

    /**
     * Set when aid parameters are reset; startSleep logs it with the start of monitoring.
     */
    private int mSleepAidStarTime;//开始计算助睡监测的时间

    /**
     * 助睡停止
     *
     * @param isSlowlyStop 是否音量渐小停止
     */
    @Override
    public void sleepAidStop(boolean isSlowlyStop) {
        String log = TAG + " sleepAidStop isSlowlyStop:" + isSlowlyStop + ",mIsSleepAidRun:" + mIsSleepAidRun;
        LogUtil.log(log);
        LogUtil.logMusic(log);
        // Only a running aid stops. The duration budget drops to 0, so sleepAidResume cannot turn
        // it back on until a new config is applied. isSlowlyStop is only logged.
        if (mIsSleepAidRun) {
            musicStop(null);
            mIsSleepAidRun = false;
            mSleepAidCountTimeMinute = 0;
            CallbackData data = new CallbackData();
            data.setSender(sender);
            data.setType(8002);
            data.setStatus(0);
            data.setResult(true);
            dataCallback(data);
            mContext.sendBroadcast(new Intent(SleepaceApplication.ACTION_SLEEP_AID_STOP));
        }
    }

    @Override
    public void sleepAidPause() {
        String log = TAG + " sleepAidPause-----------";
        LogUtil.log(log);
        LogUtil.logMusic(log);
        // Stops the music but keeps the config, and the open flag marks its music as opened.
        if (isSleepAidIsRunning()) {
            musicStop((Music) null);
            mSleepConfig.music.musicOpenFlag = 1;
        }

    }

    @Override
    public void sleepAidResume() {
        String log = TAG + " sleepAidResume sceneStatus:" + GlobalInfo.getSceneStatus() + ",mIsSleepAidRun:" + mIsSleepAidRun + ",totalTmie:" + mTotalSleepAidTimeSecond + ",aidTime" + mSleepAidCountTimeMinute + ",mSleepConfig:" + mSleepConfig;
        LogUtil.log(log);
        LogUtil.logMusic(log);
        // Resumes only inside a scene and while time remains: 1500 seconds used is 25 minutes,
        // under a budget of 30, so the aid runs again.
        if (GlobalInfo.getSceneStatus() && !mIsSleepAidRun && mTotalSleepAidTimeSecond / 60 < mSleepAidCountTimeMinute) {
            mIsSleepAidRun = true;
        }
    }

    public boolean isSleepAidIsRunning() {
        return mIsSleepAidRun;
    }

    public void setSleepAidRun(boolean isSleepAidRun) {
        mIsSleepAidRun = isSleepAidRun;
    }

    @Override
    public void sleepAidIsRunning() {
        CallbackData data = new CallbackData();
        data.setType(8000);
        data.setStatus(0);
        data.setResult(mIsSleepAidRun);
        data.setSender(sender);
        dataCallback(data);
    }

    /**
     * 累计助眠播放时间，达到助眠时长后停止助眠
     */
    public void timeTick() {
        // Called from onPlayStart and possibly elsewhere; it only logs when an alarm is loaded.
        if (mAlarm != null) {
            LogUtil.logTemp(TAG+"   智能闹钟:"+mAlarm+"---是否到了智能时间："+mAlarm.isAlarmRunningNow()+"---场景状态："+GlobalInfo.getSceneStatus());
        }
        // Time is counted only while the aid runs inside a scene.
        if (mIsSleepAidRun && GlobalInfo.getSceneStatus()) {
            mTotalSleepAidTimeSecond += TimeUtill.getCurrentTimeInt() - mSleepAidTime;
            int totalTime = mTotalSleepAidTimeSecond / 60;
            LogUtil.logTemp(TAG + "助眠剩余时间----mSleepAidCountTimeMinute:" + mSleepAidCountTimeMinute + "----delay:" + totalTime + "----助眠了多长：" + mTotalSleepAidTimeSecond);
            // Whole minutes are compared: with a budget of 30, 1790 seconds is 29 minutes and
            // continues, and 1810 seconds is 30 and stops the aid.
            if (mSleepAidCountTimeMinute <= totalTime) {
                sleepAidStop(true);
                // Stopping the time tick is asked for only when an alarm device type is set for
                // scene 100.
                if (SceneUtils.getAlarmDeviceType(100) != -1) {
                    mContext.sendBroadcast(new Intent("action_brocast_stop_time_tick"));
                }
            }
            mSleepAidTime = TimeUtill.getCurrentTimeInt();
        }
    }

}
