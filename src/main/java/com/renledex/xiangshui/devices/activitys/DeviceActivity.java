/*
 * Shows the user's devices in a list, with an empty-state panel and a smart-mode entry, and opens
 * the detail screen that matches a tapped device's type. init inflates and binds the views and
 * installs the adapter. Each onResume reloads the adapter from the sorted devices of
 * GlobalInfo.user and toggles the panels by the row count. When the user has a sleep dot, onResume
 * also starts GetSleepTimeSettingTask: it posts to the device config URL, stores the parsed
 * schedule through SceneUtils and, back on the UI thread, writes it to the monitoring device and
 * redraws the list. The static ClearNox2SetDataMethod resets stored lighting-circle and
 * temperature-unit preferences and drops NOX2 alarms.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 设备列表界面
 */
public class DeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * These view fields are filled by ButterKnife.inject in init and set back to null in
	 * onDestroy, so they are only usable between those two calls.
	 */
	@InjectView(R.id.listView)
	ListViewInScrollview listView;
	@InjectView(R.id.empty_view)
	RelativeLayout emptyView;
	@InjectView(R.id.header)
	HeaderView headerView;
	@InjectView(R.id.iv_empty)
	ImageView ivPic;
	@InjectView(R.id.tips_clock)
	TextView tvTips;
	@InjectView(R.id.smart_mode_setting)
	SettingItem mSmartSet;
	@InjectView(R.id.smart_mode_container)
	LinearLayout mSmartModeContainer;
	/**
	 * The adapter is created in init and reloaded on every onResume and after the sleep-time
	 * request finishes.
	 */
	private DeviceAdapter adapter;
	/**
	 * The scale is static and is only set in init, so ClearNox2SetDataMethod sees 0 until an
	 * instance has run init, which gives a circle centre of (0, 0).
	 */
	private static float scale;

	@Override
	public void init(Bundle savedInstanceState) {
		// The layout must be set before ButterKnife.inject, because inject looks every view up in
		// it.
		setContentView(R.layout.activity_device_list);
		ButterKnife.inject(this);
		headerView.setRightListener(clickRightListener);
		headerView.setLeftListener(clickLeftListener);
		ivPic.setImageResource(R.drawable.device_pic_notadddevice);

		tvTips.setText(getString(R.string.devices_empty));
		scale = SleepaceApplication.getScale();
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);
		// ShowView reads the DeviceAdapter's own count, so this empty footer is not counted when
		// choosing between the list and the empty view.
		ViewStub viewStub = new ViewStub(this);
		listView.addFooterView(viewStub);
		listView.setOnItemClickListener(this);
		// Clicks on the smart-mode item go to this activity's onClick below.
		mSmartSet.setOnClickListener(this);
	}


	/**
	 * This can run without a visible activity. It writes through the application's shared
	 * preferences, not this activity's mSp.
	 */
	public static void ClearNox2SetDataMethod(){
		SharedPreferences mSp = SleepaceApplication.getInstance().mSp;
		SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
		int colorEnd = Color.rgb(255, 100, 0);
		int colorPrecent = 4;
		float percent = (100f / (colorPrecent + 0.5f));
		int radius = 200;
		//圆心
		int centerX = (int) (radius * scale /2),centerY = (int) (scale * 24f);
		// Day and night get the same centre. For example, with scale 2.0, x = (int)(200 * 2.0 / 2)
		// = 200 and y = (int)(2.0 * 24) = 48.
		editor.putInt("LightingActviityday_circle_point_x", centerX);
		editor.putInt("LightingActviityday_circle_point_y", centerY);

		editor.putInt("LightingActviitynight_circle_point_x", centerX);
		editor.putInt("LightingActviitynight_circle_point_y", centerY);
		// This value goes through SPUtils, not through this editor, so the commit below does not
		// cover it.
		SPUtils.saveWithUserId("the_temperature_unit", 1);
		// commit writes the circle points synchronously before the alarm list is changed.
		editor.commit();
		User user = GlobalInfo.user;
		ArrayList<SceneAlarmClock> list = User.getSceneConfigAlarmArrayList();
		// An explicit Iterator is used so that it.remove() can drop entries during the loop
		// without a ConcurrentModificationException.
		for (Iterator<SceneAlarmClock> it = list.iterator(); it.hasNext(); ) {
			SceneAlarmClock i = it.next();
			//移除该类型设备的闹钟
			if (i != null && i.deviceType == DeviceType.NOX2) {
				it.remove();
			}
		}
		user = GlobalInfo.user;
		// Local alarms are initialised again from the scene alarm list, which is read again after
		// the removal loop.
		AlarmUtils.alarmInitLocal(User.getSceneConfigAlarmArrayList());

	}
	@Override
	protected void onResume() {
		super.onResume();
		// A non-zero type means a device was just bound, and the bind result dialog is shown with
		// extra_from as its back text. onPause sets the extra back to 0 on this same intent, so
		// the dialog appears on only one resume.
		short deviceType = getIntent().getShortExtra("device_type_key", (short) 0);
		if (deviceType != 0) {
			String backLeftText=getIntent().getStringExtra("extra_from");
			BindResultDialog.isChangeDevice(this, null, deviceType,backLeftText);
		}
		// The list is reloaded on every resume, so devices added or removed on other screens show
		// up here.
		adapter.refreshData(SceneUtils.sort(GlobalInfo.user.getDevices()));
		if (GlobalInfo.user.hasSleepDot()) {
			GetSleepTimeSettingTask task = new GetSleepTimeSettingTask();
			task.execute();
		}
		// This runs after refreshData so that the count reflects the list that was just loaded.
		ShowView(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getIntent().putExtra("device_type_key", (short) 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}
	
	@Override
	public void onBackPressed() {
		// When the key is absent, the default value takes the first branch, so back goes to
		// MainActivity on tab 4 with CLEAR_TOP instead of popping this screen.
		String from = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
		if (from.equals("add_device_from_add_device_list")) {
			Intent intent = new Intent(DeviceActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab", 4);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * The null checks cover calls made while the views are unbound. An empty list shows the empty
	 * panel instead of the list.
	 */
	private void ShowView(DeviceAdapter adapter) {
		int count = adapter.getCount();
		if (emptyView != null && listView != null) {
			if (count == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		
		if (mSmartModeContainer != null) {
			// The smart-mode entry is hidden only when the single device on the list belongs to a
			// user who has a type-18 device. For example, one type-18 device hides it, and that
			// device plus any other shows it.
			if (count == 1 && GlobalInfo.user.hasDevice((short) 18)) {
				mSmartModeContainer.setVisibility(View.GONE);
			} else {
				mSmartModeContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// While a scene is running or music is playing, an alert is shown instead, and its confirm
		// does nothing. Otherwise the smart-mode settings screen opens.
		if (v == mSmartSet) {
			boolean isPlaying = SceneUtils.getCenteralManager(this, 100).musicIsPlaying(null);
			boolean sceneStatus = GlobalInfo.getSceneStatus();
			LogUtil.log(TAG + " onClick sceneStatus:" + sceneStatus + ",playing:" + isPlaying);
			if (sceneStatus || isPlaying) {
				final DialogBean bean = new DialogBean();
				bean.setContent(getString(R.string.device_change_remind2));
				DialogUtil.showAlertDialog(DeviceActivity.this, bean, new DialogUtil.AlertDialogListener(){
					
					@Override
					public void onConfirm() {
					}
				});
			} else {
				startActivity(SmartModeSettingActivity.class);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is used as an index straight into GlobalInfo.user.getDevices().
		Device device = GlobalInfo.user.getDevices().get(position);//拿到点击列表项对应的信息
		LogUtil.e(TAG, "=======device=======:" + device);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_device", device);

		// Each device type opens its own screen. NOX2, NOX and NOX2W open for a result with
		// request code 1020 and light type 1. Type 18 opens an introduction with from=1. Any other
		// type does nothing.
		if (DeviceType.isReston(device.deviceType) || device.deviceType == DeviceType.PILLOW) {
			startActivityWithBundle(RestOnDetailActivity.class, bundle);
		} else if (DeviceType.isSleepDot(device.deviceType)) {
			startActivityWithBundle(SleepDotDetailActivity.class, bundle);
		} else if (device.deviceType == DeviceType.NOX2) {
			Intent intent = new Intent(DeviceActivity.this, NoxBleDetalActivity.class);
			intent.putExtra("extra_device_type", device.deviceType);
			intent.putExtra("extra_light_type", 1);
			intent.putExtra("extra_device", device);
			startActivity4Result(intent, 1020);
		} else if (device.deviceType == DeviceType.NOX) {
			Intent intent = new Intent(this, NoxWifiDetailActivity.class);
			intent.putExtra("extra_device_type", device.deviceType);
			intent.putExtra("extra_light_type", 1);
			intent.putExtra("extra_device", device);
			startActivity4Result(intent, 1020);
		} else if (device.deviceType == DeviceType.NOX2W) {
			Intent intent = new Intent(this, NoxBleDetalActivity.class);
			intent.putExtra("extra_device_type", device.deviceType);
			intent.putExtra("extra_light_type", 1);
			intent.putExtra("extra_device", device);
			startActivity4Result(intent, 1020);
		} else if (device.deviceType == 18) {
			Intent introduce = new Intent(this, Nox2IntroduceActivity.class);
			introduce.putExtra("from", 1);
			introduce.putExtra("deviceType", device.deviceType);
			startActivity(introduce);
		}
	}
	
	/**
	 * The list stays null until refreshData is called, and getCount reports 0 for it, so the
	 * screen shows the empty state before the first load.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private ArrayList<Device> list = null;
		private LayoutInflater inflater = getLayoutInflater();

		DeviceAdapter() {
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell devices apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is offered for reuse, and its child views are
			// cached in a ViewHolder tag so they are not looked up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_device_item, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Device device = (Device) getItem(position);
			VersionInfo version = GlobalInfo.getDeviceVersion(device.deviceType);
			LogUtil.e(TAG, "-------getView--------position:  "+position);
			LogUtil.e(TAG, "-------getView--------ver:  "+version);
			// Sleep dot rows show an update notice, or else either "monitoring" or the set sleep
			// time range, depending on SceneUtils.isInSleepdotRange.
			if (device.deviceType == DeviceType.SLEEPDOT || device.deviceType == DeviceType.SLEEPDOT2) {
				holder.ivIcon.setImageResource(device.iconRes[0]);
				holder.tvName.setText(SleepUtil.getProductName(device.deviceType));
				if (CheckUpdateUtil.showUpdateTips(device.deviceType)) {
					// Every branch sets the text colour, because a reused row would otherwise keep
					// the colour of the device it showed before.
					holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_2));
					holder.tvVersion.setText(getString(R.string.dev_has_new_version));
				} else {
					holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
					if (SceneUtils.isInSleepdotRange(device)) {
						holder.tvVersion.setText(getString(R.string.monitoring));
					} else {
						String timeStr = SceneUtils.getSleepdotRange();
						holder.tvVersion.setText(getString(R.string.set_sleep_time_time, timeStr));
					}
				}
			} else if (device.deviceType == 18) {
				// Type-18 rows use a fixed name and model text and never show a version or update
				// notice.
				holder.ivIcon.setImageResource(device.iconRes[0]);
                holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
                holder.tvName.setText(getString(R.string.headphone_name));
                holder.tvVersion.setText(getString(R.string.device_model)+":SH401");

            } else {
				holder.ivIcon.setImageResource(device.iconRes[0]);
				// NOX2W rows show the device type name, and the other types show their product
				// name.
				if (device.deviceType == DeviceType.NOX2W) {
					holder.tvName.setText(SleepUtil.getDeviceTypeName(device.deviceType));
				} else {
					holder.tvName.setText(SleepUtil.getProductName(device.deviceType));
				}
				if (CheckUpdateUtil.showUpdateTips(device.deviceType)) {
					holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_2));
					holder.tvVersion.setText(getString(R.string.dev_has_new_version));
				} else {
					holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
					// The firmware text uses the version that GlobalInfo stores for this device
					// type.
					holder.tvVersion.setText(getString(R.string.firmware_version_,version.curVerCode+""));
				}
			}
			return convertView;
		}

		/**
		 * 刷新所有数据.
		 */
		public void refreshData(ArrayList<Device> list) {
			// The given list object itself is kept, not a copy, and then the rows are redrawn.
			this.list = list;
			LogUtil.e(TAG, "=====refreshData=======");
			notifyDataSetChanged();
		}
	}
	

	/**
	 * ViewHolder holds a row's three child views once they have been looked up.
	 */
	final class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvVersion;
	}
	
	class GetSleepTimeSettingTask extends AsyncTask<Void, Void, AutoStartClock> { //这个异步任务的作用是访问网络,查询监测时间

		/**
		 * deviceId and deviceType are captured on the UI thread in onPreExecute for the background
		 * request. failed is set in doInBackground and read in onPostExecute.
		 */
		private String deviceId;
		private short deviceType;
		private boolean failed;

		@Override
		protected void onPreExecute() {
			Device device;
			// A type-16 device is used if the user has one, and type 10 otherwise.
			if (GlobalInfo.user.hasDevice((short) 16)) {
				device = GlobalInfo.user.getDevice((short) 16);
			} else {
				device = GlobalInfo.user.getDevice((short) 10);
			}

			deviceId = device.deviceId;
			deviceType = device.deviceType;
		}

		@Override
		protected AutoStartClock doInBackground(Void... params) {
			try {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// The request asks for scene 100's configuration for the chosen device.
				hashMap.put("sceneId", 100);
				hashMap.put("deviceId", deviceId);
				hashMap.put("deviceType", deviceType);
				String result = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, hashMap);
				LogUtil.eThrowable(TAG, "从云端获取的自动监测信息:" + result);
				// No reply (network failure) counts as failed, like an exception below.
				failed = TextUtils.isEmpty(result);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {// 获正确
						// If data is missing, the chained call throws. The catch below logs that
						// and marks the request as failed, so the stored autoStart is kept.
						JSONObject object = jsonObject.optJSONObject("data").optJSONObject("config");
						// A success reply without a config object returns null while failed stays
						// false.
						if (object != null) {
							AutoStartClock autoStart = JsonParser.parseAutoStart(object);
							// The parsed schedule is copied into a scene-100, sub-0 config and
							// stored through initMonitorMilky, which runs on the background
							// thread.
							SceneConfigMilky sceneConfig = new SceneConfigMilky();
							sceneConfig.setSceneId(100);
							sceneConfig.setSceneSubId(0);
							sceneConfig.setDeviceId(deviceId);
							sceneConfig.setDeviceType(deviceType);
							sceneConfig.setUserId(GlobalInfo.user.getUserId());
							sceneConfig.startHour = autoStart.startHour;
							sceneConfig.startMinute = autoStart.startMinute;
							sceneConfig.endHour = autoStart.endHour;
							sceneConfig.endMinute = autoStart.endMinute;
							sceneConfig.flag = autoStart.flag;
							sceneConfig.weekday = autoStart.weekday;
							SceneUtils.initMonitorMilky(sceneConfig);
							return autoStart;
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "GetSleepTimeSettingTask failed: " + e);
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(AutoStartClock result) {
			super.onPostExecute(result);
			LogUtil.e(TAG, "------ActivityUtil.isActivityAlive-----");
			// This only runs while the activity is alive. A null result from a completed request
			// is still assigned, which clears the device's autoStart. A failed request keeps it.
			if (ActivityUtil.isActivityAlive(DeviceActivity.this)) {
				// The device to update is found again by the monitoring device type of scene 100.
				Device device = GlobalInfo.user.getDevice(SceneUtils.getMonitorDeviceType(100));
				if (!failed) {
					device.autoStart = result;
				}
				hideLoading();
				// The list is re-sorted and reloaded so the rows reflect the updated device.
				adapter.refreshData(SceneUtils.sort(GlobalInfo.user.getDevices()));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private HeaderView.onClickLeftListener clickLeftListener = new HeaderView.onClickLeftListener() {
		
		@Override
		public void onLeftClick(View v) {
			// This matches onBackPressed, except that the fallback here is finish().
			String from = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
			if (from.equals("add_device_from_add_device_list")) {
				Intent intent = new Intent(DeviceActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab", 4);
				startActivity(intent);
			} else {
				finish();
			}
		}
	};
	
	private HeaderView.onClickRightListener clickRightListener = new HeaderView.onClickRightListener() {
		
		@Override
		public void onRightClick(View v) {
			// The header's right button opens SelectDeviceActivity.
			startActivity(SelectDeviceActivity.class);
		}
	};
}
