/*
 * First step of manual setup for the device's own Wi-Fi hotspot. When the button is tapped and the
 * phone is already on a network whose SSID starts with the device prefix, the incoming extras are
 * passed unchanged to NoxHandConfiguration2Activity. Otherwise a non-cancelable dialog is shown, a
 * scan-results receiver is registered and a scan is started. The receiver joins the first matching
 * hotspot as an open network. A 10-second handler task then checks the connection again and either
 * moves on or shows a failure warning. onDestroy removes the pending task and the receiver.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Sleepace Nox手动配网第一步
 */
public class NoxHandConfiguration1Activity extends BaseActivity {

    /**
     * Posts only connectTimeoutTask; onDestroy removes it so the task cannot run after the
     * activity is gone.
     */
    private Handler handler = new Handler();
    /**
     * Besides blocking input, this dialog acts as a flag: the timeout task does anything only
     * while it is still showing.
     */
    private LoadingDialog connectDialog;

    private TextView tvTips;
    private ImageView ivPic;
    private Button btnNextStep;

    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(connectTimeoutTask);
        try {
            unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_quickconfig1);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnNextStep = (Button) findViewById(R.id.btn_next);
    }

    public void initListener() {
        btnNextStep.setOnClickListener(this);
    }

    public void initUI() {
        mHeaderView.setTitle(getString(R.string.hand_setting));
        tvTips.setText(R.string.tips_hand_setting);
        ivPic.setImageResource(R.drawable.device_pic_nox_handsetting);
        SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_nox_handsetting);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        connectDialog = new LoadingDialog(mContext);
        connectDialog.setCancelable(false);
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setMessage(R.string.tips_connecting_wifi);
        // Wi-Fi is switched on early so that the later scan and connect calls have a working
        // radio.
        if (wifiManager.isWifiEnabled() == false) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            if (canNextStep()) {
                nextStep();
            } else {
                connectNoxWifi();
            }
        }

    }

    private void connectNoxWifi() {
        connectDialog.show();
        // The receiver is registered before startScan so a results broadcast that arrives quickly
        // is not missed.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            // No broadcast will follow, so the last known scan results are handled now.
            wifiReceiver.onReceive(this, null);
        }
    }

    private void connectNoxFail() {
        DialogUtil.showWarningTips(this, getString(R.string.connect_nox_wifi_fail, "Sleepace Nox ***"), getString(R.string.confirm));
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself first, so later scan broadcasts cannot start a second
            // connect attempt. onDestroy therefore tolerates it being already unregistered.
            unregisterReceiver(this);
            String ssid = getNoxWiFi(wifiManager.getScanResults());
            LogUtil.showMsg(TAG + " onReceive------------ssid:" + ssid);
            if (TextUtils.isEmpty(ssid)) {
                connectDialog.dismiss();
                connectNoxFail();
            } else {
                boolean res = connectWiFi(ssid);
                LogUtil.showMsg(TAG + " onReceive connect res:" + res);
                if (!res) {
                    connectDialog.dismiss();
                    connectNoxFail();
                } else {
                    // A successful enableNetwork only means the request was accepted. The dialog
                    // stays open, and after 1000 * 10 = 10000 ms the timeout task checks the real
                    // connection.
                    handler.postDelayed(connectTimeoutTask, 1000 * 10);
                }
            }
        }
    };

    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // When the failure path in the receiver has already dismissed the dialog, this guard
            // makes the task a no-op, so no second warning appears.
            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
                if (canNextStep()) {
                    nextStep();
                } else {
                    connectNoxFail();
                }
            }
        }
    };

    private String getNoxWiFi(List<ScanResult> list) {
        // A null scan list counts as empty, which yields null and leads the receiver to the
        // failure path.
        int size = list == null ? 0 : list.size();
        String result = null;
        LogUtil.showMsg(TAG + " getNoxWiFi size:" + size);
        if (size > 0) {
            for (ScanResult sr : list) {
                // The first match in scan order wins. For example, with SSIDs ["Home", "<prefix>
                // A", "<prefix> B"], "<prefix> A" is returned.
                if (!TextUtils.isEmpty(sr.SSID) && sr.SSID.startsWith("Sleepace Nox")) {
                    result = sr.SSID;
                    break;
                }
            }
        }
        return result;
    }

    private boolean canNextStep() {
        if (NetUtils.isWifiConnected(mContext)) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The platform reports UTF-8 SSIDs wrapped in double quotes, so the quotes are
            // stripped before the prefix test. A null SSID becomes "" and fails the test.
            String ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID().replace("\"", "");
            return ssid.startsWith("Sleepace Nox");
        }
        return false;
    }

    private void nextStep() {
        wifiManager.getConnectionInfo();
        Intent intent = new Intent(mContext, NoxHandConfiguration2Activity.class);
        Bundle bundle = getIntent().getExtras();
        intent.putExtras(bundle);
        startActivity4I(intent);
    }

    /**
     * 连接wifi
     *
     * @param SSID
     * @return 结果
     */
    public boolean connectWiFi(String SSID) {
        if (wifiManager.isWifiEnabled() == false) {
            wifiManager.setWifiEnabled(true);
        }
        // Builds an open network config (no password, security type 0), because the device hotspot
        // is joined without a key.
        WifiConfiguration config = createWifiInfo(SSID, null, 0);

        // Any saved config with the same SSID is removed first, so addNetwork registers the fresh
        // open config instead of an older entry.
        WifiConfiguration tempConfig = this.isWiFiExsits(SSID);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        // addNetwork returns -1 when it fails. enableNetwork(-1, …) then returns false, which the
        // receiver treats as a connection failure.
        int netID = wifiManager.addNetwork(config);

        // 关闭预连接的热点
        String original2SSID = getIntent().getStringExtra("ssid");
        if (!TextUtils.isEmpty(original2SSID)) {
            // Quotes are stripped because isWiFiExsits adds its own quotes around the name it
            // searches for.
            original2SSID = original2SSID.replace("\"", "");
        }
        WifiConfiguration temp = this.isWiFiExsits(original2SSID);
        // Skipped on one device model reported by SleepUtil.
        if (temp != null && !SleepUtil.isMeizuM1()) {
            wifiManager.disableNetwork(temp.networkId);
        }

        LogUtil.showMsg(TAG + " connectWiFi netID:" + netID + ",original2 SSID:" + original2SSID + ",temp:" + (temp == null) + ",brand:" + Build.BRAND + ",model:" + Build.MODEL);
        // SleepUtil decides whether enableNetwork should also disable every other saved network.
        boolean disableOthers = SleepUtil.needDisableOthers();
        return wifiManager.enableNetwork(netID, disableOthers);
    }

    /**
     * securityType 0 builds an open network with key management NONE. Any other value builds
     * WPA-PSK with TKIP and CCMP ciphers and uses pwd as the key. SSID and key are wrapped in
     * double quotes, as the platform expects for plain-text values.
     */
    public static WifiConfiguration createWifiInfo(String ssid, String pwd, int  securityType) {
        WifiConfiguration config = new WifiConfiguration();
        if (securityType == 0) {

            config.allowedAuthAlgorithms.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();
            config.allowedKeyManagement.clear();
            config.allowedGroupCiphers.clear();

            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.status = WifiConfiguration.Status.ENABLED;
            config.SSID = "\"" + ssid + "\"";

            // google nexus6无密码时强制添加密码为空
            if (SleepUtil.isGoogleNexus6()) {
                // For one device model reported by SleepUtil, an empty WEP key at index 0 is set
                // even for an open network.
                config.wepKeys[0] = "\"\"";
                config.wepTxKeyIndex = 0;
            }

        } else {
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            // The RSN protocol bit is left unset for that same device model.
            if (!SleepUtil.isGoogleNexus6()) {
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            }
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
            config.SSID = "\"" + ssid + "\"";
            config.preSharedKey = "\"" + pwd + "\"";
        }
        return config;
    }

    /**
     * Compares against the quoted form of SSID and returns the first saved config that matches. It
     * returns null when there is no match or when the platform returns no list.
     */
    private WifiConfiguration isWiFiExsits(String SSID) {
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (wifiConfigurations != null) {
            for (WifiConfiguration w : wifiConfigurations) {
                if (w.SSID != null && w.SSID.equals("\"" + SSID + "\"")) {
                    return w;
                }
            }

        }
        return null;
    }
}
