/*
 * Shows the details of the user's BLE device and routes its settings actions. init reads the
 * Device from the intent extras, wires click listeners and calls initUI. initUI picks titles and a
 * version record by device type, registers mCallback with the device manager, and then either
 * requests the battery level or connects. The callback posts messages to mHandler, which updates
 * the version and power rows. onResume refreshes the version row and the auto-start subtitle, and
 * for types other than SLEEPDOT fetches the stored auto-sleep config. Deleting runs UnBindTask2,
 * which unbinds on the server, reloads the device list and finishes the screen on success.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.YesNoDialog;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleDeviceDetailActivity extends BaseActivity {

	/**
	 * These fields are package-private so the generated injector can assign them; they are null
	 * until ButterKnife.inject runs in init.
	 */
	@InjectView(R.id.device_power)
	SettingItem mPower;
	@InjectView(R.id.device_version)
	SettingItem mDeviceVersion;
	@InjectView(R.id.device_deviceid)
	SettingItem mDeviceID;
	@InjectView(R.id.device_monitor_time)
	SettingItem mDeviceMonitorTime;
	@InjectView(R.id.device_use_Course)
	SettingItem mDeviceCourse;
	@InjectView(R.id.device_common_question)
	SettingItem mDeviceCommonQuestion;
	@InjectView(R.id.tv_delete_device)
	TextView mTvDelete;
	@InjectView(R.id.header)
	HeaderView mHeader;
	private YesNoDialog warnDialog;
	private SharedPreferences sharedPreferencesForFirstTime;

	/**
	 * Set in initUI; onClick reads it to decide whether an upgrade is offered. onResume uses its
	 * own local of the same name, not this field.
	 */
	private VersionInfo bleVer;
	/**
	 * The Device passed under the "device" extra; used for the manager lookup, titles, links and
	 * unbinding.
	 */
	private Device device;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_restondetail);
		// Must follow setContentView so the views exist, and must precede initListener and initUI,
		// which dereference the injected fields.
		ButterKnife.inject(this);

		sharedPreferencesForFirstTime = getSharedPreferences("first_time_name", MODE_PRIVATE);

		Intent intent = getIntent();
		// The launching intent must carry extras with a Serializable "device"; without them this
		// throws.
		device = (Device) intent.getExtras().getSerializable("device");
		initListener();
		initUI();
	}

	public void initListener() {
		// mPower is not registered here; initUI adds its listener only for sleep-dot types, so
		// other types ignore taps on it.
		mDeviceVersion.setOnClickListener(this);
		mDeviceMonitorTime.setOnClickListener(this);
		mDeviceCourse.setOnClickListener(this);
		mDeviceCommonQuestion.setOnClickListener(this);
		mTvDelete.setOnClickListener(this);
	}

	public void initUI() {
		mDeviceID.setAccessory(0);

		// The id shown comes from the global user's BLE device, not from the intent's device.
		mDeviceID.setSubTitle(GlobalInfo.user.getBleDevice().deviceId + "   ");
		short deviceType = GlobalInfo.user.getBleDevice().deviceType;
		// Sleep-dot types get a product-name header, a clickable change-battery row and a version
		// record looked up with the fixed type code 10 instead of deviceType.
		if (DeviceType.isSleepDot(deviceType)) {
			mHeader.setTitle(SleepUtil.getProductName(device.deviceType));
			mPower.setOnClickListener(this);
			mPower.setTitle(getString(R.string.change_battery));
			mDeviceMonitorTime.setTitle(getString(R.string.monitor_time));
			bleVer = GlobalInfo.getDeviceVersion((short) 10);
		} else {
			// Other types show the power row without a click handler and use the version record
			// for their own type.
			mHeader.setTitle(StringUtil.stringNameReplace(R.string.reston, 100));
			mPower.setAccessory(0);
			mPower.setTitle(getString(R.string.power));
			mDeviceMonitorTime.setTitle(getString(R.string.auto_start_monitor));
			bleVer = GlobalInfo.getDeviceVersion(deviceType);
		}
		// The manager must implement IMonitorManager or the cast throws. The callback is
		// registered before any request so the replies reach mCallback; onDestroy unregisters it.
		mDevicemanager = (IMonitorManager) DeviceManager.getManager(this, device);
		mDevicemanager.registCallBack(mCallback, TAG);
		// When not yet connected, the CONNECTED state reported to onStateChange triggers powerGet
		// instead.
		if (mDevicemanager.isConnected()) {
			mDevicemanager.powerGet();
		} else {
			mDevicemanager.connectDevice();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		VersionInfo bleVer = GlobalInfo.getDeviceVersion(GlobalInfo.user.getBleDevice().deviceType);
		// The version row is only updated when getNox1() returns null. The listener is cleared
		// first and restored only when a new version exists, so in other cases tapping the row
		// does nothing.
		if(GlobalInfo.user.getNox1()==null){
			mDeviceVersion.setOnClickListener(null);
			if(bleVer.hasNewVersion()){
				mDeviceVersion.setOnClickListener(this);
			} else if(bleVer.curVerCode>0){
				mDeviceVersion.setSubTitle(device.versionName + "    ");
			}else{
				mDeviceVersion.setSubTitle(getString(R.string.not_connect));
			}
		}
		
		// Shows the cached clock at once; the fetch below may replace it.
		initAutoStartStatus();
		
		// The fetched clock is stored and the subtitle is refreshed when the fetch returns.
		if (GlobalInfo.user.getBleDevice().deviceType != DeviceType.SLEEPDOT) {
			// Every resume starts a new fetch, each with its own blocking loading dialog.
			new GetLastAutoSleepConfig().execute();
		}
	}

	/**
	 * Renders the global BLE device's auto-start clock into the monitor-time subtitle.
	 */
	private void initAutoStartStatus() {
		AutoStartClock autoStart = GlobalInfo.user.getBleDevice().autoStart;
		// For SLEEPDOT the full start~end range is shown, whatever the value of flag.
		if (GlobalInfo.user.getBleDevice().deviceType == DeviceType.SLEEPDOT) {// 如果是助眠仪
			SpannableStringBuilder span;
			if (TimeUtill.HourIs24()) {// 24小时模式
				String sleepTime = StringUtil.DF_2.format(autoStart.startHour) + ":"
						+ StringUtil.DF_2.format(autoStart.startMinute) + "~" + StringUtil.DF_2.format(autoStart.endHour)
						+ ":" + StringUtil.DF_2.format(autoStart.endMinute);
				span = new SpannableStringBuilder(sleepTime);
			} else {
				String startAmPm,
				endAmPm;
				// Hours below 12 are AM and 12 or above are PM, so hour 0 is AM and hour 12 is PM.
				// For example, start 22 and end 7 give a PM start and an AM end.
				if (autoStart.startHour < 12) {
					startAmPm = getString(R.string.am);
				} else {
					startAmPm = getString(R.string.pm);
				}
				if (autoStart.endHour < 12) {
					endAmPm = getString(R.string.am);
				} else {
					endAmPm = getString(R.string.pm);
				}
				String sleepTime = StringUtil.DF_2.format(TimeUtill.getHour12(autoStart.startHour))
						+ ":"
						+ StringUtil.DF_2.format(autoStart.startMinute) + " " + startAmPm + "~"
						+ StringUtil.DF_2.format(TimeUtill.getHour12(autoStart.endHour)) + ":"
						+ StringUtil.DF_2.format(autoStart.endMinute) + " " + endAmPm;

				// indexOf finds the start marker and lastIndexOf the end marker, so when both
				// markers are the same word each index still points at its own occurrence.
				int sIdx = sleepTime.indexOf(startAmPm);
				int eIdx = sleepTime.lastIndexOf(endAmPm);

				span = new SpannableStringBuilder(sleepTime);
				// Exclusive bounds keep text inserted at either edge of the marker out of the
				// span.
				span.setSpan(new RelativeSizeSpan(0.6f), sIdx, sIdx + startAmPm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new RelativeSizeSpan(0.6f), eIdx, eIdx + endAmPm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			mDeviceMonitorTime.setSubTitle(span.toString());
		} else {
			// For other types only the start time is shown, and only when flag is 1; otherwise the
			// subtitle shows the reminder-off text.
			String autoStartStatus = getString(R.string.sleep_remind_off);
			// The cast assumes the row sits in a LinearLayout. The params are written back at the
			// end so that the dp8 right margin set in 12-hour mode applies.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDeviceMonitorTime.getLayoutParams();
			if (GlobalInfo.user.getBleDevice().autoStart.flag == 1) {
				if (TimeUtill.HourIs24()) {
					autoStartStatus = StringUtil.DF_2.format(autoStart.startHour) + ":"
							+ StringUtil.DF_2.format(autoStart.startMinute);
				} else {
					autoStartStatus = TimeUtill.getHour12(autoStart.startHour) + ":"
							+ StringUtil.DF_2.format(autoStart.startMinute);
					
					params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp8);
				}
			}
			mDeviceMonitorTime.setSubTitle(autoStartStatus);
			mDeviceMonitorTime.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> clazz;
		Intent intent;
		// The monitor-time row opens SleepTimeActivity for SLEEPDOT and AutoStartActivity
		// otherwise, passing from=deviceDetail and the device in a bundle.
		if (v == mDeviceMonitorTime) {
			if (GlobalInfo.user.getBleDevice().deviceType == DeviceType.SLEEPDOT) {// 如果是助眠仪
				clazz = SleepTimeActivity.class;
			} else {
				clazz = AutoStartActivity.class;
			}
			intent = new Intent(mContext, clazz);
			intent.putExtra("from", "deviceDetail");
			Bundle bundle = new Bundle();
			bundle.putSerializable("device", device);
			intent.putExtras(bundle);
			startActivity4I(intent);
		} else if (v == mDeviceVersion) {
			// An upgrade is considered only for a RestonManager whose bleVer field reports a newer
			// version. If the intent device is not SLEEPDOT, a tip says it cannot upgrade, with
			// text chosen by the global device type. If it is SLEEPDOT, UpgradeActivity opens for
			// the global BLE device.
			if ((mDevicemanager instanceof RestonManager)) {
				if (bleVer.hasNewVersion()) {
						if (device.deviceType != DeviceType.SLEEPDOT) {
							switch (GlobalInfo.user.getBleDevice().deviceType) {
								case DeviceType.SLEEPDOT:
									DialogUtil.showTips(mContext, StringUtil.stringNameReplace(R.string.reston_moniting_canot_upgrade, 400));
									break;
	
								default:
									DialogUtil.showTips(mContext, StringUtil.stringNameReplace(R.string.reston_moniting_canot_upgrade, 100));
									break;
							}
							
						} else {
							intent = new Intent(mContext, UpgradeActivity.class);
							intent.putExtra("from", "deviceDetail");
							intent.putExtra("device", GlobalInfo.user.getBleDevice());
							startActivity4I(intent);
						}
				}
			}
		} else if (v == mDeviceCourse) {
			// Opens the "manual" description page in the web view without the host prefix.
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("extra_title", getString(R.string.use_guide));
			String url = SleepUtil.getDescUrl("manual");
			intent.putExtra("extra_url", url);
			intent.putExtra("extra_device", "sleepdot");
			intent.putExtra("extra_need_host", false);
			startActivity4I(intent);
		} else if (v == mDeviceCommonQuestion) {
			// Opens the FAQ page filtered by the device's productName.
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("extra_title", getString(R.string.common_problem));
			String url = SleepUtil.getDescUrl("pro_faqs");
			intent.putExtra("extra_url", url);
			intent.putExtra("tab", "problem");
			intent.putExtra("TitleShow", false);
			
			
			intent.putExtra("extra_category", device.productName);
			startActivity4I(intent);
			// Closes this screen after launching the FAQ page, so going back does not return here.
			finish();
		} else if (v == mTvDelete) {
			DeleteDevice();
		} else if (v == mPower) {
			// Starts with the sleepdot URL; only SLEEPDOT2 switches to its own page, and every
			// other type keeps the default. This launch uses startActivity rather than
			// startActivity4I.
			String batteryURL = SleepUtil.getDescUrl("sleepdot_change_battery");
			if (device.deviceType == DeviceType.SLEEPDOT) {
				batteryURL = SleepUtil.getDescUrl("sleepdot_change_battery");
			}else if (device.deviceType == DeviceType.SLEEPDOT2) {
				batteryURL = SleepUtil.getDescUrl("sleepdot2_change_battery");
			}
			
			Intent intent1 = new Intent(this, WebViewActivity.class);
			intent1.putExtra("extra_url", batteryURL);
			intent1.putExtra("extra_need_host", false);
			intent1.putExtra("extra_describe_url", true);
			startActivity(intent1);
		}

	}

	private void DeleteDevice() {
		// A final local shadows the warnDialog field so that the anonymous listener can dismiss
		// it; unbinding starts only when the yes button is pressed.
		final YesNoDialog warnDialog = new YesNoDialog(this);
		warnDialog.setInfo(R.string.unbind_device_title, R.string.unbind_device_tips);
		warnDialog.setBtnLabel(R.string.delete_device, R.string.cancel);
		warnDialog.setOnYesBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				warnDialog.dismiss();
				new UnBindTask2(BleDeviceDetailActivity.this, device).execute();
			}
		});
		warnDialog.show();
	}

	/**
	 * Assigned in initUI; onDestroy dereferences it, so initUI must have run.
	 */
	private IMonitorManager mDevicemanager;
	/**
	 * Distinct codes that mHandler switches on.
	 */
	private final int VERSION = 0x100;
	private final int POWER = 0x101;
	private final int NOPOWER = 0x102;
	/**
	 * Created without a Looper, so it runs on the thread that builds the activity, which is the
	 * main thread. Callbacks post here so that the views are updated on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case VERSION:
					mDeviceVersion.setSubTitle(device.versionName);
					break;
				case POWER:
					// Reads the byte stored by onDataCallback and shows it as a bare number, for
					// example 87 becomes "87".
					byte power = msg.getData().getByte("power");
					mPower.setSubTitle(power + "");
					break;
				case NOPOWER:
					mPower.setSubTitle(getString(R.string.get_power_faile));
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	private BaseCallback mCallback = new BaseCallback() {

		@Override
		public void onStateChange(IDeviceManager dm, String address, CONNECTION_STATE state) {
			// Every state change posts VERSION; only CONNECTED also requests the battery level.
			if (state == CONNECTION_STATE.CONNECTED) {// 如果连接上，就获取电池电量
				mDevicemanager.powerGet();
			}
			mHandler.sendEmptyMessage(VERSION);
		}

		@Override
		public void onDataCallback(CallbackData callbackData) {
			Message msg = new Message();
			msg.what = POWER;
			// Only type 10007 with status 0 counts as a power reading, and its result must be a
			// Byte or the cast throws; any other data posts NOPOWER.
			if (callbackData.getType() == 10007 && callbackData.getStatus() == 0) {
				Bundle bundle = new Bundle();
				bundle.putByte("power", (Byte) callbackData.getResult());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(NOPOWER);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters before super so that later callbacks no longer post to this screen's
		// handler.
		mDevicemanager.unRegistCallBack(mCallback);
		super.onDestroy();
	}

	/**
	 * Shows a loading dialog, unbinds the device on the server, refreshes the cached device state
	 * in the background and returns true only when the server reports status 0.
	 */
	public class UnBindTask2 extends BaseTask<Void, Void, Boolean> {

		Device device;
		String errMsg;
		LoadingDialog loadingDialog;
		Context context;

		UnBindTask2(Context context, Device device) {
			super(context);
			this.context = context;
			this.device = device;
		}

		@Override
		protected void onPreExe() {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setMessage(R.string.waiting);
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String deviceRes;
			JSONArray jsonArr;
			try {
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("deviceType", String.valueOf(device.deviceType));
				args.put("deviceId", device.deviceId);
				String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);

				LogUtil.showMsg(BleDeviceDetailActivity.this.TAG + " unbind res:" + res);
				// A null response returns false with errMsg unset, so onPostExecute shows the
				// generic unbind_fail text.
				if (res != null) {
					JSONObject json = new JSONObject(res);
					if (json.optInt("status") == 0) {
						VersionInfo bleVer = GlobalInfo.getDeviceVersion(device.deviceType);
						// Resets the cached version code so the version row shows as not connected
						// afterwards.
						bleVer.curVerCode = 0;

						// Only these four types release their BLE manager; other types skip the
						// release.
						switch (device.deviceType) {
							case DeviceType.RESTON_Z1:
							case DeviceType.RESTON_Z2:
							case DeviceType.SLEEPDOT:
							case DeviceType.NOX2:
								BleManager bleManager = (BleManager) DeviceManager.getManager(BleDeviceDetailActivity.this, device);
								bleManager.release();
								break;
							default:
								break;
						}
						// The device list is refetched after a successful unbind; if this fetch
						// fails, the task still returns true.
						deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
						LogUtil.showMsg(BleDeviceDetailActivity.this.TAG + " deviceRes:" + deviceRes);
						if (!TextUtils.isEmpty(deviceRes)) {
							json = new JSONObject(deviceRes);
							if (json.optInt("status") == 0) {
								jsonArr = json.optJSONArray("data");
								String deviceInfo = "";
								// A missing data array is saved and parsed as an empty string.
								if (jsonArr != null) {
									deviceInfo = jsonArr.toString();
								}
								SPUtils.saveWithUserId("deviceInfo", deviceInfo);
								JsonParser.parseDeviceInfo(deviceInfo, false);
								int deviceCount = GlobalInfo.user.getDevices().size();
								for (int i = 0; i < deviceCount; i++) {
									// This loop variable shadows the task's device field only
									// inside the loop body.
									Device device = GlobalInfo.user.getDevices().get(i);
									switch (device.deviceType) {
										case DeviceType.NOX:
										case DeviceType.NOX2://小夜灯get
										case DeviceType.NOX2W:
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("deviceId", device.deviceId);
											String smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
											LogUtil.log(BleDeviceDetailActivity.this.TAG + " bind ok device:" + device + ",config:" + smallLightConfig);
											((Nox) device).smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);
											if (smallLightConfig == null) {
												// A null config is cached as an empty string under
												// deviceId + "_key_small_light_config".
												smallLightConfig = "";
											}
											String key = device.deviceId + "_key_small_light_config";
											SPUtils.saveWithUserId(key, smallLightConfig);
											break;
										default:
											break;
									}
								}
							}
						}
						// Here device is the task's unbound device again, because the loop
						// variable is out of scope.
						AutoStartHelper.clearLocalConfig(device);// 删除自动助眠和夜灯的配置信息缓存
						return true;
					}
					// A non-zero status keeps the server's msg as the error text.
					errMsg = json.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed on both outcomes.
			loadingDialog.dismiss();
			if (result) {
				// On success the device is removed from the global user before the screen closes.
				GlobalInfo.user.deleteDevice(device);

				BleDeviceDetailActivity.this.finish();
			} else {
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = BleDeviceDetailActivity.this.getString(R.string.unbind_fail);
				}
				DialogUtil.showTips(context, errMsg);
			}
		}
	}

	/**
	 * 获取上次的助眠仪开启设置
	 * 
	 */
	class GetLastAutoSleepConfig extends AsyncTask<Void, Void, AutoStartClock> {
		/**
		 * Not cancelable, so the user waits until the fetch finishes.
		 */
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(mContext);
			loadingDialog.setMessage(R.string.waiting);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}

		@Override
		protected AutoStartClock doInBackground(Void... params) {
			AutoStartClock clock = null;
			try {
				// A missing or empty response returns null. A status-0 reply without data makes
				// the next lookup throw, which is caught below and also yields null.
				String res = NetUtils.post(WebUrlConfig.URL_GET_SLEEP_CONFIG, null);

				LogUtil.showMsg("GetLastAutoSleepConfig res:" + res);

				if (TextUtils.isEmpty(res))
					return null;
				JSONObject json = new JSONObject(res);
				if (json.optInt("status") == 0) {
					json = json.optJSONObject("data");
					JSONObject jsonAutoStart = json.optJSONObject("timing");
					if (jsonAutoStart != null) {
						clock = JsonParser.parseAutoStart(jsonAutoStart);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return clock;
		}

		@Override
		protected void onPostExecute(AutoStartClock result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// A null result keeps the cached clock; otherwise the result replaces it on the global
			// BLE device and the subtitle is redrawn.
			if (result != null) {
				GlobalInfo.user.getBleDevice().autoStart = result;
				initAutoStartStatus();
			}
		}
	}
}
