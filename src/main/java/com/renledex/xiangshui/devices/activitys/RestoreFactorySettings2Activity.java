/*
 * Second factory-reset step for a BLE device. It reads the device passed in the launching intent,
 * looks up the user's own BleDevice of that type and its Nox2WManager, and reconnects if needed.
 * The next button forwards that device to the Wi-Fi configuration screen. init must call
 * setContentView and view injection before initView, because initView uses the injected image and
 * button.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;

public class RestoreFactorySettings2Activity extends BaseActivity{

	@InjectView(R.id.res_pic)
	ImageView resPic;
	@InjectView(R.id.restore_tv_warms)
	TextView restoreTvWarms;
	@InjectView(R.id.restore_bt_reset_next)
	Button btNext;
	private BleDevice mBleDevice;
	private Nox2WManager mINoxManager;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_restore_factory_setting_2);
		ButterKnife.inject(this);
		initData();
		initView();
	}

	private void initData() {
		// Only deviceType is taken from the extra; the device kept and passed on is the user's
		// stored one of that type, cast to BleDevice.
		Device device = (Device) getIntent().getSerializableExtra("extra_device");
		short deviceType = device.deviceType;
		Log.e(TAG, "initData============== device:" + device);
		mBleDevice = (BleDevice) GlobalInfo.user.getDevice(deviceType);
		// The manager is cast to Nox2WManager. The callback is registered before the connection
		// check, so it can see the state change that connectDevice triggers.
		mINoxManager = (Nox2WManager)DeviceManager.getManager(this, mBleDevice);
		mINoxManager.registCallBack(baseCallback, TAG);
		if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
			//重新连接设备
			mINoxManager.connectDevice();
		}
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		btNext.setOnClickListener(this);
		resPic.setImageResource(R.drawable.device_pic_nox2_addnox2);
		SleepUtil.MeasureIv(this, resPic, R.drawable.device_pic_nox2_addnox2);
	}

	/* (non-Javadoc)
	 * @see com.renledex.xiangshui.common.activitys.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the next button is handled here; any other click routed through the base class does
		// nothing.
		switch (v.getId()) {
		case R.id.restore_bt_reset_next:
			nextStep();
			break;
		}
	}
	
	/**
	 * 下一步
	 */
	private void nextStep() {
		Intent intent = new Intent(this, Nox2WConfigurationActivity.class);
		// extra_from is copied unchanged from this screen's intent, or null if it was absent; the
		// device sent on is the user's BleDevice, not the Device that was received.
		String from= getIntent().getStringExtra("extra_from");
		intent.putExtra("extra_from", from);
		intent.putExtra("extra_device", mBleDevice);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private BaseCallback baseCallback = new BaseCallback() {
		@Override
		public void onStateChange(IDeviceManager manager, String sender,
				final CONNECTION_STATE state) {
			// The new state is examined only after moving onto the UI thread, so any view work
			// added in this block runs on the main thread.
			RestoreFactorySettings2Activity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (state == CONNECTION_STATE.CONNECTED) {

					}
				}
			});
		}

		@Override
		public void onDataCallback(CallbackData callbackData) {
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}
}
