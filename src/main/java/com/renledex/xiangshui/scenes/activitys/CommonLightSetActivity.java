/*
 * Lets the user edit one light setting while each change is sent live to the device through an
 * INoxManager, then saves it into the sleep scene config. The colour comes from a rotating wheel
 * and the brightness from a slider. initUI reads the incoming NoxLight, edits only a clone of it,
 * gets the manager for the device type and registers mCallback, plus a Wi-Fi receiver for
 * non-Bluetooth devices. Connection events from the callback, the receiver and connectDevice all
 * become myHander messages, which setView turns into a status panel over the controls. Wheel moves
 * reach SleepUtil.setColor through the handler, slider drags go through a SendBrightnessTask
 * worker thread, and data of type 6012 returns the clone as the result.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 设置灯色
 */

public class CommonLightSetActivity extends BaseNetActivity implements WheelMenu.WheelChangeListener {
    /**
     * Connection status codes double as myHander message codes, so they must stay distinct from
     * STATUS_CONTAINER_HIDE, SEND_ANGLE and BRIGHT_ADJUST below, which share the same switch.
     */
    private static final int STATUS_CONNECTED = 0;       // 连接上了
    private static final int STATUS_DISCONNECTED = 1;    // 未连上
    private static final int STATUS_CONNECTING = 2;      // 连接中
    private static final int STATUS_BLE_UNCONNECT = 3;   // 蓝牙未打开
    private static final int STATUS_WIFI_UNCONNECT = 7;  // WiFi未连接
    private INoxManager noxManager;
    public static final String EXTRA_LIGHT_CONFIG = "extra_light_config";
    public static final String EXTRA_LIGHT_TYPE = "extra_light_type";
    public static final String EXTRA_DEVICE_TYPE = "extra_device_type";
    public static final int SEND_ANGLE = 5;
    public static final int BRIGHT_ADJUST = 6;
    public static final int STATUS_CONTAINER_HIDE = 4;
    /**
     * When false, the connecting and disconnected states hide the status panel instead of showing
     * it; the Bluetooth-off, Wi-Fi-off and connected cases ignore it.
     */
    private boolean SHOW_STATUS = true;
    public static final int LIGHT_TYPE_WHITE = 0;            // 白色灯
    public static final int LIGHT_TYPE_COLOR = 1;            // 彩灯
    private ImageView mBrightness;
    private ImageView mNoBrightness;
    private FrameLayout mStatusContainer;
    private short deviceType; // 设备类型
    /**
     * Wheel offset of the last colour actually sent, kept without the base angle;
     * onSelectionChange compares new offsets with it to skip tiny moves.
     */
    private float preColorAngle = 0;
    private NoxLight initLightConfig; // 传入的灯光配置
    private NoxLight lightConfig; // copy 一份配置，界面设置都是设置这个配置
    private String mFrom; // 入口
    /**
     * Base rotation derived from the incoming colour in initUI; every wheel offset is added to it
     * before a colour is sent.
     */
    private float angle;  // 轮子初始角度
    private WifiManager mWifiManager; // wifimanager

    private WheelMenu mWheelMenu;
    private SeekBar sbBrightness;


