/*
 * Shows a device's advanced settings screen, choosing which rows to show from a device type read
 * from the launching intent, and opens the matching settings screen when a row is tapped. init
 * sets the layout and binds views before initData and initUI, since initUI depends on deviceType.
 * For the NOX type, each onResume refreshes the clock-sleep subtitle from the device's current
 * clock-sleep object, so changes made in the opened screen appear on return.
 */
package com.renledex.xiangshui.control.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.devices.activitys.ClockSleepActivity;
import com.renledex.xiangshui.devices.activitys.Nox2GestureSettingActivity;
import com.renledex.xiangshui.devices.activitys.SwitchAlbumActivity;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

public class AdvancedSetActivity extends BaseActivity{
	
	/**
	 * initData reads this extra with getShortExtra, so callers must put a short; an absent extra
	 * gives -1.
	 */
	public static final String KEY_DEVICE_TYPE = "coming_device_type";
	
	@InjectView(R.id.nox_setting_si_smalllight) SettingItem noxSmallLight;
	@InjectView(R.id.nox_setting_si_clock_sleep) SettingItem noxClockSleep;
	@InjectView(R.id.nox_setting_si_gesture)SettingItem noxSetGesture;
	@InjectView(R.id.nox_setting_si_edit_album)SettingItem mEditAlbum;
	
	/**
	 * Set only for NOX devices on resume; while null, the clock-sleep subtitle is left unchanged.
	 */
	private NoxClockSleep mNoxClockSleep;
	private Device device;
	private short deviceType;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_advance_set);
		ButterKnife.inject(this);
		initData();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(deviceType == DeviceType.NOX){
			if(deviceType == DeviceType.NOX){
				// Read on every resume rather than once, so the object currently held by the
				// device is shown.
				mNoxClockSleep = ((Nox)device).noxClockSleep;
			}
			setClockSleepTime();
		}
	}

	private void initUI() {
		noxSmallLight.setOnClickListener(this);
		noxClockSleep.setOnClickListener(this);
		noxSetGesture.setOnClickListener(this);
		mEditAlbum.setOnClickListener(this);

		// Only NOX, NOX2 and NOX2W change visibility here; any other type, including -1, keeps the
		// layout's visibility, and the small-light row is never changed.
		if(deviceType == DeviceType.NOX2 || deviceType == DeviceType.NOX2W) {
			noxClockSleep.setVisibility(View.GONE);
			noxSetGesture.setVisibility(View.VISIBLE);
			mEditAlbum.setVisibility(View.GONE);
		}else if(deviceType == DeviceType.NOX) {
			noxClockSleep.setVisibility(View.VISIBLE);
			noxSetGesture.setVisibility(View.GONE);
			mEditAlbum.setVisibility(View.GONE);
		}

		// Runs after the NOX2 branch hid the album row, so NOX2W ends with the gesture and album
		// rows shown and clock-sleep hidden.
		if(deviceType == DeviceType.NOX2W){
			mEditAlbum.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置催睡时间与开关
	 */
	private void setClockSleepTime() {
		String noxClockSleepTime = getString(R.string.sleep_remind_off);
		// With no clock-sleep data the subtitle is not set at all.
		if(mNoxClockSleep != null){
			if(TimeUtill.HourIs24()){
				noxClockSleepTime = TimeUtill.formatMinute(mNoxClockSleep.startHour, mNoxClockSleep.startMinute) + "-" +
						TimeUtill.formatMinute(mNoxClockSleep.endHour, mNoxClockSleep.endMinute);
			}else {
				String sTimeUnit;
				// Start and end each get their own AM/PM marker from isAM.
				if (TimeUtill.isAM(mNoxClockSleep.startHour, mNoxClockSleep.startMinute)) {
					sTimeUnit = getString(R.string.am);
				} else {
					sTimeUnit = getString(R.string.pm);
				}
				String eTimeUnit;
				if (TimeUtill.isAM(mNoxClockSleep.endHour, mNoxClockSleep.endMinute)) {
					eTimeUnit = getString(R.string.am);
				} else {
					eTimeUnit = getString(R.string.pm);
				}
				noxClockSleepTime = TimeUtill.getHour12(mNoxClockSleep.startHour) + ":" + StringUtil.DF_2.format(mNoxClockSleep.startMinute) + sTimeUnit + "-" +
						TimeUtill.getHour12(mNoxClockSleep.endHour) + ":" + StringUtil.DF_2.format(mNoxClockSleep.endMinute) + eTimeUnit;
			}
			// Checked after formatting, so a disabled reminder always shows the off text whatever
			// the stored times.
			if(!mNoxClockSleep.isClockSleep){
				noxClockSleepTime = getString(R.string.sleep_remind_off);
			}
			noxClockSleep.setSubTitle(noxClockSleepTime);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		deviceType = intent.getShortExtra(KEY_DEVICE_TYPE, (short) -1);
		device = GlobalInfo.user.getDevice(deviceType);
	}

	/**
	 * Posts the device id to the small night light URL and stores the parsed reply on the Nox
	 * device's smallLight field, with a loading indicator shown while it runs.
	 */
	private class SmallNightLightConfigTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(R.string.waiting);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Device device = GlobalInfo.user.getDevice(deviceType);
				HashMap<String, Object> map = new HashMap<>();
				map.put("deviceId", device.deviceId);
				String smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
				((Nox) device).smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);
				LogUtil.log(TAG + " smallLightConfig:" + ((Nox) device).smallLight);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			hideLoading();
		}
	}

	/**
	 * 打开催睡设置类
	 */
	private void toClockSleepActivity() {
		Intent intent = new Intent(this, ClockSleepActivity.class);
		Bundle bundle = new Bundle();
		// putInt widens the short, so ClockSleepActivity must read "deviceType" as an int, unlike
		// the short extra sent to SmallNightLightActivity.
		bundle.putInt("deviceType",deviceType);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 打开手势设置页面
	 */
	private void toHandControl() {
		Bundle bundle = new Bundle();
		// The Device itself is passed as a Serializable under "extra_device", the same key used
		// for the album screen.
		bundle.putSerializable("extra_device", device);
		Intent intent = new Intent(this, Nox2GestureSettingActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the bound view fields through the generated injector's reset after the base
		// teardown.
		ButterKnife.reset(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nox_setting_si_smalllight:
			Intent intentNight = new Intent(this, SmallNightLightActivity.class);
			// Sent as a short under a key different from KEY_DEVICE_TYPE.
			intentNight.putExtra("extra_device_type", deviceType);
			startActivity(intentNight);
			break;
		case R.id.nox_setting_si_clock_sleep:
			toClockSleepActivity();
			break;
		case R.id.nox_setting_si_gesture:
			toHandControl();
			break;
		case R.id.nox_setting_si_edit_album:
			toEditAlbum();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开编辑图库页面
	 */
	private void toEditAlbum(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_device", device);
		Intent intent = new Intent(this, SwitchAlbumActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
