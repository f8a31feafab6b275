/*
 * Lets the user set a device light's hue or white level with a rotating wheel, its brightness with
 * a seek bar, and a point on a gradient view. Each control writes into one shared NoxLight,
 * lightConfig, and sends it through the INoxManager chosen by device type. Every drag gets its own
 * worker thread, created when the gesture begins, that drains a queue at fixed intervals and
 * writes a final value when stopped. Connection state arrives from the manager callback, a wifi
 * broadcast receiver and a 20-second timeout runnable. All of it is posted to myHander, whose
 * setView swaps the status banner, and on back the edited config is returned as the activity
 * result.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.renledex.xiangshui.control.activity.SmallNightLightActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements the wheel listener for hue drags and height reports, and the gradient view's listener
 * for a picked point.
 */
public class LightSet2Activity extends BaseNetActivity implements WheelMenu.WheelChangeListener,
        GradientView.OnColorChangedListener {

    /**
     * Intent extra keys read in initData and initUI; goBack also returns the edited config under
     * EXTRA_LIGHT_CONFIG.
     */
    public static final String EXTRA_DEVICE_ID = "extra_device_id";
    /**
     * White mode shows the white wheel image, hides the gradient view and lets wheel heights set
     * w; color mode shows the colorful wheel and recolors the gradient center.
     */
    public static final int LIGHT_TYPE_WHITE = 0;
    public static final int LIGHT_TYPE_COLOR = 1;
    public static final String EXTRA_DEVICE_TYPE = "extra_device_type";
    public static final String EXTRA_LIGHT_CONFIG = "extra_light_config";
    public static final String EXTRA_LIGHT_TYPE = "extra_light_type";
    public static final String EXTRA_IS_NIGHT_LIGHT = "is_night_light";
    /**
     * Initial circle position for the gradient view; when these extras are absent, initUI derives
     * defaults from screen density.
     */
    public static final String KEY_CIRCLE_LIGHT2_X = "circle_x";
    public static final String KEY_CIRCLE_LIGHT2_Y = "circle_y";

    /**
     * Message codes for myHander share one switch with the STATUS_ codes below, so every value
     * must stay distinct from those.
     */
    private static final int MSG_SEEKBAR_CHANGE = 0x11;
    private static final int MSG_LIGHT_ONOFF = 0x06;
    private static final int MSG_W = 0x10;
    public static final int SEND_ANGLE = 0X20;
    /**
     * Replaced by a new task in onBegin for each wheel drag; onSelectionChange feeds it and onStop
     * flushes and ends it.
     */
    private SendColorControlTask ColorTask;

    /**
     * Status codes posted to myHander and passed to setView to choose what the top container
     * shows.
     */
    private static final int STATUS_DEVICE_CONNECTED = 0; //Device connection success
    private static final int STATUS_DEVICE_DISCONNECTED = 1;
    private static final int STATUS_DEVICE_CONNECTING = 2;
    private static final int STATUS_DEVICE_BLE_UNCONNECT = 3;

    private static final int STATUS_NETWORK_UNCONNECT = 5;
    private static final int STATUS_WIFI_UNCONNECT = 7;

    private ImageView mIvNoVoice;
    private ImageView mIvBright;
    /**
     * Endless 200 ms spin about the view's own center, used by the loading banner's icon.
     */
    private RotateAnimation animation;
    /**
     * Last drag offset applied by changeColor; sendColor compares new angles against it to drop
     * changes that are too small.
     */
    private float preColorAngle = 0;
    private FrameLayout mStatusContainer;
    private WheelMenu mWheelMenu;
    private GradientView mGradientView;
    /**
     * True during a wheel drag; getHeight ignores height reports then, so a hue drag does not also
     * change the white level.
     */
    private boolean isScroll = false;

    /**
     * Shared light state, edited from the UI thread and from the worker tasks, sent whole on each
     * lightOpen or lightBrightness call and returned to the caller by goBack.
     */
    private NoxLight lightConfig;
    private int lightType;
    private INoxManager noxManager;
    private short deviceType;
    /**
     * Starting wheel rotation derived from the config; changeColor adds each drag offset to this
     * base.
     */
    private float angle;
    private String deviceId;
    /**
     * Set per device type in initData: true for the wifi types, false for the Bluetooth type.
     */
    private boolean isWifi = true;
    private String mFrom;
    /**
     * Created per height gesture in onBeginGetHeight and stopped in onEndGetHeight.
     */
    private WhiteValueControlTask wControlTask;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity; callbacks and worker threads post here to touch views and send UI-driven
     * commands.
     */
    private Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STATUS_DEVICE_CONNECTED:
                setView(STATUS_DEVICE_CONNECTED);
                break;
            case STATUS_DEVICE_DISCONNECTED:
                setView(STATUS_DEVICE_DISCONNECTED);
                break;
            case STATUS_DEVICE_CONNECTING:
                setView(STATUS_DEVICE_CONNECTING);
                break;
            case STATUS_DEVICE_BLE_UNCONNECT:
                setView(STATUS_DEVICE_BLE_UNCONNECT);
                break;
            case STATUS_NETWORK_UNCONNECT:
                setView(STATUS_NETWORK_UNCONNECT);
                break;
            case MSG_LIGHT_ONOFF:
                // The Byte comes from a successful type 1025 result sent by this screen; zero is
                // routed through callBack as a disconnect so the usual banner logic applies.
                byte result = (Byte) msg.obj;
                if (result == 0) {
                    callBack.onStateChange(null, TAG, CONNECTION_STATE.DISCONNECT);
                }
                break;
            case STATUS_WIFI_UNCONNECT:
                setView(STATUS_WIFI_UNCONNECT);
                break;
            case MSG_W:
                if (lightType == LIGHT_TYPE_WHITE) {
                    // The height is truncated to a byte; for example 120.7 becomes 120, and values
                    // above 127 keep their low eight bits, so 200 is stored as -56.
                    float y = (Float) msg.obj;
                    lightConfig.w = (byte) y;
                    noxManager.lightOpen(lightConfig);
                }
                break;
            case MSG_SEEKBAR_CHANGE:
                // Sends the whole current config as it stands.
                noxManager.lightOpen(lightConfig);
                break;
            case SEND_ANGLE:
                // Angle posted by sendColor, where negative angles have already been folded into 0
                // to 360.
                float totleAngle = (Float) msg.obj;
                changeColor(totleAngle);
                break;

            default:
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header's back arrow behaves like the hardware back key: it finishes with RESULT_OK
        // and the config.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                goBack(Activity.RESULT_OK);
            }
        });

    }

    /**
     * Only RESULT_OK attaches lightConfig to the result; any other code finishes without data.
     */
    private void goBack(int code) {
        if (code == Activity.RESULT_OK) {
            Intent data = new Intent();
            data.putExtra(EXTRA_LIGHT_CONFIG, lightConfig);
            setResult(code, data);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData already registers the same callback, so removing it first avoids a second
        // registration on the first resume.
        if (noxManager != null) {
            noxManager.unRegistCallBack(callBack);
            noxManager.registCallBack(callBack, TAG);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is removed on every pause and registered again in onResume.
        if (noxManager != null) {
            noxManager.unRegistCallBack(callBack);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Drops a pending 20-second connection timeout so it cannot run after the activity is
        // gone.
        mHandler.removeCallbacks(runnable);
        // Removes the wifi receiver, which initData registers for the NOX device type.
        if (noxManager instanceof NoxManager) {
            unregisterReceiver(receiver);// 取消监听
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lightset_2);
        ButterKnife.inject(this);
        // Must come before initUI, which reads lightConfig and lightType that initData fills from
        // the intent.
        initData();
        mIvNoVoice = (ImageView) findViewById(R.id.iv_volume);
        mIvBright = (ImageView) findViewById(R.id.iv_brightness);
        mStatusContainer = (FrameLayout) findViewById(R.id.lightset_top_set);
        animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // A repeat count of -1 makes the spin loop until the animation is cleared.
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
        initUI();
    }

    private void initUI() {

        mWheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
        mWheelMenu.setDivCount(360);
        mWheelMenu.setSelected(true);

        //W Angle set per mtype
        angle = SceneUtils.getAngle(lightConfig, lightType);
        // The wheel starts rotated to match the current config, so later drag offsets are relative
        // to this angle.
        mWheelMenu.setRotation(angle);

        mGradientView = (GradientView) findViewById(R.id.lightset_gv);
        float scale = getResources().getDisplayMetrics().density;
        mGradientView.setCenterRadusRate(scale / 2);

        // Defaults scale with density: at density 2.0 they give x = 200 * 2 * 0.5 = 200 and y = 24
        // * 2 = 48.
        int x = getIntent().getIntExtra(KEY_CIRCLE_LIGHT2_X, (int) (200 * scale * 0.5));
        int y = getIntent().getIntExtra(KEY_CIRCLE_LIGHT2_Y, (int) (24 * scale));
        mGradientView.setCircleLocation(x, y);

        // Channels are stored as signed bytes; masking with 0xff recovers 0 to 255, so byte -1
        // becomes 255.
        int r = lightConfig.r & 0xff;
        int g = lightConfig.g & 0xff;
        int b = lightConfig.b & 0xff;
        int color = Color.rgb(r, g, b);
        mGradientView.setNewCenterColor(color);
        mGradientView.setOnColorChangedListener(this);

        mWheelMenu.setWheelChangeListener(this);

        sbBrightness = (SeekBar) findViewById(R.id.sb_brightness_progress);
        sbBrightness.setProgress(lightConfig.brightness);
        sbBrightness.setOnSeekBarChangeListener(changeListener);

        // In white mode the gradient center is cleared and the view hidden, leaving only the wheel
        // and brightness bar.
        if (lightType == LIGHT_TYPE_WHITE) {
            mWheelMenu.setWheelImage(R.drawable.device_yellow_white_circle);
            mGradientView.setNewCenterColor(0);
            mGradientView.setVisibility(View.GONE);
        } else {
            mWheelMenu.setWheelImage(R.drawable.device_colorful_circle);
        }
    }

    private void initData() {

        Intent intent = getIntent();
        // Falls back to type 11 when the extra is missing; this type then selects the user's
        // device record, its manager and each branch below.
        deviceType = intent.getShortExtra(EXTRA_DEVICE_TYPE, (short) 11);

        // ConnectDevice later uses this id for queryDeviceLine when a NOX device is connected.
        deviceId = GlobalInfo.user.getDevice(deviceType).deviceId;

        // The config object from the intent is edited in place by every control and handed back on
        // exit.
        lightConfig = (NoxLight) intent.getSerializableExtra(EXTRA_LIGHT_CONFIG);
        lightType = intent.getIntExtra(EXTRA_LIGHT_TYPE, LIGHT_TYPE_WHITE);
        mFrom = intent.getStringExtra("extra_from");

        Log.e(TAG, "initUI============ mFrom = " + mFrom);
        LogUtil.showMsg(TAG + " initUI deviceType:" + deviceType + ",lightConfig:" + lightConfig);

        noxManager = (INoxManager) DeviceManager.getManager(mContext, GlobalInfo.user.getDevice(deviceType));
        // Each type checks its own link: NOX needs any network and also listens for wifi and
        // connectivity broadcasts, NOX2W needs wifi, NOX2 needs Bluetooth enabled; a failed check
        // posts its banner at once.
        if (deviceType == DeviceType.NOX) {// nox wifi
            isWifi = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// wifi连接状态
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
            if (!NetUtils.isNetWork(this)) {
                myHander.sendEmptyMessage(STATUS_NETWORK_UNCONNECT);
            }
        } else if (deviceType == DeviceType.NOX2W) {// wifi
            if (!NetUtils.isWifiConnected(this)) {
                myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
            }
            isWifi = true;
        } else if (deviceType == DeviceType.NOX2) {// ble
            isWifi = false;
            if (!BluetoothUtil.isBluetoothEnabled()) {
                myHander.sendEmptyMessage(STATUS_DEVICE_BLE_UNCONNECT);
            }

        }
        // Registered before any connect attempt, so the state changes triggered by connectDevice
        // reach this screen.
        noxManager.registCallBack(callBack, TAG);
        // An existing connection only needs a work-mode query; otherwise ConnectDevice posts a
        // banner and starts connecting.
        if (noxManager.isConnected()) {
            noxManager.workModeGet();
        } else {
            ConnectDevice();
        }
    }

    
    @Override
    public void onClick(View arg0) {
    }

    @Override
    public void onSelectionChange(int selectedPosition, float totleAngle, Point point) {
        ColorTask.addValue((int) totleAngle);
        sendColor(totleAngle % 360);
    }

    @Override
    public void onBegin() {
        isScroll = true;
        ColorTask = new SendColorControlTask();
        ColorTask.start();
    }

    @Override
    public void onStop(int selectedPosition, float mAngle, Point point) {
        ColorTask.stopTask((int) mAngle);
        isScroll = false;
    }

    @Override
    public void onColorChanged(int[] colorPoint) {
        SmallNightLightActivity.VALUE_NIGHT_SAVED_CIRCLE = false;
        mSp.edit().putInt(deviceType + "change_x", colorPoint[0]).commit();
        mSp.edit().putInt(deviceType + "change_y", colorPoint[1]).commit();
    }

    @Override
    public void getHeight(float y) {
        if (!isScroll) {
            myHander.obtainMessage(MSG_W, y).sendToTarget();
            wControlTask.addValue((int) y);
        }
    }

    @Override
    public void onBeginGetHeight(float y) {
        wControlTask = new WhiteValueControlTask();
        wControlTask.start();
        wControlTask.addValue((int) y);
    }

    @Override
    public void onEndGetHeight(float y) {
        wControlTask.stopTask((int) y);
    }

    @Override
    protected void onHttpCallback(int code, BaseBean model) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean click_back = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            goBack(Activity.RESULT_OK);
            break;
        default:
            click_back = super.onKeyDown(keyCode, event);
            break;
        }
        return click_back;
    }

    /********************** function *****************************************/

    public void ConnectDevice() {
        if (deviceType == DeviceType.NOX2) {
            if (!BluetoothUtil.isBluetoothEnabled()) {
                myHander.sendEmptyMessage(STATUS_DEVICE_BLE_UNCONNECT);
                return;
            }
            // 正在连接中
            if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING) {
                myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTING);

            } else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {

                myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTED);

                // 未连接
            } else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                myHander.sendEmptyMessage(STATUS_DEVICE_DISCONNECTED);
            }

        } else if (deviceType == DeviceType.NOX2W) {// wifi
            if (NetUtils.isWifiConnected(this)) {
                // For NOX2W, SCANNING also counts as connecting; the NOX2 and NOX branches check
                // only CONNECTING.
                if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING
                        || noxManager.getConnectionState() == CONNECTION_STATE.SCANNING) {
                    myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTING);
                } else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTED);
                } else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                    myHander.sendEmptyMessage(STATUS_DEVICE_DISCONNECTED);
                }
            } else {
                myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
            }

        } else if (deviceType == DeviceType.NOX) {// nox wifi
            if (!NetUtils.isNetWork(this)) {
                myHander.sendEmptyMessage(STATUS_NETWORK_UNCONNECT);

                return;
            }
            // 正在连接中
            if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING) {
                myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTING);
                // 连接成功...
            } else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTED);
                // Only the NOX branch queries the device line, and only when connected with a
                // non-empty device id.
                if (!TextUtils.isEmpty(deviceId)) {
                    noxManager.queryDeviceLine(deviceId, deviceType);
                }

                // 未连接
            } else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                myHander.sendEmptyMessage(STATUS_DEVICE_DISCONNECTED);
            }

        }
        noxManager.connectDevice();
    }

    /**
     * Each state except connected removes the container's views and adds a freshly inflated
     * banner; connected only hides the container. Four of the five banners reuse one layout and
     * differ in how their views are set up.
     */
    public void setView(int state) {
        mStatusContainer.setVisibility(View.VISIBLE);
        if (state == STATUS_NETWORK_UNCONNECT) {
            mStatusContainer.removeAllViews();
            View mConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
            initNoNetworkView(mConnectView);
            mStatusContainer.addView(mConnectView);
        } else if (state == STATUS_WIFI_UNCONNECT) {
            mStatusContainer.removeAllViews();
            View wifiNoConnect = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
            initWifiNoConnectView(wifiNoConnect);
            mStatusContainer.addView(wifiNoConnect);
        } else if (state == STATUS_DEVICE_BLE_UNCONNECT) {
            mStatusContainer.removeAllViews();
            View mConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
            initBleView(mConnectView);
            mStatusContainer.addView(mConnectView);

        } else if (state == STATUS_DEVICE_CONNECTING) {
            mStatusContainer.removeAllViews();
            View mConnectView = getLayoutInflater().inflate(R.layout.view_loading, null);
            ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
            // Besides spinning the icon, this schedules the 20-second timeout that settles the
            // banner.
            initSearchView(ivRefresh);
            mStatusContainer.addView(mConnectView);
            mStatusContainer.setVisibility(View.VISIBLE);
        } else if (state == STATUS_DEVICE_DISCONNECTED) {
            mStatusContainer.removeAllViews();
            View mConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
            initDisConnectView(mConnectView);
            mStatusContainer.addView(mConnectView);
            mStatusContainer.setVisibility(View.VISIBLE);
        } else if (state == STATUS_DEVICE_CONNECTED) {
            mStatusContainer.setVisibility(View.GONE);
        }
    }

    private void initNoNetworkView(View mConnectView) {
        // Hides the start button and makes the refresh icon retry ConnectDevice.
        mConnectView.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) mConnectView.findViewById(R.id.tv_connect_status);
        mTv.setText(R.string.nox_no_network);
        ImageView mIv = (ImageView) mConnectView.findViewById(R.id.iv_right_refresh);
        mIv.setImageResource(R.drawable.device_btn_refresh_nor);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectDevice();
            }
        });
    }

    private void initWifiNoConnectView(View wifiNoConnect) {
        wifiNoConnect.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) wifiNoConnect.findViewById(R.id.tv_connect_status);
        mTv.setText(R.string.wifi_off);
        ImageView ivRefresh = (ImageView) wifiNoConnect.findViewById(R.id.iv_right_refresh);
        // The wifi banner hides the refresh icon and offers no action of its own.
        ivRefresh.setVisibility(View.GONE);
    }

    private void initSearchView(ImageView ivRefresh) {
        ivRefresh.setImageResource(R.drawable.device_loading);
        ivRefresh.startAnimation(animation);
        // After 20 s the runnable reads isConnected and reports connected or disconnected, so the
        // spinner is replaced even if no state callback arrives.
        mHandler.postDelayed(runnable, 20 * 1000);

    }

    private void initBleView(View view) {
        view.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // 2457 is the request code that onActivityResult matches to react to the Bluetooth
                // prompt.
                startActivityForResult(enabler, 2457);
            }
        });
    }

    private void initDisConnectView(View view) {
        view.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) view.findViewById(R.id.tv_connect_status);
        String noxName = "";
        // Only NOX2 and NOX2W get a device name placed into the not_connect format string.
        if (deviceType == DeviceType.NOX2) {
            noxName = getString(R.string.nox2);
        } else if (deviceType == DeviceType.NOX2W) {
            noxName = getString(R.string.nox2w_pname);
        }
        mTv.setText(String.format(getString(R.string.not_connect), noxName));
        ImageView mIv = (ImageView) view.findViewById(R.id.iv_right_refresh);
        mIv.setImageResource(R.drawable.device_btn_refresh_nor);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectDevice();
            }
        });
        // Tapping the banner outside the refresh icon opens a help page for the failed connection,
        // chosen by device type.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LightSet2Activity.this, WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                if (deviceType == DeviceType.NOX2W || deviceType == DeviceType.NOX2) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2_connect_fail"));
                } else if (deviceType == DeviceType.NOX) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("nox_connect_fail"));
                }
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457) {
            // Besides RESULT_OK, a result code of 0 is accepted when the SleepUtil device check
            // returns true; either way ConnectDevice then re-runs the status check.
            if ((SleepUtil.isSamsungNote3() && resultCode == 0) || resultCode == Activity.RESULT_OK) {// 蓝牙已打开
                ConnectDevice();
            }
        }
    }

    /**
     * Turns manager states into status messages; myHander and the timeout runnable also call it
     * directly with a null manager.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            if (state == CONNECTION_STATE.CONNECTING || state == CONNECTION_STATE.SCANNING) {// 如果是正在连接
                myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTING);
            } else if (state == CONNECTION_STATE.CONNECTED) {
                myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTED);
            } else if (state == CONNECTION_STATE.DISCONNECT) {
                // On disconnect, a missing link is reported first, wifi for NOX2W and network for
                // NOX, so the banner names that cause instead of the device.
                if (!NetUtils.isWifiConnected(LightSet2Activity.this) && deviceType == DeviceType.NOX2W) {
                    myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
                } else if (!NetUtils.NetWorkConnect(LightSet2Activity.this) && deviceType == DeviceType.NOX) {
                    myHander.sendEmptyMessage(STATUS_NETWORK_UNCONNECT);
                } else {
                    myHander.sendEmptyMessage(STATUS_DEVICE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            // For NOX, type 1025 results from any sender also drive the banner: status 6 maps to
            // disconnected, 0 to connected and any other value to connecting.
            if (deviceType == DeviceType.NOX) {
                if (cd.getType() == 1025) {
                    int status = cd.getStatus();
                    if (status == 6) {
                        myHander.sendEmptyMessage(STATUS_DEVICE_DISCONNECTED);
                    } else if (status == 0) {
                        myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTED);
                    } else {
                        myHander.sendEmptyMessage(STATUS_DEVICE_CONNECTING);
                    }
                }
            }
            // filter is broadcast
            if (cd.getSender().equals(TAG)) {
                // Only callbacks sent by this screen reach this switch; a successful 1025 result
                // is posted to myHander, where a zero byte counts as a disconnect.
                switch (cd.getType()) {
                case 1025:
                    if (cd != null && cd.isSuccess()) {
                        myHander.obtainMessage(MSG_LIGHT_ONOFF, cd.getResult()).sendToTarget();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Timeout scheduled by initSearchView; it settles the banner from the manager's current
     * isConnected value.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (noxManager.isConnected()) {
                callBack.onStateChange(null, TAG, CONNECTION_STATE.CONNECTED);
            } else {
                callBack.onStateChange(null, TAG, CONNECTION_STATE.DISCONNECT);
            }
        }
    };
    
    //收到广播,连接设备是否还在连接状态
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only wifi network-state changes are acted on, and only a CONNECTED state retries
            // ConnectDevice; the other registered actions are ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        ConnectDevice();
                    }
                }
            }
        }
    };

    /**
     * Runs on the UI thread from onSelectionChange and on the color task's thread; posting to
     * myHander keeps changeColor on the main thread.
     */
    private void sendColor(float totleAngle) {
        if (totleAngle < 0) {

            // Folds a negative angle into range: -30 % 360 is -30, and 360 - 30 gives 330.
            totleAngle = (360 + totleAngle % 360);
        }
        // Compares magnitudes truncated to whole degrees: previous 100 and new 101.5 give -1.5,
        // which truncates to -1 and is dropped, while 103 gives -3 and is posted.
        int Num = (int) (Math.abs(preColorAngle) - Math.abs(totleAngle));
        if (Math.abs(Num) > 1) {//avoid send too much
            myHander.obtainMessage(SEND_ANGLE, totleAngle).sendToTarget();// send totleAnlge color
        }

    }

    /**
     * 
     * @param mAngle
     *            增加量
     */

    public void changeColor(float mAngle) {
        // Adds the drag offset to the starting wheel angle, reduced modulo 360 below; base 300 and
        // offset 90 give 390 % 360 = 30.
        int totlaAngle = (int) (angle + mAngle);

        // Stores the raw offset, not the sum, since sendColor and the color task compare incoming
        // angles against it.
        preColorAngle = mAngle;
        if (lightType == LIGHT_TYPE_WHITE) {
            // White mode passes 10 and color mode 99 as the second argument to SleepUtil.setColor,
            // along with the manager and the shared config.
            SleepUtil.setColor(totlaAngle % 360, 10, noxManager, lightConfig);
        } else {
            SleepUtil.setColor(totlaAngle % 360, 99, noxManager, lightConfig);
            // Reads r, g and b back from lightConfig after setColor to recolor the gradient
            // center.
            int r = lightConfig.r & 0xff;
            int g = lightConfig.g & 0xff;
            int b = lightConfig.b & 0xff;
            int color = Color.rgb(r, g, b);
            mGradientView.setNewCenterColor(color);
            SceneUtils.getAngle(lightConfig, lightType);
        }
    }

    /***********************************
     * seekbar_sync ****************************
     *****************************/
    private SeekBar sbBrightness;
    /**
     * Created per touch in onStartTrackingTouch; onProgressChanged relies on it existing.
     */
    private SendBrightnessTask sendBrightnessTask;

    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 is raised to 1, so brightness is never sent as zero; 1 also switches the
            // icons to the lowest-level image.
            if (progress == 0)
                progress = 1;
            seekBarVisible(progress);
            LogUtil.log(TAG + " onProgressChanged------------val:" + progress);
            sendBrightnessTask.addValue(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.log(TAG + " onStartTrackingTouch------------val:" + seekBar.getProgress());
            // A new task per touch, started before the first onProgressChanged of the drag queues
            // values.
            sendBrightnessTask = new SendBrightnessTask();
            sendBrightnessTask.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtil.log(TAG + " onStopTrackingTouch------------");
            int progress = seekBar.getProgress();
            if (progress == 0)
                progress = 1;
            // Uses the same 0-to-1 rule as onProgressChanged so the final value matches what was
            // queued.
            sendBrightnessTask.stopTask(progress);
        }
    };

    public void seekBarVisible(int val) {
        // Progress 1 shows the lowest-level icon; any higher value shows the brightness icon.
        if (val == 1) {
            mIvNoVoice.setVisibility(View.VISIBLE);
            mIvBright.setVisibility(View.GONE);
        } else {
            mIvNoVoice.setVisibility(View.GONE);
            mIvBright.setVisibility(View.VISIBLE);
        }
    }

    /** seekbar_sync控制任务 */
    public class SendBrightnessTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        volatile boolean sendOver = false;// 发送结束标示，只有为结束才允许同步
        /**
         * Zero-length array used only as a monitor; stopTask's final write waits for any send in
         * progress, and the worker rechecks sendOver inside the lock so no queued value overwrites
         * that final write.
         */
        byte[] mLock = new byte[0];

        public void run() {
            SystemClock.sleep(100);
            if (!sendOver)
                noxManager.lightOpen(lightConfig);
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver) {
                    break;
                }
                Integer brightness = values.poll();
                if (brightness != null && !sendOver) {
                    synchronized (mLock) {
                        if (sendOver) {
                            break;
                        }
                        // The Integer is unboxed to int before narrowing to byte; 200 is stored as
                        // -56.
                        lightConfig.brightness = (byte) (int) brightness;
                        noxManager.lightBrightness(lightConfig);
                    }
                }
            }
        }

        public void stopTask(int val) {
            // Set before taking the lock, so the worker sends nothing further once it sees the
            // flag.
            sendOver = true;
            synchronized (mLock) {
                LogUtil.log(TAG + " stopTask config brightness:" + lightConfig.brightness + ",val:" + val);
                // A byte field is compared with an int: for values above 127, such as 200 stored
                // as -56, the two never match, so the final send always happens.
                if (lightConfig.brightness != val) {
                    lightConfig.brightness = (byte) (val);
                    noxManager.lightBrightness(lightConfig);
                }
            }
        }

        public void addValue(int val) {
            values.offer(val);// 队尾添加
        }
    }

    /**
     * Same pattern as the brightness task for the white level: a 200 ms start delay, one
     * lightOpen, then one queued w every 100 ms, each sent with lightOpen.
     */
    public class WhiteValueControlTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        volatile boolean sendOver = false;// 发送结束标示，只有为结束才允许同步
        byte[] mLock = new byte[0];

        public void run() {
            SystemClock.sleep(200);
            if (!sendOver)
                noxManager.lightOpen(lightConfig);
            while (!sendOver) {
                SystemClock.sleep(100);
                if (sendOver) {
                    break;
                }
                Integer w = values.poll();
                if (w != null && !sendOver) {
                    synchronized (mLock) {
                        if (sendOver) {
                            break;
                        }
                        lightConfig.w = (byte) (int) w;
                        noxManager.lightOpen(lightConfig);
                    }
                }
            }
        }

        public void stopTask(int val) {
            sendOver = true;
            synchronized (mLock) {
                // Same byte-versus-int comparison as the brightness task, so heights above 127 are
                // always resent on stop.
                if (lightConfig.w != val) {
                    lightConfig.w = (byte) (val);
                    noxManager.lightOpen(lightConfig);
                }
            }
        }

        public void addValue(int val) {
            values.offer(val);// 队尾添加
        }
    }

    /**
     * Same loop over wheel angles, with no initial send; every 100 ms one queued angle goes
     * through sendColor, which posts it to myHander.
     */
    public class SendColorControlTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        volatile boolean sendOver = false;// 发送结束标示，只有为结束才允许同步
        byte[] mLock = new byte[0];

        public void run() {
            SystemClock.sleep(200);
            if (!sendOver) {
            }
            while (!sendOver) {
                SystemClock.sleep(100);
                if (sendOver) {
                    break;
                }
                Integer angle = values.poll();
                if (angle != null) {
                    if (!sendOver) {
                        synchronized (mLock) {
                            if (sendOver) {
                                break;
                            }
                            // Queued angles are raw cumulative angles; sendColor folds only
                            // negative values.
                            sendColor(angle);
                        }
                    }
                }
            }
        }

        /**
         * Flushes the final angle unless it equals preColorAngle, the last offset applied by
         * changeColor.
         */
        public void stopTask(int val) {
            sendOver = true;
            synchronized (mLock) {
                if (preColorAngle != val) {
                    sendColor(val);
                }
            }
        }

        /**
         * Unbounded queue, so offer always succeeds and never blocks the UI thread.
         */
        public void addValue(int val) {
            values.offer(val);// 队尾添加
        }
    }

  
}
