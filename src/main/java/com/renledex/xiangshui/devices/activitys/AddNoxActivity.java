/*
 * Lets the user choose how to put the device on a home Wi-Fi network, either by quick one-key
 * setup or by entering details by hand, and hands off to the matching configuration screen. The
 * layout is set and the views are bound in init(), and initUI() then fills them in. Each button's
 * extras are the incoming intent's extras plus a "type" key, so flags such as CHANGE_WIFI travel
 * on to the next screen. Going back returns to the Wi-Fi detail screen when this screen was opened
 * from the configuration screen.
 */
package com.renledex.xiangshui.devices.activitys;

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
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * 添加Nox
 */
public class AddNoxActivity extends BaseActivity {
    /**
     * 标记是否更换wifi
     */
    public static final String CHANGE_WIFI = "CHANGE_WIFI";
    private HeaderView mHeaderView;
    private TextView tvTips;
    private ImageView ivPic;
    private Button btnQuick, btnHand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    /**
     * The order matters: the layout must be set before injection and findView(), and initUI()
     * relies on the views that findView() has looked up.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_nox);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnQuick = (Button) findViewById(R.id.btn_quick_configuration);
        btnHand = (Button) findViewById(R.id.btn_hand_setting);
        mHeaderView = (HeaderView) findViewById(R.id.header);
    }

    public void initListener() {
        btnQuick.setOnClickListener(this);
        btnHand.setOnClickListener(this);
    }

    /**
     * The back listener is registered again on every resume, which replaces the earlier one, so it
     * always uses the current mFrom.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mHeaderView != null) {
            mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {

                @Override
                public void onLeftClick(View v) {
                    // Only a launch from the configuration screen reopens the Wi-Fi detail screen.
                    // CLEAR_TOP reuses an existing copy of it in the back stack. This screen
                    // finishes in either case.
                    if (mFrom.equals(NoxConfigurationActivity.class.getSimpleName())) {
                        Intent noxIntent = new Intent(AddNoxActivity.this, NoxWifiDetailActivity.class);
                        noxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        noxIntent.putExtra("extra_device", GlobalInfo.user.getNox1());
                        noxIntent.putExtra("extra_last_position", 20);
                        startActivity(noxIntent);
                    }
                    finish();
                }
            });
        }
    }

    public void initUI() {
        // With CHANGE_WIFI true the title reads as switching Wi-Fi. Otherwise it reads as adding a
        // device.
        boolean isChangeWifi = getIntent().getBooleanExtra(CHANGE_WIFI, false);
        if (isChangeWifi) {
            mHeaderView.setTitle(getString(R.string.switch_wifi));
        } else {
            mHeaderView.setTitle(getString(R.string.add_device_, getString(R.string.nox)));
        }
        tvTips.setText(R.string.add_luna_tips);
        ivPic.setImageResource(R.drawable.device_pic_nox_addnox);
        SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_nox_addnox);
    }

    @Override
    public void onClick(View v) {
        if (v == btnQuick) {
            Intent intent = new Intent(mContext, NoxQuickConfiguration1Activity.class);
            // The caller's extras are reused and tagged with "type", so the next screen sees the
            // same data and the chosen mode.
            Bundle bundle = getIntent().getExtras();
            bundle.putString("type", "oneKey");
            intent.putExtras(bundle);
            startActivity4I(intent);
        } else if (v == btnHand) {
            WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // getSSID() usually wraps the name in double quotes. They are stripped here only so
            // the prefix check compares the bare name.
            String ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID().replace("\"", "");
            // Manual setup is refused unless Wi-Fi is connected and the network is not one whose
            // name starts with the checked prefix. Instead, a tip asks the user to join the home
            // Wi-Fi.
            if (!NetUtils.isWifiConnected(mContext) || ssid.startsWith("Sleepace Nox")) {
                DialogUtil.showTips(mContext, R.string.tips_connect_family_wifi);
            } else {
                Intent intent = new Intent(mContext, NoxHandConfiguration1Activity.class);
                Bundle bundle = getIntent().getExtras();
                bundle.putString("type", "hand");
                // The SSID is passed exactly as getSSID() returns it, quotes included, not the
                // stripped copy.
                bundle.putString("ssid", wifiInfo.getSSID());
                intent.putExtras(bundle);
                startActivity4I(intent);
            }

        }
    }
}
