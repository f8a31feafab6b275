/*
 * First factory-reset step. Pressing the reset button checks the network and, for NOX2W devices,
 * the phone's Wi-Fi. It then asks the device's Nox2WManager to restore all settings, connecting
 * first when needed. The result comes back through baseCallback, which is registered only between
 * onResume and onPause. A successful restore disconnects the device and opens
 * RestoreFactorySettings2Activity with the same device and extra_from. mConnectedRecovery links
 * resetDevice to the connection callback, so a reset asked for while disconnected runs once the
 * link comes up.
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;

public class RestoreFactorySettingsActivity extends BaseActivity {

	@InjectView(R.id.restore_tv_warms)
	TextView tvWarms;

	@InjectView(R.id.restore_bt_reset)
	Button btRes;
	private boolean mConnectedRecovery;// 连接成功后是否需要执行恢复出厂设置
	private BleDevice bleDevice;
	private Nox2WManager mINoxManager;
	private short deviceType;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_restore_factory_setting);
		ButterKnife.inject(this);
		// initData must run before initManager, because the manager is looked up from the
		// bleDevice that initData sets.
		initData();
		initEvent();
		initManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relies on init having created mINoxManager; pairing this with onPause means a paused
		// screen gets no connection or data callbacks.
		mINoxManager.registCallBack(baseCallback, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mINoxManager != null && baseCallback != null) {
			mINoxManager.unRegistCallBack(baseCallback);
		}
	}

	private void initManager() {
		mINoxManager = (Nox2WManager) DeviceManager.getManager(this, bleDevice);
		// resetDevice checks the connection state again on its own, so it does not depend on this
		// early attempt having finished.
		if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
			// 重新连接设备
			mINoxManager.connectDevice();
		}
	}

	private void initEvent() {
		btRes.setOnClickListener(this);
	}

	private void initData() {
		Device device = (Device) getIntent().getSerializableExtra("extra_device");
		deviceType = device.deviceType;
		Log.e(TAG, "initData============== device:" + device);
		// Only deviceType comes from the intent; bleDevice is the user's stored device of that
		// type.
		bleDevice = (BleDevice) GlobalInfo.user.getDevice(deviceType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.restore_bt_reset:
				resetDevice();
				break;
		}
	}

	/**
	 * 恢复设备出厂设置
	 */
	private void resetDevice() {
		// Checks run in order: any network, then for NOX2W the Wi-Fi match, then the device
		// connection. Each failed check shows its dialog and stops the reset.
		if (!NetUtils.isNetworkConnected(this)) {
			DialogUtil.showTips(this, R.string.net_failed_try_layter);
			return;
		}
		if (deviceType == DeviceType.NOX2W) {
			// Example: the saved SSID is A and the phone is on Wi-Fi B, so the different-Wi-Fi
			// warning names A. If the phone is on mobile data, the no-Wi-Fi tip shows. Any other
			// non-Wi-Fi network type passes on to the reset.
			String ssid = SPUtils.getWithUserId("wifi_name12", "");
			if (NetUtils.isWifiConnected(this)) {
				String str = DialogUtil.getWifiSsid(this);
				if (!str.equals(ssid)) {
					DialogUtil.showWarningTips(this, getString(R.string.noxw_different_wifi, ssid), getString(R.string.confirm));
					return;
				}
			} else {
				if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
					DialogUtil.showNoWifiTips(this);
					return;
				}
			}
		}
		// When already connected, only the type 19 data reply hides the loading indicator. In the
		// other branch, a DISCONNECT that arrives while the flag is set hides it too.
		if(mINoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
			showLoading();
			mINoxManager.recoveryMode(RecoveryMode.ALL);
		} else {
			// 先连接设备，连接成功后再恢复出厂设置
			mConnectedRecovery = true;
			mINoxManager.connectDevice();
			showLoading();
		}
	}

	private BaseCallback baseCallback = new BaseCallback() {
		@Override
		public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE changeState) {
			RestoreFactorySettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Acts only while mConnectedRecovery is set and clears it before sending, so a
					// later reconnect does not send a second recovery command.
					if (changeState == CONNECTION_STATE.CONNECTED) {
						if (mConnectedRecovery) {
							mConnectedRecovery = false;
							mINoxManager.recoveryMode(RecoveryMode.ALL);
						}
					} else if (changeState == CONNECTION_STATE.DISCONNECT) {
						// A DISCONNECT while waiting to reset ends the attempt: the flag is
						// cleared, loading is hidden and the connect-failure dialog is shown.
						// Other states are ignored.
						if (mConnectedRecovery) {
							mConnectedRecovery = false;
							hideLoading();
							DialogUtil.commonNox2WifiConnectExc(RestoreFactorySettingsActivity.this,
									DialogUtil.DeviceConnectType.DEVICE_NOX2_CONNECT_FAIL, null);
						}
					}
				}
			});
		}

		@Override
		public void onDataCallback(CallbackData callbackData) {
			// Only replies whose sender matches this screen's TAG and whose type is 19 are
			// handled; all others are dropped.
			if (callbackData.getSender().equals(TAG)) {
				switch (callbackData.getType()) {
					case 19:
						hideLoading();
						// On success the device is disconnected before moving on, and the next
						// screen gets bleDevice plus the extra_from copied from this intent.
						if (callbackData.isSuccess()) {
							// 恢复成功，断开连接后进入下一步
							mINoxManager.disconnect();
							Bundle bundle = new Bundle();
							bundle.putSerializable("extra_device", bleDevice);
							String from = getIntent().getStringExtra("extra_from");
							bundle.putString("extra_from", from);
							startActivityWithBundle(RestoreFactorySettings2Activity.class, bundle);
						} else {
							// The failure dialog is posted to the UI thread, because this
							// callback's thread is not fixed by the code here.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtil.commonNox2WifiConnectExc(RestoreFactorySettingsActivity.this, DialogUtil.DeviceConnectType.DEVICE_NOX2_CONNECT_FAIL, null);
								}
							});
						}
						break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}
}
