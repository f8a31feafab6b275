/*
 * Shows and drives the light controls for a Nox2 or Nox2W device. A radio group picks white,
 * colorful or streamer light, and each tab swaps a child fragment into a container; a master
 * switch turns the light on or off, and a seek bar sets brightness. Settings live in three
 * NoxLight objects seeded from SharedPreferences and sent through the INoxManager fetched in
 * onResume. Device replies arrive on callBack, which moves to the UI thread or posts to myHander
 * to update the switch, reselect the tab and swap the connection status banner. During a drag,
 * brightness values are queued and sent by a SendBrightnessTask worker thread.
 */
package com.renledex.xiangshui.control.fragment.nox2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Acts as its own listener for radio group checks and for clicks on the three radio buttons and
 * the switch row.
 */
public class Nox2Fragment extends ControlSettingBaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Tab codes are 100, 101 and 102, and TAB_NONE (-1) marks no tab. These codes, not view ids,
     * are what gets saved per device type in preferences, so renumbering them would misread saved
     * tabs.
     */
    private final static int TAB_NONE = -1;
    private final static int TAB_WHITE = 100;
    private final static int TAB_COLORFUL = TAB_WHITE + 1;
    private final static int TAB_STREAMER = TAB_COLORFUL + 1;


    public final static String WIHITE_VALUE_BRIGHTNESS = "white_brightness";
    public final static String COLOR_VALUE_BRIGHTNESS = "color_brightness";

    @InjectView(R.id.nox_setting_rl_container)
    FrameLayout mNoxChangeContainer;

    @InjectView(R.id.devices_center_rg_menus)
    RadioGroup mRgroup;
    @InjectView(R.id.devices_center_white_light)
    RadioButton rbWhite;
    @InjectView(R.id.devices_center_colorful)
    RadioButton rbColorful;
    @InjectView(R.id.devices_center_streamer)
    RadioButton rbStreamer;

    @InjectView(R.id.rl_switch)
    RelativeLayout switchContainer;
    @InjectView(R.id.iv_switch)
    ImageView ivSwither;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.iv_volume)
    ImageView ivVolume;
    @InjectView(R.id.iv_brightness)
    ImageView ivBrightness;
    @InjectView(R.id.sb_brightness_progress)
    SeekBar mSb;
    @InjectView(R.id.lightset_top_set)
    FrameLayout mStatusContainer;
    @InjectView(R.id.lightset_ll_brightness_container)
    LinearLayout mBrightContainer;

    /**
     * Endless spin for the loading icon in the connecting banner; built once in initUI and reused
     * by every initConnecting call.
     */
    private RotateAnimation animation;

    /**
     * Keeps the novice guide dialog once shown, so later onResume calls do not open it again for
     * this instance.
     */
    private CommonDialog commonDialog;

    /**
     * Each config is the object handed to noxManager for its tab and is changed in place. Switch
     * replies set lightFlag, and brightness sends write the same value into both white and
     * colorful.
     */
    public NoxLight whiteLightConfig = new NoxLight();
    public NoxLight colorfulLightConfig = new NoxLight();
    public NoxLight streamerLightConfig = new NoxLight();
    private int mLastTab;
    /**
     * Decides which config every open, close and brightness send uses. It is saved per device type
     * in onDestroyView and restored in initData.
     */
    private int mCurrentTab;
    /**
     * Set by CloseAll to the tab that was current when the light was reported off.
     */
    private int preTab = TAB_NONE;

    /**
     * Created lazily by the fill methods and reused on each tab switch until onDestroyView drops
     * them.
     */
    Nox2WhiteFragment whiteFragment;
    Nox2ColorfulFragment colorfulFragment;
    Nox2StreamerFragment streamerFragment;

    /**
     * Last known on/off state, set from work mode replies and from successful 7001/7002 replies.
     * switchLight picks close or open from it.
     */
    private boolean lightOnOff;

    /**
     * Message codes for myHander. The STATUS_ codes only choose which connection banner to show.
     */
    private static final int MSG_RADIO_CHECK = 3;
    private static final int MSG_WORK_MODE = 4;
    private static final int MSG_CHECKBOX_CHANGED = 5;
    private static final int STATUS_CONNECTED = 257;
    private static final int STATUS_DISCONNECTED = 258;
    private static final int STATUS_CONNECTING = 259;
    private static final int STATUS_BLE_UNCONNECT = 260;
    private static final int STATUS_WIFI_UNCONNECT = 261;
    private boolean mConnectedGetWorkMode = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied. Views are
        // injected first because initUI uses them.
        View nox2Fragment = inflater.inflate(R.layout.fragment_device_nox, null);
        ButterKnife.inject(this, nox2Fragment);
        // initData must come before initUI: initUI sets the bar from the loaded brightness and
        // checks the restored tab.
        initData();
        initUI();
        return nox2Fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is fetched and the callback registered on every resume and removed in
        // onPause, so replies are handled only between the two.
        noxManager = (INoxManager) DeviceManager.getManager(getActivity(), mDevice);
        noxManager.registCallBack(callBack, TAG);

        // The guide opens only when CheckUpdateUtil.checkUpdate returns false and this instance
        // has not shown one yet.
        if (!CheckUpdateUtil.checkUpdate(mActivity, mDevice.deviceType) && commonDialog == null) {

            commonDialog = SleepUtil.showNoviceGuide(getActivity(), mDevice);

        }

        // If connected, it asks for the work mode, and the reply sets the switch. Otherwise it
        // draws the banner at once from the current state and starts a connect on a new thread,
        // off the main thread.
        if (noxManager.isConnected()) {
            mConnectedGetWorkMode = true;
            noxManager.workModeGet();
        } else {
            mConnectedGetWorkMode = true;
            // Feeds the current state straight into the callback, so the banner is correct before
            // any state change arrives.
            callBack.onStateChange(noxManager, TAG, noxManager.getConnectionState());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            }).start();

        }
    }


    private void initData() {

        // The key joins the device type with a fixed suffix, so each device type restores its own
        // tab. It defaults to TAB_WHITE.
        mCurrentTab = mSp.getInt(mDevice.deviceType + "nox2_fragment_last_position", TAB_WHITE);
        mLastTab = mCurrentTab;

        initWhiteColorLightConfig();
        initColorfulConfig();
        initConfig();

    }

    /**
     * ui初始化
     */
    private void initUI() {

        // Rotates around its own center, 0 to 360 degrees every 200 ms. A repeat count of -1 means
        // infinite, and the linear interpolator keeps the speed even.
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());

        // Only white and colorful have a bar value. For streamer the bar is left untouched.
        switch (mCurrentTab) {
            case TAB_WHITE:
                mSb.setProgress(whiteLightConfig.brightness);
                break;
            case TAB_COLORFUL:
                mSb.setProgress(colorfulLightConfig.brightness);
                break;
        }
        // Attached after the initial setProgress, so that first value does not reach the listener.
        mSb.setOnSeekBarChangeListener(changeListener);
        initEvent();
        // mRgroup.check fires onCheckedChanged whenever the checked id changes, which swaps in the
        // child fragment and sets the bar.
        setSelectPosition(mCurrentTab);
    }


    /**
     * 初始化点击事件
     */
    private void initEvent() {

        // Both listeners are needed: onCheckedChanged swaps the child fragment and sets the bar,
        // while onClick sends the open command.
        mRgroup.setOnCheckedChangeListener(this);
        rbWhite.setOnClickListener(this);
        rbColorful.setOnClickListener(this);
        rbStreamer.setOnClickListener(this);
        switchContainer.setOnClickListener(this);


    }


    /**
     * replace() removes whatever fragment is in the container. commit() schedules the swap, so it
     * happens after this returns. The parent's fragment manager is used, not a child manager.
     */
    public void fillFragment(Fragment fragment) {

        FragmentManager manager = getFragmentManager();
        manager.beginTransaction().replace(R.id.nox_setting_rl_container, fragment).commit();

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.devices_center_white_light:

                // The brightness row is shown again because the streamer case hides it.
                mBrightContainer.setVisibility(View.VISIBLE);
                mCurrentTab = TAB_WHITE;
                fillWhiteChiledFragment();
                // A stored 0 or 1 both show as 0: brightness 1 puts the bar at 0, and the listener
                // lifts 0 back to 1. Any other value, such as 80, is shown as is. When the value
                // differs, setProgress also runs onProgressChanged, which queues it on the current
                // task.
                int whiteBrightness = whiteLightConfig.brightness != 0 && whiteLightConfig.brightness != 1 ? whiteLightConfig.brightness : 0;
                mSb.setProgress(whiteBrightness);
                break;
            case R.id.devices_center_colorful:
                mBrightContainer.setVisibility(View.VISIBLE);
                mCurrentTab = TAB_COLORFUL;
                fillColorfulChiledFragment();
                int colorBrightness = colorfulLightConfig.brightness != 0 && colorfulLightConfig.brightness != 1 ? colorfulLightConfig.brightness : 0;
                mSb.setProgress(colorBrightness);
                break;
            case R.id.devices_center_streamer:
                // INVISIBLE hides the row but keeps its space in the layout.
                mBrightContainer.setVisibility(View.INVISIBLE);
                mCurrentTab = TAB_STREAMER;
                fillStreamerChiledFragment();
                break;

        }
    }

    /**
     * Each fill reuses the cached child or makes a new one and passes the device before the
     * replace. The streamer child gets no setParent call; white and colorful get this fragment as
     * parent.
     */
    private void fillStreamerChiledFragment() {
        if (streamerFragment == null) {
            streamerFragment = new Nox2StreamerFragment();
        }
        streamerFragment.setDevice(getActivity(), mDevice);
        fillFragment(streamerFragment);


    }

    private void fillColorfulChiledFragment() {
        if (colorfulFragment == null) {
            colorfulFragment = new Nox2ColorfulFragment();
        }
        colorfulFragment.setDevice(getActivity(), mDevice);
        colorfulFragment.setParent(this);
        fillFragment(colorfulFragment);

    }

    private void fillWhiteChiledFragment() {
        if (whiteFragment == null) {
            whiteFragment = new Nox2WhiteFragment();
        }
        whiteFragment.setDevice(getActivity(), mDevice);
        whiteFragment.setParent(this);

        fillFragment(whiteFragment);


    }

    @Override
    public void onPause() {
        super.onPause();
        noxManager.unRegistCallBack(callBack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // reset nulls every injected view. The children are dropped so a new view builds fresh
        // ones.
        ButterKnife.reset(this);
        streamerFragment = null;
        colorfulFragment = null;
        whiteFragment = null;

        // Saves the current tab under the same key initData reads. commit() writes synchronously.
        mSp.edit().putInt(mDevice.deviceType + "nox2_fragment_last_position", mCurrentTab).commit();
    }


    /**
     * 初始化白光
     */
    private void initWhiteColorLightConfig() {
        // Colors and the white channel come from keys that include the device type, with fixed
        // defaults. Brightness uses the device type alone as its key, the one onStopTrackingTouch
        // writes, so white and colorful always start at the same brightness (default 100).
        int whiteful_r = mSp.getInt("white_color_red" + getDevice().deviceType, 155);
        int whiteful_g = mSp.getInt("white_color_green" + getDevice().deviceType, 32);
        int whiteful_b = mSp.getInt("white_color_blue" + getDevice().deviceType, 93);
        int whiteful_w = mSp.getInt("white_color_w" + getDevice().deviceType, 255);
        int lastProgress = mSp.getInt(getDevice().deviceType + "", 100);

        // & 0xFF keeps the low byte before the cast. For example, the default 155 becomes byte
        // -101, bit pattern 0x9B.
        whiteLightConfig.r = (byte) (whiteful_r & 0xFF);
        whiteLightConfig.g = (byte) (whiteful_g & 0xFF);
        whiteLightConfig.b = (byte) (whiteful_b & 0xFF);
        whiteLightConfig.w = (byte) whiteful_w;
        whiteLightConfig.brightness = (byte) lastProgress;
        //lightType的开关与lightFlag的开关不是一回事
        whiteLightConfig.lightType = 1;

    }

    /**
     * 初始化彩光
     */
    private void initColorfulConfig() {
        // Same scheme as the white config, with colorful_ keys and their own defaults. The plain
        // (byte) cast already keeps only the low 8 bits.
        int colorful_r = mSp.getInt("colorful_color_red" + getDevice().deviceType, 255);
        int colorful_g = mSp.getInt("colorful_color_green" + getDevice().deviceType, 100);
        int colorful_b = mSp.getInt("colorful_color_blue" + getDevice().deviceType, 0);
        int colorful_w = mSp.getInt("colorful_color_w" + getDevice().deviceType, 64);
        int lastProgress = mSp.getInt(getDevice().deviceType + "", 100);

        colorfulLightConfig.r = (byte) (colorful_r);
        colorfulLightConfig.g = (byte) (colorful_g);
        colorfulLightConfig.b = (byte) (colorful_b);
        colorfulLightConfig.w = (byte) (colorful_w);
        colorfulLightConfig.brightness = (byte) (lastProgress);
        //lightType的开关与lightFlag的开关不是一回事
        colorfulLightConfig.lightType = 1;
    }


    /**
     * 流水灯无亮度设置
     */
    private void initConfig() {
        // Mode 2 is one of the modes myHander counts as on. The flag starts at 0, and brightness
        // is fixed at 100 because the bar row is hidden on this tab.
        streamerLightConfig.lightMode = 2;
        streamerLightConfig.lightFlag = 0;
        streamerLightConfig.brightness = 100;
    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        // Called from the onResume thread, from the refresh icon and from the Bluetooth enable
        // result.
        noxManager.connectDevice();
    }

    /**
     * 关灯
     */
    private void SwitcherOff() {
        // Sends nothing. It only records the off flag in the current tab's config after a
        // successful 7002 reply.
        switch (mCurrentTab) {

            case TAB_WHITE:
                whiteLightConfig.lightFlag = 0;
                break;
            case TAB_COLORFUL:
                colorfulLightConfig.lightFlag = 0;
                break;
            case TAB_STREAMER:
                streamerLightConfig.lightFlag = 0;
                break;

        }
    }

    /**
     * 开灯
     */
    private void SwitcherOn() {
        // Sends nothing. It only records the on flag in the current tab's config after a
        // successful 7001 reply.
        switch (mCurrentTab) {

            case TAB_WHITE:
                whiteLightConfig.lightFlag = 1;

                break;
            case TAB_COLORFUL:
                colorfulLightConfig.lightFlag = 1;

                break;
            case TAB_STREAMER:
                streamerLightConfig.lightFlag = 1;

                break;

        }
    }


    private void setSelectPosition(int lastPosition) {
        // Guarded because it also runs from myHander messages, which are handled after they are
        // posted. A code such as TAB_NONE checks nothing.
        if (isAdded()) {
            switch (lastPosition) {
                case TAB_WHITE:
                    mRgroup.check(R.id.devices_center_white_light);
                    break;
                case TAB_COLORFUL:
                    mRgroup.check(R.id.devices_center_colorful);
                    break;
                case TAB_STREAMER:
                    mRgroup.check(R.id.devices_center_streamer);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // On a radio tap, the button toggles and fires onCheckedChanged before this listener runs.
        // By then isChecked is true and mCurrentTab already names the tapped tab, so a tap on the
        // checked button sends open again for that tab.
        switch (v.getId()) {
            case R.id.rl_switch:        //总开关

                switchLight();
                break;
            case R.id.devices_center_white_light:
                if (rbWhite.isChecked()) {
                    OpenLight();

                }
                break;
            case R.id.devices_center_colorful:
                if (rbColorful.isChecked()) {
                    OpenLight();

                }
                break;
            case R.id.devices_center_streamer:
                if (rbStreamer.isChecked()) {
                    OpenLight();
                }
                break;

        }

    }

    private void switchLight() {
        // Chooses close or open from lightOnOff, not from the view. The title is set here at once,
        // and the reply later sets it again through ChangeSwitchStatus.
        if (lightOnOff) {
            switch (mCurrentTab) {
                case TAB_WHITE:
                    noxManager.lightClose(whiteLightConfig);
                    break;
                case TAB_COLORFUL:
                    noxManager.lightClose(colorfulLightConfig);
                    break;
                case TAB_STREAMER:
                    noxManager.lightClose(streamerLightConfig);
                    break;

            }
            tvTitle.setSelected(false);

            tvTitle.setText(getString(R.string.light_open));
        } else {
            OpenLight();

            tvTitle.setSelected(true);
            tvTitle.setText(getString(R.string.light_close));

        }
    }

    private void CloseAll() {
        // Fires onCheckedChanged with -1, which leaves mCurrentTab unchanged. A later
        // MSG_RADIO_CHECK can therefore check the same tab again.
        mRgroup.clearCheck();
        preTab = mCurrentTab;
    }

    /**
     * 开灯
     */
    private void OpenLight() {

        // When not connected, it starts a connection and sends no light command.
        if (noxManager.isConnected()) {
            switch (mCurrentTab) {
                case TAB_WHITE:
                    noxManager.lightOpen(whiteLightConfig);
                    break;
                case TAB_COLORFUL:
                    noxManager.lightOpen(colorfulLightConfig);
                    break;
                case TAB_STREAMER:
                    noxManager.lightOpen(streamerLightConfig);
                    break;
            }
        } else {

            noxManager.connectDevice();

        }
    }

    private void ChangeSwitchStatus(boolean status) {
        // Skipped when not added, because getString needs an attached context.
        if (isAdded()) {
            // On shows the close image and title, then posts MSG_RADIO_CHECK so the tab cleared by
            // CloseAll is checked again. Off shows the open state and clears the tabs.
            if (status) {
                ivSwither.setImageResource(R.drawable.index_control_btn_close_sel);
                tvTitle.setText(getString(R.string.light_close));
                myHander.sendEmptyMessage(MSG_RADIO_CHECK);
            } else {
                ivSwither.setImageResource(R.drawable.index_control_btn_close_nor);
                tvTitle.setText(getString(R.string.light_open));
                CloseAll();
            }
        }
    }


    /**
     * A Handler built with no looper argument runs on the thread that created the fragment.
     * callBack posts here rather than changing views itself.
     */
    private Handler myHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RADIO_CHECK:
                    setSelectPosition(mCurrentTab);
                    break;
                case MSG_WORK_MODE:
                    NoxWorkMode workMode = (NoxWorkMode) msg.obj;
                    if (workMode != null) {

                        if (workMode.light != null) {

                            // The light counts as on only if lightFlag is 1 and lightMode is 0, 1
                            // or 2. For example, flag 1 with mode 3 reads as off, and a work mode
                            // with no light is also off.
                            lightOnOff = ((workMode.light.lightFlag == 1 && (workMode.light.lightMode == 0 || workMode.light.lightMode == 1 || workMode.light.lightMode == 2)) ? true : false);
                            Nox2Fragment.this.ChangeSwitchStatus(lightOnOff);
                        } else {
                            lightOnOff = false;
                            Nox2Fragment.this.ChangeSwitchStatus(false);
                        }


                    }
                    break;
                case MSG_CHECKBOX_CHANGED:
                    Nox2Fragment.this.ChangeSwitchStatus(lightOnOff);
                    break;
                case STATUS_DISCONNECTED:
                    // Each status passes its own mode number to SleepUtil.setView, and the
                    // listener receives a view to wire up. The connected case passes 0 with an
                    // empty listener.
                    SleepUtil.setView(getActivity(), mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View view) {

                            initDisConnectView(view);
                        }
                    });


                    break;
                case STATUS_BLE_UNCONNECT:
                    // The radio is checked again when the message is handled. If Bluetooth is
                    // already back on, the banner is left as it is.
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        SleepUtil.setView(getActivity(), mStatusContainer, 3, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View view) {
                                initBleView(view);

                            }
                        });
                    }
                    break;
                case STATUS_WIFI_UNCONNECT:
                    // Same recheck for Wi-Fi. The banner changes only while Wi-Fi is still not
                    // connected.
                    if (!NetUtils.isWifiConnected(getActivity())) {
                        SleepUtil.setView(getActivity(), mStatusContainer, 5, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View view) {
                                initNetView(view);

                            }
                        });
                    }

                    break;
                case STATUS_CONNECTING:

                    SleepUtil.setView(getActivity(), mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View view) {
                            initConnecting(view);

                        }
                    });

                    break;

                case STATUS_CONNECTED:

                    SleepUtil.setView(getActivity(), mStatusContainer, 0, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View view) {


                        }
                    });


                    break;

            }
        }

        ;
    };


    /**
     * A CONNECTED state always requests the work mode. The banner depends on device type: NOX2
     * follows Bluetooth, NOX2W follows Wi-Fi, and other types get no banner update. With the radio
     * off, the radio banner is shown whatever the state, and SCANNING counts as connecting.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {

            if (state == CONNECTION_STATE.CONNECTED) {
                noxManager.workModeGet();

            }
            if (state == CONNECTION_STATE.DISCONNECT && mConnectedGetWorkMode) {
                mConnectedGetWorkMode = false;
            }
            //蓝牙状态处理
            if (mDevice.deviceType == DeviceType.NOX2) {

                if (!BluetoothUtil.isBluetoothEnabled()) {
                    myHander.sendEmptyMessage(STATUS_BLE_UNCONNECT);

                } else {

                    if (state == CONNECTION_STATE.CONNECTING || state == CONNECTION_STATE.SCANNING) {
                        myHander.sendEmptyMessage(STATUS_CONNECTING);

                    } else if (state == CONNECTION_STATE.CONNECTED) {
                        myHander.sendEmptyMessage(STATUS_CONNECTED);


                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        myHander.sendEmptyMessage(STATUS_DISCONNECTED);


                    }

                }
            } else {
                //wifi设备状态处理
                if (mDevice.deviceType == DeviceType.NOX2W) {
                    if (!NetUtils.isWifiConnected(getActivity())) {
                        myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);

                    } else {
                        if (state == CONNECTION_STATE.CONNECTING || state == CONNECTION_STATE.SCANNING) {
                            myHander.sendEmptyMessage(STATUS_CONNECTING);

                        } else if (state == CONNECTION_STATE.CONNECTED) {
                            myHander.sendEmptyMessage(STATUS_CONNECTED);

                        } else if (state == CONNECTION_STATE.DISCONNECT) {
                            myHander.sendEmptyMessage(STATUS_DISCONNECTED);

                        }
                    }
                }


            }
        }

        @Override
        public void onDataCallback(final CallbackData cd) {

            // Handles only replies tagged with this fragment's TAG, then moves to the UI thread
            // before touching views or configs.
            if (cd.getSender().equals(TAG)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (cd.getType()) {

                            // Both types are handled the same way. A successful NoxWorkMode result
                            // goes to myHander as MSG_WORK_MODE, with the device type in arg1, and
                            // any success hides the banner.
                            case 65:
                            case 10008:
                                if (cd.isSuccess()) {
                                    if (cd.getResult() instanceof NoxWorkMode) {
                                        NoxWorkMode workMode = (NoxWorkMode) cd.getResult();
                                        myHander.obtainMessage(MSG_WORK_MODE, mDevice.deviceType, 0, workMode).sendToTarget();

                                    }
                                    // mStatusContainer is null after ButterKnife.reset if a reply
                                    // lands once the view is gone.
                                    if (mStatusContainer != null) {
                                        mStatusContainer.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            // A successful 7001 marks the current config on and sets lightOnOff
                            // true; 7002 does the reverse. Both refresh the switch through
                            // MSG_CHECKBOX_CHANGED, and failures change nothing.
                            case 7001:
                                if (cd.isSuccess()) {
                                    Nox2Fragment.this.SwitcherOn();

                                    lightOnOff = true;
                                    myHander.sendEmptyMessage(MSG_CHECKBOX_CHANGED);
                                    if (mStatusContainer != null) {
                                        mStatusContainer.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            case 7002:
                                if (cd.isSuccess()) {
                                    Nox2Fragment.this.SwitcherOff();
                                    lightOnOff = false;
                                    myHander.sendEmptyMessage(MSG_CHECKBOX_CHANGED);
                                    if (mStatusContainer != null) {
                                        mStatusContainer.setVisibility(View.GONE);
                                    }
                                }
                                break;

                        }
                    }
                });
            }
        }
    };

    /**
     * Each drag starts a fresh SendBrightnessTask. Progress changes queue values on it, and
     * releasing the bar sends the final value and ends the thread. Progress 0 is raised to 1, so
     * values from this listener are never below 1.
     */
    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendBrightnessTask sendBrightnessTask;
        int delay = 100;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress == 0) {
                progress = 1;
            }


            seekBarVisible(progress);
            LogUtil.log(TAG + " onProgressChanged------------val:" + progress);
            // Changes from setProgress outside a drag land here too. A task created here is not
            // started, so its values only wait in the queue until the next drag replaces the task.
            if (sendBrightnessTask == null) {
                sendBrightnessTask = new SendBrightnessTask();
            }
            sendBrightnessTask.addValue(progress);

            seekBarVisible(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            delay = 0;
            // Replacing the task on every drag drops any values queued outside a drag.
            sendBrightnessTask = new SendBrightnessTask();
            sendBrightnessTask.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();

            if (progress == 0) {
                progress = 1;
            }
            switch (mCurrentTab) {
                case TAB_WHITE:
                    // White and colorful both write the one brightness key that both init methods
                    // read. Streamer saves nothing.
                    mSp.edit().putInt(getDevice().deviceType + "", progress).commit();
                    break;
                case TAB_COLORFUL:
                    mSp.edit().putInt(getDevice().deviceType + "", progress).commit();
                    break;
            }
            // Relies on onStartTrackingTouch having run first, which created and started this
            // task.
            sendBrightnessTask.stopTask(progress);
        }
    };

    /**
     * ivVolume marks the minimum value 1, and ivBrightness is shown for any other value.
     */
    public void seekBarVisible(int progress) {
        if (progress == 1) {
            ivVolume.setVisibility(View.VISIBLE);
            ivBrightness.setVisibility(View.GONE);
        } else {

            ivVolume.setVisibility(View.GONE);
            ivBrightness.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a 100 ms wait, sends an open for the current tab, then every 50 ms takes at most one
     * queued value and sends it until stopTask sets sendOver. mLock keeps a loop send and the
     * final send from overlapping, and sendOver is checked again inside the lock so no queued
     * value goes out after the final one.
     */
    class SendBrightnessTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        volatile boolean sendOver = false;
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            //初始延迟先，避免单击事件不需要立刻下发亮度信息
            SystemClock.sleep(100);

            if (!sendOver) {
                // Only white and colorful send here, since the bar is hidden on the streamer tab.
                switch (mCurrentTab) {
                    case TAB_WHITE:
                        noxManager.lightOpen(whiteLightConfig);
                        break;
                    case TAB_COLORFUL:
                        noxManager.lightOpen(colorfulLightConfig);
                        break;
                }

            }
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver) {
                    break;
                }
                // poll returns null on an empty queue instead of blocking, so the loop keeps
                // checking sendOver every 50 ms.
                Integer brightness = values.poll();
                if (brightness != null && !sendOver) {

                    synchronized (mLock) {
                        if (sendOver) break;
                        int val = brightness;

                        // Both configs get the value, matching the single saved brightness key, so
                        // switching tabs keeps the same level.
                        switch (mCurrentTab) {

                            case TAB_WHITE:
                                whiteLightConfig.brightness = (byte) val;
                                colorfulLightConfig.brightness = (byte) val;
                                noxManager.lightBrightness(whiteLightConfig);
                                break;
                            case TAB_COLORFUL:
                                colorfulLightConfig.brightness = (byte) val;
                                whiteLightConfig.brightness = (byte) val;
                                noxManager.lightBrightness(colorfulLightConfig);
                                break;
                        }
                    }
                }
            }
        }

        /**
         * sendOver is set before taking the lock, so the worker stops at its next check. The final
         * value is sent only if it differs from the current tab's stored brightness.
         */
        public void stopTask(int brightness) {
            sendOver = true;
            synchronized (mLock) {
                switch (mCurrentTab) {

                    case TAB_WHITE:
                        if (whiteLightConfig.brightness != brightness) {
                            whiteLightConfig.brightness = (byte) brightness;
                            colorfulLightConfig.brightness = (byte) brightness;
                            noxManager.lightBrightness(whiteLightConfig);
                        }
                        break;
                    case TAB_COLORFUL:
                        if (colorfulLightConfig.brightness != brightness) {
                            colorfulLightConfig.brightness = (byte) brightness;
                            whiteLightConfig.brightness = (byte) brightness;
                            noxManager.lightBrightness(colorfulLightConfig);
                        }
                        break;

                }
            }
        }

        public void addValue(int brightness) {
            // offer on this unbounded queue never blocks. Values added after stopTask are never
            // sent.
            values.offer(brightness);
        }
    }

    private void initBleView(View mConnectView) {

        // Starts the system Bluetooth enable request. Code 2457 must match the check in
        // onActivityResult, which then reconnects.
        View mBt = mConnectView.findViewById(R.id.bt_start);
        mBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 2457);

            }
        });
    }


    public void initConnecting(View mConnectView) {
        // Starts the shared spin animation on the banner's progress image.
        ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
        ivRefresh.setImageResource(R.drawable.device_loading);
        ivRefresh.startAnimation(animation);
    }

    /**
     * 未连接状态
     */

    private void initDisConnectView(View view) {
        // Hides the start button and fills the not-connected text with the device name, which is
        // empty for other types. The refresh icon reconnects, and a tap on the banner opens
        // WebViewActivity with the URL SleepUtil.getDescUrl gives for the device type's key.
        view.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) view.findViewById(R.id.tv_connect_status);
        String noxName = "";
        if (mDevice.deviceType == DeviceType.NOX2) {
            noxName = getString(R.string.nox2);
        } else if (mDevice.deviceType == DeviceType.NOX2W) {
            noxName = getString(R.string.nox2w_pname);
        }
        mTv.setText(String.format(getString(R.string.not_connect), noxName));
        ImageView mIv = (ImageView) view.findViewById(R.id.iv_right_refresh);
        mIv.setImageResource(R.drawable.device_btn_refresh_nor);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();

            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                if (mDevice.deviceType == DeviceType.NOX2) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2_connect_fail"));

                } else if (mDevice.deviceType == DeviceType.NOX2W) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2w_connect_fail"));

                }
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reconnects on RESULT_OK. It also reconnects on a canceled result when SleepUtil's device
        // check is true.
        if (requestCode == 2457) {
            // Make sure the request was successful
            if ((SleepUtil.isSamsungNote3() && resultCode == Activity.RESULT_CANCELED) || resultCode == Activity.RESULT_OK) {
                connectDevice();
            }
        }


    }

    private void initNetView(View mConnectView) {
        // The Wi-Fi-off banner hides both the start button and the refresh icon, so only the text
        // shows.
        mConnectView.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) mConnectView.findViewById(R.id.tv_connect_status);
        mTv.setText(R.string.wifi_off);
        ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.iv_right_refresh);
        ivRefresh.setVisibility(View.GONE);

    }
}
