/*
 * Runs the screen that hands Wi-Fi credentials to a Nox device and then binds it to the account,
 * in one of two modes picked by the "type" extra. In "oneKey" mode ConfigureTask repeatedly sends
 * the password through a UDP smart-config object while UdpDataReceiver waits for a reply, then
 * either talks to the replying address through configNox or scans the subnet with testServer
 * first. In hand mode ConfigureTask opens a TCP socket to the DHCP gateway and writes the Wi-Fi
 * packet itself. Every outcome is posted to one Handler, which on success reconnects through
 * NoxManager, waits for the online callback and runs BindTask, or, when started from device
 * detail, only reports the Wi-Fi change. The flags sendWiFiPwdTaskRun and udpDataReceiverTaskRun
 * are shared between the sender loop and the receiver thread, progressTask drives the progress bar
 * and turns into a failure when it reaches its end, and configFinish decides whether the user may
 * leave the screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.NoxUpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.TipsDialog;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.CRC;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.ClockHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.winnermicro.smartconfig.ConfigType;
import com.winnermicro.smartconfig.ISmartConfig;
import com.winnermicro.smartconfig.OneShotException;
import com.winnermicro.smartconfig.SmartConfigFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoxConfigurationActivity extends BaseActivity {

    /**
     * TCP port on the device side; the gateway connection in hand mode, configNox and every
     * address probed by testServer all connect to it.
     */
    public static final int PORT = 65533;

    /**
     * Codes understood by handler; background threads send these so that every view change and
     * follow-up step happens on the main thread.
     */
    private static final int MSG_CONFIGURE_SUCCESS = 0;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_CONNECT_SERVER_FAIL = 2;
    private static final int MSG_ADD_NOTIFY_LISTENER_FAIL = 4;
    private static final int MSG_WAITING_ONLINE_TIMEOUT = 5;
    private static final int MSG_DEVICE_ONLINE = 6;
    private static final int MSG_SCAN_SERVER_IP_SUCCESS = 7;
    private static final int MSG_SCAN_SERVER_IP_FAIL = 8;
    private static final int MSG_CHANGE_WIFI_FAIL = 9;

    /**
     * The two negative codes end the flow; MSG_CONFIGURE_FAIL is the common failure sink that
     * several other codes forward to.
     */
    private static final int MSG_CONFIGURE_FAIL = -2;
    private static final int MSG_NETWORK_NOT_SUPPORT = -1;
    private View cancelView;
    private ImageView ivFail;
    private ScoreBar pbProgress;
    private TextView tvProgressTitle;
    private TextView tvProgressMsg;
    private TextView tvSeeFailReason;
    private Button btnHandSetting;
    private Button btnRetry;

    /**
     * May arrive wrapped in double quotes; every place that saves, uploads or sends it strips them
     * with replace, while getWifiConfiguration compares the unstripped value against saved
     * configurations.
     */
    private String ssid;
    private String wifiPwd;
    private String type;
    /**
     * safeWay, ipType and the static address fields below are read from the intent only in hand
     * mode and are written into the 120-byte body built in ConfigureTask.doInBackground.
     */
    private int safeWay;
    private WifiManager wifiManager;
    private ISmartConfig smartConfig;
    private SmartConfigFactory configFactory;
    /**
     * Created only in one-key mode and acquired by UdpDataReceiver while it listens for broadcast
     * replies, so UdpDataReceiver must only be started in that mode.
     */
    private WifiManager.MulticastLock wifiLock;
    /**
     * Value of the "extra_from" extra; "deviceDetail" selects the change-Wi-Fi outcome, and
     * "createAccount" or "addDevice" enable the upgrade offer in updateMethod.
     */
    private String from;
    private int ipType;
    private String staticIp;
    private String subNetMask;
    private String gateWay;
    private String firstDNS;

    private ConfigureTask configureTask;
    /**
     * Shared loop flags: ConfigureTask keeps sending while sendWiFiPwdTaskRun is true and
     * UdpDataReceiver keeps listening while udpDataReceiverTaskRun is true; either side clears
     * both to stop the other.
     */
    private boolean sendWiFiPwdTaskRun = false;
    private boolean udpDataReceiverTaskRun = false;
    /**
     * Milliseconds between progress ticks and between smart-config sends;
     * ConfigureTask.onPreExecute sets it to 600 before either use.
     */
    private int delay_time = 0;
    /**
     * Main-thread dispatcher for all outcomes; success branches continue the flow, and each
     * failure code ends in MSG_CONFIGURE_FAIL, which shows the failure view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CONFIGURE_SUCCESS:
                    LogUtil.showMsg(TAG + " hander success--------------from:" + from + ",oneKey:" + isOneKeySetting());
                    // In one-key mode the device already has the credentials, so the SSID is
                    // stored per device type and the online wait begins; both branches end inside
                    // runOnUiThread, so the manager connect always happens on the main thread.
                    if (isOneKeySetting()) {
                        // one key
                        SPUtils.saveWithUserId("wifi_name" + luna.deviceType, ssid.replace("\"", ""));
                        if (isFromDeviceDetail()) {
                            new Thread(waitLightOnLineTask).start();
                        } else {
                            handler.post(waitLightOnLineTask);
                        }
                    } else {
                        // hand settings
                        if (!isFromDeviceDetail()) {
                            tvProgressMsg.setText(R.string.tips_change_wifi);
                        }
                        WifiInfo info = wifiManager.getConnectionInfo();
                        WifiConfiguration wifiConfig = getWifiConfiguration(ssid);
                        // -2 marks missing connection info; only a non-negative id is disabled, so
                        // neither the marker nor an invalid -1 id reaches disableNetwork.
                        int curNetId = -2;
                        if (info != null) {
                            curNetId = info.getNetworkId();
                        }
                        LogUtil.showMsg(TAG + " handler success config:" + (wifiConfig == null) + ",ssid:" + ssid + ",curNetId:" + curNetId);
                        if (wifiConfig != null) {
                            if (curNetId >= 0) {
                                wifiManager.disableNetwork(curNetId);
                            }
                            wifiManager.enableNetwork(wifiConfig.networkId, true);
                        } else {
                            wifiConfig = NoxHandConfiguration1Activity.createWifiInfo(ssid, wifiPwd, 1);
                            int networkId = wifiManager.addNetwork(wifiConfig);
                            LogUtil.showMsg(TAG + " handler new wifiConfig networkId:" + networkId);
                            // addNetwork gives -1 on failure; then no network is enabled and the
                            // phone stays where it is, leaving checkBindTask to judge connectivity
                            // after 20 s.
                            if (networkId != -1) {
                                if (curNetId >= 0) {
                                    wifiManager.disableNetwork(curNetId);
                                }
                                wifiManager.enableNetwork(networkId, true);
                            }
                        }
                        // Gives the Wi-Fi switch 20 s before checkBindTask tests connectivity and
                        // starts the online wait.
                        handler.postDelayed(checkBindTask, 20000);
                    }
                    break;

                case MSG_TIMEOUT: {
                    // Shows the address carried in msg.obj in a tips dialog; no failure state is
                    // set here, so the flow keeps running.
                    String address = (String) msg.obj;
                    TipsDialog tipsDialog = new TipsDialog(mContext);
                    tipsDialog.setInfo(0, "SocketTimeout,IP:" + address);
                    tipsDialog.show();
                    break;
                }
                case MSG_CONNECT_SERVER_FAIL:
                case MSG_ADD_NOTIFY_LISTENER_FAIL: {
                    sendEmptyMessage(MSG_CONFIGURE_FAIL);
                    break;
                }

                // Setting receiveDeviceStatus makes callBack ignore an online report that arrives
                // after the failure view is shown.
                case MSG_WAITING_ONLINE_TIMEOUT:
                    LogUtil.showMsg(TAG + " handler wait online timeout------------");
                    receiveDeviceStatus = true;
                    handler.removeCallbacks(progressTask);
                    sendEmptyMessage(MSG_CONFIGURE_FAIL);
                    break;

                case MSG_CONFIGURE_FAIL:
                    LogUtil.showMsg(TAG + " handler config fail------------");
                    // The bar is filled before it is hidden; initFailView also sets configFinish,
                    // which lets goBack leave the screen.
                    pbProgress.setProgress(pbProgress.getMax());
                    initFailView(R.string.wifi_configure_fail_title, R.string.wifi_configure_fail_msg);
                    break;

                case MSG_NETWORK_NOT_SUPPORT: {
                    initFailView(R.string.wifi_configure_fail_title, R.string.not_support_this_network);
                    break;
                }

                case MSG_DEVICE_ONLINE:
                    // bind device
                    LogUtil.showMsg(TAG + " handler device online------------");
                    // From device detail the Wi-Fi change is already complete: mark finished, fill
                    // the bar, save and upload the stripped SSID, then goBack, which now passes
                    // its configFinish check. Otherwise the device is bound on the server by
                    // BindTask.
                    if (isFromDeviceDetail()) {
                        configFinish = true;
                        pbProgress.setProgress(pbProgress.getMax());
                        tvProgressTitle.setText(R.string.wifi_configure_success);
                        tvProgressMsg.setText(null);
                        SPUtils.saveWithUserId("wifi_name" + luna.deviceType, ssid.replace("\"", ""));
                        SleepaceApplication.getInstance().uploadWifiName(ssid.replace("\"", ""), luna.deviceType, luna.deviceId);
                        DialogUtil.showTips(mContext, R.string.change_wifi_success);
                        goBack();
                    } else {
                        new BindTask(mContext).execute();
                    }
                    break;
                case MSG_SCAN_SERVER_IP_SUCCESS: {
                    // testServer disables the crash handler before starting its probe threads, and
                    // both scan outcomes enable it again. configNox does blocking socket I/O, so
                    // it gets its own thread instead of the main thread.
                    SleepaceApplication.getInstance().setCrashHandlerEnable(true);
                    final String ip = (String) msg.obj;
                    new Thread() {
                        public void run() {
                            configNox(ip);
                        }
                    }.start();

                    break;
                }

                case MSG_SCAN_SERVER_IP_FAIL:
                    SleepaceApplication.getInstance().setCrashHandlerEnable(true);
                    handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
                    break;

                case MSG_CHANGE_WIFI_FAIL:
                    LogUtil.showMsg(TAG + " handler change wifi fail------------");
                    sendEmptyMessage(MSG_CONFIGURE_FAIL);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Runs 20 s after the hand-mode Wi-Fi switch; with a working network it starts the
     * device-online wait, otherwise it stops the bar and reports failure.
     */
    private Runnable checkBindTask = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.isNetworkConnected(mContext)) {
                new Thread(waitLightOnLineTask).start();
            } else {
                LogUtil.log(TAG + " checkBindTask not connect network----------");
                handler.removeCallbacks(progressTask);
                handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
            }
        }
    };
    /**
     * False while configuring; goBack refuses to leave until initFailView or the device-detail
     * success sets it.
     */
    private boolean configFinish = false;
    private int progressStep = 1;
    /**
     * Advances the bar by progressStep every delay_time ms until it reaches max - 1, then reports
     * failure unless the 60 s online wait is pending, in which case MSG_WAITING_ONLINE_TIMEOUT
     * decides the outcome. With step 1 and 600 ms, a bar whose max were 100 would need 99 ticks,
     * about 59.4 s. Success paths remove it from the handler to stop the countdown.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int progress = pbProgress.getProgress();
            if (progress < pbProgress.getMax() - 1) {
                progress += progressStep;
                pbProgress.setProgress(progress);
                handler.postDelayed(this, delay_time);
            } else {
                if (!handler.hasMessages(MSG_WAITING_ONLINE_TIMEOUT)) {
                    // The failure code depends on the mode, but both lead to MSG_CONFIGURE_FAIL.
                    if (isFromDeviceDetail()) {
                        handler.sendEmptyMessage(MSG_CHANGE_WIFI_FAIL);
                    } else {
                        handler.sendEmptyMessage(MSG_CONNECT_SERVER_FAIL);
                    }
                }
            }
        }
    };
    /**
     * 30 s deadline for the subnet scan in testServer; a successful probe or a fully failed scan
     * removes it first.
     */
    private Runnable testServerTimeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(progressTask);
            handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
        }
    };
    /**
     * Needs luna, which getDeviceId fills from the device's reply. It fetches the NoxManager for
     * that device, registers callBack under TAG and connects; everything after that arrives
     * through callBack.
     */
    private Runnable waitLightOnLineTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.showMsg(TAG + " waitLightOnLineTask------------");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dServer = (NoxManager) DeviceManager.getManager(mContext, luna);
                    dServer.registCallBack(callBack, TAG);
                    LogUtil.showMsg(TAG + " waitLightOnLineTask dServer:" + dServer);
                    dServer.connectDevice();
                }
            });
        }
    };
    /**
     * Set by waitLightOnLineTask; onDestroy detaches callBack from it and BindTask hands it the
     * refreshed device record.
     */
    private NoxManager dServer;
    private BaseCallback callBack = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            LogUtil.showMsg(TAG + " onStateChange state:" + state);
            // After connecting, the online flag is reset and attendDeviceNetWork is sent with the
            // device id and type 2; its acknowledgement comes back as notify type 66 under type
            // 256.
            if (state == CONNECTION_STATE.CONNECTED) {
                receiveDeviceStatus = false;
                dServer.attendDeviceNetWork(luna.deviceId, (short) 2);
            } else if (state == CONNECTION_STATE.DISCONNECT) {
                handler.removeCallbacks(progressTask);
                if (isFromDeviceDetail()) {
                    handler.sendEmptyMessage(MSG_CHANGE_WIFI_FAIL);
                } else {
                    handler.sendEmptyMessage(MSG_CONNECT_SERVER_FAIL);
                }
            }
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            LogUtil.showMsg(TAG + " onDataCallback cd:" + cd);
            switch (cd.getType()) {

                case 256: {
                    switch (cd.getNotifyType()) {
                        case 66: {
                            // A good acknowledgement starts a 60 s wait for the online report
                            // unless one was already handled; while that message is pending,
                            // progressTask reaching its end does not fail. A bad status fails at
                            // once.
                            if (dServer.checkCallbackDataStatus(cd)) {
                                // if no online after 60s, server no support
                                if (!receiveDeviceStatus)
                                    handler.sendEmptyMessageDelayed(MSG_WAITING_ONLINE_TIMEOUT, 60000l);
                            } else {
                                handler.removeCallbacks(progressTask);
                                if (isFromDeviceDetail()) {
                                    handler.sendEmptyMessage(MSG_CHANGE_WIFI_FAIL);
                                } else {
                                    handler.sendEmptyMessage(MSG_ADD_NOTIFY_LISTENER_FAIL);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }

                case 1025:
                    // Type 1025 carries a Byte result; the value 1 counts as online only once: the
                    // flag is set, the pending timeout is removed and MSG_DEVICE_ONLINE is sent.
                    // Repeats, and reports after the timeout set the flag, are dropped.
                    if (dServer.checkCallbackDataStatus(cd)) {
                        byte lightOnLineStatus = (Byte) cd.getResult();
                        if (lightOnLineStatus == 1 && !receiveDeviceStatus) {
                            receiveDeviceStatus = true;
                            handler.removeMessages(MSG_WAITING_ONLINE_TIMEOUT);
                            handler.sendEmptyMessage(MSG_DEVICE_ONLINE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * True once an online report was handled or the online wait timed out; cleared again on each
     * new connection.
     */
    private boolean receiveDeviceStatus = false;
    /**
     * Device description built from the reply in getDeviceId; it stays null until then, and every
     * later step, from the online wait to binding, reads it.
     */
    private Nox luna;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        if (dServer != null) {
            dServer.unRegistCallBack(callBack);
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_configuration);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        cancelView = findViewById(R.id.tv_cancel);
        ivFail = (ImageView) findViewById(R.id.iv_fail);
        pbProgress = (ScoreBar) findViewById(R.id.cv_progress);
        tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
        tvSeeFailReason = (TextView) findViewById(R.id.tv_see_fail_reason);
        btnHandSetting = (Button) findViewById(R.id.btn_hand_setting);
        btnRetry = (Button) findViewById(R.id.btn_retry);
    }

    public void initListener() {
        cancelView.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        tvSeeFailReason.setOnClickListener(this);
        btnHandSetting.setOnClickListener(this);
    }

    /**
     * Reads the mode extras; one-key mode builds the multicast lock and a UDP smart-config object,
     * while hand mode reads the static network settings with defaults safeWay 1 and ipType 0. From
     * device detail the retry button is tagged "wifi", which makes retry restart the change-Wi-Fi
     * flow.
     */
    public void initUI() {
        Intent intent = getIntent();
        this.from = intent.getStringExtra("extra_from");
        this.type = intent.getStringExtra("type");
        this.ssid = intent.getStringExtra("ssid");
        this.wifiPwd = intent.getStringExtra("wifiPwd");
        // "wifi" is the value of Context.WIFI_SERVICE; the application context is used to obtain
        // WifiManager.
        wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");

        //是一键配网，还是手动配置
        if (isOneKeySetting()) {
            wifiLock = wifiManager.createMulticastLock("UDPwifi");
            configFactory = new SmartConfigFactory();
            smartConfig = configFactory.createSmartConfig(ConfigType.UDP, mContext);
        } else {
            this.safeWay = intent.getIntExtra("safeWay", 1);
            this.ipType = intent.getIntExtra("ipType", 0);
            this.staticIp = intent.getStringExtra("ip");
            this.subNetMask = intent.getStringExtra("subNetMask");
            this.gateWay = intent.getStringExtra("gateWay");
            this.firstDNS = intent.getStringExtra("firstDNS");
        }

        LogUtil.showMsg(TAG + " initUI oneKey:" + isOneKeySetting() + ",ipType:" + ipType + ",from:" + from);
        if (isFromDeviceDetail()) {
            btnRetry.setTag("wifi");
        }
        configureTask = new ConfigureTask();
        configureTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            // The exit target depends on the stored add-device origin; a missing key counts as
            // coming from the add-device list.
            if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
                BindResultDialog.goDeviceActivity(this, false);
            } else {
                BindResultDialog.goMainActivity(this);
            }

        } else if (v == btnRetry) {

            // When the button reads the ok string it acts as an exit through goBack, which still
            // applies the configFinish check.
            if (getString(R.string.ok).equals(btnRetry.getText())) {
                goBack();
            } else {
                Object tag = btnRetry.getTag();
                // The "wifi" tag exists only when the screen was opened from device detail; retry
                // then restarts AddNoxActivity in change-Wi-Fi mode for device type 2.
                if (tag != null && "wifi".equals(tag)) {
                    Intent intent = new Intent(this, AddNoxActivity.class);
                    intent.putExtra("deviceType", (short) 2);
                    intent.putExtra("CHANGE_WIFI", true);
                    intent.putExtra("extra_from", TAG);
                    startActivity(intent);
                    finish();
                } else {
                    // Otherwise retry returns to the first step of the same mode with the original
                    // extras, clearing the activities above it.
                    if (isOneKeySetting()) {
                        Intent intent = new Intent(mContext, NoxQuickConfiguration1Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(getIntent().getExtras());
                        startActivity4I(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(mContext, NoxHandConfiguration1Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(getIntent().getExtras());
                        startActivity4I(intent);
                        finish();
                    }
                }
            }

        } else if (v == btnHandSetting) {
            Intent intent = new Intent(mContext, NoxHandConfiguration1Activity.class);
            // Switches to hand mode with the same extras but "type" set to "hand"; this screen
            // stays underneath and is not finished.
            Bundle bundle = getIntent().getExtras();
            bundle.putString("type", "hand");
            intent.putExtras(bundle);
            startActivity4I(intent);

        } else if (v == tvSeeFailReason) {
            startWebviewActivity(SleepUtil.getDescUrl("nox_add_fail"), false);
        }
    }

    private boolean isFromDeviceDetail() {
        return "deviceDetail".equals(from);
    }

    private boolean isOneKeySetting() {
        return "oneKey".equals(type);
    }

    /**
     * Locates the device's server port by probing every host .2 to .255 on the phone's address
     * prefix except the phone's own, each on its own thread with a 10 s connect timeout, all under
     * the 30 s testServerTimeoutTask deadline.
     */
    private void testServer() {
        final long t1 = System.currentTimeMillis();
        // test ip
        handler.postDelayed(testServerTimeoutTask, 30 * 1000);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        String ip = StringUtil.int2IP(wifiinfo.getIpAddress());
        LogUtil.showMsg(TAG + " testServer ip:" + ip);
        int idx = ip.lastIndexOf(".");
        final String prefix = ip.substring(0, idx + 1);
        final int tmp = Integer.valueOf(ip.substring(idx + 1));
        // count starts at 1 and rises with each failed probe; the first success sets it to -100 so
        // that failures finishing later cannot reach the failure threshold.
        final AtomicInteger count = new AtomicInteger(1);

        SleepaceApplication.getInstance().setCrashHandlerEnable(false);
        for (int i = 2; i < 256; i++) {
            if (i != tmp) {
                final int j = i;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String serverIP = null;
                        try {
                            serverIP = prefix + j;
                            Socket socket = new Socket();
                            socket.connect(new InetSocketAddress(serverIP, PORT), 10000);
                            // After getAndSet(-100), 353 further failures would be needed to reach
                            // 253, more than the probe count, so no failure is reported after a
                            // success.
                            int c = count.getAndSet(-100);
                            long t2 = System.currentTimeMillis();
                            LogUtil.showMsg(TAG + " testServer ok c:" + c + ",serverIP:" + serverIP + ",cost:" + (t2 - t1));
                            handler.removeCallbacks(testServerTimeoutTask);
                            handler.sendMessage(handler.obtainMessage(MSG_SCAN_SERVER_IP_SUCCESS, serverIP));
                            socket.close();
                        } catch (IOException e) {
                            // With 253 probes, the first failure returns 1 and the 253rd returns
                            // 253, so the scan reports failure only when the phone's octet is in 2
                            // to 255 and every probe failed.
                            int c = count.getAndIncrement();
                            if (c >= 253) {
                                handler.removeCallbacks(testServerTimeoutTask);
                                long t2 = System.currentTimeMillis();
                                LogUtil.showMsg(TAG + " testServer over:" + c + ",cost:" + (t2 - t1));
                                handler.removeCallbacks(progressTask);
                                handler.sendMessage(handler.obtainMessage(MSG_SCAN_SERVER_IP_FAIL, serverIP));
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Returns the first saved configuration whose SSID equals the argument exactly, quotes
     * included; null when the list is null or empty or nothing matches.
     */
    private WifiConfiguration getWifiConfiguration(String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        int size = existingConfigs == null ? 0 : existingConfigs.size();
        if (size > 0) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID != null) {
                    if (existingConfig.SSID.equals(ssid)) {
                        return existingConfig;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A resource id of 0 means no text, leaving that view empty.
     */
    private void initFailView(int titleRes, int msgRes) {
        String title = null;
        String msg = null;
        if (titleRes != 0) {
            title = getString(titleRes);
        }
        if (msgRes != 0) {
            msg = getString(msgRes);
        }
        initFailView(title, msg);
    }

    /**
     * Switches the screen to its failure state: fail icon and cancel shown, bar hidden, reason
     * link and retry shown, and the hand-setting offer only in one-key mode. Setting configFinish
     * lets goBack leave.
     */
    private void initFailView(String title, String msg) {
        cancelView.setVisibility(View.VISIBLE);
        tvProgressTitle.setText(title);
        tvProgressMsg.setText(msg);
        ivFail.setVisibility(View.VISIBLE);
        pbProgress.setVisibility(View.GONE);
        tvSeeFailReason.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        btnRetry.setText(R.string.retry);
        if (isOneKeySetting()) {
            btnHandSetting.setVisibility(View.VISIBLE);
            btnHandSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            btnHandSetting.getPaint().setAntiAlias(true);
        } else {
            btnHandSetting.setVisibility(View.GONE);
        }
        configFinish = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; goBack decides whether leaving is allowed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // While configuring, only a tip is shown. Afterwards a CHANGE_WIFI intent returns to the
        // Wi-Fi detail of the user's first Nox, otherwise the main screen opens on tab 1.
        if (!configFinish) {
            DialogUtil.showTips(mContext, R.string.config_wifi_not_exit);
        } else {
            boolean isChangeWifi = getIntent().getBooleanExtra("CHANGE_WIFI", false);
            if (isChangeWifi) {
                Intent intent = new Intent(this, NoxWifiDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_device", GlobalInfo.user.getNox1());
                intent.putExtra("extra_last_position", 20);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Talks to the device at serverIp on PORT with a 10 s read timeout: getDeviceId first, then
     * for version 3.09 and above setNoxAddress, whose reply decides success. Older versions
     * succeed right after respServer. Any exception ends in failure, and the socket is closed in
     * every case.
     */
    private void configNox(String serverIp) {
        OutputStream os = null;
        InputStream is = null;
        Socket socket = null;
        try {
            socket = new Socket(serverIp, PORT);
            socket.setSoTimeout(10000);
            os = socket.getOutputStream();
            is = socket.getInputStream();
            LogUtil.showMsg(TAG + " configNox ------------0 address:" + WebUrlConfig.SOCKET_ADRESS);
            if (getDeviceId(os, is)) {
                if (luna.versionCode >= 3.09f) {
                    boolean set = setNoxAddress(os, is, WebUrlConfig.SOCKET_ADRESS, WebUrlConfig.SOCKET_PORT);
                    if (set) {
                        handler.sendEmptyMessage(MSG_CONFIGURE_SUCCESS);
                    } else {
                        handler.removeCallbacks(progressTask);
                        handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
                    }
                    respServer(os);
                } else {
                    respServer(os);
                    handler.sendEmptyMessage(MSG_CONFIGURE_SUCCESS);
                }
            } else {
                handler.removeCallbacks(progressTask);
                handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
            }
            is.close();
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
            handler.removeCallbacks(progressTask);
            handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private boolean setNoxAddress(OutputStream os, InputStream is, String address, int port) throws IOException {
        LogUtil.showMsg(TAG + " setNoxAddress address:" + address + ",port:" + port);
        // 41 bytes: 6-byte header, address at 6 to 37, port at 38 and 39, CRC8 of the first 40
        // bytes at 40. The address must fit 32 bytes, or it overwrites the port field or throws.
        byte[] noxServerInfo = new byte[6 + 29 + 2 + 3 + 1];
        noxServerInfo[0] = (byte) 0xAC;
        noxServerInfo[1] = (byte) 0x98;
        noxServerInfo[2] = 0x01;
        noxServerInfo[3] = 0x23;
        noxServerInfo[4] = 0x00;
        noxServerInfo[5] = 0x05;
        // getBytes uses the platform default charset.
        byte[] addressBuf = address.getBytes();
        System.arraycopy(addressBuf, 0, noxServerInfo, 6, addressBuf.length);
        // Only the first two bytes of the int2byte result are copied into the port field.
        System.arraycopy(StringUtil.int2byte(port), 0, noxServerInfo, 6 + 32, 2);
        noxServerInfo[noxServerInfo.length - 1] = CRC.CRC8((byte) 0, noxServerInfo, noxServerInfo.length - 1);
        os.write(noxServerInfo);
        os.flush();
        LogUtil.showMsg(TAG + " setNoxAddress data:" + Arrays.toString(noxServerInfo));
        byte[] resp = new byte[100];
        int respLen = is.read(resp);
        LogUtil.showMsg(TAG + " setNoxAddress res-----------len:" + respLen);
        // Any non-empty reply counts as success; its content is not checked.
        return respLen <= 0 ? false : true;
    }

    /**
     * Called when the reported name fails checkNox but the last used name passes it. The 51-byte
     * packet holds the name at 6 to 19, the id at 20 to 33, type 2 at 34 and 35 and CRC8 at 50, so
     * name and id must each fit 14 bytes. Any reply counts as success and replaces luna's id and
     * name with the last used ones.
     */
    private boolean restoreSetting(OutputStream os, InputStream is, String deviceId, String deviceName) throws IOException {
        LogUtil.showMsg(TAG + " restoreSetting deviceId:" + deviceId + ",deviceName:" + deviceName);
        byte[] settingInfo = new byte[45 + 5 + 1];
        settingInfo[0] = (byte) 0xAC;
        settingInfo[1] = (byte) 0x98;
        settingInfo[2] = 0x01;
        settingInfo[3] = 0x2e;
        settingInfo[4] = 0x00;
        settingInfo[5] = (byte) 0xa8;

        byte[] nameBuf = deviceName.getBytes();
        System.arraycopy(nameBuf, 0, settingInfo, 6, nameBuf.length);
        byte[] idBuf = deviceId.getBytes();
        System.arraycopy(idBuf, 0, settingInfo, 6 + 14, idBuf.length);
        byte[] deviceTypeBuf = ByteUtils.short2byte((short) 2);
        System.arraycopy(deviceTypeBuf, 0, settingInfo, 6 + 28, deviceTypeBuf.length);

        settingInfo[settingInfo.length - 1] = CRC.CRC8((byte) 0, settingInfo, settingInfo.length - 1);
        os.write(settingInfo);
        os.flush();
        LogUtil.showMsg(TAG + " restoreSetting data:" + Arrays.toString(settingInfo));
        byte[] resp = new byte[100];
        int respLen = is.read(resp);
        LogUtil.showMsg(TAG + " restoreSetting res-----------len:" + respLen);
        boolean success = false;
        if (respLen > 0) {
            luna.deviceId = GlobalInfo.lastUseNoxId;
            luna.deviceName = GlobalInfo.lastUseNoxName;
            success = true;
        }
        return success;
    }

    /**
     * Reads the device's first reply and accepts only exactly 37 bytes: id from bytes 6 to 19,
     * name from 20 to 33, both trimmed, and the version from 34 and 35. A name accepted by
     * checkNox succeeds, after fetching server info from version 2.83 on; otherwise restoreSetting
     * with the last used device decides; any other case returns false.
     */
    private boolean getDeviceId(OutputStream os, InputStream is) throws Exception {
        LogUtil.showMsg(TAG + " socket----configNox---------1");
        os.write(new byte[]{});
        os.flush();
        byte[] receive = new byte[100];
        int len = is.read(receive);
        LogUtil.showMsg(TAG + " socket-----configNox-----2---len:" + len + ",receive:" + Arrays.toString(receive));
        if (len == 37) {
            luna = new Nox();
            luna.deviceType = 2;
            luna.deviceId = new String(receive, 6, 14).trim();
            luna.deviceName = new String(receive, 20, 14).trim();
            // Little-endian hundredths: byte 34 = 0x35 (53) and byte 35 = 0x01 give 256 + 53 =
            // 309, so versionCode is 3.09, which passes both the 2.83 and the 3.09 checks.
            luna.versionCode = (((receive[35] & 0xff) << 8) | ((receive[34] & 0xff) << 0)) / 100f;
            luna.versionName = String.valueOf(luna.versionCode);
            LogUtil.showMsg(TAG + " socket----configNox---------nox:" + luna);
            if (DeviceManager.checkNox(luna.deviceName)) {
                if (luna.versionCode >= 2.83f) {
                    getServerInfo(os, is);
                }
                return true;
            } else if (DeviceManager.checkNox(GlobalInfo.lastUseNoxName)) {
                return restoreSetting(os, is, GlobalInfo.lastUseNoxId, GlobalInfo.lastUseNoxName);
            }
        }
        return false;
    }

    /**
     * Only a 47-byte reply is parsed: address at 6 to 37, port at 38 and 39 and six MAC bytes at
     * 40 to 45. Address and port are only logged, and luna.address gets the hex text of the MAC.
     * Other lengths leave luna.address unset, and exceptions are swallowed so this step never
     * fails the configuration.
     */
    private void getServerInfo(OutputStream os, InputStream is) {
        try {
            os.write(new byte[]{});
            os.flush();
            byte[] resp = new byte[100];
            int respLen = is.read(resp);
            LogUtil.showMsg(TAG + " get nox ip port-----------len:" + respLen + ",data:" + Arrays.toString(resp));
            if (respLen == 47) {
                String address = new String(resp, 6, 32).trim();
                byte[] p = new byte[4];
                System.arraycopy(resp, 38, p, 0, 2);
                String port = String.valueOf(StringUtil.byteArray2int(p));

                byte[] mac = new byte[6];
                System.arraycopy(resp, 40, mac, 0, mac.length);
                luna.address = StringUtil.bytesToHexString(mac);
                LogUtil.showMsg(TAG + " luna addr1:" + address + ",port:" + port + ",addr2:" + luna.address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final write and flush sent after the exchange, before the caller closes the streams.
     */
    private void respServer(OutputStream os) throws IOException {
        os.write(new byte[]{});
        os.flush();
    }

    /**
     * Starts the chosen configuration mode off the main thread; the result is never used and every
     * outcome reaches the UI through handler messages.
     */
    private class ConfigureTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvProgressTitle.setText(R.string.wifi_configuring_title);
            tvProgressMsg.setText(R.string.wifi_configuring_msg);
            progressStep = 1;
            pbProgress.setProgress(0);
            delay_time = 600;
            // The receiver thread is started before the first send so that replies from the device
            // are not missed.
            if (isOneKeySetting()) {
                udpDataReceiverTaskRun = true;
                sendWiFiPwdTaskRun = true;
                new Thread(new UdpDataReceiver()).start();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isOneKeySetting()) {
                // Caps sending at 20 s by clearing the send flag, which ends the loop below.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (sendWiFiPwdTaskRun) {
                            sendWiFiPwdTaskRun = false;
                        }
                    }
                }, 20000l);

                handler.post(progressTask);
                try {
                    // The loop stops when the 20 s cap or the receiver clears the flag, or when
                    // the bar is full; while it runs, each send is followed by a delay_time pause.
                    while (sendWiFiPwdTaskRun && pbProgress.getProgress() < pbProgress.getMax()) {
                        boolean res = smartConfig.startConfig(wifiPwd);
                        LogUtil.showMsg(TAG + " config do----------res:" + res + ",udpReceiver:" + udpDataReceiverTaskRun);
                        // A false result while the receiver is still listening stops both loops
                        // and the bar; otherwise the loop pauses and sends again.
                        if (res || !udpDataReceiverTaskRun) {
                            SystemClock.sleep(delay_time);
                        } else {
                            udpDataReceiverTaskRun = false;
                            handler.removeCallbacks(progressTask);
                            break;
                        }
                    }
                } catch (OneShotException e) {
                    // Treated as a network the smart config cannot handle, shown as the
                    // network-not-supported failure.
                    LogUtil.showMsg(TAG + " OneShotException--------e:" + e.getMessage());
                    handler.removeCallbacks(progressTask);
                    handler.sendEmptyMessage(MSG_NETWORK_NOT_SUPPORT);
                } finally {
                    // Always clears the receiver flag, so UdpDataReceiver leaves its loop within
                    // its 1 s receive timeout, and always stops the smart config.
                    udpDataReceiverTaskRun = false;
                    smartConfig.stopConfig();
                }
            } else {
                handler.post(progressTask);
                Socket socket = null;
                OutputStream os = null;
                InputStream is = null;
                try {
                    // The device is reached at the DHCP gateway of the phone's current network.
                    String ip = StringUtil.int2IP(wifiManager.getDhcpInfo().gateway);
                    socket = new Socket(ip, PORT);
                    socket.setSoTimeout(10000);
                    os = socket.getOutputStream();
                    is = socket.getInputStream();
                    if (getDeviceId(os, is)) {

                        boolean set = true;
                        if (luna.versionCode >= 3.09f) {
                            set = setNoxAddress(os, is, WebUrlConfig.SOCKET_ADRESS, WebUrlConfig.SOCKET_PORT);
                        }
                        if (set) {
                            // 127 bytes: 6-byte header, 120-byte body at 6 to 125, CRC8 of the
                            // first 126 bytes in the last byte.
                            byte[] wifiConfig = new byte[127];
                            wifiConfig[0] = (byte) 0xAC;
                            wifiConfig[1] = (byte) 0x98;
                            wifiConfig[2] = 0x01;
                            wifiConfig[3] = 0x7a;
                            wifiConfig[4] = 0x00;
                            wifiConfig[5] = 0x01;

                            // Body layout: SSID from 0 (33 bytes), safeWay at 33, password from 34
                            // (65 bytes), ipType at 99, then IP, mask, gateway and DNS as 4 bytes
                            // each at 100, 104, 108 and 112. Longer SSIDs or passwords overwrite
                            // the following fields or throw.
                            byte[] msg = new byte[120];
                            String tmpSSID = ssid.replace("\"", "");
                            System.arraycopy(tmpSSID.getBytes(), 0, msg, 0, tmpSSID.getBytes().length);
                            msg[33] = (byte) safeWay;
                            System.arraycopy(wifiPwd.getBytes(), 0, msg, 34, wifiPwd.getBytes().length);
                            msg[99] = (byte) ipType;
                            // The four addresses are converted whatever ipType is, and each
                            // conversion must yield at least 4 bytes.
                            byte[] ipData = StringUtil.ip2ByteArray1(staticIp);
                            System.arraycopy(ipData, 0, msg, 100, 4);
                            byte[] subNetMaskData = StringUtil.ip2ByteArray1(subNetMask);
                            System.arraycopy(subNetMaskData, 0, msg, 104, 4);
                            byte[] gateWayData = StringUtil.ip2ByteArray1(gateWay);
                            System.arraycopy(gateWayData, 0, msg, 108, 4);
                            byte[] fdns = StringUtil.ip2ByteArray1(firstDNS);
                            System.arraycopy(fdns, 0, msg, 112, 4);
                            System.arraycopy(msg, 0, wifiConfig, 6, msg.length);

                            wifiConfig[wifiConfig.length - 1] = CRC.CRC8((byte) 0, wifiConfig, wifiConfig.length - 1);
                            LogUtil.showMsg(TAG + " socket-----ap------ssid:" + ssid + ",safeWay:" + safeWay
                                    + ",ipType:" + ipType + ",staticIp:" + staticIp + ",subNetMask:" + subNetMask + ",gateWay:" + gateWay + ",firstDNS:" + firstDNS + ",config:" + Arrays.toString(wifiConfig));
                            os.write(wifiConfig);
                            os.flush();

                            byte[] receive = new byte[20];
                            int len = is.read(receive);
                            LogUtil.showMsg(TAG + " socket-----ap------len:" + len + ",receiveData:" + Arrays.toString(receive));
                            // Only a reply of exactly 7 bytes counts as success; anything else
                            // stops the bar and fails.
                            if (len == 7) {
                                handler.sendEmptyMessage(MSG_CONFIGURE_SUCCESS);
                            } else {
                                handler.removeCallbacks(progressTask);
                                handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
                            }
                        } else {
                            handler.removeCallbacks(progressTask);
                            handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
                        }
                        // respServer is sent whether or not the address was set.
                        respServer(os);
                    } else {
                        handler.removeCallbacks(progressTask);
                        handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
                    }
                    is.close();
                    os.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeCallbacks(progressTask);
                    handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
                    LogUtil.showMsg(TAG + " socket conn err-------------e:" + e.getMessage());
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return false;
        }

    }

    /**
     * Listens on UDP port 65534 with a 1 s receive timeout, so the run flag is checked at least
     * every second. A sender address that does not end in ".1" stops both loops; afterwards the
     * receiver either configures the device at the last address seen or falls back to testServer.
     */
    class UdpDataReceiver implements Runnable {
        /**
         * Last sender address seen, including ones ending in ".1" that did not stop the loop.
         */
        private String address = null;

        @Override
        public void run() {
            DatagramSocket datagramSocket = null;
            try {
                byte[] message = new byte[100];
                datagramSocket = new DatagramSocket(65534);
                datagramSocket.setBroadcast(true);
                datagramSocket.setSoTimeout(1000);
                DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
                wifiLock.acquire();
                while (udpDataReceiverTaskRun) {
                    try {
                        datagramSocket.receive(datagramPacket);
                        address = datagramPacket.getAddress().getHostAddress();
                        LogUtil.showMsg("UdpDataReceiver address:" + address);
                        // 接收地址不以.1结尾，表示config--手机连上设备
                        if (!TextUtils.isEmpty(address) && !address.endsWith(".1")) {
                            udpDataReceiverTaskRun = false;
                            sendWiFiPwdTaskRun = false;
                        }
                    } catch (IOException e) {
                        LogUtil.showMsg("UdpDataReceiver exception e:" + e.getMessage());
                    }
                }
                wifiLock.release();
            } catch (IOException e) {
                LogUtil.showMsg("socet config err---------:" + e.getMessage());
                e.printStackTrace();
                handler.removeCallbacks(progressTask);
                handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
            } finally {
                if (datagramSocket != null) {
                    datagramSocket.close();
                    datagramSocket.disconnect();
                }
            }
            LogUtil.showMsg(TAG + " socket-------------address:" + address);
            // The 3 s pause comes before configNox, which then runs on this receiver thread; with
            // no packet received the subnet scan is used.
            if (!TextUtils.isEmpty(address)) {
                SystemClock.sleep(3000);
                configNox(address);
            } else {
                // if can't get address from SmartConfig, test server
                testServer();
            }
        }
    }

    /**
     * Runs when the bind dialog closes; only "createAccount" and "addDevice" flows may offer a
     * firmware upgrade, and only for a new version that differs from the one last ignored. Every
     * path ends by finishing, after navigating unless the user chose to upgrade.
     */
    public void updateMethod(Context context) {
        VersionInfo noxVer = GlobalInfo.getDeviceVersion((short) 2);
        LogUtil.showMsg(TAG + " bind ok from:" + from + "" + noxVer);
        if ("createAccount".equals(from) || "addDevice".equals(from)) {

            // add nox version check
            float ignorVer = mSp.getFloat("old_ignor_nox_version", 0);
            if (noxVer.hasNewVersion() && noxVer.newVerCode != ignorVer) {
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {

                    @Override
                    public void onUpgrade() {
                        Intent intent = new Intent(mContext, NoxUpgradeActivity.class);
                        intent.putExtra("extra_from", from);
                        intent.putExtra("noxDevice", luna);
                        startActivity4I(intent);
                        finish();
                    }

                    @Override
                    public void onIgnor() {
                        // Storing the version makes this same version skip the dialog next time,
                        // while a newer one is still offered.
                        mSp.edit().putFloat("old_ignor_nox_version", noxVer.newVerCode).commit();

                        if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
                            BindResultDialog.goDeviceActivity(NoxConfigurationActivity.this, true);
                        } else {
                            BindResultDialog.goMainActivity(NoxConfigurationActivity.this);
                        }
                        finish();
                    }

                    @Override
                    public void onClose() {
                        if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
                            BindResultDialog.goDeviceActivity(NoxConfigurationActivity.this, true);
                        } else {
                            BindResultDialog.goMainActivity(NoxConfigurationActivity.this);
                        }
                        finish();
                    }
                };
                UpgradeDialog upgradeDialog = new UpgradeDialog(mContext, (short) 2);
                upgradeDialog.setOperationListener(listener);
                upgradeDialog.show();
            } else {

                if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
                    BindResultDialog.goDeviceActivity(NoxConfigurationActivity.this, true);
                } else {
                    BindResultDialog.goMainActivity(NoxConfigurationActivity.this);
                }
                finish();
            }

        } else {
            finish();
        }
    }

    /**
     * Binds luna to the account, then may set it up as the sleep aid and refreshes the device
     * list. It returns true as soon as the bind reply has status 0, even if the later calls give
     * nothing, and false on a missing reply, another status or any exception.
     */
    class BindTask extends BaseTask<Void, Void, Boolean> {
        private AppManager appManager = AppManager.getInstance(mContext);

        BindTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExe() {
            tvProgressMsg.setText(R.string.binding);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("deviceId", luna.deviceId);
                args.put("deviceType", String.valueOf(luna.deviceType));// 设备类型
                args.put("deviceName", luna.deviceName);
                args.put("deviceVersion", luna.versionName);
                // Only the literal text "null" becomes empty; a null address is sent as it is.
                if (luna.address != null && luna.address.equals("null")) {
                    luna.address = "";
                }
                args.put("macAddr", luna.address);
                String res = NetUtils.post(WebUrlConfig.URL_BIND_DEVICE, args);
                LogUtil.showMsg(TAG + " bind res:" + res);
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    if (json.optInt("status") == 0) {
                        JSONObject data = json.optJSONObject("data");
                        JsonParser.parseVersionInfoData(data);

                        SleepaceApplication.getInstance().uploadWifiName(ssid.replace("\"", ""), luna.deviceType, luna.deviceId);
                        // Only for a user without a sleep-helper device and with scene status
                        // false: unless the check asks for hand configuration of the motion
                        // pairing, music stops and scene 100 switches its sleep aid to this device
                        // on the server.
                        if (!GlobalInfo.user.hasSleepHelperDevice() && !GlobalInfo.getSceneStatus()) {
                            short motionType = SceneUtils.getMonitorDeviceType(100);
                            boolean isHandMotionConfiguration = SelectDeviceTool.judeMotionAndSleepHelperConfig(motionType, luna.deviceType);
                            if (!isHandMotionConfiguration) {
                                if (appManager.musicIsPlaying(null)) {
                                    appManager.musicStop(null, false);
                                }
                                SceneSleep sceneSleep = (SceneSleep) SceneUtils.getScene(100);
                                sceneSleep.changeSleepAidDevice(luna.deviceId, luna.deviceType);
                                HashMap<String, Object> objectHashMap = new HashMap<>();
                                objectHashMap.put("scene", SceneUtils.toJson(sceneSleep));

                                String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, objectHashMap);
                                SceneUtils.parseSceneInfos(sceneRes);

                                // The first sleep-helper config's volume is stored when the scene
                                // reply filled any configs.
                                if (User.sleepHelperConfigs.size() > 0) {
                                    SPUtils.save("sp_key_sleephelper_volume", User.sleepHelperConfigs.get(0).getVolume());
                                }
                                Device monitorDevice = GlobalInfo.user.getDevice(SceneUtils.getMonitorDeviceType(100));
                                Device sleepHelperDevice = luna;
                                // A BLE monitor device is disconnected when the new helper's type
                                // is NOX or NOX2W.
                                if ((monitorDevice != null) && (monitorDevice instanceof BleDevice) && (sleepHelperDevice != null) && (sleepHelperDevice.deviceType == DeviceType.NOX || sleepHelperDevice.deviceType == DeviceType.NOX2W)) {
                                    DeviceManager manager = DeviceManager.getManager(mContext, monitorDevice);
                                    manager.disconnect();
                                }

                            }
                        }
                        // REFRESH
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.showMsg(TAG + " deviceRes:" + deviceRes);
                        if (deviceRes != null) {
                            JSONObject json1 = new JSONObject(deviceRes);
                            if (json1.optInt("status") == 0) {
                                JSONArray jsonArr = json1.optJSONArray("data");
                                String deviceInfo = "";
                                if (jsonArr != null) {
                                    deviceInfo = jsonArr.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                JsonParser.parseDeviceInfo(deviceInfo, false);
                                dServer.setDevice(GlobalInfo.user.getDevice(dServer.getDeviceType()));

                                // 读取小夜灯配置
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("deviceId", luna.deviceId);
                                // The night-light config is parsed onto the user's first Nox and
                                // cached per device id, with a null reply stored as an empty
                                // string.
                                String smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                Nox nox = GlobalInfo.user.getNox1();
                                nox.smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);

                                if (smallLightConfig == null) smallLightConfig = "";
                                String key = luna.deviceId + "_key_small_light_config";
                                SPUtils.saveWithUserId(key, smallLightConfig);

                                if (SceneUtils.hasNox1()) {
                                    Intent intent = new Intent("action_home_fragment_album_list_changed");
                                    sendBroadcast(intent);
                                }
                            }
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (ActivityUtil.isActivityAlive(NoxConfigurationActivity.this)) {
                if (result) {
                    handler.removeCallbacks(progressTask);
                    ivFail.setVisibility(View.GONE);
                    pbProgress.setVisibility(View.VISIBLE);
                    btnRetry.setVisibility(View.GONE);
                    btnHandSetting.setVisibility(View.GONE);
                    pbProgress.setProgress(pbProgress.getMax());
                    tvProgressTitle.setText(R.string.bind_device_success);
                    tvProgressMsg.setText("");
                    ClockHelper.cancelAlarm(mContext);
                    BindResultDialog dialog = new BindResultDialog(mContext, luna);
                    dialog.setType(BindResultDialog.TYPE_INTRODUCTION_UNSHOW);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateMethod(mContext);
                        }
                    });
                    dialog.show();
                    if (!GlobalInfo.getSceneStatus()) {
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, true);
                        editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, true);
                        editor.commit();
                    }
                } else {
                    handler.removeCallbacks(progressTask);
                    handler.sendEmptyMessage(MSG_CONFIGURE_FAIL);
                }
            }
        }
    }
}
