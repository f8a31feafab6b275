/*
 * Offers, after a device is bound, to set up automatic start now or later. "Set now" forwards all
 * of this screen's extras to AutoStartActivity. "Later" may disconnect the device, returns to the
 * device list or the main screen depending on add_device_from_key (the flag SelectDeviceActivity
 * stores), and finishes. The device extra must be present before initUI reads its type. The
 * hardware back key is consumed, so it does not close this screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

public class SetAutoStartActivity extends BaseActivity {
	private TextView tvTips;
	private ImageView ivPic;
	private Button btnSetAutoStart;
	private TextView tvLaterOn;
	private Device device;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_sleephelper_model);
		ButterKnife.inject(this);
		// The device extra is required: initUI reads its deviceType, and the later-on branch casts
		// the same extra to BleDevice.
		device = (Device) getIntent().getSerializableExtra("device");
		// Views are looked up first, then listeners are attached and text is filled, because the
		// two later steps use the fields set here.
		findView();
		initListener();
		initUI();
	}

	public void findView() {
		tvTips = (TextView) findViewById(R.id.tv_tips);
		ivPic = (ImageView) findViewById(R.id.iv_pic);
		btnSetAutoStart = (Button) findViewById(R.id.set_now);
		tvLaterOn = (TextView) findViewById(R.id.tv_later_on);
	}

	public void initListener() {
		btnSetAutoStart.setOnClickListener(this);
		tvLaterOn.setOnClickListener(this);

	}

	public void initUI() {
		mHeaderView.setTitle(getString(R.string.title_set_auto_start));
		String tips;
		// The tip picks a product name by type: RESTON_Z1 and RESTON_Z2 share one, PILLOW has its
		// own, and every other type gets the third.
		if (device.deviceType == DeviceType.RESTON_Z1 || device.deviceType == DeviceType.RESTON_Z2) {
			tips = getString(R.string.device_m_auto_start_tip1, getString(R.string.reston));
		} else if (device.deviceType == DeviceType.PILLOW) {
			tips = String.format(getString(R.string.device_m_auto_start_tip1), getString(R.string.pillow_name2));
		} else {
			tips = String.format(getString(R.string.device_m_auto_start_tip1), getString(R.string.restonz4_name1));
		}
		tvTips.setText(tips);
		ivPic.setImageResource(R.drawable.device_pic_reston_setmonitortime);
		btnSetAutoStart.setText(R.string.set_now);
		tvLaterOn.getPaint().setAntiAlias(true);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSetAutoStart) {
			Intent intent = new Intent(mContext, AutoStartActivity.class);
			// Copies every extra, including device, so AutoStartActivity works on the same device.
			intent.putExtras(getIntent().getExtras());
			startActivity4I(intent);
		} else if (v == tvLaterOn) {
			LogUtil.showMsg(TAG + " goBack nox:" + GlobalInfo.user.hasNox());
			BleDevice bleDevice = (BleDevice) getIntent().getSerializableExtra("device");
			// Both lookups take 100 as input; their results are mapped to SelectDeviceTool types
			// to see whether a NOX1 holds the sleep-helper or alarm role.
			int sleepHelperType = SceneUtils.getSleepHelpDeviceType(100);
			int alarmDeviceType = SceneUtils.getAlarmDeviceType(100);
			SelectDeviceTool.DeviceType sleepHelpDeviceType = SelectDeviceTool
					.deviceTypeToDeviceType(sleepHelperType);
			SelectDeviceTool.DeviceType alarmDeviceDeviceType = SelectDeviceTool
					.deviceTypeToDeviceType(alarmDeviceType);
			// Unless the bound device is a NOX2, its connection is closed when either role
			// resolves to NOX1.
			if (bleDevice.deviceType != DeviceType.NOX2 && ((sleepHelpDeviceType == SelectDeviceTool.DeviceType.NOX1) || (alarmDeviceDeviceType == SelectDeviceTool.DeviceType.NOX1))) {
				DeviceManager deviceManager = DeviceManager
						.getManager(mContext, bleDevice);
				deviceManager.disconnect();
			}
			// The default value sends a missing key to the device list, the same as an explicit
			// add_device_from_add_device_list.
			if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
				BindResultDialog.goDeviceActivity(this, true);
			} else {
				BindResultDialog.goMainActivity(this);
			}
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Returning true consumes back, so it neither finishes the screen nor reaches the base
			// class handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
