/*
 * A Wi-Fi setup step that shows the SSID of the currently connected network and collects its
 * password. When Next is pressed and Wi-Fi is still connected, it forwards the extras it was
 * started with, plus the SSID and password, to NoxConfigurationActivity. If Wi-Fi is not
 * connected, it shows a tip instead.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;

/**
 * 配置WiFi
 */
public class NoxQuickConfiguration2Activity extends BaseActivity {

    private TextView tvWiFiName;
    private EditText etWifiPwd;
    private Button btnNextStep;
    private WifiManager wifiMgr;
    /**
     * Captured once in initUI. onClick later reads the SSID from this same snapshot, so a network
     * change after the screen opens is not picked up.
     */
    private WifiInfo wifiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_quickconfig2);
        // Injection, view lookup, listener setup and UI fill must run in this order, because the
        // listener and the label both need the views found by findView.
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvWiFiName = (TextView) findViewById(R.id.tv_cur_wifi);
        etWifiPwd = (EditText) findViewById(R.id.et_wifi_pwd);
        btnNextStep = (Button) findViewById(R.id.btn_next);
    }

    public void initListener() {
        btnNextStep.setOnClickListener(this);
    }

    public void initUI() {
        mHeaderView.setTitle(getString(R.string.configure_wifi));
        wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
//      获取当前连接的WiFi信息
        wifiInfo = wifiMgr.getConnectionInfo();
        // Stays null when there is no connection info, so the label is then set to null.
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        LogUtil.showMsg(TAG + " initUI ssid:" + ssid + ",wifiInfo:" + wifiInfo);
        if (!TextUtils.isEmpty(ssid)) {
            // WifiManager returns a decodable SSID wrapped in double quotes. For example,
            // "\"Home\"" becomes Home here, for display only.
            ssid = ssid.replace("\"", "");
        }
        tvWiFiName.setText(ssid);
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            if (NetUtils.isWifiConnected(mContext)) {
                Intent intent = new Intent(mContext, NoxConfigurationActivity.class);
                Bundle bundle = getIntent().getExtras();
                // The raw SSID, including any surrounding quotes, is forwarded rather than the
                // stripped label text. It is added to the bundle this activity received.
                bundle.putString("ssid",wifiInfo.getSSID());
                bundle.putString("wifiPwd",etWifiPwd.getText().toString());
                intent.putExtras(bundle);
                startActivity4I(intent);
            } else {
                DialogUtil.showTips(mContext, R.string.wifi_not_connected);
            }
        }
    }
}
