/*
 * Second step of manual setup: collects the target network, password, security mode and IP mode,
 * then opens NoxConfigurationActivity. The network name comes from the "ssid" extra or from a
 * WifiListActivity pick. safeWayIdx and ipTypeIdx index into the safe_way and ip_type string
 * arrays; popup dialogs update them, and the labels show them. On submit, static-IP fields are
 * validated and every value is appended to the incoming extras.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.PopupOptionDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.StringUtil;

/**
 * Sleepace Nox手动配网第二步
 */
public class NoxHandConfiguration2Activity extends BaseActivity {

    /**
     * NONE is the security value sent when the password is empty, and the value that clears the
     * password field when it is chosen in the popup.
     */
    public static final int NONE = 0;
    public static final int WEP = 1;
    public static final int WPA_WPA2_PSK = 1;
    public static final int WAPI_PSK = 1;
    public static final int WAPI_CERT = 1;
    public static final int EAP_8021x = 1;
    /**
     * Compared with ipTypeIdx, which is also the index into the ip_type array; STATIC is the only
     * value that shows and validates the address fields.
     */
    public static final int DHCP = 0;
    public static final int STATIC = 1;

    /**
     * Matched in onActivityResult to recognise the result of the network picker.
     */
    private static final int REQCODE_SELECT_WIFI = 100;
    private TextView tvSsid;
    private EditText etPwd;
    private CheckBox cbType;
    private View advancedLayout;
    private TextView tvSafeWay;
    private TextView tvIpType;
    private EditText etIp;
    private EditText etSubNetMask;
    private EditText etGateWay;
    private EditText etFirstDNS;
    private Button btnNextStep;

    private View ipItem;
    private View subNetMaskItem;
    private View gatWayItem;
    private View fistDNSItem;

    private String ssid;

