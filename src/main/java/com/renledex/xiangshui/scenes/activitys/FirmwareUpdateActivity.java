/*
 * Shows a device's firmware status and starts its upgrade flow. On each resume it reads the
 * version numbers, tips and Device from the launching Intent, picks a device manager and registers
 * mBaseCallback, then fills the icon, texts and button state. A button click routes by device type
 * to one of the update methods. Each method either opens an upgrade screen at once or, for a
 * Bluetooth device not yet connected, starts a connection and sets mConnectedUpdate.
 * Connection-state callbacks and the Bluetooth-enable result become mHandler messages that
 * continue the upgrade, show a failure dialog or retry updateDevice.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.Nox2WUpgradeActivity;
import com.renledex.xiangshui.common.activitys.NoxUpgradeActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

public class FirmwareUpdateActivity extends BaseNetActivity
{
	/**
	 * These are Intent keys. initData reads the current and new version as floats, defaulting to
	 * 0, and reads the tips as a string.
	 */
	public static final String EXTRA_NEW_VERSION = "new_version";
	public static final String EXTRA_NEW_VERSION_TIPS = "new_version_tips";
	public static final String EXTRA_CURRENT_VERSION = "current_version";
	public static final String EXTRA_HAVE_NEW_VERSION = "have_new_version";
	public static final String EXTRA_NEED_HIDE = "need_to_hide";

	@InjectView(R.id.firmwar_update_iv)
	ImageView mIvFirmwar;// 设备图标

	@InjectView(R.id.firmwar_update_tv_title)
	TextView mTvTitle;// 设备类型

	@InjectView(R.id.firmwar_update_tv_desc)
	TextView mTvDesc;// 提示是否有新固件信息

	@InjectView(R.id.bt_update)
	Button mBtUpdate;// 升级按钮

	// 选传参数
	private float mCurrentVersion;// 当前版本号

	private float mNewVersion;// 最新版本号

	@InjectView(R.id.firmear_update_content)
	TextView mTvContent;// 升级时的更新内容

	/**
	 * Release notes, shown in mTvContent only when non-empty; otherwise the layout's own text
	 * stays.
	 */
	private String mVersinTips;

	/**
	 * Taken from CheckUpdateUtil for the device type, not from the Intent. It decides the
	 * description, whether the button is enabled, and the button's styling.
	 */
	private boolean haveNewVersion;
	private short device_type;// 设备类型
	private DeviceManager mDeviceManager;

	private Device mDevice;// 设备

	/**
	 * Set when a connection is started for an upgrade. The first CONNECTED or DISCONNECT callback
	 * afterwards clears it and posts MSG_UPDATE or MSG_SHOW_CONNECT_FAIL, so later state changes
	 * trigger nothing.
	 */
	private boolean mConnectedUpdate;// 连上设备就升级

	private static final int MSG_UPDATE = 1;// 升级
	private static final int MSG_SHOW_CONNECT_FAIL = 2;// 连接失败
	private static final int MSG_BLUE_OPEN_OK = 3;// 蓝牙已打开


	@Override
	public void init(Bundle savedInstancestate)
	{
		setContentView(R.layout.activity_firmware_update);
		ButterKnife.inject(this);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Setup runs on every resume, so the Intent is re-read and the UI refreshed each time the
		// screen returns to the foreground.
		initData();
		initUI();
		initEvent();

	}

	private void initData()
	{
		Intent intent = getIntent();
		mCurrentVersion = intent.getFloatExtra(EXTRA_CURRENT_VERSION, 0);
		mNewVersion = intent.getFloatExtra(EXTRA_NEW_VERSION, 0);
		mVersinTips = intent.getStringExtra(EXTRA_NEW_VERSION_TIPS);
		// The caller must supply a Device under "device"; its deviceType is read with no null
		// check.
		mDevice = (Device)intent.getSerializableExtra("device");
		device_type = mDevice.deviceType;
		haveNewVersion = CheckUpdateUtil.hasNewVersion(device_type);

		//当前设备是监测设备时使用中心管理器
		if (SceneUtils.getMonitorDeviceType(100) == device_type){
			// Only the scene's monitor device uses the central manager. Any other type gets a
			// manager for the user's stored device of the same type. A null manager skips callback
			// registration.
			mDeviceManager = SceneUtils.getCenteralManager(this, 100);
		}else {
			mDeviceManager = DeviceManager.getManager(this,GlobalInfo.user.getDevice(device_type));
		}
		if (mDeviceManager != null){
			mDeviceManager.registCallBack(mBaseCallback,TAG);
		}

		LogUtil.e(TAG, " ----mCurrentVersion      -" + mCurrentVersion + "--- mNewVersion --" + mNewVersion + "---mVersinTips---"+mVersinTips);
	}

	private void initEvent()
	{
		mBtUpdate.setOnClickListener(this);
	}

	private void initUI()
	{
		// Types not listed below keep the layout's default icon.
		String des = getDes(haveNewVersion);
		//睡眠点
		if (device_type == 10)
		{
			mIvFirmwar.setImageResource(R.drawable.device_icon_dot);
		}
		//睡眠点2代
		else if (device_type == 16)
		{
			mIvFirmwar.setImageResource(R.drawable.device_icon_dot2);
		}
		//枕式
		else if (device_type == 3)
		{
			mIvFirmwar.setImageResource(R.drawable.device_icon_xiangshuipillow);
		}
		//RestOn
		else if (device_type == 1 || device_type == 9)
		{
			mIvFirmwar.setImageResource(R.drawable.device_icon_reston);
		}
		//nox
		else if (device_type == 2)
		{
			mIvFirmwar.setImageResource(R.drawable.device_icon_nox);
		}
		//nox2-bluetooth
		else if (device_type == 11){
			mIvFirmwar.setImageResource(R.drawable.device_icon_nox2);
		}
		//nox2--wifi
		else if (device_type == 12)
		{
			mIvFirmwar.setImageResource(R.drawable.device_icon_nox2_wifi);
		}
		else if (device_type == 22){
			mIvFirmwar.setImageResource(R.drawable.device_icon_reston_z400t);
		}
		
		mTvTitle.setText(SleepUtil.getDeviceTypeName(device_type));

		if (!TextUtils.isEmpty(mVersinTips)){
			mTvContent.setText(mVersinTips);
		}

		mTvDesc.setText(des);
		// The button is clickable only when a new version exists, and its colour and background
		// follow that state.
		mBtUpdate.setEnabled(haveNewVersion);
		if (haveNewVersion)
		{
			mBtUpdate.setTextColor(getResources().getColor(R.color.COLOR_9));
			mBtUpdate.setBackgroundResource(R.drawable.bt_bg);
		}
		else
		{
			mBtUpdate.setTextColor(getResources().getColor(R.color.COLOR_9_20));
			mBtUpdate.setBackgroundResource(R.drawable.bt_unable_type);
		}
	}

	/**
	 * Fills the new-version string with mNewVersion or the up-to-date string with mCurrentVersion.
	 * For example, mNewVersion 1.5f becomes "1.5" via String.valueOf, and a missing extra shows
	 * "0.0".
	 */
	public String getDes(boolean haveNewVersion)
	{
		String strs = null;
		if (haveNewVersion)
		{
			strs = String.format(getString(R.string.firmwar_new_version), String.valueOf(mNewVersion));
		}
		else
		{
			strs = String.format(getString(R.string.firmwar_is_new_version), String.valueOf(mCurrentVersion));
		}
		return strs;
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBtUpdate)
		{

			updateDevice();

		}
	}



	private void updateDevice()
	{
		LogUtil.logE(TAG + "  升级设备：" + mDevice + "  ");
	
		// NOX is matched on the Device's own type and type 12 on device_type. Both skip the
		// Bluetooth check; every other type needs Bluetooth enabled first.
		if (mDevice.deviceType == DeviceType.NOX)
		{
			updateNoxPor();
		}
		else if (device_type == 12)
		{
			updateNoxPro2();
		}
		else
		{
			if (BluetoothUtil.isBluetoothEnabled())
			{
				// Types outside these cases do nothing.
				switch (device_type)
				{
					case 16:
					case 10:
						updateSleepDot();
						break;
					case 1:
					case 9:
					case 3:
					case 22:
						updateRestOn();
						break;
					case 11:
						updateNox2();
						break;

					default:
						break;
				}
			}
			else
			{
				// With Bluetooth off, the user is asked to enable it. Request code 2457 is matched
				// in onActivityResult, which re-enters updateDevice through MSG_BLUE_OPEN_OK.
				Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enabler, 2457);

			}

		}
	}

	/**
	 * 更新NOX 2.0 PRO
	 */
	private void updateNoxPro2()
	{
		// Only with a newer version is the stored device handed to Nox2WUpgradeActivity, along
		// with this screen's "extra_from" value. This screen stays open.
		VersionInfo ver = GlobalInfo.getDeviceVersion(device_type);
		if (ver.hasNewVersion())
		{
			Device device = GlobalInfo.user.getDevice(device_type);
			//当前设备是助眠或闹钟设备
			if (SceneUtils.getSleepHelpDeviceType(100) == device_type || SceneUtils.getAlarmDeviceType(100) == device_type)
			{
				short dType = SceneUtils.getMonitorDeviceType(100);
				if (dType == 1 
						|| dType == 9
						|| dType == 10
						|| dType == 16)
				{
					VersionInfo bleVer = GlobalInfo.getDeviceVersion(dType);
					if (bleVer.hasNewVersion())
					{
						GlobalInfo.user.getDevice(dType);
					}
				}

			}

			Intent intent = new Intent(FirmwareUpdateActivity.this, Nox2WUpgradeActivity.class);
			intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
			intent.putExtra("extra_device", device);
			startActivity4I(intent);

		}
	}

	/**
	 * 升级NOX
	 */
	private void updateNoxPor()
	{
		VersionInfo ver = GlobalInfo.getDeviceVersion(device_type);
		//需要具有新版本
		if (ver.hasNewVersion())
		{
			Nox nox = (Nox) GlobalInfo.user.getDevice(device_type);
			NoxManager noxManager = (NoxManager) DeviceManager.getManager(FirmwareUpdateActivity.this, nox);
			Device monitorDevice = null;

			// 当前设备是助眠或闹钟设备
			if (SceneUtils.getSleepHelpDeviceType(100) == device_type || SceneUtils.getAlarmDeviceType(100) == device_type)
			{
				
				// For a sleep-help or alarm device, the scene's monitor device can be upgraded
				// alongside it, but only if it is type 1, 9, 10 or 16 and also has a new version.
				short dType = SceneUtils.getMonitorDeviceType(100);
				
				if (dType == 1 || dType == 9 || dType == 10 || dType == 16)
				{		
					// 需要升级的最新版本
					VersionInfo bleVer = GlobalInfo.getDeviceVersion(dType);
				
					// Types 1 and 9 also need no scene running; types 10 and 16 must be out of
					// sleep dot range. In both cases the NOX must be online over Bluetooth.
					// Otherwise monitorDevice stays null and only the NOX is sent.
					if (dType == 1 || dType == 9)
					{
						// 具有新版本、无场景执行且NOX蓝牙在线时一并升级
						if (bleVer.hasNewVersion() && !GlobalInfo.getSceneStatus() && noxManager.isBleOnline())
						{
							monitorDevice = GlobalInfo.user.getDevice(dType);
						}
					}
					else if (dType == 10 || dType == 16)
					{
						// 具有新版本、不在睡眠点范围内且NOX蓝牙在线时一并升级
						if (bleVer.hasNewVersion() &&	!SceneUtils.isInSleepdotRange(GlobalInfo.user.getDevice(dType)) &&noxManager.isBleOnline())
						{
							monitorDevice = GlobalInfo.user.getDevice(dType);
						}
					}
				}
			}
			Intent intent = new Intent(FirmwareUpdateActivity.this, NoxUpgradeActivity.class);

			intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
			intent.putExtra("noxDevice", nox);

			// The "bleDevice" extra is added only when a monitor device qualified above.
			if (monitorDevice != null)
			{
				intent.putExtra("bleDevice", monitorDevice);
			}
			startActivity4I(intent);
			finish();
		}
		else
		{
			LogUtil.logE(TAG + "   没有新版本");
		}
	}

	/**
	 * 升级睡眠点
	 */
	private void updateSleepDot()
	{
		// If connected, go straight to UpgradeActivity and close. Otherwise show loading, connect
		// and set mConnectedUpdate, so the CONNECTED callback continues through MSG_UPDATE.
		if (mDeviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED)
		{
			Intent intent = new Intent(mContext, UpgradeActivity.class);
			intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
			intent.putExtra("device", GlobalInfo.user.getDevice(device_type));
			startActivity4I(intent);
			finish();
		}
		else
		{
			showLoading();
			mDeviceManager.connectDevice();
			mConnectedUpdate = true;
		}
	}

	/**
	 * 升级rest on
	 */
	private void updateRestOn()
	{
		// 场景运行中且当前设备为监测设备时不允许升级，给出提示
		if (GlobalInfo.getSceneStatus() && SceneUtils.getMonitorDeviceType(100) == device_type)
		{
			// While a scene is running, the scene's monitor device is refused here: the tips
			// dialog is shown and no connection is attempted.
			DialogUtil.showTips(mContext, getString(R.string.reston_update_tips));
			return;
		}
		// Same connect-then-upgrade flow as updateSleepDot.
		if (mDeviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED)
		{
			Intent intent = new Intent(mContext, UpgradeActivity.class);
			intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
			intent.putExtra("device", GlobalInfo.user.getDevice(device_type));
			startActivity4I(intent);
			finish();
		}
		else
		{
			showLoading();
			mDeviceManager.connectDevice();
			mConnectedUpdate = true;

		}
	}

	private void updateNox2()
	{
		// A Bluetooth Nox2 goes to UpgradeActivity with the stored device, only when a new version
		// exists.
		VersionInfo ver = GlobalInfo.getDeviceVersion(device_type);
		if (ver.hasNewVersion())
		{
			BleDevice nox2 = (BleDevice) GlobalInfo.user.getDevice(device_type);
			Intent intent = new Intent(FirmwareUpdateActivity.this, UpgradeActivity.class);
			intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
			intent.putExtra("device", nox2);
			startActivity4I(intent);
			finish();
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so device callbacks that post
	 * here have their UI work run there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_UPDATE:
					hideLoading();
					// Reached after a deferred connect, this path starts UpgradeActivity without
					// "extra_from" and leaves this screen open.
					Intent intent = new Intent(mContext, UpgradeActivity.class);
					intent.putExtra("device", GlobalInfo.user.getDevice(device_type));
					startActivity4I(intent);
					break;

				case MSG_SHOW_CONNECT_FAIL:
					hideLoading();
					DialogUtil.showConnectFailDialg(device_type, FirmwareUpdateActivity.this);
					
					break;
				case MSG_BLUE_OPEN_OK:
					// Bluetooth has just been enabled, so the type routing is run again from the
					// start.
					updateDevice();
					break;

				default:
					break;
			}
		};
	};
	private BaseCallback mBaseCallback = new BaseCallback()
	{

		@Override
		public void onDataCallback(CallbackData callbackData)
		{
			;
		}

		@Override
		public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state)
		{
			Log.e(TAG, "onStateChange=========== state = " + state);
			// Each outcome clears mConnectedUpdate before posting, so one connection attempt
			// yields at most one message.
			if (state == CONNECTION_STATE.CONNECTED && mConnectedUpdate)
			{
				mConnectedUpdate = false;

				mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE));

			}
			if (state == CONNECTION_STATE.DISCONNECT && mConnectedUpdate)
			{
				mConnectedUpdate = false;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_CONNECT_FAIL));
				
			}

		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mDeviceManager != null)
		{
			// Matches the registration in initData, so the manager no longer calls back into this
			// destroyed activity.
			mDeviceManager.unRegistCallBack(mBaseCallback);
		}
	}

	@Override
	protected void onHttpCallback(int flag, BaseBean httpResult)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//蓝牙
		if (requestCode == 2457)
		{
			// Because && binds tighter than ||, this proceeds on RESULT_OK, or on RESULT_CANCELED
			// only when SleepUtil.isSamsungNote3() is true. Any other result just hides loading.
			if (SleepUtil.isSamsungNote3() && resultCode == RESULT_CANCELED || resultCode == RESULT_OK)
			{
				mHandler.sendMessage(mHandler.obtainMessage(MSG_BLUE_OPEN_OK));
			}
			else
			{
				hideLoading();
			}
		}
	}

}
