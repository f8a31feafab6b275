/*
 * First step of quick setup, which requires the phone to be on the home Wi-Fi network. When the
 * button is tapped, the phone must be on Wi-Fi and the current SSID, with quotes removed, must not
 * equal the device hotspot name. Only then are the incoming extras forwarded to
 * NoxQuickConfiguration2Activity; otherwise a tip explains what to connect to.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * Sleepace Nox快速配网第一步
 */
public class NoxQuickConfiguration1Activity extends BaseActivity {

    private TextView tvTips;
    private ImageView ivPic;
    private Button btnNextStep;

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
        mHeaderView.setTitle(getString(R.string.quick_setting));
        tvTips.setText(R.string.configure_luna_tips);
        ivPic.setImageResource(R.drawable.device_pic_nox_quicksetting);
        SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_nox_quicksetting);
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            // With no Wi-Fi connection, only the not-connected tip is shown.
            if (NetUtils.isWifiConnected(mContext)) {
                WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                // The platform wraps UTF-8 SSIDs in quotes, so they are stripped before comparing.
                // A null SSID becomes "".
                String ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID().replace("\"", "");
                // Only an exact, whole-name match counts as the device hotspot here. The manual
                // flow's prefix test treats any name starting with it as a match instead.
                if (ssid.equals("Sleepace Nox")) {
                    DialogUtil.showTips(mContext, R.string.tips_connect_family_wifi);
                } else {
                    Intent intent = new Intent(mContext, NoxQuickConfiguration2Activity.class);
                    intent.putExtras(getIntent().getExtras());
                    startActivity4I(intent);
                }
            } else {
                DialogUtil.showTips(mContext, R.string.wifi_not_connected);
            }
        }
    }

}
