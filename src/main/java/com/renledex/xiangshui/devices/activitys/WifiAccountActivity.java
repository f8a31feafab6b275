/*
 * Collects the Wi-Fi password for a Nox2W device and hands the current SSID and the password back
 * to the caller once a BLE link to the device is up. init builds the manager from the
 * "extra_device" extra and disconnects it on a worker thread; while the screen is resumed,
 * mCallback receives connection states. Submitting checks Wi-Fi, asks for Bluetooth if it is off,
 * and connects. A CONNECTED state or an existing connection sets RESULT_OK and calls finish, which
 * always packs both values with mResultCode into the result intent.
 */
package com.renledex.xiangshui.devices.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;

/**
 * Nox2设备 Wifi账户页面
 */
public class WifiAccountActivity extends BaseActivity {
    /**
     * Keys of the result intent built in finish; the SSID is stored as a CharSequence and the
     * password as a String.
     */
    public static final String EXTRA_SSID = "extra_ssid";
    public static final String EXTRA_PSW = "extra_psw";

    private BleDevice mBleDevice;
    private Nox2WManager mManager;

    @InjectView(R.id.tv_cur_wifi)
    TextView mTvCurWifi;
    @InjectView(R.id.et_wifi_pwd)
    EditText mEtWifiPwd;
    @InjectView(R.id.btn_next)
    Button mBtnSubmit;
    @InjectView(R.id.im_password_visible)
    ImageView mImPswVisable;

    /**
     * Stays RESULT_CANCELED unless a BLE connection is confirmed, so leaving the screen any other
     * way still returns both extras, but with a cancel code.
     */
    int mResultCode = RESULT_CANCELED;
    /**
     * Keeps repeated DISCONNECT states from stacking warning dialogs; showLoading clears it so
     * each connect attempt can warn once.
     */
    private boolean isShowDisconnectTip;

    BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData callbackData) {
            //not use
        }

        @Override
        public void onStateChange(IDeviceManager manager, String macAddr, final CONNECTION_STATE state) {
            LogUtil.logE(TAG + "   状态回调：" + state);
            // finish and the dialog touch the UI, so state handling is posted to the main thread
            // whichever thread reports it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only states seen while the manager is in BLE mode are acted on; other
                    // connect types are ignored.
                    if (mManager.mConnectType == DeviceManager.ConnectType.BLE) {
                        if (state == CONNECTION_STATE.CONNECTED) {
                            mResultCode = RESULT_OK;
                            finish();
                            hideLoading();
                        } else if (state == CONNECTION_STATE.DISCONNECT) {

                            if (!isShowDisconnectTip) {
                                isShowDisconnectTip = true;
                                //蓝牙连接失败
                                DialogUtil.showWarningType(mContext,
                                        getString(R.string.nox2w_connect_failed),
                                        getString(R.string.nox2w_ble_connect_failed_tip),
                                        getString(R.string.confirm),
                                        true);
                            }
                            hideLoading();

                        }
                    }
                }
            });
        }
    };

    @Override
    public void showLoading() {
        super.showLoading();
        isShowDisconnectTip = false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_wifi_account);
        ButterKnife.inject(this);
        mHeaderView.setTitle(getString(R.string.configure_wifi));
        mBleDevice = (BleDevice) getIntent().getSerializableExtra("extra_device");
        if (mBleDevice == null) {
            throw new RuntimeException(TAG + "  蓝牙设备为空，无法初始化");
        }
        // The cast assumes DeviceManager returns a Nox2WManager for this device; any other manager
        // type fails here with a ClassCastException.
        mManager = (Nox2WManager) DeviceManager.getManager(mContext, mBleDevice);
        // The disconnect runs on a worker thread so init does not wait for it; the thread is not
        // joined, so it may still be running when onResume registers the callback.
        new Thread() {
            @Override
            public void run() {
                super.run();
                mManager.disconnect();
            }
        }.start();

        // The button stays off until the password has at least one character. Whitespace alone
        // also enables it, and finish() returns the password exactly as entered.
        mBtnSubmit.setEnabled(false);
        //监听密码输入
        mEtWifiPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBtnSubmit.setEnabled(s.length() > 0);
            }
        });
        // The icon starts unselected and the password masked, which keeps them in step for the
        // toggle in onClick.
        mImPswVisable.setSelected(false);
        mEtWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so connection states reported while paused
        // are not seen by this screen.
        mManager.registCallBack(mCallback, TAG);
        getWifiInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mManager.unRegistCallBack(mCallback);
    }

    private void getWifiInfo() {
        NetUtils.NetworkType netWorkType = NetUtils.getNetworkType(mContext);
        // Without Wi-Fi the placeholder text is shown and the view disabled; finish still returns
        // whatever the view shows.
        if (netWorkType != NetUtils.NetworkType.NETTYPE_WIFI) {
            mTvCurWifi.setText(R.string.wifi_unfound);
            mTvCurWifi.setEnabled(false);
        } else {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
            LogUtil.showMsg(TAG + " initUI ssid:" + ssid + ",wifiInfo:" + wifiInfo);
            if (!TextUtils.isEmpty(ssid)) {
                // The platform reports the SSID wrapped in double quotes; for example, "\"Home\""
                // becomes Home.
                ssid = ssid.replace("\"", "");
            }
            mTvCurWifi.setText(ssid);
            mTvCurWifi.setEnabled(true);
        }

    }

    @Override
    @OnClick({R.id.btn_next, R.id.im_password_visible})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                //判断wifi
                if (NetUtils.getNetworkType(mContext) != NetUtils.NetworkType.NETTYPE_WIFI) {
                    DialogUtil.showTips(mContext, R.string.wifi_not_connected);
                    return ;
                }
                //检测蓝牙
                if (mManager.isBluetoothOpen()) {
                    // When already connected no state callback will follow, so the result is set
                    // here directly; otherwise the outcome arrives through mCallback.
                    if (!mManager.isConnected()) {
                        mManager.connectDevice(DeviceManager.ConnectType.BLE);
                        showLoading();
                    } else {
                        mResultCode = RESULT_OK;
                        finish();
                    }
                } else {
                    // With Bluetooth off, the system enable dialog is shown and onActivityResult
                    // resumes the connect step on the same request code.
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, 2457);
                }
                break;
            case R.id.im_password_visible:
                // Selected means visible: HideReturnsTransformationMethod shows the characters,
                // and PasswordTransformationMethod masks them.
                mImPswVisable.setSelected(!mImPswVisable.isSelected());
                if (mImPswVisable.isSelected()) {
                    mEtWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                mEtWifiPwd.setSelection(mEtWifiPwd.getText().length());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the user declines, nothing happens here and the button can be pressed again.
        if (requestCode == 2457 && resultCode == RESULT_OK) {
            mManager.connectDevice(DeviceManager.ConnectType.BLE);
            showLoading();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // finish is the single exit: it hides the loader and builds the result from the current
        // view contents with mResultCode, so every path, including back, returns an SSID and a
        // password.
        hideLoading();
        String psw = mEtWifiPwd.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SSID, mTvCurWifi.getText());
        intent.putExtra(EXTRA_PSW, psw);
        LogUtil.logE(TAG + "   设置SSID:" + mTvCurWifi.getText());
        setResult(mResultCode, intent);
        super.finish();
    }

}
