/*
 * Drives the sleep screen: it shows the current sleep-aid music with play, skip, seek and volume
 * controls and a light toggle, and while a sleep scene runs it also shows the monitor-device
 * status, heart and breath readings and an alarm countdown. initUI reads the scene state, music
 * and device types from CentralManager, SceneUtils and GlobalInfo, then notifyViewChange redraws
 * the music area from that state. User actions go back out through CentralManager to start or stop
 * the scene, play, skip, seek, set volume or switch the light. Public methods such as
 * sceneStopResult, initHeartBreathView, setMusicSeekTo and notifyViewChange take results and
 * refresh requests from outside. Two kinds of background thread, the alarm countdown and the
 * volume sender, do their work off the main thread, and the countdown leaves all view updates to
 * the Handler.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.receiver.SystemVolumeChangeReceiver;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.activitys.SleepTimeActivity;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.RawDataActivity;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.UpdateDefaultAlbumTask;
import com.renledex.xiangshui.scenes.view.CircleSeekBarView;
import com.renledex.xiangshui.scenes.view.DiscView;
import com.renledex.xiangshui.scenes.view.MyImageSpan;
import com.renledex.xiangshui.scenes.view.MyViewPager;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.GuideDialogUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

public class SleepFragment extends BaseFragment implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Handler message codes. The countdown thread posts 4 with the formatted remaining time and 5
     * when the time reaches zero, and 6 is posted with a delay to fade out the volume bar.
     */
    private static final int MSG_SLEEP_TIME_OVER = 5;
    private static final int MSG_UPDATE_LEFT_SLEEP_TIME = 4;
    private static final int MSG_HIDE_VOICE_ICON = 6;
    private ImageView ivPreMusic;
    private ImageView ivNextMusic;
    private Drawable monitorDeviceTipsIcon;
    /**
     * Monitor state tags are boxed Integer objects. initMonitorDeviceView stores one as
     * tvMonitorDevice's tag, and onClick compares it with equals to choose the action. The values
     * only need to differ from each other.
     */
    private static final Object MONITOR_TAG_NONE = 0;

    // 手机
    private static final Object MONITOR_TAG_PHONE_NOT_WORKING = 1;
    private static final Object MONITOR_TAG_PHONE_WORKING = 2;

    // RestOn
    private static final Object MONITOR_TAG_RESTON_NOT_CONNECTED = 3;
    private static final Object MONITOR_TAG_RESTON_NOT_WORKING = 4;
    private static final Object MONITOR_TAG_RESTON_WORKING = 5;

    // 枕头
    private static final Object MONITOR_TAG_PILLOW_NOT_CONNECTED = 6;
    private static final Object MONITOR_TAG_PILLOW_NOT_WORKING = 7;
    private static final Object MONITOR_TAG_PILLOW_WORKING = 8;

    // SleepDot
    private static final Object MONITOR_TAG_SLEEPDOT_NOT_WORKING = 9;
    private static final Object MONITOR_TAG_SLEEPDOT_WORKING = 10;
    /**
     * Action that makes the receiver below refresh the progress ring from the phone player;
     * onResume registers it.
     */
    public static final String BROADCAST_MUSIC_PROGRESS_UPDATE = "broadcast_music_progress_update";
    /** 监测设备 操作图标的内间距 */
    private int monitroDeviceIconPadding;
    private View sleepingLayout;
    private View heartBreathLayout;
    private MyViewPager viewPager;
    private ImageView ivLight;

    /** 播放器信息 */
    private Music music;

    private View sleepTimeLayout;
    private Button btnStartStop;
    private CircleSeekBarView circleSeekBarView;
    private TextView mTvMusicTimeDuration;

    /** 手机管理类 */
    private CentralManager centralManager;
    private SleepActivity sleepActivity;

    /** 旋转动画 */
    private ValueAnimator mRotaAnim;

    private DiscView mMainDv;

    /**
     * Pending flags for a stop or start that must wait for a device connection. stopSleepScene and
     * doStartSleep set them, and they are exposed through public getters and setters.
     */
    private boolean mConnectedStopScene;
    private boolean mConnectedStartScene;

    /**
     * One-shot flag. While it is true, the next initUI during a scene keeps the current heart and
     * breath values instead of resetting them, and then sets the flag back to false.
     */
    private boolean mUpdateUIFromWorkMode;

    private TextView noClockLayout;
    private TextView tvMusicName;
    private TextView tvAlbumName;
    private ToggleButton tbPlay;

    private ImageView ivMusicLoading;
    private Animation loadingMusicAnim;

    /**
     * Album config of the current music. Its curPosition indexes music.sleepMusicList everywhere
     * in this class, and initUI guarantees it is never null.
     */
    private Music.MusicFromConfigAlbum albumConfig;

    /** 记录监测设备的类型 */
    private short monitorDeviceType;

    /** 记录助眠设备类型,如果为-1，表示手机或者云音乐，否则就是脉冲音仪 */
    private short sleepHelperDeviceType;
    private XmPlayerManager mXmPlayerManager;

    /** 设备参数配置 */
    private SceneConfigBase initSleepHelperConfig;
    private SceneConfigBase sleepHelperConfig;
    private TextView tvMonitorDevice;
    private TextView tvClockTips;
    private TextView tvSleepHour;
    private TextView tvSleepMinute;
    private TextView tvHeartRate;
    private TextView tvBreathRate;

    /**
     * Set when the user pauses with the play toggle. While it is true, setMusicSeekTo does not
     * restore a saved position.
     */
    private boolean isClickPause;

    /**
     * Handles two actions. The scene-stop action, registered in initListener, closes the activity
     * through goBack(0). The progress action, registered in onResume, refreshes the ring, but only
     * while the phone is the player.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_brocast_sevice_scene_stop")) {
                sleepActivity.goBack(0);
            } else if (intent.getAction().equals(BROADCAST_MUSIC_PROGRESS_UPDATE)) {
                if (centralManager.isMusicPhonePlay()) {
                    setPhoneMusicProgressInfo();
                }
            }

        }

    };
    private LinearLayout mLinearLayoutPreNextLight;
    private SeekBar mSeekBarMusicVoiceSelect;
    private ImageView mIvMusicVoiceSetting;
    private Animation musicAlphaAnimation;
    private LinearLayout mLinearLayoutSleepFragment;
    private Animation musicAlphaPreNextLightLinearLayout;
    private AudioManager mAudioManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views and listeners are bound here. All setup that depends on data waits for
        // onResume, which calls initUI each time the fragment comes back.
        View view = inflater.inflate(R.layout.fragment_sleep, null);
        // 初始化控件
        findView(view);
        // 初始化点击事件
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        // The order of these steps matters. initAnimation must attach the fade listeners before
        // anything can hide the volume bar, and initUI must load music and albumConfig before
        // setPhoneMusicProgressInfo reads them. The guide for RestOn appears only during a scene
        // that has one, and the start guide appears only when no scene runs and the user has no
        // Nox.
        super.onResume();
        mVolumeReceiver = new SystemVolumeChangeReceiver(mActivity, mSeekBarMusicVoiceSelect);
        mVolumeReceiver.regist();
        initAnimation();
        initUI();
        setPhoneMusicProgressInfo();
        IntentFilter progressUpdateFilter = new IntentFilter(BROADCAST_MUSIC_PROGRESS_UPDATE);
        mActivity.registerReceiver(receiver, progressUpdateFilter);
        if (GlobalInfo.getSceneStatus() && SceneUtils.hasRestOn()) {
            showRestOnGuideDialog();
        }
        LogUtil.e(TAG, "GlobalInfo.getSceneStatus():" + GlobalInfo.getSceneStatus() + "---GlobalInfo.user.hasNox():" + GlobalInfo.user.hasNox());
        if (!GlobalInfo.getSceneStatus() && !GlobalInfo.user.hasNox()) {
            showGuideDialog();
        }
    }
    private SystemVolumeChangeReceiver mVolumeReceiver;

    /**
     * 健康枕提示开启云脉冲波模式
     */
    private void showRestOnGuideDialog() {
        // The flag is written as false before the dialog opens, so this guide appears at most once
        // even if it is dismissed at once.
        boolean isFirstInRestOn = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRSR_IN_RESTON_WAVE, true);
        if (isFirstInRestOn) {
            GuideDialogUtils guideDialog = new GuideDialogUtils(mActivity);
            mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRSR_IN_RESTON_WAVE, false).commit();
            // The offset is a negative quarter of the display height; for example, a 1920-pixel
            // display gives -480.
            int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
            guideDialog.showDialog(this, 0, -(height / 4),
                    mActivity.getResources().getString(R.string.guide_app_3), R.drawable.device_pic_guideline, 1);
        }
    }

    @Override
    public void onPause() {
        // Undoes what onResume and initUI start. stopClock lets the countdown loop end,
        // realDataStopView pairs with the realDataView that initUI starts during a scene, and the
        // volume receiver is unregistered. The broadcast receiver stays registered until
        // onDestroyView.
        super.onPause();
        stopClock();
        if (GlobalInfo.getSceneStatus()) {
            centralManager.realDataStopView();
        }
        if (mVolumeReceiver != null) {
            mVolumeReceiver.unRegist();
        }
    }

    /** 初始化控件 */
    private void findView(View root) {
        mMainDv = (DiscView) root.findViewById(R.id.music_player_main_dv);
        sleepingLayout = root.findViewById(R.id.layout_sleeping);
        heartBreathLayout = root.findViewById(R.id.layout_heart_breath);
        sleepTimeLayout = root.findViewById(R.id.layout_sleep_time);
        noClockLayout = (TextView) root.findViewById(R.id.tv_no_clock);
        tvHeartRate = (TextView) root.findViewById(R.id.tv_heart_rate);
        tvBreathRate = (TextView) root.findViewById(R.id.tv_breath_rate);
        tvSleepHour = (TextView) root.findViewById(R.id.tv_sleep_hour);
        tvSleepMinute = (TextView) root.findViewById(R.id.tv_sleep_minute);
        tvClockTips = (TextView) root.findViewById(R.id.tv_clock_tips);
        tvMonitorDevice = (TextView) root.findViewById(R.id.tv_monitor_device);
        tvMusicName = (TextView) root.findViewById(R.id.tv_music_name);
        tvAlbumName = (TextView) root.findViewById(R.id.tv_album_name);
        ivPreMusic = (ImageView) root.findViewById(R.id.iv_pre);
        ivNextMusic = (ImageView) root.findViewById(R.id.iv_next);
        ivLight = (ImageView) root.findViewById(R.id.iv_light);
        tbPlay = (ToggleButton) root.findViewById(R.id.tb_play);
        ivMusicLoading = (ImageView) root.findViewById(R.id.iv_music_loading_anim);

        btnStartStop = (Button) root.findViewById(R.id.btn_start_stop);
        circleSeekBarView = (CircleSeekBarView) root.findViewById(R.id.music_player_circle_seekar);
        mTvMusicTimeDuration = (TextView) root.findViewById(R.id.music_time_duration);
        mIvMusicVoiceSetting = (ImageView) root.findViewById(R.id.iv_music_voice_setting);
        mLinearLayoutPreNextLight = (LinearLayout) root.findViewById(R.id.ll_pre_next_light);
        mSeekBarMusicVoiceSelect = (SeekBar) root.findViewById(R.id.select_music_sb_volume);
        mLinearLayoutSleepFragment = (LinearLayout) root.findViewById(R.id.ll_sleep_fragment);
    }

    /** 控件的点击事件 */
    private void initListener() {
        // Plain views route their clicks to onClick in this class, while tbPlay and the two seek
        // bars use their own listeners declared below.
        heartBreathLayout.setOnClickListener(this);
        noClockLayout.setOnClickListener(this);
        tvClockTips.setOnClickListener(this);
        tvMonitorDevice.setOnClickListener(this);
        tvMusicName.setOnClickListener(this);
        ivPreMusic.setOnClickListener(this);
        ivNextMusic.setOnClickListener(this);
        tbPlay.setOnCheckedChangeListener(onCheckedChangeListener);
        ivLight.setOnClickListener(this);
        btnStartStop.setOnClickListener(this);
        circleSeekBarView.setOnSeekBarChangeListener(onMusicProgressSeekBarChangeListener);
        mSeekBarMusicVoiceSelect.setOnSeekBarChangeListener(seekBarChangeListener);
        mIvMusicVoiceSetting.setOnClickListener(this);
        mLinearLayoutSleepFragment.setOnClickListener(this);
        // 注册网络连接成功引导框回调
        SleepUtil sleepUtil = new SleepUtil();
        // When this confirm callback fires and no scene is running, the start guide is offered
        // again. showGuideDialog still shows it only once per install of the flag.
        sleepUtil.setOnConfirmListener(new SleepUtil.ConfirmNoxGuideCallBack() {

            @Override
            public void onConfirmCall() {
                if (!GlobalInfo.getSceneStatus()) {
                    showGuideDialog();
                }
            }
        });
        // The scene-stop broadcast is received for the whole life of the view; onDestroyView
        // unregisters it.
        IntentFilter filter = new IntentFilter("action_brocast_sevice_scene_stop");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * 控件的数据设置
     */
    public void initUI() {
        // Nothing runs while the fragment is detached, because every step needs the activity, its
        // resources or the views.
        if (isAdded()) {
            LogUtil.logTemp(TAG + " initUI-----------" + "scene:" + GlobalInfo.getSceneStatus());
            sleepActivity = (SleepActivity) getActivity();
            centralManager = SceneUtils.getCenteralManager(mActivity, 100);
            mXmPlayerManager = XmPlayerManager.getInstance(mActivity);
            music = centralManager.getCurSleepAidAlbumMusic();
            // The screen reads albumConfig.curPosition everywhere. If the music has no album
            // config, a new empty one is created and written back into the Music object that
            // getCurSleepAidAlbumMusic returned.
            if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            } else {
                albumConfig = new Music.MusicFromConfigAlbum();
                music.musicFromConfig = albumConfig;
            }
            monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
            sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
            initSleepHelperConfig = SceneUtils.getSceneSleepHelperConfig(100);
            LogUtil.log(TAG + " initUI monitorDeviceType:" + monitorDeviceType + ",sleepHelperDeviceType:" + sleepHelperDeviceType + ",connS:" + centralManager.getConnectionState() + ",music:" + music);

            monitorDeviceTipsIcon = ContextCompat.getDrawable(mActivity, R.drawable.index_icon_problem);
            monitroDeviceIconPadding = getResources().getDimensionPixelSize(R.dimen.monitor_device_icon_margin);

            tvAlbumName.setText("-" + music.albumName + "-");
            // The progress ring is used only for Ximalaya sources: plain tracks, course tracks or
            // a customized album. For every other source the ring is hidden and the disc gets a
            // different background.
            if (!music.isXMLYMusic() && !music.isCourseXimalaYaMusic && music.musicFrom != Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {
                // 非喜马拉雅音乐不显示进度条
                circleSeekBarView.setVisibility(View.INVISIBLE);
                mMainDv.setBackgroundResource(R.drawable.discovery_pic_playerbody_bg2);
            }
            setMusicVoiceInfo();
            setDeviceMusicProgressInfo();
            if (loadingMusicAnim == null) {
                loadingMusicAnim = AnimationUtils.loadAnimation(sleepActivity, R.anim.music_loading);
            }
            // 更新UI
            if (GlobalInfo.getSceneStatus()) {
                // While a scene runs, the disc player is hidden and the sleeping layout shows
                // instead, with the alarm and monitor status. The main button turns into stop.
                mMainDv.setVisibility(View.GONE);// 手机播放view，跟睡眠场景互斥
                sleepingLayout.setVisibility(View.VISIBLE);
                btnStartStop.setText(R.string.stop_sleep);
                if (SceneUtils.hasHeartBreathDevice()) {
                    centralManager.realDataView();
                    sleepTimeLayout.setVisibility(View.GONE);
                    // A pending work-mode refresh keeps the heart and breath values already on
                    // screen. Without one, they reset to placeholders until real-time data
                    // arrives. The flag is cleared in either case.
                    if (!mUpdateUIFromWorkMode) {
                        initHeartBreathView(null);
                    } else {
                        mUpdateUIFromWorkMode = false;
                    }
                    initClockTipsView();
                    initMonitorDeviceView();
                } else {
                    heartBreathLayout.setVisibility(View.GONE);
                    initClockTipsView();
                    initMonitorDeviceView();
                }
                // 判断是否有nox
                if (SceneUtils.hasNox()) {
                    // With a Nox, the stored config is cast to SceneConfigNox and wrapped in a new
                    // object, and the light button is shown.
                    sleepHelperConfig = new SceneConfigNox((SceneConfigNox) initSleepHelperConfig);
                    ivLight.setVisibility(View.VISIBLE);
                } else {

                    // Without a Nox and without a stored config, the user's mobile scene config is
                    // used as the source, and the light button stays hidden.
                    if (initSleepHelperConfig == null) {
                        initSleepHelperConfig = GlobalInfo.user.sceneConfigMobile;
                    }
                    sleepHelperConfig = new SceneConfigMobile((SceneConfigMobile) initSleepHelperConfig);
                    ivLight.setVisibility(View.INVISIBLE);
                }
            } else {
                mMainDv.setVisibility(View.VISIBLE);
                sleepingLayout.setVisibility(View.GONE);
                btnStartStop.setText(R.string.start_sleep);
                ivLight.setVisibility(View.INVISIBLE);
            }
            // Both branches end in notifyViewChange. It fetches music again and refreshes the
            // track name, the play state and the light icon.
            notifyViewChange();
        }
    }

    /**
     * 设置音量和拖动条的状态信息
     */
    private void setMusicVoiceInfo() {
        if (mSeekBarMusicVoiceSelect != null) {
            // The bar uses a scale of 0 to 16. If setProgress changes the value, onProgressChanged
            // runs with fromUser false, and that also saves the value to SP.
            mSeekBarMusicVoiceSelect.setMax(16);
            music.voloume = getVoloume();
            LogUtil.log(TAG + " initUI voloume:" + music.voloume);
            mSeekBarMusicVoiceSelect.setProgress(music.voloume);
        }
    }

    /**
     * 显示引导dialog
     */
    private void showGuideDialog() {
        // The guide text is guide_app_1 only when the user has a sleep-helper device whose scene
        // type is not -1; every other case gets guide_app_2. The flag is cleared before the dialog
        // shows, so it appears once.
        boolean isFirstInStartSleep = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_START_SLEEP, true);
        if (isFirstInStartSleep) {
            GuideDialogUtils guideDialog = new GuideDialogUtils(mActivity);

            int temp;
            // 判断是启动助眠仪和健康枕引导还是启动健康枕引导
            if (GlobalInfo.user.hasSleepHelperDevice()) {

                if (SceneUtils.getSleepHelpDeviceType(100) == -1) {
                    temp = R.string.guide_app_2;
                } else {
                    temp = R.string.guide_app_1;
                }
            } else {
                temp = R.string.guide_app_2;
            }
            mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_START_SLEEP, false).commit();

            guideDialog.showDialog(this, 0, mActivity.getWindowManager().getDefaultDisplay().getHeight() / 3, mActivity.getResources().getString(temp),
                    R.drawable.device_pic_guideline, 1);
        }
    }

    /**
     * 初始化闹钟的提示语
     */
    private void initClockTipsView() {
        // Uses the first alarm that SceneUtils.getShowAlarm returns for this helper type. The tag
        // on tvClockTips drives onClick: "setting" and "nor" open the clock list, and
        // "restartclock" does nothing.
        if (isAdded()) {
            ArrayList<SceneAlarmClock> clocks = SceneUtils.getShowAlarm(100, sleepHelperDeviceType);
            if (SceneUtils.hasHeartBreathDevice()) {
                if (clocks.size() > 0) {
                    SceneAlarmClock clock = clocks.get(0);
                    // A phone alarm while GlobalInfo.mStart is false shows the restart text
                    // instead of a time.
                    if (clock.deviceType == DeviceType.PHONE && !GlobalInfo.mStart) {
                        tvClockTips.setText(R.string.alarm_restart);
                        tvClockTips.setTag("restartclock");
                    } else {
                        // With a monitor device the tip shows the alarm range; without one it
                        // shows only the end time.
                        if (monitorDeviceType != DeviceType.NULL) {
                            tvClockTips.setText(SleepUtil.getAlarmRange(clock));
                            tvClockTips.setTag("nor");
                        } else {
                            tvClockTips.setText(SleepUtil.getAlarmEndTime(clock));
                            tvClockTips.setTag("nor");

                        }
                    }
                } else {
                    tvClockTips.setText(R.string.alarm_click_set);
                    tvClockTips.setTag("setting");
                }
            } else {
                // Without a heart/breath device, the countdown layout takes the place of the
                // readings. When there is no usable alarm, the no-alarm text shows instead.
                if (clocks.size() > 0) {
                    SceneAlarmClock clock = clocks.get(0);
                    if (clock.deviceType == DeviceType.PHONE && !GlobalInfo.mStart) {
                        sleepTimeLayout.setVisibility(View.GONE);
                        noClockLayout.setVisibility(View.VISIBLE);
                        noClockLayout.setText(R.string.nox_no_alarm);
                        tvClockTips.setText(R.string.alarm_restart);
                        tvClockTips.setTag("restartclock");
                    } else {
                        sleepTimeLayout.setVisibility(View.VISIBLE);
                        noClockLayout.setVisibility(View.GONE);

                        // Each call starts a new thread running clockTask, which ticks once per
                        // second until stopClock runs from onPause, onDestroyView or the zero
                        // message.
                        new Thread(clockTask).start();
                        if (monitorDeviceType != DeviceType.NULL) {
                            tvClockTips.setText(SleepUtil.getAlarmRange(clock));
                            tvClockTips.setTag("nor");
                        } else {
                            tvClockTips.setText(SleepUtil.getAlarmEndTime(clock));
                            tvClockTips.setTag("nor");
                        }
                    }
                } else {
                    sleepTimeLayout.setVisibility(View.GONE);
                    noClockLayout.setVisibility(View.VISIBLE);
                    noClockLayout.setText(R.string.nox_no_alarm);
                    tvClockTips.setText(R.string.alarm_click_set);
                    tvClockTips.setTag("setting");
                }
            }
        }
    }

    /**
     * 初始化监测设备的状态
     */
    public void initMonitorDeviceView() {
        if (isAdded()) {
            // Exactly one state is chosen for each type of monitor device, and its MONITOR_TAG
            // becomes the view's tag. Problem states end in a warning icon: three spaces are
            // appended and an image span covers the last one. For example, a 12-character text
            // becomes 15 characters with the span on [14, 15).
            MyImageSpan is = new MyImageSpan(mActivity, R.drawable.index_icon_problem);
            String space = "   ";

            LogUtil.log(TAG + " initMonitorDeviceView monitorDeviceType:" + monitorDeviceType + ",connS:" + centralManager.getConnectionState());
            if (SceneUtils.isMonitorDeviceNull()) {
                tvMonitorDevice.setText(R.string.monitor_no_start);
                tvMonitorDevice.setTag(MONITOR_TAG_NONE);
            } else if (SceneUtils.isMonitorDevicePhone()) {
                AppManager appManager = AppManager.getInstance(sleepActivity);
                // For the phone as monitor, AppManager.getCollectStatus alone decides between
                // working and not working.
                if (appManager.getCollectStatus()) {
                    String str = mActivity.getString(R.string.is_monitoring, getString(R.string.phone_name));
                    tvMonitorDevice.setTag(MONITOR_TAG_PHONE_WORKING);
                    tvMonitorDevice.setText(str);

                } else {
                    String str = mActivity.getString(R.string.phone_not_monitoring);
                    str = str + space;
                    int strLength = str.length();
                    SpannableString ss = new SpannableString(str);
                    ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tvMonitorDevice.setText(ss.subSequence(0, strLength));
                    tvMonitorDevice.setTag(MONITOR_TAG_PHONE_NOT_WORKING);
                }
            } else if (SceneUtils.hasRestOn()) {
                // With a Nox1, the RestOn link is judged by the Nox manager's BLE online state;
                // otherwise it is judged by CentralManager's connection state. When linked,
                // GlobalInfo.isMonitorDeviceWorking decides between working and not working.
                String pName = SleepUtil.getDeviceTypeName(monitorDeviceType);
                if (SceneUtils.hasNox1()) {
                    NoxManager noxManager = (NoxManager) centralManager.getSleepAidManager();
                    // With a Nox1 present, the sleep-aid manager is cast to NoxManager.
                    if (noxManager.isBleOnline()) {
                        if (GlobalInfo.isMonitorDeviceWorking) {
                            String str = mActivity.getString(R.string.is_monitoring, pName);
                            tvMonitorDevice.setText(str);
                            tvMonitorDevice.setTag(MONITOR_TAG_RESTON_WORKING);
                        } else {
                            String str = mActivity.getString(R.string.not_monitoring, pName);
                            str = str + space;
                            int strLength = str.length();
                            SpannableString ss = new SpannableString(str);
                            ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            tvMonitorDevice.setText(ss.subSequence(0, strLength));
                            tvMonitorDevice.setTag(MONITOR_TAG_RESTON_NOT_WORKING);
                        }
                    } else {
                        String str = mActivity.getString(R.string.not_connect, pName);
                        str = str + space;
                        int strLength = str.length();
                        SpannableString ss = new SpannableString(str);
                        ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        tvMonitorDevice.setText(ss.subSequence(0, strLength));
                        tvMonitorDevice.setTag(MONITOR_TAG_RESTON_NOT_CONNECTED);
                        // A lost link also resets heart and breath to the "--" placeholders.
                        initHeartBreathView(null);
                    }
                } else {
                    if (centralManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        if (GlobalInfo.isMonitorDeviceWorking) {
                            String str = mActivity.getString(R.string.is_monitoring, pName);
                            tvMonitorDevice.setText(str);
                            tvMonitorDevice.setTag(MONITOR_TAG_RESTON_WORKING);
                        } else {
                            String str = mActivity.getString(R.string.not_monitoring, pName);
                            str = str + space;
                            int strLength = str.length();
                            SpannableString ss = new SpannableString(str);
                            ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            tvMonitorDevice.setText(ss.subSequence(0, strLength));
                            tvMonitorDevice.setTag(MONITOR_TAG_RESTON_NOT_WORKING);
                        }
                    } else {
                        String str = mActivity.getString(R.string.not_connect, pName);
                        str = str + space;
                        int strLength = str.length();
                        SpannableString ss = new SpannableString(str);
                        ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        tvMonitorDevice.setText(ss.subSequence(0, strLength));
                        tvMonitorDevice.setTag(MONITOR_TAG_RESTON_NOT_CONNECTED);
                        initHeartBreathView(null);
                    }
                }
            } else if (SceneUtils.hasPillow()) {
                // Pillow status is updated only when there is no Nox1. With a Nox1, the text and
                // tag keep the values they had before.
                if (!SceneUtils.hasNox1()) {
                    if (centralManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        if (GlobalInfo.isMonitorDeviceWorking) {
                            String str = mActivity.getString(R.string.is_monitoring, getString(R.string.pillow_name2));
                            tvMonitorDevice.setText(str);
                            tvMonitorDevice.setTag(MONITOR_TAG_PILLOW_WORKING);
                        } else {
                            String str = mActivity.getString(R.string.not_monitoring, getString(R.string.pillow_name2));
                            str = str + space;
                            int strLength = str.length();
                            SpannableString ss = new SpannableString(str);
                            ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            tvMonitorDevice.setText(ss.subSequence(0, strLength));
                            tvMonitorDevice.setTag(MONITOR_TAG_PILLOW_NOT_WORKING);
                        }
                    } else {
                        String str = mActivity.getString(R.string.not_connect, getString(R.string.pillow_name2));
                        str = str + space;
                        int strLength = str.length();
                        SpannableString ss = new SpannableString(str);
                        ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        tvMonitorDevice.setText(ss.subSequence(0, strLength));
                        tvMonitorDevice.setTag(MONITOR_TAG_PILLOW_NOT_CONNECTED);
                        initHeartBreathView(null);
                    }
                }
            } else if (SceneUtils.hasSleepDot()) {
                Device sleepDot = GlobalInfo.user.getDevice(monitorDeviceType);
                // SleepDot has no not-connected state. SceneUtils.isInSleepdotRange decides
                // between working and not working.
                if (SceneUtils.isInSleepdotRange(sleepDot)) {
                    String str = mActivity.getString(R.string.is_monitoring, SleepUtil.getDeviceTypeName(monitorDeviceType));
                    tvMonitorDevice.setText(str);
                    tvMonitorDevice.setTag(MONITOR_TAG_SLEEPDOT_WORKING);
                } else {
                    String str = mActivity.getString(R.string.not_monitoring, SleepUtil.getDeviceTypeName(monitorDeviceType));
                    str = str + space;
                    int strLength = str.length();
                    SpannableString ss = new SpannableString(str);
                    ss.setSpan(is, strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tvMonitorDevice.setText(ss.subSequence(0, strLength));
                    tvMonitorDevice.setTag(MONITOR_TAG_SLEEPDOT_NOT_WORKING);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == heartBreathLayout) {
            Intent seeRawData = new Intent(mActivity, RawDataActivity.class);
            startActivity4I(seeRawData);
        } else if (v == noClockLayout) {
            // Raw data opens only when the text is one of the leave messages that
            // initHeartBreathView sets for status 5. The no-alarm text does nothing.
            String label = noClockLayout.getText().toString();
            if (label.equals(getString(R.string.Getting_Up)) || label.equals(getString(R.string.pillow_leave))) {
                Intent seeRawData = new Intent(mActivity, RawDataActivity.class);
                startActivity4I(seeRawData);
            }
        } else if (v == tvClockTips) {
            Object tag = v.getTag();
            if ("setting".equals(tag) || "nor".equals(tag)) {
                startActivity4Result(ClockListActivity.class, 1034);
            }
        } else if (v == tvMonitorDevice) {
            Object tag = v.getTag();
            // Dispatch by tag. SleepDot not working opens SleepTimeActivity with request 1032, and
            // an OK result refreshes this view. Phone, RestOn or pillow not working shows the
            // restart tip. Not connected opens a help page, no device shows a reminder, and the
            // working states do nothing.
            if (MONITOR_TAG_SLEEPDOT_NOT_WORKING.equals(tag)) {
                Intent intent = new Intent(mActivity, SleepTimeActivity.class);
                intent.putExtra("device", GlobalInfo.user.getDevice(SceneUtils.getMonitorDeviceType(100)));
                startActivity4Result(intent, 1032);
            } else if (!MONITOR_TAG_PHONE_NOT_WORKING.equals(tag) && !MONITOR_TAG_RESTON_NOT_WORKING.equals(tag) && !MONITOR_TAG_PILLOW_NOT_WORKING.equals(tag)) {
                if (MONITOR_TAG_RESTON_NOT_CONNECTED.equals(tag)) {
                    String descUrl = "reston_connect_fail";
                    // The Z400T model uses its own help page key.
                    if (monitorDeviceType == DeviceType.RESTON_Z400T) {
                        descUrl = "restonz4_connect_fail";
                    }
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("extra_url", SleepUtil.getDescUrl(descUrl));
                    intent.putExtra("extra_need_host", false);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                } else if (MONITOR_TAG_PILLOW_NOT_CONNECTED.equals(tag)) {
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("pillow_connect_fail"));
                    intent.putExtra("extra_need_host", false);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                } else if (MONITOR_TAG_NONE.equals(tag)) {
                    DialogUtil.showWarningTips(sleepActivity, getString(R.string.no_monitor_remind), getString(R.string.confirm));
                }
            } else {
                DialogUtil.showWarningTips(sleepActivity, getString(R.string.monitor_restart), getString(R.string.confirm));
            }
        } else if (v == tvMusicName) {
            String url = null;
            // The "err" tag is set only by initMusicNameView(false). The help key depends on the
            // helper type and stays null for types other than NOX, NOX2W and NOX2.
            if (v.getTag() != null) {
                if (sleepHelperDeviceType == DeviceType.NOX) {
                    url = SleepUtil.getDescUrl("nox_connect_fail");
                } else if (sleepHelperDeviceType == DeviceType.NOX2W) {
                    url = SleepUtil.getDescUrl("nox2w_connect_fail");
                } else if (sleepHelperDeviceType == DeviceType.NOX2) {
                    url = SleepUtil.getDescUrl("nox2_connect_fail");
                }
                Intent intent = new Intent(sleepActivity, WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_need_host", false);
                intent.putExtra("extra_show", false);
                sleepActivity.startActivity(intent);
            }
        } else if (v == ivPreMusic) {
            // 没有网络时，提示开启网络
            boolean hasNet = NetUtils.isNetworkConnected(mActivity);
            if (!hasNet) {
                DialogUtil.showWarningTips(mActivity, getString(R.string.tips_play_online_music), getString(R.string.confirm), null);
                return;
            }
            // Both skip buttons need a network connection and a usable device from checkNoxStatus.
            // Ximalaya tracks also go through the data-usage confirmation before CentralManager
            // skips.
            boolean curDeviceSceneState = SceneUtils.checkNoxStatus(mActivity, music, false);
            if (curDeviceSceneState) {
                if (music.isXMLYMusic()) {
                    DialogUtil.showTipsPlayOnlineMusic(mActivity, new DialogUtil.LiuliangOperation() {

                        @Override
                        public void onConfirm() {
                            playPreMusic();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    playPreMusic();
                }
            }
        } else if (v == ivNextMusic) {
            // 没有网络时，提示开启网络
            boolean hasNet = NetUtils.isNetworkConnected(mActivity);
            if (!hasNet) {
                DialogUtil.showWarningTips(mActivity, getString(R.string.tips_play_online_music), getString(R.string.confirm), null);
                return;
            }
            boolean curDeviceSceneState = SceneUtils.checkNoxStatus(mActivity, music, false);
            if (curDeviceSceneState) {
                if (music.isXMLYMusic()) {
                    DialogUtil.showTipsPlayOnlineMusic(mActivity, new DialogUtil.LiuliangOperation() {
                        @Override
                        public void onConfirm() {
                            playNextMusic();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    playNextMusic();
                }
            }
        } else if (v == ivLight) {
            boolean curDeviceSceneState = SceneUtils.checkNoxStatus(mActivity, music, true);
            if (curDeviceSceneState) {
                LogUtil.log(TAG + " onClick light sleepHelperDeviceType:" + sleepHelperDeviceType + ",mIsLightOpen:" + GlobalInfo.mIsLightOpen);
                openOrCloseLight();
            }
        } else if (v == btnStartStop) {
            // A manual start clears the auto-start flag, which lets doStartSleep show the
            // first-time phone placement tip.
            if (GlobalInfo.getSceneStatus()) {
                doStopSleep();
            } else {
                GlobalInfo.setSceneAutoStart(false);
                doStartSleep();
            }
        } else if (v == mIvMusicVoiceSetting) {
            // The volume bar and the skip/light row share one space. Showing the bar hides the row
            // and schedules a fade-out after 3 s. Hiding it cancels that timer, blocks the icon
            // and fades the bar, and the animation listeners then bring the row back.
            if (mSeekBarMusicVoiceSelect.getVisibility()==View.INVISIBLE) {
                mSeekBarMusicVoiceSelect.setVisibility(View.VISIBLE);
                mLinearLayoutPreNextLight.setVisibility(View.INVISIBLE);
                sendHandlerHideMusicVoiceSelect(true);
            } else {
                sendHandlerHideMusicVoiceSelect(false);
                mIvMusicVoiceSetting.setClickable(false);
                mSeekBarMusicVoiceSelect.startAnimation(musicAlphaAnimation);
            }
        } else if (v == mLinearLayoutSleepFragment) {
            // Tapping the background also fades out a visible volume bar. The second fade's end
            // listener makes the views clickable again.
            mLinearLayoutSleepFragment.setClickable(false);
            if (mSeekBarMusicVoiceSelect.getVisibility()==View.VISIBLE) {
                mSeekBarMusicVoiceSelect.startAnimation(musicAlphaAnimation);
            }
        }
    }

    private void sendHandlerHideMusicVoiceSelect(boolean isSendHandlerMessage) {
        // true schedules MSG_HIDE_VOICE_ICON after 3000 ms, and false removes any pending one, so
        // an earlier timer cannot cut into a drag or a manual hide.
        if (isSendHandlerMessage) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_VOICE_ICON, 3000);
        } else {
            handler.removeMessages(MSG_HIDE_VOICE_ICON);
        }
    }

    /**
     * 监听拖动条
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Exists only between the start and the end of one drag.
        private SendVolumeTask sendVolumeTask;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The final value goes out through stopTask, and then the task is dropped. The icon
            // switches to the reduced-volume image at 0.
            sendHandlerHideMusicVoiceSelect(true);
            int volume = seekBar.getProgress();
            sendVolumeTask.stopTask(volume);
            sendVolumeTask = null;
            if (seekBar.getProgress() == 0) {
                mIvMusicVoiceSetting.setImageResource(R.drawable.index_play_icon_voice_reduce);
            } else {
                mIvMusicVoiceSetting.setImageResource(R.drawable.index_play_icon_voice);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the auto-hide so the bar stays visible while the user drags, and starts a
            // new sender thread for the values in between.
            sendHandlerHideMusicVoiceSelect(false);
            sendVolumeTask = new SendVolumeTask();
            sendVolumeTask.start();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Keeps music.voloume and SP in step with the bar on every change, including changes
            // made by code. Only user drags are queued for sending, and only after checkNoxStatus
            // passes. Progress 0 is skipped, so this path never stores a volume of 0.
            if (music != null) {
                // 音量为0时不处理
                if (progress == 0) return;

                // 用户拖动时，设备状态不可用则不处理
                if (fromUser && !SceneUtils.checkNoxStatus(mActivity, music, false)) return;
                // Progress is at most 16, so the byte cast keeps the exact value.
                byte volume = (byte) progress;
                music.voloume = volume;
                if (fromUser && sendVolumeTask != null) {
                    sendVolumeTask.addValue(progress);
                }
                SPUtils.save("sp_key_sleephelper_volume", (int) volume);
            }
        }
    };

    /**
     * Limits how fast volume commands go out during a drag. Every 50 ms the thread takes at most
     * one queued value and, if it got one, sends the whole music object. The music's voloume field
     * was already set in onProgressChanged, so the queued number only triggers a send. For
     * example, five changes in quick succession lead to five sends spread over about 250 ms.
     */
    class SendVolumeTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        volatile boolean sendOver = false;
        /**
         * Guards the last send. stopTask takes the lock after setting sendOver, so a send already
         * in progress finishes first, and the worker checks sendOver inside the lock, so it cannot
         * send after the final value.
         */
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // 等待UI绘制完成
            SystemClock.sleep(100);
            // The first 100 ms sleep and each 50 ms pause come before the sendOver check, so a
            // task stopped during a pause sends nothing more.
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver) {
                    break;
                }
                Integer volume = values.poll();
                if (volume != null) {
                    synchronized (mLock) {
                        if (sendOver) {
                            break;
                        }
                        centralManager.musicVolumeSet(music);
                    }
                }
            }
        }

        public void stopTask(int volume) {
            // Runs on the UI thread when the drag ends. A value of 0 is raised to 1, so a drag
            // never sends or stores a volume of 0.
            sendOver = true;

            // 最终发送一次
            synchronized (mLock) {
                if (volume == 0) {
                    volume = 1;
                }
                music.voloume = (byte) volume;
                centralManager.musicVolumeSet(music);
                LogUtil.logE(TAG + "   onProgressChanged   保存音量：" + volume);
                LogUtil.log(TAG + " stopTask volume:" + volume);
                SPUtils.save("sp_key_sleephelper_volume", volume);
            }
        }

        public void addValue(int volume) {
            values.offer(volume);
        }
    }

    /**
     * 获取音量：手机播放时取系统音量，否则取本地保存的音量
     */
    private byte getVoloume() {
        byte volume;
        // When the phone plays, meaning AppManager is the sleep-aid manager, the system music
        // volume is mapped onto the 16-step scale. For devices, the stored value is used, with 6
        // as the default.
        if (centralManager.getSleepAidManager() instanceof AppManager) {
            volume = getSystemVoloume();
        } else {
            volume = SPUtils.get("sp_key_sleephelper_volume", 6).byteValue();
        }
        return volume;
    }

    /**
     * 获取当前系统音量
     *
     * @return
     */
    private byte getSystemVoloume() {
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Maps 0 to max onto the bar's scale with integer division and adds 1. For example, 7 of
        // 15 gives 7*16/15+1 = 8, and 0 gives 1. The result is also saved as the helper volume.
        int volume = curVolume * 16 / maxVolume + 1;
        LogUtil.logE(TAG + "  当前系统音量：" +volume);
        SPUtils.save("sp_key_sleephelper_volume", volume);
        return (byte) volume;
    }

    /**
     * 停止睡眠
     */
    public void doStopSleep() {
        // Bluetooth must be on when there is no Nox and a heart/breath or SleepDot device is in
        // use. If it is off, the system enable prompt opens and this stop is abandoned.
        if (isAdded()) {
            // 检测蓝牙服务是否打开
            if (!SceneUtils.hasNox() && (SceneUtils.hasHeartBreathDevice() || SceneUtils.hasSleepDot()) && !BluetoothUtil.isBluetoothEnabled()) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 2457);
                return;
            }

            // 有nox1且有监测设备时，先检查设备状态
            if (SceneUtils.hasNox1()) {
                // This local hides the field only inside the block. The dialog check below reads
                // the field that initUI set.
                int monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                if (monitorDeviceType != DeviceType.PHONE) {
                    boolean hasNetOrblueOpen = SceneUtils.checkNoxStatus(mActivity, null, false);
                    if (!hasNetOrblueOpen) {
                        return;
                    }
                }
            }

            // A Nox1 that is offline (line state 0) with the phone as monitor asks the user to
            // confirm before the stop goes ahead.
            if (SceneUtils.hasNox1() && GlobalInfo.getsSleepHelperDeviceLineState() == 0 && monitorDeviceType == DeviceType.PHONE) {
                DialogUtil.showWarningTips(sleepActivity, getString(R.string.nox_no_ambient), getString(R.string.confirm),
                        getString(R.string.cancel), new View.OnClickListener() {
                            public void onClick(View v) {
                                stopSleepScene();
                            }
                        }, null);
            } else {
                stopSleepScene();
            }
        }
    }

    /**
     * 开始睡眠
     */
    public void doStartSleep() {
        // The checks run in order and any of them can return early: the first-time phone tip, the
        // network for NOX or NOX2W with sensors, an offline Nox1 or Nox2W, a firmware upgrade, and
        // then switching the music. The scene config is built and sent only after all of them
        // pass.
        if (isAdded()) {
            // 首次点击提示把手机放在合适的位置
            if (!GlobalInfo.isSceneAutoStart()) {
                // The placement tip is shown once, and the tap that shows it does not start the
                // scene, so the user has to tap again.
                boolean isFirstClick = mSp.getBoolean("is_first_time", true);
                if (isFirstClick && monitorDeviceType == DeviceType.PHONE) {
                    mSp.edit().putBoolean("is_first_time", false).commit();
                    DialogUtil.showSucceDialog(mActivity, R.drawable.scene_pic_phone_placephone, getString(R.string.phone_put_way), getString(R.string.phone_put_way_tips));
                    return;
                }
            }

            // 1、网络连接：没有网络时，弹出提示框：网络连接失败，请稍后尝试。
            boolean hasNet = NetUtils.isNetworkConnected(mActivity);
            if (!hasNet && (sleepHelperDeviceType == DeviceType.NOX || sleepHelperDeviceType == DeviceType.NOX2W)
                    && (SceneUtils.hasHeartBreathDevice() || SceneUtils.hasSleepDot())) {
                DialogUtil.showTips(mActivity, R.string.net_failed_try_layter);
                return;
            }

            // 2、蓝牙或WIFI检测：脉冲音仪离线时，弹出提示框
            if ((SceneUtils.hasNox1() || SceneUtils.hasNox2W())
                    && GlobalInfo.getsSleepHelperDeviceLineState() == 0 && (SceneUtils.hasHeartBreathDevice() || SceneUtils.hasSleepDot())) {
                DialogUtil.showConnectFailDialg(sleepHelperDeviceType, mActivity);
                return;
            }
            // 默认按助眠设备检查升级；助眠设备为手机或类型为20000时，按监测设备检查
            short dType = sleepHelperDeviceType;
            if (dType == -1 || dType == 20000) {
                dType = monitorDeviceType;
            }
            // If checkUpdate returns true, the start is dropped without any further step.
            if (!CheckUpdateUtil.checkUpdate(mActivity, dType)) {// 检查是否正在升级
                // 脉冲音仪助眠时，如果在播放云音乐或手机音乐，提示是否切换为脉冲音仪播放
                if ((sleepHelperDeviceType == DeviceType.NOX)
                        && (music.isXMLYMusic() || AppManager.getInstance(mActivity).musicIsPlaying(null))) {
                    // Starting on a NOX while Ximalaya or phone music plays asks whether to
                    // switch. Yes rewrites music to the default scene album played by the device
                    // and then calls doStartSleep again with the rewritten music. No leaves
                    // everything unchanged.
                    DialogBean dialogBean = new DialogBean();// 点击dialog的按钮触发事件
                    dialogBean.setBtnLeftName(getString(R.string.no));
                    dialogBean.setBtnRightName(getString(R.string.yes));
                    dialogBean.setTitle(getString(R.string.title_sleepaid_nox_music));
                    dialogBean.setContent(getString(R.string.Nox1_no_xmla_detail1));

                    UnifiedButtonListender listener = new UnifiedButtonListender() {

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            // 如果手机在播放音乐，先停止
                            byte musicOpenFlag = (byte) (AppManager.getInstance(mActivity).musicIsPlaying(null) ? 1 : 0);
                            AppManager.getInstance(mActivity).clearPlayingMusic();
                            SceneItem sceneItem = SceneUtils.getDefaultSceneItem();
                            music.musicOpenFlag = musicOpenFlag;// 手机音乐播放状态
                            music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
                            music.albumName = sceneItem.albumName;// 默认的脉冲波专辑信息
                            music.musicFrom = Music.MusicFrom.SLEEPACE_ALBUM;
                            music.albumImgUrl = sceneItem.playerPageBgUrl;
                            music.trackImgUrl = sceneItem.indexPageImgUrl;
                            music.musicFromConfig = music.getMusicFromConfig((int) sceneItem.albumId);
                            music.description = sceneItem.description;
                            music.sleepMusicList.clear();
                            music.xmlyTracks.clear();
                            music.playWay = Music.PlayWay.DEVICE;
                            music.setSoundLightFlag((byte) -1);
                            music.isLoading = false;
                            music.isCourseXimalaYaMusic = false;
                            initMusicNameView(true);
                            sleepActivity.setNeedResetMusicList(true);
                            doStartSleep();
                        }

                        @Override
                        public void leftButton(CommonDialog dialog) {

                        }
                    };

                    DialogUtil.showUnifiedDialog(mActivity, dialogBean, listener, true);
                } else {
                    GlobalInfo.isCloseMusicFromGesture = false;
                    SleepSceneConfig config = SceneUtils.getSleepSceneConfig();

                    // Light settings apply only when the sleep-aid manager is an INoxManager. A
                    // sound-light album on a Nox2W uses lightFlag -1; otherwise the flag that
                    // openOrCloseLight last saved is used, with 1 as the default.
                    if (centralManager.getSleepAidManager() instanceof INoxManager) {
                        LogUtil.e(TAG, "music.soundLightFlag:" + music.getSoundLightFlag());
                        NoxWorkMode noxWorkMode = GlobalInfo.noxWorkMode;
                        if (((noxWorkMode != null && noxWorkMode.isShengguangAlbum == 1) || music.getSoundLightFlag() == 1) && SceneUtils.hasNox2W()) {
                            LogUtil.e(TAG, "noxWorkMode:" + noxWorkMode + "---noxWorkMode.isShengguangAlbum:" + (noxWorkMode == null ? "null" : String.valueOf(noxWorkMode.isShengguangAlbum)) + "-----music.soundLightFlag:" + music.getSoundLightFlag());
                            LogUtil.e(TAG, "声光专辑开始睡觉");
                            // 声光专辑配置时
                            config.light.lightFlag = -1;
                        } else {
                            LogUtil.e(TAG, "非声光专辑开始睡觉");
                            // 非声光专辑配置时，从本地获取上一次的灯的状态
                            int lightFlag = SPUtils.getWithUserId("key_light_flag", 1);
                            LogUtil.log(TAG + " doStartSleep lightFlag:" + lightFlag);
                            config.light.lightFlag = (byte) lightFlag;
                        }
                    }
                    // Reset to false before sending. Only the branches below that must connect
                    // first set it back to true.
                    SleepActivity.setStartSleepResponse(false);
                    config.music = music;
                    // 启动的是sleepace专辑时，更新默认专辑
                    if (SceneUtils.isSleepaceAlbum(config.music.musicFromConfig.id) && HomeFragment.startedAlbumId != config.music.musicFromConfig.id) {
                        // Starting a scene album other than the last one started saves it for each
                        // helper type under "default_album_id_" plus the type, for example
                        // "default_album_id_5", and runs UpdateDefaultAlbumTask with it.
                        HomeFragment.startedAlbumId = config.music.musicFromConfig.id;
                        // The helper type is read again here, and this local hides the field
                        // inside the block.
                        short sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                        String key = "default_album_id_" + sleepHelperDeviceType;
                        LogUtil.log(TAG + " doStartSleep key:" + key + ",albumId:" + HomeFragment.startedAlbumId);
                        SPUtils.saveWithUserId(key, HomeFragment.startedAlbumId);
                        new UpdateDefaultAlbumTask(HomeFragment.startedAlbumId).execute();
                    }

                    LogUtil.log(TAG + " startscene connS:" + centralManager.getConnectionState() + ",sleepHelperDeviceLineState:" + GlobalInfo.getsSleepHelperDeviceLineState() + ",config:" + config);
                    CONNECTION_STATE connectionState = centralManager.getConnectionState();
                    // When already connected, the scene starts at once and the loading indicator
                    // waits for the result.
                    if (connectionState == CONNECTION_STATE.CONNECTED) {
                        showLoading();
                        centralManager.sceneStart(100, false, config);
                    } else {
                        // By Java precedence this reads as (phone monitor and a Nox) or (no
                        // heart/breath device and a phone helper). These cases start at once
                        // without waiting for a link, and with a Nox a connect is started after
                        // the start command.
                        if (monitorDeviceType == DeviceType.PHONE && SceneUtils.hasNox() || (SceneUtils.hasHeartBreathDevice() != true && sleepHelperDeviceType == DeviceType.PHONE)) {
                            showLoading();
                            centralManager.sceneStart(100, false, config);
                            if (SceneUtils.hasNox()) {
                                centralManager.connectDevice();
                            }
                        } else if ((SceneUtils.hasNox1() || SceneUtils.hasNox2W())) {
                            mConnectedStartScene = true;
                            showLoading();
                            centralManager.connectDevice();
                            SleepActivity.setStartSleepResponse(true);
                        } else {
                            // Other sensors need Bluetooth. If it is off, the system prompt opens
                            // and no start is marked as pending.
                            SleepActivity.setStartSleepResponse(true);
                            if (BluetoothUtil.isBluetoothEnabled()) {
                                mConnectedStartScene = true;
                                showLoading();
                                centralManager.connectDevice();
                            } else {
                                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enabler, 2457);
                            }
                        }
                    }
                }
            }
        }
    }

    private void stopSleepScene() {
        // The loading indicator stays up until sceneStopResult. If the device is not connected and
        // either there is no Nox or the monitor type is not -1, the stop waits for a connect and
        // is marked as pending. Otherwise sceneStop goes out at once; for example, a Nox with
        // monitor type -1 stops without connecting.
        showLoading();
        if (centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED && (!SceneUtils.hasNox() || (SceneUtils.hasNox() && SceneUtils.getMonitorDeviceType(100) != -1))) {
            centralManager.connectDevice();
            this.setConnectedStopScene(true);
        } else {
            centralManager.sceneStop(100);
        }
    }

    public boolean isConnectedStopScene() {
        // Read by callers to learn whether stopSleepScene started a connect that should be
        // followed by the stop.
        return mConnectedStopScene;
    }

    public void setConnectedStopScene(boolean connectedStopScene) {
        this.mConnectedStopScene = connectedStopScene;
    }

    public boolean isConnectedStartScene() {
        // Read by callers to learn whether doStartSleep started a connect that should be followed
        // by the start.
        return mConnectedStartScene;
    }

    public void setConnectedStartScene(boolean mConnectedStartScene) {
        this.mConnectedStartScene = mConnectedStartScene;
    }

    private void playNextMusic() {
        centralManager.musicPlayNext();
    }

    private void playPreMusic() {
        centralManager.musicPlayPre();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG + " onActivityResult req:" + requestCode + ",res:" + resultCode);
        // Request 1032 comes from the SleepDot time screen and refreshes the monitor text only on
        // RESULT_OK. Request 1034 comes from the clock list and refreshes the alarm tip for any
        // result.
        if (requestCode == 1032) {
            if (resultCode == Activity.RESULT_OK) {
                initMonitorDeviceView();
            }
        } else if (requestCode == 1034) {
            initClockTipsView();
        }
    }

    /**
     * 开关灯
     */
    private void openOrCloseLight() {
        // Switches according to GlobalInfo.mIsLightOpen, not the button image. lightType is set to
        // 2 for both commands, and opening also forces lightFlag to 1. The new state is saved per
        // user as key_light_flag 0 or 1, which doStartSleep later reads as the default light flag.
        if (centralManager.getSleepAidManager() instanceof INoxManager) {
            INoxManager noxManager = (INoxManager) centralManager.getSleepAidManager();
            SleepSceneConfig config = centralManager.getCurSleepConfig();
            if (config != null && config.light != null) {
                config.light.lightType = 2;
                // 根据mIsLightOpen来判断是否是开灯操作
                if (GlobalInfo.mIsLightOpen) {
                    GlobalInfo.mIsLightOpen = false;
                    noxManager.lightClose(config.light);
                    setLightViewStatus(false);
                    SPUtils.saveWithUserId("key_light_flag", 0);
                } else {
                    config.light.lightFlag = 1;
                    GlobalInfo.mIsLightOpen = true;
                    noxManager.lightOpen(config.light);
                    setLightViewStatus(true);
                    SPUtils.saveWithUserId("key_light_flag", 1);
                }
            }
        }
    }

    /**
     * 初始化心率和呼吸率显示
     */

    public void initHeartBreathView(RealTimeBean realTimeBean) {
        if (isAdded()) {
            // Null means no data yet and shows "--" placeholders. A bean with device state 2
            // changes nothing, and status 1 also shows placeholders. Status 5 replaces the
            // readings with the leave text: pillow_leave for a pillow, Getting_Up otherwise. Any
            // other status shows the heart and breath rates cut to int, so 61.8 shows as 61.
            if (realTimeBean == null || realTimeBean.getDeviceState() != 2) {
                if (realTimeBean != null && realTimeBean.getStatus() != 1) {
                    if (realTimeBean.getStatus() == 5) {
                        noClockLayout.setVisibility(View.VISIBLE);
                        heartBreathLayout.setVisibility(View.GONE);
                        if (monitorDeviceType == DeviceType.PILLOW) {
                            noClockLayout.setText(R.string.pillow_leave);
                        } else {
                            if ("ru".equals("zh-cn")) {
                                noClockLayout.setTextSize(DensityUtil.px2sp(getActivity(), 50));
                            } else if ("it".equals("zh-cn")) {
                                noClockLayout.setTextSize(DensityUtil.px2sp(getActivity(), 50));
                            }
                            noClockLayout.setText(R.string.Getting_Up);
                        }
                    } else {
                        heartBreathLayout.setVisibility(View.VISIBLE);
                        noClockLayout.setVisibility(View.GONE);
                        tvHeartRate.setText("" + (int) realTimeBean.getHeartRate());
                        tvBreathRate.setText("" + (int) realTimeBean.getBreathRate());
                    }
                } else {
                    heartBreathLayout.setVisibility(View.VISIBLE);
                    noClockLayout.setVisibility(View.GONE);
                    // 获取中
                    tvHeartRate.setText("--");
                    tvBreathRate.setText("--");
                }
            }
        }
    }

    /** 闹钟倒计时 */
    private boolean isClockTaskRun = false;
    /**
     * Runs on its own thread and ticks once per second while isClockTaskRun is true. It only
     * computes the time and posts messages; the Handler on the main thread makes every view
     * change.
     */
    private Runnable clockTask = new Runnable() {

        @Override
        public void run() {
            isClockTaskRun = true;
            while (isClockTaskRun) {
                int leaveTime = getClockLeaveTime();

                // 当判断 当前有脉冲音助眠时，距离唤醒时间清零
                if (GlobalInfo.getSceneStatus() && sleepHelperDeviceType == DeviceType.NOX && GlobalInfo.noxWorkMode != null && GlobalInfo.noxWorkMode.sleepAidStatus == 0
                        && GlobalInfo.noxWorkMode.sleepAidLeave == 0 && GlobalInfo.noxWorkMode.alarmStatus == 2) {
                    leaveTime = 0;
                }

                // getClockLeaveTime returns -1 when there is no alarm, so a missing alarm and a
                // time already past both become 0 and end the countdown.
                if (leaveTime < 0) {
                    leaveTime = 0;
                }

                if (leaveTime == 0) {
                    handler.sendEmptyMessage(MSG_SLEEP_TIME_OVER);
                } else {
                    // The remaining minutes are split into hours and minutes, so 135 becomes 2 and
                    // 15 before TimeUtill.formatMinute formats them.
                    int h = leaveTime / 60;
                    int m = leaveTime % 60;

                    Message message = handler.obtainMessage(MSG_UPDATE_LEFT_SLEEP_TIME, TimeUtill.formatMinute(h, m));
                    handler.sendMessage(message);
                }
                SystemClock.sleep(1000);// 每秒更新一次
            }
        }
    };

    /**
     * 处理所有消息
     */
    private Handler handler = new Handler() {
        // This Handler is created on the main thread, so it runs on that thread's Looper and the
        // countdown thread's messages update views there. Time messages are ignored once
        // isClockTaskRun is false, so a message that arrives late cannot overwrite the zeroed
        // display.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_LEFT_SLEEP_TIME:
                    if (isClockTaskRun) {
                        // Expects the formatted text to hold hours and minutes separated by ':'.
                        String[] ss = msg.obj.toString().split(":");
                        tvSleepHour.setText(ss[0]);
                        tvSleepMinute.setText(ss[1]);
                    }
                    break;
                case MSG_SLEEP_TIME_OVER:
                    if (isClockTaskRun) {
                        stopClock();
                        tvSleepHour.setText("0");
                        tvSleepMinute.setText("0");
                    }
                    break;
                case MSG_HIDE_VOICE_ICON:
                    if (mSeekBarMusicVoiceSelect!=null && mSeekBarMusicVoiceSelect.getVisibility()==View.VISIBLE)
                        mSeekBarMusicVoiceSelect.startAnimation(musicAlphaAnimation);
                    break;
            }
        }
    };

    /** 停止倒计时 */
    protected void stopClock() {
        // Only clears the flag. The countdown thread sees it within one second and leaves its
        // loop.
        isClockTaskRun = false;
    }

    /** 获取剩余的睡眠时间（分钟） */
    protected int getClockLeaveTime() {
        // Counts whole minutes from now to the first shown alarm, with seconds and milliseconds
        // zeroed, and cuts off the remainder at the end. Returns -1 when there is no alarm.
        ArrayList<SceneAlarmClock> clocks = SceneUtils.getShowAlarm(100, sleepHelperDeviceType);
        SceneAlarmClock smartClock = null;// 这里只需要处理剩余时间最短的
        if (clocks.size() > 0) {
            smartClock = clocks.get(0);
        }
        if (smartClock == null) {
            return -1;
        }
        Calendar cal1 = TimeUtill.getCalendar(-100);// 当前日期
        Calendar cal2 = TimeUtill.getCalendar(-100);// 闹钟日期
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        cal2.set(Calendar.HOUR_OF_DAY, smartClock.getHour());
        cal2.set(Calendar.MINUTE, smartClock.getMinute());

        // Starts as today's alarm time minus now. For example, an alarm at 07:00 checked at 08:00
        // gives -3,600,000 ms.
        long time = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        if (!smartClock.isOnceAlarm()) {

            int week_index = TimeUtill.getWeekIndex(cal2); // 闹钟的week
            // Today is a repeat day. If the time has already passed, look for a later repeat day
            // this week. If there is none, the earliest repeat day next week is used.
            if (smartClock.getWeekRepeat()[week_index] == 1) {
                // Example for a repeat day whose time has already passed: week index 2, repeats on
                // 2 and 4, alarm at 07:00, now 08:00. cal2 moves 2 days ahead, giving 47 h, which
                // is returned as 2820 minutes.
                if (time < 0) {
                    long diff = time;
                    time = 0;
                    // 需要计算出下次响的时间
                    for (int i = week_index + 1; i < 7; i++) {
                        if (smartClock.getWeekRepeat()[i] == 1) {
                            cal2.add(Calendar.DATE, i - week_index);
                            time = cal2.getTimeInMillis() - cal1.getTimeInMillis();
                            break;
                        }
                    }
                    if (time == 0) {
                        // With repeats only on indexes 0 and 2 in the same example, time = (7-2+0)
                        // days + diff, which is 5 days minus 1 h.
                        for (int i = 0; i < week_index; i++) {
                            if (smartClock.getWeekRepeat()[i] == 1) {
                                time = (7 - week_index + i) * 24L * 60 * 60 * 1000 + diff;
                                break;
                            }
                        }
                    }
                    if (time == 0) {
                        // 本周之后没有重复日，下周同一天响
                        time = 7 * 24 * 60 * 60 * 1000 + diff;
                    }
                }
            } else {
                // When today is not a repeat day, the first repeat day after today in this week
                // wins. Failing that, the search walks back from yesterday and adds seven days to
                // the weekday it finds first.
                time = 0;
                // 需要计算出下次响的时间,找到今天之前和之后的星期的下一次
                for (int i = week_index + 1; i < 7; i++) {
                    if (smartClock.getWeekRepeat()[i] == 1) {
                        cal2.add(Calendar.DATE, i - week_index);
                        time = cal2.getTimeInMillis() - cal1.getTimeInMillis();
                        break;
                    }
                }
                if (time == 0) {
                    for (int i = week_index - 1; i >= 0; i--) {
                        if (smartClock.getWeekRepeat()[i] == 1) {
                            cal2.add(Calendar.DATE, i - week_index);
                            // 加上一星期
                            time = cal2.getTimeInMillis() + 7 * 24 * 60 * 60 * 1000 - cal1.getTimeInMillis();
                            break;
                        }
                    }
                }
            }
        } else {
            // A once alarm uses the trigger time in ms stored under its seqid when
            // isValidForOnceAlarm holds. Otherwise the difference from today's alarm time stays,
            // and any negative result becomes 0.
            if (smartClock.isValidForOnceAlarm(mSp)) {
                long nowMillions = cal1.getTimeInMillis();
                long alarmMillions = mSp.getLong(smartClock.seqid + "", 0);
                time = alarmMillions - nowMillions;
            }
            if (time < 0) {
                time = 0;
            }
        }
        // Integer division cuts off the remainder, so 119,999 ms gives 1 minute.
        return (int) (time / 1000 / 60);
    }

    public void sceneStopResult(CallbackData callbackData) {
        if (isAdded()) {
            // The success flag also decides whether the report is shown. On failure with a Nox1,
            // status 15, 13 or 12 goes to SleepUtil.checkNoxStatus and the loading indicator stays
            // as it is. Other failures hide it and show a dialog, or a toast when there is no
            // Nox1. Success closes the activity with RESULT_OK.
            boolean stopSceneRestult = callbackData.isSuccess();
            // 如果停止成功，则停止时展示睡眠报告
            GlobalInfo.setShowReportResult(stopSceneRestult);
            SceneUtils.updateSceneStatus();
            String log = TAG + " sceneStopResult:" + stopSceneRestult;
            LogUtil.logTemp(log);
            if (!stopSceneRestult) {
                if (SceneUtils.hasNox1()) {
                    if (callbackData.getStatus() == 15
                            || callbackData.getStatus() == 13
                            || callbackData.getStatus() == 12) {
                        SleepUtil.checkNoxStatus(sleepActivity, callbackData.getStatus());
                    } else {

                        hideLoading();
                        DialogUtil.showConnectFailDialog(sleepActivity);
                    }
                } else {
                    hideLoading();
                    Toast.makeText(sleepActivity, getString(R.string.stop_scene_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                sleepActivity.goBack(Activity.RESULT_OK);
            }
        }
    }

    /**
     * 更新ui界面
     */
    public void notifyViewChange() {
        // Music is fetched again first, so the name, status and image match the manager's current
        // object. Nothing else runs while the manager or music is null or the fragment is
        // detached.
        music = null == centralManager ? null : centralManager.getCurSleepAidAlbumMusic();
        if (isAdded() && music != null) {
            LogUtil.log(TAG + " notifyViewChange sceneStatus:" + GlobalInfo.getSceneStatus() + ",noxOnline:" + GlobalInfo.getsSleepHelperDeviceLineState());
            if (GlobalInfo.getSceneStatus()) {// 睡眠进行中
                // During a scene, an offline helper that is not the phone forces the light state
                // off. The name shows the not-connected error only when the helper is a Nox or a
                // Nox2W.
                if (sleepHelperDeviceType != DeviceType.PHONE && GlobalInfo.getsSleepHelperDeviceLineState() == 0) {// 助眠设备离线
                    GlobalInfo.mIsLightOpen = false;
                    if (!SceneUtils.hasNox2W() && !SceneUtils.hasNox()) {
                        initMusicNameView(true);
                    } else {
                        initMusicNameView(false);
                    }
                } else {
                    initMusicNameView(true);
                }
            } else {// 停止睡眠
                // By precedence this reads as (no Nox2W and (no Nox or Ximalaya music)) or the
                // helper is online. In every other case, such as an offline Nox2W, the error label
                // shows. Only the stopped state loads the disc image, because the disc is hidden
                // during a scene.
                if (!SceneUtils.hasNox2W() && (!SceneUtils.hasNox() || music.isXMLYMusic()) || GlobalInfo.getsSleepHelperDeviceLineState() != 0) {
                    initMusicNameView(true);
                } else {
                    initMusicNameView(false);
                }
                loadMusicImg();
            }

            // 初始化播放状态
            initMusicStatusView();

            // The light icon follows GlobalInfo.mIsLightOpen, which the branch above may have just
            // cleared.
            setLightViewStatus(GlobalInfo.mIsLightOpen);
        }
    }

    private void loadMusicImg() {
        SleepMusic sm = null;
        // Uses the current track's image when curPosition is a valid index, and otherwise the
        // album-level trackImgUrl. An empty URL falls back to a bundled picture.
        if (music.sleepMusicList.size() > 0 && albumConfig.curPosition >= 0 && albumConfig.curPosition < music.sleepMusicList.size()) {
            sm = music.sleepMusicList.get(albumConfig.curPosition);
        }
        if (sm != null) {
            String playerImgUrl = sm.imgUrl;
            if (!TextUtils.isEmpty(playerImgUrl)) {
                mMainDv.setPicUrl(playerImgUrl); // 主体唱碟背景
            } else {
                mMainDv.onBitmapFailed(getResources().getDrawable(R.drawable.index_pic_pagemiddle));
            }
        } else {
            String url1 = music.trackImgUrl;
            if (!TextUtils.isEmpty(url1)) {
                mMainDv.setPicUrl(url1); // 主体唱碟背景
            } else {
                mMainDv.onBitmapFailed(getResources().getDrawable(R.drawable.index_pic_pagemiddle));
            }
        }

        boolean isPlaying = centralManager.musicIsPlaying(null);
        // The disc's rotation follows the play state, except on API 19, where this method neither
        // starts nor stops it.
        if (Build.VERSION.SDK_INT != 19) {
            if (isPlaying) {
                startDiscAnim();
            } else {
                stopDiscAnim();
            }
        }
    }

    private void startDiscAnim() {
        // Does nothing while an animator exists, so repeated calls do not stack. Each animator
        // starts from the disc's current rotation, so a restart carries on from where it stopped,
        // turning once every 5 s at a steady speed and repeating forever.
        if (mRotaAnim == null && mMainDv != null) {
            //noinspection ResourceType
            mRotaAnim = ValueAnimator.ofFloat(mMainDv.getRotation(), mMainDv.getRotation() + 360f);
            mRotaAnim.setDuration(1000 * 5);
            mRotaAnim.setInterpolator(new LinearInterpolator());
            mRotaAnim.setRepeatCount(ValueAnimator.INFINITE);
            mRotaAnim.addUpdateListener(this);
            mRotaAnim.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mMainDv != null) {
            float rot = (float) animation.getAnimatedValue();
            mMainDv.setRotation(rot);
        }
    }

    public void stopDiscAnim() {
        // The update listener is removed before cancel and end, so neither call pushes another
        // rotation into the disc. Clearing the field lets startDiscAnim build a new animator.
        if (mRotaAnim != null) {
            mRotaAnim.removeUpdateListener(this);
            mRotaAnim.cancel();
            mRotaAnim.end();
            mRotaAnim = null;
        }
    }

    private void initMusicNameView(boolean normal) {
        if (isAdded()) {
            // normal=true clears the "err" tag and the icon and shows the current track name,
            // setting the text only when it differs; if curPosition is out of range, the old text
            // stays. normal=false shows "not connected" for the helper type with the warning icon,
            // and the "err" tag makes a click open the help page.
            if (normal) {
                tvMusicName.setTag(null);
                if (music.sleepMusicList.size() > 0 && albumConfig.curPosition >= 0 && albumConfig.curPosition < music.sleepMusicList.size()) {
                    if (!tvMusicName.getText().equals(music.sleepMusicList.get(albumConfig.curPosition).name)) {
                        tvMusicName.setText(music.sleepMusicList.get(albumConfig.curPosition).name);
                    }
                }
                // 设置没有背景
                tvMusicName.setCompoundDrawables(null, null, null, null);
            } else {
                tvMusicName.setTag("err");
                String dName = SleepUtil.getDeviceTypeName(sleepHelperDeviceType);
                tvMusicName.setText(getString(R.string.not_connect, dName));

                Drawable drawable = getResources().getDrawable(R.drawable.index_icon_problem);
                tvMusicName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                tvMusicName.setCompoundDrawablePadding(monitroDeviceIconPadding);
            }
        }
    }

    // 初始化播放状态
    private void initMusicStatusView() {
        // For a Nox2W that is disconnected or offline, the loading flag is cleared, so the toggle
        // shows instead of the spinner.
        if (SceneUtils.hasNox2W()) {
            if (centralManager.getConnectionState() == CONNECTION_STATE.DISCONNECT || GlobalInfo.getsSleepHelperDeviceLineState() == 0) {
                LogUtil.e(TAG, "music.isLoading");
                music.isLoading = false;
            }
        }
        LogUtil.e(TAG, "music.isCourseXimalaYaMusic:" + music.isCourseXimalaYaMusic + "------music.isLoading:" + music.isLoading);
        // The spinner shows for Ximalaya or course tracks that are still loading. The "anim-run"
        // tag keeps the animation from restarting on every refresh.
        if ((music.isXMLYMusic() && music.isLoading || music.isCourseXimalaYaMusic && music.isLoading)) {
            tbPlay.setVisibility(View.GONE);
            ivMusicLoading.setVisibility(View.VISIBLE);
            Object tag = ivMusicLoading.getTag();
            if (!"anim-run".equals(tag)) {
                ivMusicLoading.setTag("anim-run");
                ivMusicLoading.startAnimation(loadingMusicAnim);
            }
        } else {
            ivMusicLoading.clearAnimation();
            ivMusicLoading.setVisibility(View.GONE);
            ivMusicLoading.setTag("");
            tbPlay.setVisibility(View.VISIBLE);
            // The tag is false around setChecked, so onCheckedChanged ignores this change made by
            // code. Setting it to true afterwards lets user toggles through again.
            tbPlay.setTag(false);
            boolean isPlaying = centralManager.musicIsPlaying(null);
            LogUtil.log(TAG + " initMusicStatusView pos:" + albumConfig.curPosition + ",sleepHelperDeviceLineState:" + GlobalInfo.getsSleepHelperDeviceLineState() + ",isPlaying:" + isPlaying);

            tbPlay.setChecked(isPlaying);
            LogUtil.logE(TAG + "   更新状态方法，当前助眠音乐是否在播：" + isPlaying);
            tbPlay.setTag(true);
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 碎片未挂载或音乐为空时不处理
            if (!isAdded() || (music == null)) {
                return;
            }
            Object tag = buttonView.getTag();
            LogUtil.log(TAG + " onCheckedChanged tag:" + tag + ",isChecked:" + isChecked + " sleepHelperDeviceType:" + sleepHelperDeviceType);
            // Acts only when the tag is null or reads "true", so the refresh in
            // initMusicStatusView never sends a play or pause command.
            if (tag == null || (Boolean.valueOf(tag.toString()))) {
                boolean curDeviceSceneState = SceneUtils.checkNoxStatus(mActivity, music, false);

                // If the device is unusable, or a stopped Ximalaya track has no network,
                // initMusicStatusView puts the toggle back to the real play state.
                if (!curDeviceSceneState) {
                    initMusicStatusView();
                } else {
                    if (music.isXMLYMusic()) {
                        boolean hasNet = NetUtils.isNetworkConnected(mActivity);
                        if (!hasNet&& !centralManager.musicIsPlaying(null)) {
                            DialogUtil.showWarningTips(mActivity, getString(R.string.tips_play_online_music), getString(R.string.confirm), null);
                            initMusicStatusView();
                            return;
                        }
                    }
                    // 睡眠中有Nox1时，不能播放喜马拉雅音乐
                    if (GlobalInfo.getSceneStatus() && SceneUtils.hasNox1() && music != null && music.isXMLYMusic()) {
                        // Ximalaya music is not played during a scene with a Nox1; a warning shows
                        // and no command is sent.
                        DialogUtil.showWarningTips(mActivity, getString(R.string.Nox1_no_xmla_detail2), getString(R.string.confirm));
                        return;
                    }
                    if (isChecked) {
                        if (music.isXMLYMusic()) {
                            DialogUtil.showTipsPlayOnlineMusic(mActivity, new DialogUtil.LiuliangOperation() {

                                @Override
                                public void onConfirm() {
                                    // The volume is taken from SP before the start, so playback
                                    // begins at the last saved level.
                                    music.voloume = SPUtils.get("sp_key_sleephelper_volume", 6).byteValue();
                                    centralManager.musicStart(music);
                                    // During a scene with the phone as helper, or a NOX2 playing
                                    // Ximalaya, the phone sleep aid is started if AppManager is
                                    // not already running it.
                                    if (GlobalInfo.getSceneStatus() && (sleepHelperDeviceType == DeviceType.PHONE
                                            || (sleepHelperDeviceType == DeviceType.NOX2 && music.isXMLYMusic()))) {
                                        AppManager appManager = AppManager.getInstance(mActivity);
                                        if (appManager.isSleepAidIsRunning() == false) {
                                            SleepSceneConfig config = SceneUtils.getSleepSceneConfig();
                                            appManager.sleepAidStart(config);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    initMusicStatusView();
                                }
                            });
                        } else {
                            music.voloume = SPUtils.get("sp_key_sleephelper_volume", 6).byteValue();
                            centralManager.musicStart(music);
                            if (GlobalInfo.getSceneStatus() && (sleepHelperDeviceType == DeviceType.PHONE
                                    || (sleepHelperDeviceType == DeviceType.NOX2 && music.isXMLYMusic()))) {
                                AppManager appManager = AppManager.getInstance(mActivity);
                                if (appManager.isSleepAidIsRunning() == false) {
                                    SleepSceneConfig config = SceneUtils.getSleepSceneConfig();
                                    appManager.sleepAidStart(config);
                                }
                            }
                        }
                    } else {
                        // A pause sets isClickPause. For Ximalaya-family tracks with a valid
                        // index, it also saves the player's position, track id and duration, which
                        // setPhoneMusicProgressInfo and setMusicSeekTo read later.
                        centralManager.musicPause(music);
                        isClickPause = true;
                        // 当前播放音乐为喜马拉雅音乐时，记录播放时长
                        if ((music.isXMLYMusic() || music.isCourseXimalaYaMusic || music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM)
                                && music.sleepMusicList != null && music.sleepMusicList.size() > 0 && albumConfig.curPosition >= 0
                                && albumConfig.curPosition < music.sleepMusicList.size()) {
                            SleepMusic currentTrack = music.sleepMusicList.get(albumConfig.curPosition);
                            if (currentTrack.track != null) {
                                int playCurrPosition = mXmPlayerManager.getPlayCurrPositon();
                                long musicId = currentTrack.track.getDataId();
                                int totalDuration = mXmPlayerManager.getDuration();

                                saveDuration2Local(playCurrPosition, musicId, totalDuration);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Ring position in ms from the last drag, with 0 meaning none. setMusicSeekTo prefers it over
     * the saved pause position.
     */
    private int tempDuration = 0;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that initListener and onResume registered, and stops the
        // countdown.
        mActivity.unregisterReceiver(receiver);
        stopClock();
    }

    private void initAnimation() {
        // Both fades are loaded once and reused, and their listeners are attached again on each
        // onResume.
        if (musicAlphaAnimation==null) {
             musicAlphaAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_alpha_music_select);
        }
        if (musicAlphaPreNextLightLinearLayout==null) {
            musicAlphaPreNextLightLinearLayout = AnimationUtils.loadAnimation(mActivity, R.anim.anim_alpha_music_select2);
        }
        // The hide happens in two steps. The first fade makes the volume bar invisible and starts
        // the second, whose end shows the skip/light row. The volume icon and the background stay
        // unclickable while either fade runs.
        musicAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
           @Override
            public void onAnimationStart(Animation animation) {
                mLinearLayoutSleepFragment.setClickable(false);
                mIvMusicVoiceSetting.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSeekBarMusicVoiceSelect.setVisibility(View.INVISIBLE);
                mLinearLayoutPreNextLight.startAnimation(musicAlphaPreNextLightLinearLayout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        musicAlphaPreNextLightLinearLayout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLinearLayoutSleepFragment.setClickable(false);
                mIvMusicVoiceSetting.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLinearLayoutPreNextLight.setVisibility(View.VISIBLE);
                mLinearLayoutSleepFragment.setClickable(true);
                mIvMusicVoiceSetting.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void setDeviceMusicProgressInfo() {

        // The ring is filled only for a Nox2W playing Ximalaya-family music with a valid index.
        // music.seek and the track duration are in seconds while the ring works in ms, so a seek
        // of 75 of 300 s sets progress 75,000 of 300,000. A disconnected device or a missing track
        // shows "--:--/--:--".
        if (music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            if (sleepHelperDeviceType == DeviceType.NOX2W && (music.isXMLYMusic() || music.isCourseXimalaYaMusic || music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM)) {
                if (music.sleepMusicList != null && music.sleepMusicList.size() > 0 && albumConfig.curPosition >= 0 && albumConfig.curPosition < music.sleepMusicList.size()) {
                    if (centralManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        SleepMusic currentTrack = music.sleepMusicList.get(albumConfig.curPosition);
                        if (currentTrack != null && currentTrack.track != null) {
                            mTvMusicTimeDuration.setText(TimeUtill.formatMusicTime(music.seek) + "/" + TimeUtill.formatMusicTime(currentTrack.track.getDuration()));
                            circleSeekBarView.setmIsShowThumbDrawable(true);
                            circleSeekBarView.setProgressMax(music.sleepMusicList.get(albumConfig.curPosition).track.getDuration()*1000);
                            circleSeekBarView.setProgress(music.seek*1000);
                        } else {
                            mTvMusicTimeDuration.setText("--:--/--:--");
                        }
                    } else {
                        mTvMusicTimeDuration.setText("--:--/--:--");
                    }
                }
            }
        } else {
            mTvMusicTimeDuration.setText("--:--/--:--");
        }
    }

    private void setPhoneMusicProgressInfo() {

        // The player position is in ms and the track duration is in seconds.
        if (music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            if (music.isXMLYMusic() || music.isCourseXimalaYaMusic || music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {

                int playCurrPosition = mXmPlayerManager.getPlayCurrPositon();

                if (music.sleepMusicList != null && music.sleepMusicList.size() > 0 && albumConfig.curPosition >= 0 && albumConfig.curPosition < music.sleepMusicList.size()) {
                    SleepMusic currentTrack = music.sleepMusicList.get(albumConfig.curPosition);
                    if (currentTrack != null && currentTrack.track != null) {

                        long musicId = mSp.getLong("sleep_music_id", 0);

                        int duration = mSp.getInt("sleep_music_duration", 0);

                        int totalDuration = mSp.getInt("sleep_music_total_duration", 0);

                        // When the player is at 0 but the saved id matches the current track, the
                        // saved pause position and total are shown instead. For example, a saved
                        // 95,000 ms shows 95 s on the label and 95,000 on the ring.
                        if (playCurrPosition == 0 && musicId == currentTrack.track.getDataId()) {
                            mTvMusicTimeDuration.setText(TimeUtill.formatMusicTime(duration / 1000) + "/" + TimeUtill.formatMusicTime(currentTrack.track.getDuration()));

                            if (circleSeekBarView != null) {

                                circleSeekBarView.setmIsShowThumbDrawable(true);
                                circleSeekBarView.setProgressMax(totalDuration);
                                circleSeekBarView.setProgress(duration);
                            }
                        } else {
                            mTvMusicTimeDuration.setText(TimeUtill.formatMusicTime(playCurrPosition / 1000) + "/" + TimeUtill.formatMusicTime(currentTrack.track.getDuration()));

                            if (circleSeekBarView != null) {

                                circleSeekBarView.setmIsShowThumbDrawable(true);
                                circleSeekBarView.setProgressMax(currentTrack.track.getDuration() * 1000);
                                circleSeekBarView.setProgress(playCurrPosition);

                                // When the live position is in use and the saved id belongs to
                                // another track, the saved position is reset to 0.
                                if (musicId != currentTrack.track.getDataId()) {
                                    mSp.edit().putInt("sleep_music_duration", 0).commit();
                                }
                            }
                        }
                    } else {
                        circleSeekBarView.setmIsShowThumbDrawable(true);
                        mTvMusicTimeDuration.setText("--:--/--:--");
                    }
                }
            }
        }
    }

    private void saveDuration2Local(int playCurrPosition, long musicId, int totalDuration) {
        // Three separate commits store the position in ms, the track id and the player's total
        // duration, which setPhoneMusicProgressInfo and setMusicSeekTo read back.
        mSp.edit().putInt("sleep_music_duration", playCurrPosition).commit();
        mSp.edit().putLong("sleep_music_id", musicId).commit();
        mSp.edit().putInt("sleep_music_total_duration", totalDuration).commit();
    }

    private CircleSeekBarView.OnSeekBarChangeListener onMusicProgressSeekBarChangeListener = new CircleSeekBarView.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(int progress) {
            // Dragging is refused without a network, or with a disconnected Nox2W, by turning off
            // the arc.
            if (!NetUtils.isNetworkConnected(mActivity)) {
                circleSeekBarView.setIsdrawArc(false);
                return;
            }
            if (sleepHelperDeviceType == DeviceType.NOX2W && centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                circleSeekBarView.setIsdrawArc(false);
                return;
            }
            // While dragging, ViewPager paging is turned off so the drag is not taken as a page
            // swipe. The progress in ms goes to tempDuration and to music.seek in seconds, so
            // 125,400 becomes 125. Progress 0 is ignored.
            circleSeekBarView.setIsdrawArc(true);
            viewPager = (MyViewPager) sleepActivity.findViewById(R.id.viewpage);
            if (viewPager != null) {
                viewPager.setPagingEnabled(false);
            }

            LogUtil.e(TAG, "=====onProgressChanged====:" + progress);
            if (progress > 0) {
                tempDuration = progress;
                music.seek = (short) (progress / 1000);
            }
            LogUtil.e(TAG, "=====music=====:" + music);
        }

        @Override
        public void onTouchEventActionUp() {
            // Paging is turned back on here. With no network during phone playback, only a tip
            // shows. In every other case, the data-usage confirmation decides whether musicSeekTo
            // runs with the seek stored during the drag.
            if (viewPager != null) {
                viewPager.setPagingEnabled(true);
            }

            boolean hasNet = NetUtils.isNetworkConnected(mActivity);
            if (!hasNet && music.playWay == Music.PlayWay.PHONE) {
                DialogUtil.showTips(mActivity, R.string.net_failed_try_layter);
            } else {
                DialogUtil.showTipsPlayOnlineMusic(mActivity, new DialogUtil.LiuliangOperation() {

                    @Override
                    public void onConfirm() {
                        SystemClock.sleep(50);
                        centralManager.musicSeekTo(music);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    };

    public void setMusicSeekTo() {
        // Restores a position for Ximalaya-family music unless the user paused with the toggle.
        if (music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            if (music.isXMLYMusic() || music.isCourseXimalaYaMusic || music.musicFrom == Music.MusicFrom.CUSTOMIZED_XMLY_ALBUM) {

                if (music.sleepMusicList != null && music.sleepMusicList.size() > 0 && albumConfig.curPosition >= 0 && albumConfig.curPosition < music.sleepMusicList.size()) {
                    final SleepMusic currentTrack = music.sleepMusicList.get(albumConfig.curPosition);
                    if (currentTrack != null && currentTrack.track != null) {
                        long musicId = mSp.getLong("sleep_music_id", 0);
                        int duration = mSp.getInt("sleep_music_duration", 0);

                        // For the saved track, the seek goes to the drag position if there is one,
                        // and otherwise to the saved pause position.
                        if (musicId == currentTrack.track.getDataId() && !isClickPause) {
                            if (tempDuration > 0) {
                                music.seek = (short) (tempDuration / 1000);
                            } else {
                                music.seek = (short) (duration / 1000);
                            }
                            centralManager.musicSeekTo(music);
                        } else if (musicId != currentTrack.track.getDataId() && mXmPlayerManager.getPlayCurrPositon() == 0 && !isClickPause) {
                            if (tempDuration > 0) {
                                music.seek = (short) (tempDuration / 1000);
                                centralManager.musicSeekTo(music);
                                tempDuration = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    public void setLightViewStatus(boolean lightStatus) {
        if (isAdded()) {
            // The close-light image shows while the light is on, and the open-light image while it
            // is off.
            if (lightStatus) {
                ivLight.setImageResource(R.drawable.index_btn_close_light_nor);
            } else {
                ivLight.setImageResource(R.drawable.index_btn_open_light_nor);
            }
        }
    }


    public void setmUpdateUIFromWorkMode(boolean mUpdateUIFromWorkMode) {
        // Sets the one-shot flag that the next initUI during a scene reads and then clears.
        this.mUpdateUIFromWorkMode = mUpdateUIFromWorkMode;
    }
}