    private String[] safeWay;
    private String[] ipType;
    /**
     * Defaults to entry 1 of safe_way. ipTypeIdx starts at DHCP (0), so the static fields are not
     * read until the user switches mode.
     */
    private int safeWayIdx = 1;
    private int ipTypeIdx = 0;
    private int titleClickCount = 0;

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
        setContentView(R.layout.activity_nox_handconfig2);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvSsid = (TextView) findViewById(R.id.tv_cur_wifi);
        etPwd = (EditText) findViewById(R.id.et_wifi_pwd);
        cbType = (CheckBox) findViewById(R.id.cb_advanced_setting);
        advancedLayout = findViewById(R.id.layout_advanced_setting);
        ipItem = findViewById(R.id.layout_ip);
        subNetMaskItem = findViewById(R.id.layout_subnetmask);
        gatWayItem = findViewById(R.id.layout_gateway);
        fistDNSItem = findViewById(R.id.layout_first_dns);
        tvSafeWay = (TextView) findViewById(R.id.tv_safe_way);
        tvIpType = (TextView) findViewById(R.id.tv_ip_type);
        etIp = (EditText) findViewById(R.id.et_ip);
        etSubNetMask = (EditText) findViewById(R.id.et_subnetmask);
        etGateWay = (EditText) findViewById(R.id.et_gateway);
        etFirstDNS = (EditText) findViewById(R.id.et_first_dns);
        btnNextStep = (Button) findViewById(R.id.btn_next);
    }

    public void initListener() {
        cbType.setOnCheckedChangeListener(checkChangedListener);
        tvSsid.setOnClickListener(this);
        tvSafeWay.setOnClickListener(this);
        tvIpType.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);
    }

    public void initUI() {
        mHeaderView.setTitle(getString(R.string.configure_wifi));
        safeWay = getResources().getStringArray(R.array.safe_way);
        ipType = getResources().getStringArray(R.array.ip_type);
        ssid = getIntent().getStringExtra("ssid");
        tvSsid.setText(ssid.replace("\"", ""));
        // This transformation method shows the password as plain text rather than masked.
        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        tvSafeWay.setText(safeWay[safeWayIdx]);
        tvIpType.setText(ipType[ipTypeIdx]);
    }

    @Override
    public void onClick(View v) {
        if (v == tvSsid) {
            startActivity4Result(WifiListActivity.class, REQCODE_SELECT_WIFI);
        } else if (v == btnNextStep) {
            String password = etPwd.getText().toString();
            String ip = null, subNetMask = null, gateWay = null, firstDNS = null;
            // A local copy lets an empty password force NONE without changing the visible choice.
            // For example, with safeWayIdx 1 and password "", the extra sends safeWay 0 while
            // safeWayIdx stays 1.
            int sendSafeWay = safeWayIdx;
            if (TextUtils.isEmpty(password)) {// 无密码用Securty NONE配网
                sendSafeWay = NONE;
            }

            // In static mode the IP address is required. Subnet mask, gateway and DNS are
            // optional, but each must pass checkIP when filled in. Any failure shows a tip and
            // aborts. In DHCP mode the four values stay null and are sent as null.
            if (ipTypeIdx == STATIC) {
                ip = etIp.getText().toString();
                if (StringUtil.checkIP(ip) == false) {
                    DialogUtil.showTips(mContext, R.string.static_ip_err);
                    return;
                }

                subNetMask = etSubNetMask.getText().toString();
                if (!TextUtils.isEmpty(subNetMask)) {
                    if (StringUtil.checkIP(subNetMask) == false) {
                        DialogUtil.showTips(mContext, R.string.dns_address_err);
                        return;
                    }
                }

                gateWay = etGateWay.getText().toString();
                if (!TextUtils.isEmpty(gateWay)) {
                    if (StringUtil.checkIP(gateWay) == false) {
                        DialogUtil.showTips(mContext, R.string.gateway_address_err);
                        return;
                    }
                }

                firstDNS = etFirstDNS.getText().toString();
                if (!TextUtils.isEmpty(firstDNS)) {
                    if (StringUtil.checkIP(firstDNS) == false) {
                        DialogUtil.showTips(mContext, R.string.tips_first_dns_err);
                        return;
                    }
                }
            }

            LogUtil.showMsg(TAG + " onClick ipTypeIdx:" + ipTypeIdx);
            // Reusing the incoming extras lets the keys from earlier steps pass through. Keys
            // written below replace any with the same name.
            Bundle bundle = getIntent().getExtras();
            bundle.putString("type", "handSetting");
            // Sent as stored in the field. initUI strips quotes only for display, so a quoted name
            // from the intent is forwarded with its quotes.
            bundle.putString("ssid", ssid);
            bundle.putString("wifiPwd", password);
            bundle.putInt("safeWay", sendSafeWay);
            bundle.putInt("ipType", ipTypeIdx);
            bundle.putString("ip", ip);
            bundle.putString("subNetMask", subNetMask);
            bundle.putString("gateWay", gateWay);
            bundle.putString("firstDNS", firstDNS);
            Intent intent = new Intent(mContext, NoxConfigurationActivity.class);
            intent.putExtras(bundle);
            startActivity4I(intent);
        } else if (v == tvSafeWay) {
            PopupOptionDialog optionDialog = new PopupOptionDialog(mContext);
            optionDialog.setMenuItems(safeWay);
            optionDialog.setOnItemClickListener(new PopupOptionDialog.OnItemClickListener() {
                @Override
                public void onItemClick(PopupOptionDialog dialog, int position) {
                    // Choosing the already selected entry does nothing. Choosing NONE also clears
                    // the password so nothing stale is sent.
                    if (safeWayIdx != position) {
                        safeWayIdx = position;
                        tvSafeWay.setText(safeWay[safeWayIdx]);
                        if (safeWayIdx == NONE) {// 无密码配网需要清空密码输入框
                            etPwd.setText(null);
                        }
                    }
                }
            });
            optionDialog.show();
        } else if (v == tvIpType) {
            PopupOptionDialog optionDialog = new PopupOptionDialog(mContext);
            optionDialog.setMenuItems(ipType);
            optionDialog.setOnItemClickListener(new PopupOptionDialog.OnItemClickListener() {
                @Override
                public void onItemClick(PopupOptionDialog dialog, int position) {
                    if (ipTypeIdx != position) {
                        ipTypeIdx = position;
                        tvIpType.setText(ipType[ipTypeIdx]);
                        // Switching to static shows the four rows, clears them and focuses the IP
                        // field. Switching back only hides them; their text is kept but ignored,
                        // because the submit path reads them only when ipTypeIdx equals STATIC.
                        if (ipTypeIdx == STATIC) {// 静态IP相关输入框
                            ipItem.setVisibility(View.VISIBLE);
                            subNetMaskItem.setVisibility(View.VISIBLE);
                            gatWayItem.setVisibility(View.VISIBLE);
                            fistDNSItem.setVisibility(View.VISIBLE);
                            etIp.setText(null);
                            etSubNetMask.setText(null);
                            etGateWay.setText(null);
                            etFirstDNS.setText(null);
                            etIp.requestFocus();
                            etIp.setSelection(etIp.length());
                        } else {// 动态IP相关输入框
                            ipItem.setVisibility(View.GONE);
                            subNetMaskItem.setVisibility(View.GONE);
                            gatWayItem.setVisibility(View.GONE);
                            fistDNSItem.setVisibility(View.GONE);
                        }
                    }
                }
            });
            optionDialog.show();
        }
    }

    /**
     * Toggles the advanced section's visibility and swaps the checkbox label between its simple
     * and advanced texts.
     */
    private CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == cbType) {
                if (isChecked) {
                    cbType.setText(R.string.simple_setting);
                    advancedLayout.setVisibility(View.VISIBLE);
                } else {
                    cbType.setText(R.string.advanced_setting);
                    advancedLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick replaces both the network name and the security index. A missing "safeWayIdx"
        // extra keeps the current index. The name is shown exactly as returned, without quote
        // stripping.
        if (requestCode == REQCODE_SELECT_WIFI && resultCode == Activity.RESULT_OK) {
            ssid = data.getStringExtra("ssid");
            safeWayIdx = data.getIntExtra("safeWayIdx", safeWayIdx);
            tvSsid.setText(ssid);
            tvSafeWay.setText(safeWay[safeWayIdx]);
        }
    }

}