    /**
     * Turns manager events into myHander messages, so the status views are only changed on the
     * handler's thread.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            // A missing local link wins over the reported state: with Bluetooth off or no network
            // the state argument is not looked at.
            if (isBluetoothDevice()) {
                if (!BluetoothUtil.isBluetoothEnabled()) {
                    myHander.sendEmptyMessage(STATUS_BLE_UNCONNECT);
                    return;
                }
            } else {
                if (!NetUtils.isNetWork(CommonLightSetActivity.this)) {
                    myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
                    return;
                }
            }
            if (state == CONNECTION_STATE.DISCONNECT)
                myHander.sendEmptyMessage(STATUS_DISCONNECTED);
            else if (state == CONNECTION_STATE.CONNECTING)
                myHander.sendEmptyMessage(STATUS_CONNECTING);
            else if (state == CONNECTION_STATE.CONNECTED)
                myHander.sendEmptyMessage(STATUS_CONNECTED);
        }

        @Override
        public void onDataCallback(CallbackData callbackData) {
            if (callbackData.getType() != 0x07)
                LogUtil.log(TAG + " cd:" + callbackData);
            // Only for DeviceType.NOX, data of type 1025 carries a status: 6 maps to disconnected,
            // 0 to connected, and any other value to connecting.
            if ((deviceType == DeviceType.NOX) && (callbackData.getType() == 1025)) { // 状态
                int status = callbackData.getStatus();
                if (status == 6) {
                    myHander.sendEmptyMessage(STATUS_DISCONNECTED);
                } else if (status == 0) {
                    myHander.sendEmptyMessage(STATUS_CONNECTED);
                } else {
                    myHander.sendEmptyMessage(STATUS_CONNECTING);
                }
            }
            // Data of type 6012 is the only place that sets RESULT_OK: the edited clone goes back
            // to the caller under EXTRA_LIGHT_CONFIG, preview gets (0, 1, 1), and the activity
            // closes.
            if (callbackData.getType() == 6012) {
                Intent data = new Intent();
                data.putExtra(EXTRA_LIGHT_CONFIG, lightConfig);
                setResult(RESULT_OK, data);
                noxManager.preview((byte) 0, (byte) 1, (byte) 1);
                finish();
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the activity, so messages posted from the
     * callback, the timeout runnable or the receiver run there one at a time and in order.
     */
    private Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_CONNECTED:
                    setView(STATUS_CONNECTED);
                    break;
                case STATUS_DISCONNECTED:
                    setView(STATUS_DISCONNECTED);
                    break;
                case STATUS_CONNECTING:
                    setView(STATUS_CONNECTING);
                    break;
                case STATUS_BLE_UNCONNECT:
                    setView(STATUS_BLE_UNCONNECT);
                    break;
                case STATUS_WIFI_UNCONNECT:
                    setView(STATUS_WIFI_UNCONNECT);
                    break;
                case STATUS_CONTAINER_HIDE:
                    mStatusContainer.setVisibility(View.GONE);
                    break;
                case SEND_ANGLE:
                    float mAngle = msg.getData().getFloat(VALUE_ANGLE);
                    // Adds the wheel offset to the base angle and wraps it; for example base 300
                    // and offset 100 give 400, and 400 % 360 sends 40. preColorAngle stores only
                    // the offset, matching what onSelectionChange compares against.
                    float totlaAngle = mAngle + angle;
                    preColorAngle = mAngle;
                    SleepUtil.setColor(totlaAngle % 360, 80, noxManager, lightConfig);
                    break;
                case BRIGHT_ADJUST: // 亮度
                    // Expects a NoxLight in msg.obj and sends it with lightOpen only when a
                    // manager exists.
                    NoxLight lightConfigTemp = (NoxLight) msg.obj;
                    if (noxManager != null)
                        noxManager.lightOpen(lightConfigTemp);
                    break;
            }
        }
    };

    /**
     * One drag is one worker task: touch start makes and starts a new SendBrightnessTask, progress
     * changes feed its queue, and touch stop hands it the final value.
     */
    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendBrightnessTask sendBrightnessTask;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 is raised to 1, so the lowest brightness ever queued or sent is 1, and 1
            // is the value seekBarVisible treats as the dim icon.
            if (progress == 0)
                progress = 1;
            seekBarVisible(progress);
            LogUtil.log(TAG + " onProgressChanged------------val:" + progress);
            // The null check covers progress changes that arrive before the first touch has
            // created a task.
            if (sendBrightnessTask != null)
                sendBrightnessTask.addValue(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.log(TAG + " onStartTrackingTouch------------val:" + seekBar.getProgress());
            sendBrightnessTask = new SendBrightnessTask();
            sendBrightnessTask.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtil.log(TAG + " onStopTrackingTouch------------");
            int progress = seekBar.getProgress();
            if (progress == 0)
                progress = 1;
            // Uses the same clamp as onProgressChanged, so the final value matches what the queue
            // would have carried.
            sendBrightnessTask.stopTask(progress);
        }

    };

    /**
     * Worker that sends brightness values to the device at most once every 50 ms while the slider
     * is held, and stops when stopTask is called from the UI thread.
     */
    public class SendBrightnessTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        /**
         * Written by the UI thread in stopTask and read by this worker, so it is volatile to make
         * the write visible without a lock.
         */
        volatile boolean sendOver = false;
        /**
         * Zero-length array used only as a monitor, so stopTask and the loop never send brightness
         * at the same time.
         */
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // After a 100 ms wait the light is switched on once with the current config; if the
            // touch has already ended by then, both this call and the whole loop are skipped and
            // only stopTask may send.
            SystemClock.sleep(100);
            if (!sendOver)
                noxManager.lightOpen(lightConfig);
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver)
                    break;
                // Takes the oldest queued value, not the newest, so a fast drag builds a backlog
                // drained at one value per 50 ms; anything still queued when sendOver is set is
                // dropped.
                Integer brightness = values.poll();
                if (brightness != null && !sendOver)
                    synchronized (mLock) {
                        // Checked again inside the lock: once stopTask holds the lock with
                        // sendOver set, the loop can no longer overwrite the final brightness.
                        if (!sendOver) {
                            // byteValue keeps only the low 8 bits of the progress value.
                            lightConfig.brightness = brightness.byteValue();
                            noxManager.lightBrightness(lightConfig);
                        }
                    }
            }
        }

        /**
         * Sets sendOver before taking the lock, so a loop pass that enters the lock afterwards
         * sees it and skips its send; the final value is sent only if it differs from the
         * brightness last written into lightConfig.
         */
        public void stopTask(int brightness) {
            sendOver = true;
            synchronized (mLock) {
                LogUtil.log(TAG + " stopTask config brightness:" + lightConfig.brightness + ",val:" + brightness);
                if (lightConfig.brightness != brightness) {
                    lightConfig.brightness = (byte) brightness;
                    noxManager.lightBrightness(lightConfig);
                }
            }
        }

        public void addValue(int brightness) {
            values.offer(brightness);
        }

    }

    /**
     * Always shows the container first and then fills or hides it; every state except connected
     * removes the old views and inflates a fresh layout.
     */
    public void setView(int type) {
        mStatusContainer.setVisibility(View.VISIBLE);
        // Bluetooth off and no network share the same layout and setup, so both show the
        // no-network text.
        if (type == STATUS_BLE_UNCONNECT || type == STATUS_WIFI_UNCONNECT) {
            mStatusContainer.removeAllViews();
            View bleNoConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
            initBleView(bleNoConnectView);
            mStatusContainer.addView(bleNoConnectView);
        } else if (type == STATUS_CONNECTING) {
            mStatusContainer.removeAllViews();
            // Starts the spinning loading image and schedules a 20 s check through initSearchView
            // even when SHOW_STATUS hides the panel.
            View mConnectView = getLayoutInflater().inflate(R.layout.view_loading, null);
            ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
            initSearchView(ivRefresh);
            if (SHOW_STATUS) {
                mStatusContainer.addView(mConnectView);
            } else
                mStatusContainer.setVisibility(View.GONE);
        } else if (type == STATUS_DISCONNECTED) {
            mStatusContainer.removeAllViews();
            View mConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
            initDisConnectView(mConnectView);
            if (SHOW_STATUS) {
                mStatusContainer.addView(mConnectView);
            } else
                mStatusContainer.setVisibility(View.GONE);
        } else if (type == STATUS_CONNECTED) {
            // On connection the panel disappears and preview is called with (1, 0, 0); goBack
            // later calls it with (0, 0, 0) and the 6012 callback with (0, 1, 1).
            mStatusContainer.setVisibility(View.GONE);
            noxManager.preview((byte) 1, (byte) 0, (byte) 0);
        }
    }

    /**
     * Prepares the Bluetooth-off or no-network panel: the start button is hidden and the refresh
     * icon retries connectDevice.
     */
    private void initBleView(View view) {
        view.findViewById(R.id.bt_start).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_connect_status)).setText(R.string.nox_no_network);
        ImageView mIv = (ImageView) view.findViewById(R.id.iv_right_refresh);
        mIv.setImageResource(R.drawable.device_btn_refresh_nor);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Toggles between the two brightness icons: the clamped minimum 1 shows iv_volume, any other
     * value shows iv_brightness.
     */
    public void seekBarVisible(int progress) {
        if (progress == 1) {
            mNoBrightness.setVisibility(View.VISIBLE);
            mBrightness.setVisibility(View.GONE);
        } else {
            mNoBrightness.setVisibility(View.GONE);
            mBrightness.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onStop(int selectedPosition, float mAngle, Point point) {

    }

    /**
     * Wheel callback; the angle is wrapped into 0 to 360 before it is queued for the handler.
     */
    @Override
    public void onSelectionChange(int selectedPosition, float totleAngle, Point point) {
        int[] location = new int[2];
        mWheelMenu.getLocationOnScreen(location);
        mWheelMenu.buildDrawingCache();
        // Negative angles are mapped into range, for example -30 becomes 360 + (-30 % 360) = 330,
        // and -720 becomes 360, which the next line turns into 0.
        if (totleAngle < 0) {
            totleAngle = 360 + (totleAngle % 360);
        }
        // This local angle hides the field of the same name; the handler adds the field's base
        // angle later.
        float angle = totleAngle % 360;
        Message msg = new Message();
        msg.what = SEND_ANGLE;
        Bundle bundle = new Bundle();
        bundle.putFloat(VALUE_ANGLE, angle);

        // Compares the new angle with the last angle that was sent as whole degrees. For example,
        // pre 100 and angle 101.5 give (int) -1.5 = -1, which is skipped; angle 102.5 gives -2,
        // which is sent. This keeps tiny wheel jitter from flooding the device with colour
        // commands.
        int Num = (int) ((Math.abs(preColorAngle) - Math.abs(angle)));

        if (Math.abs(Num) > 1) {//当值等于0,1时,不设置颜色
            msg.setData(bundle);
            myHander.sendMessage(msg);
        }
    }

    /**
     * Bundle key shared by onSelectionChange, which writes the wheel offset, and the SEND_ANGLE
     * case of myHander, which reads it.
     */
    public static final String VALUE_ANGLE = "value_rota_angle";
    public static final String VALUE_COLOR_GREEN = "value_rota_green";
    public static final String VALUE_PIXEL = "value_pixle";

    /**
     * Built in init after initUI; initUI reaches the connecting view only through queued myHander
     * messages, so the animation exists by the time initSearchView uses it.
     */
    private RotateAnimation animation;

    private void initSearchView(ImageView ivRefresh) {
        ivRefresh.setImageResource(R.drawable.device_loading);
        ivRefresh.startAnimation(animation);
        // Each entry into the connecting view posts another check; after 20000 ms the runnable
        // reports a disconnect if the manager is still not connected.
        mHandler.postDelayed(runnable, 20000);
    }

    private void stopSearchView(ImageView ivRefresh) {
        ivRefresh.clearAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Bluetooth enable request: OK, or a cancel when the SleepUtil device check
        // returns true, retries the connection; any other result only hides the loading indicator.
        if (requestCode == 2457) { // 开启蓝牙回调
            if ((SleepUtil.isSamsungNote3() && resultCode == RESULT_CANCELED)
                    || (resultCode == RESULT_OK)) {
                connectDevice();
            } else
                hideLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so an unsaved change goes through the same save prompt as the
        // header's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Undoes the registrations made in initUI; the Wi-Fi receiver is removed only for
        // non-Bluetooth devices because only they registered it.
        noxManager.unRegistCallBack(mCallback);
        if (!isBluetoothDevice())
            this.unregisterReceiver(wifiStateReceiver);
    }

    /**
     * Only DeviceType.NOX2 counts as Bluetooth here; every other type, NOX2W included, takes the
     * network and Wi-Fi receiver path. connectDevice instead picks its path from the manager's
     * class.
     */
    private boolean isBluetoothDevice() {
        return deviceType == DeviceType.NOX2;
    }

    /**
     * Layout and ButterKnife injection come before initUI, which looks up views with findViewById.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_light_set);
        ButterKnife.inject(this);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Bluetooth off at start is reported at once; initUI still runs and may queue further
        // status messages after this one.
        if (isBluetoothDevice() && !BluetoothUtil.isBluetoothEnabled()) {
            myHander.sendEmptyMessage(STATUS_BLE_UNCONNECT);
        }
        initUI();
        // One full turn around the view's centre every 200 ms, linear and repeated without end
        // (repeat count -1).
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                checkBeforeExit();
            }
        });

        // The right header button saves only when something changed; otherwise it leaves the same
        // way a discard would.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                if (isModify())
                    saveConfig();
                else
                    goBack(false);
            }
        });
    }


    /**
     * Leaving with unsaved changes shows a dialog whose left button discards and whose right
     * button saves; without changes the activity closes at once.
     */
    private void checkBeforeExit() {
        if (isModify()) {
            DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    goBack(false);
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    saveConfig();
                }
            });
        } else
            goBack(false);
    }

    /**
     * 保存修改的配置
     */
    private void saveConfig() {
        // Only brightness and the r, g, b values are copied into the scene config from SceneUtils,
        // and the activity stays open; sceneConfigSet sends it, and closing with a result happens
        // in the 6012 data callback.
        SleepSceneConfig config = SceneUtils.getSleepSceneConfig();
        config.light.brightness = lightConfig.brightness;
        config.light.r = lightConfig.r;
        config.light.g = lightConfig.g;
        config.light.b = lightConfig.b;
        noxManager.sceneConfigSet(config);
    }

    /**
     * Only the false case does anything: it clears pending BRIGHT_ADJUST messages on mHandler,
     * calls preview with (0, 0, 0) and finishes without setting a result.
     */
    private void goBack(boolean result) {
        if (!result) {
            mHandler.removeMessages(BRIGHT_ADJUST);
            noxManager.preview((byte) 0, (byte) 0, (byte) 0);
            finish();
        }
    }

    /**
     * Counts as changed when any of brightness, r, g or b differ between the incoming config and
     * the clone; moving back to exactly the starting values counts as unchanged.
     */
    private boolean isModify() {
        return !(initLightConfig.brightness == lightConfig.brightness
                && initLightConfig.r == lightConfig.r
                && initLightConfig.g == lightConfig.g
                && initLightConfig.b == lightConfig.b);
    }

    /**
     * Timeout check posted by initSearchView: it feeds a DISCONNECT through mCallback, so the same
     * Bluetooth and network checks run before the disconnected panel is shown.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!noxManager.isConnected())
                mCallback.onStateChange(null, TAG, CONNECTION_STATE.DISCONNECT);
        }
    };

    /**
     * wifi没有连接View
     */
    private void initWifiNoConnect(View view) {
        // The start button turns Wi-Fi on through WifiManager.
        view.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWifiManager.setWifiEnabled(true);
            }
        });
    }

    /**
     * 初始化未连接view
     **/
    private void initDisConnectView(View view) {
        // Disconnected panel: the start button is hidden, and the text names NOX2 or NOX2W, with
        // an empty name for any other type. Refresh retries, and a tap elsewhere opens the
        // connection help page.
        view.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) view.findViewById(R.id.tv_connect_status);
        String noxName = "";
        if (deviceType == DeviceType.NOX2)
            noxName = getString(R.string.nox2);
        else if (deviceType == DeviceType.NOX2W)
            noxName = getString(R.string.nox2w_pname);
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
                Intent intent = new Intent(CommonLightSetActivity.this, WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2_connect_fail"));
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
            }
        });
    }

    /**
     * 连接设备
     **/
    public void connectDevice() {
        // Reports the current state first and then asks the manager to connect; the only early
        // return is a missing Bluetooth or network link. A manager of neither class skips the
        // state report and goes straight to connectDevice.
        if (noxManager instanceof Nox2BManager) {
            if (!BluetoothUtil.isBluetoothEnabled()) { // 手机上的蓝牙不可用
                myHander.sendEmptyMessage(STATUS_BLE_UNCONNECT);
                return;
            }
            // The state read here is from before the connect call; later changes arrive through
            // mCallback.
            if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING)
                myHander.sendEmptyMessage(STATUS_CONNECTING);
            else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                myHander.sendEmptyMessage(STATUS_CONNECTED);
            } else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                myHander.sendEmptyMessage(STATUS_DISCONNECTED);
            }
        } else if (noxManager instanceof NoxManager) {
            if (!NetUtils.isNetWork(this)) {
                myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
                return;
            }
            if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING)
                myHander.sendEmptyMessage(STATUS_CONNECTING);
            else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED)
                myHander.sendEmptyMessage(STATUS_CONNECTED);
            else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                myHander.sendEmptyMessage(STATUS_DISCONNECTED);
            }
        }
        noxManager.connectDevice();
    }

    private void initUI() {
        Intent intent = getIntent();

        // 11 is the device type used when the caller sends none.
        deviceType = intent.getShortExtra(EXTRA_DEVICE_TYPE, (short) 11);
        initLightConfig = (NoxLight) intent.getSerializableExtra(EXTRA_LIGHT_CONFIG); // 传入的配置保持不变，界面只修改拷贝
        // All edits go to this copy; isModify compares it with initLightConfig to decide whether
        // to save.
        lightConfig = BeanUtil.cloneTo(initLightConfig);
        mFrom = intent.getStringExtra("extra_from");
        noxManager = (INoxManager) DeviceManager.getManager(mContext, GlobalInfo.user.getDevice(deviceType));
        // Registered here and removed in onDestroy; until then every connection and data event
        // reaches mCallback.
        noxManager.registCallBack(mCallback, TAG);
        // The Wi-Fi receiver and network check apply only to non-Bluetooth devices, matching the
        // unregister in onDestroy.
        if (!isBluetoothDevice()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(wifiStateReceiver, intentFilter);
            if (!NetUtils.isNetWork(this))
                myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
        }
        mWheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
        mWheelMenu.setDivCount(360);
        mWheelMenu.setWheelChangeListener(this);
        // The wheel is turned to the base angle from SceneUtils.getAngle, wrapped by % 360, so
        // later offsets start from the incoming colour.
        angle = SceneUtils.getAngle(lightConfig, 3);
        angle = angle % 360;
        mWheelMenu.setRotation(angle);

        sbBrightness = (SeekBar) findViewById(R.id.sb_brightness_progress);
        // The starting brightness is set before the listener is attached, so it is neither queued
        // nor sent.
        sbBrightness.setProgress(lightConfig.brightness);
        sbBrightness.setOnSeekBarChangeListener(changeListener);
        mWheelMenu.setWheelImage(R.drawable.device_red_green_circle);
        mStatusContainer = (FrameLayout) findViewById(R.id.lightset_top_set);
        mNoBrightness = (ImageView) findViewById(R.id.iv_volume);
        mBrightness = (ImageView) findViewById(R.id.iv_brightness);
        // Already connected skips connectDevice and shows the connected state directly, which also
        // starts the preview.
        if (noxManager.isConnected()) {
            setView(STATUS_CONNECTED);
        } else {
            connectDevice();
        }
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 只有网络状态变化的广播带有 networkInfo
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // Only a change to CONNECTED triggers a reconnect attempt; the Wi-Fi state and
                    // connectivity broadcasts also registered in initUI are received but ignored.
                    if (isConnected) {
                        connectDevice();
                    }
                }
            }
        }
    };

    @Override
    protected void onHttpCallback(int code, BaseBean model) {

    }
}
