/*
 * Lets the user view and edit a monitor device's auto-start clock (an on/off flag plus start hour
 * and minute) on three wheel pickers, then writes it to the device and, for most managers, to the
 * server. onCreate picks and registers a device manager and loads a locally stored config;
 * onCreateView builds the wheels; onResume shows that config and starts GetAutostartMonitorConfig,
 * which can replace it with the server's copy and redraw. The wheel and switch listeners keep
 * enable, starthour, startminute and newItem current. saveConfig sends those values at once or
 * after connecting, and the outcome arrives in callback, which updates every in-memory copy and
 * reports the result.
 */
package com.renledex.xiangshui.control.fragment.reston;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneConfigReston;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Monitor specific configuration
 */

public class RestOnFragment extends ControlSettingBaseFragment{
	public HeaderView mHeaderView;
	private TextView tvLabel;
	private View body;
	private TextView tvTips;
	private WheelView wvHour;
	private WheelView wvMinute;
	private WheelView wvAPM;
	private SlipButton sbAutoStart;
	private Button mBtnSave;

	public SleepaceApplication mApp;
	/**
	 * Static, so every instance shares the application's preferences object; it is assigned in
	 * onCreate before initWheelView reads it.
	 */
	public static SharedPreferences mSp;

	/**
	 * 1 when auto-start is switched on, 0 when off; set from the loaded config in updateUI and
	 * from the switch listener.
	 */
	private int enable;
	/**
	 * The config the screen was loaded from: local storage first, then replaced by the server copy
	 * when GetAutostartMonitorConfig returns one.
	 */
	private AutoStartClock autoStartConfig;
	/**
	 * Always kept as a 24-hour value (0..23), whatever format the hour wheel shows.
	 */
	private int starthour;
	private int startminute;
	private int apmCurrent;
	private int apmOriginal;

	private IMonitorManager deviceManager;
	private boolean is24;
	/**
	 * Selected meridiem for 12-hour mode: 0 for AM, 1 for PM; the hour listener reads it to turn a
	 * wheel index into a 24-hour value.
	 */
	int newItem;

	private boolean mConnectedSaveConfig;//Click Save, query the current device connection status, perform the trigger action after connecting
	
	public RestOnFragment(){
		onBackClickLister = new OnBackClickLister() {
			
			@Override
			public void onBackClick() {
				// Back leaves without saving; the activity is finished only if the fragment is
				// attached and its activity is still alive.
				checkBeforExit();
			}
		};
	}

	public void findView(View parent) {
		this.mHeaderView = (HeaderView) parent.findViewById(R.id.header);
		mHeaderView.setVisibility(View.GONE);
		this.tvLabel = (TextView) parent.findViewById(R.id.label);
		this.body=parent.findViewById(R.id.body);
		this.tvTips=(TextView) parent.findViewById(R.id.sleepremind_tips);
		wvHour = (WheelView) parent.findViewById(R.id.hour);
		wvMinute = (WheelView) parent.findViewById(R.id.minute);
		wvAPM = (WheelView) parent.findViewById(R.id.apm);
		this.sbAutoStart = (SlipButton)parent.findViewById(R.id.sleep_remind_switch);
		this.mBtnSave = (Button) parent.findViewById(R.id.btn_save);
		// The hour wheel's range follows the system time format, and setHour and the hour listener
		// rely on the same choice.
		if (!TimeUtill.HourIs24()) {// If not a 24-hour format, then 12-hour format
			wvHour.setAdapter(new NumericWheelAdapter(1, 12));
		} else
			wvHour.setAdapter(new NumericWheelAdapter(0, 23));
	}

	public void initListener() {
		this.sbAutoStart.SetOnChangedListener(this.sbBtnOnCheckedChangedListener);
		this.mBtnSave.setOnClickListener(this.saveListener);
	}

	
	/**
	 * Finish the hosting activity if it is still alive
	 */
	private void checkBeforExit(){
		if(isAdded() && ActivityUtil.isActivityAlive(getActivity())){
			getActivity().finish();
		}
	}
	
	/**
	 * Picks the device manager, registers the callback and loads the local config
	 */
	private void initData() {
		// When the sleep scene (id 100) holds a device of type 2 or 12 and its monitor type equals
		// this device's type, the scene device's manager is used, with type 2 checked first;
		// otherwise this fragment's own device is used.
		if ((SceneUtils.hasDevice(100, (short) 2) ||
				SceneUtils.hasDevice(100, (short) 12))
				&& SceneUtils.getMonitorDeviceType(100) == mDevice.deviceType) {
			Device sceneDevice = null;
			if (SceneUtils.hasDevice(100, (short) 2)) {
				sceneDevice = SceneUtils.getDevice(2);
			} else if (SceneUtils.hasDevice(100, (short) 12)) {
				sceneDevice = SceneUtils.getDevice(12);
			}
			if (sceneDevice != null) {
				deviceManager = (IMonitorManager) DeviceManager.getManager(getActivity(), sceneDevice);
			}
		} else {
			deviceManager = (IMonitorManager) DeviceManager.getManager(getActivity(), mDevice);
		}
		// A connection is started only when the manager is not already connected and the user has
		// no device of type 11.
		if (this.deviceManager.getConnectionState() != CONNECTION_STATE.CONNECTED && !GlobalInfo.user.hasDevice((short) 11)) {
			deviceManager.connectDevice();
		}
		// Registered under TAG so save results reach callback; onDestroy removes it.
		this.deviceManager.registCallBack(callback, TAG);
		autoStartConfig = AutoStartHelper.getLocalConfig(mDevice);
		// With nothing stored for this device, the scene's own auto-start config is the fallback.
		if (autoStartConfig == null) {// 本地没有存储
			autoStartConfig = SceneUtils.getLocalReston(100); 
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Judging condition is whether the device in the scene is the current device
	 */
	private boolean canUpdate() {
		// Returns true when the scene's monitor is another device or the global scene status is
		// off; initUI only runs the firmware update check in that case.
		SceneSleep mSleepScene = (SceneSleep) SceneUtils.getScene(100);
		Device monitorDevice = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
		if (!monitorDevice.deviceId.equals(mDevice.deviceId) || !GlobalInfo.getSceneStatus()) {
			return true;
		}
		return false;
	}

	private void initUI() {
		tvLabel.setText(R.string.reston_auto_start);
		// Only these three device types set a tip; any other type leaves the layout's text in
		// place.
		if(mDevice.deviceType == DeviceType.RESTON_Z1 || mDevice.deviceType == DeviceType.RESTON_Z2){
			tvTips.setText(getString(R.string.tips_device_autostart_on_, StringUtil.stringNameReplace(R.string.reston, 100)));
		}else if (mDevice.deviceType == DeviceType.RESTON_Z400T) {
			tvTips.setText(getString(R.string.tips_device_autostart_on_, getString(R.string.restonz4_name1)));
		}else if (mDevice.deviceType == DeviceType.PILLOW) {
			tvTips.setText(getString(R.string.device_m_auto_start_tip2,SleepUtil.getDeviceTypeName(mDevice.deviceType)));
		}


		// Runs before onResume, so the wheels start from the current starthour and startminute;
		// updateUI later moves them to the loaded config.
		initWheelView();
		if (canUpdate()) {
			CheckUpdateUtil.checkUpdate(mActivity, mDevice.deviceType);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the local config at once; the server request that follows may replace it and call
		// updateUI again.
		updateUI();
		new GetAutostartMonitorConfig().execute();
	}

	/**
	 * Whether the current settings differ from the loaded config
	 *
	 * @return boolean
	 */
	private boolean isModify() {
		// A change counts when the switch differs, or when auto-start is on and the time differs;
		// with auto-start off, time edits alone are not a change.
		return enable != autoStartConfig.flag || (enable == 1 && (starthour != autoStartConfig.startHour || startminute != autoStartConfig.startMinute ||
				apmCurrent != apmOriginal));
	}

	private void saveAndExit() {
		// Saves only when isModify reports a change.
		if (isModify()) {
			saveConfig();
		}
	}

	private AutoStartClock getCurAutoStartConfig() {
		// Builds a fresh object from the editing fields on each call, so it reflects whatever the
		// listeners last wrote.
		AutoStartClock config = new AutoStartClock();
		config.flag = enable;
		config.startHour = starthour;
		config.startMinute = startminute;
		config.weekday = (byte) 0x7F;
		return config;
	}

	private BaseCallback callback = new BaseCallback() {
		@Override
		public void onDataCallback(CallbackData callbackData) {
			LogUtil.e(TAG, "onDataCallback============== callbackData:" + callbackData.getType());
			boolean res=false;
			// Only types 30, 33 and 802 carry a save result; any other callback returns at once.
			switch (callbackData.getType()) {
			case 30:
			case 33:
				res = callbackData.isSuccess();
				break;
			case 802: 
				// Status 15 on type 802 ends the save with no local update; the status goes to
				// SleepUtil.checkNoxStatus.
				if (callbackData.getStatus() == 15) {
					hideLoading();
					SleepUtil.checkNoxStatus(getActivity(), callbackData.getStatus());
					return;
				} else {
					res=callbackData.isSuccess();
				}
				break;
			default:
				return;
			}
			LogUtil.showMsg(TAG + " onDataCallback data:" + callbackData+",res:"+res);
			// On success the same config is written to the user's device of this type (if one
			// exists), to mDevice and to the scene's reston config, so all copies agree before any
			// server call.
			if (res) {
				AutoStartClock config =  getCurAutoStartConfig();
				if(GlobalInfo.user.getDevice(mDevice.deviceType)!=null){
					GlobalInfo.user.getDevice(mDevice.deviceType).autoStart=config;
				}
				mDevice.autoStart = config;
				SceneConfigReston sceneConfigReston = new SceneConfigReston();
				sceneConfigReston.setSceneId(100);
				sceneConfigReston.setSceneSubId(0);
				sceneConfigReston.setDeviceId(mDevice.deviceId);
				sceneConfigReston.setDeviceType(mDevice.deviceType);
				sceneConfigReston.setUserId(GlobalInfo.user.getUserId());
				sceneConfigReston.setStartHour(config.startHour);
				sceneConfigReston.setStartMinute(config.startMinute);
				sceneConfigReston.setFlag(config.flag);
				sceneConfigReston.setWeekday(config.weekday);
				SceneUtils.initMonitorRestOn(sceneConfigReston);
				final String tips = getString(R.string.save_data_success);
				// For an INoxManager the save ends after the device write and the success tip; no
				// server request is made.
				if(deviceManager instanceof INoxManager){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {//------UI操作-----
							hideLoading();
							DialogUtil.showTips(getActivity(), tips);
						}
					});
					return;
				}
				// Other managers also push mDevice to the server; a result of 0 shows success and
				// anything else opens the network failure dialog with a retry.
				AutoStartHelper.saveConfig2Server(mDevice, new SleepCallBack() {

					@Override
					public void sleepCallBack(final int result, Object obj) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {//------UI操作-----
								hideLoading();
								if(result == 0){
									DialogUtil.showTips(getActivity(), tips);
								} else {
									saveFailBecauseNetwork();
								}
							}
						});
					}
				});
			} else {
				// A failed device write leaves every copy unchanged and shows the connect-failure
				// dialog.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {//------UI操作-----
						hideLoading();
						DialogUtil.showConnectFailDialg(mDevice.deviceType, getActivity());
					}
				});
			}
		}

		@Override
		public void onStateChange(IDeviceManager manager, String tag, CONNECTION_STATE state) {
			Log.e(TAG, "onStateChaged=========== state:" + state);
			// Completes a save that saveConfig deferred until the device connected; the flag is
			// cleared first so later state changes do not send it again.
			if (state == CONNECTION_STATE.CONNECTED && mConnectedSaveConfig) {
				mConnectedSaveConfig = false;
				AutoStartClock config = getCurAutoStartConfig();
				deviceManager.setAutoStartAsy(config);
			}else if (state == CONNECTION_STATE.DISCONNECT && mConnectedSaveConfig) {
				mConnectedSaveConfig = false;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {//------UI操作-----
						hideLoading();
						DialogUtil.showConnectFailDialg(mDevice.deviceType,mActivity);
					}
				});
			}
		}
	};

	private SlipButton.OnCheckChangedListener sbBtnOnCheckedChangedListener = new SlipButton.OnCheckChangedListener() {
		public void onCheckChanged(SlipButton v, boolean isCheck) {
			byte checked = (byte) (isCheck ? 1 : 0);
			if (v == sbAutoStart) {
				enable = checked;
				// INVISIBLE rather than GONE, so the time pickers keep their space while hidden.
				body.setVisibility(isCheck?View.VISIBLE:View.INVISIBLE);
			}
		}
	};
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			saveConfig();
		}
	};

	private void saveFailBecauseNetwork() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The left button dismisses and closes the screen; the right button retries the
				// whole saveConfig, network check included.
				DialogUtil.showSaveAndNetDialog(getActivity(), getString(R.string.net_failed_try_layter), getString(R.string.try_next_time),
						getString(R.string.retry), new DialogUtil.AlertDialogListener() {
					@Override 
					public void onConfirm() { 
					}

					public void leftButton(CommonDialog dialog) {
						super.leftButton(dialog);
						dialog.dismiss();
						getActivity().finish();
					};

					public void rightButton(CommonDialog dialog) {
						super.rightButton(dialog);
						saveConfig();
					};
				});
			}
		}); 
	}

	/**
	 * Save settings
	 */
	private void saveConfig() {
		// Pushes the wheels' current items through their listeners first, so the fields hold what
		// the user sees.
		moveToTarget();

		// With no network nothing is sent to the device; the network failure dialog appears
		// instead.
		if(!NetUtils.isNetworkConnected(getActivity())){
			saveFailBecauseNetwork();
			return;	
		} 
		AutoStartClock config = getCurAutoStartConfig();
		// Connected: the config goes straight to the device and callback finishes the save.
		if(deviceManager.getConnectionState()==CONNECTION_STATE.CONNECTED){
			showLoading();
			deviceManager.setAutoStartAsy(config);
			return;
		}
		// For an INoxManager a connection is started and a tip shown, but mConnectedSaveConfig
		// stays false, so nothing is sent on connect and the user must save again.
		if (deviceManager instanceof INoxManager) {
			deviceManager.connectDevice();
			DialogUtil.showTips(getActivity(), R.string.tips_save_sleephelper_light_notonline);
		}else if (deviceManager instanceof BleManager) {
			// Bluetooth off: the system enable dialog is shown with request code 2457 and nothing
			// is sent yet.
			if (!BluetoothUtil.isBluetoothEnabled()) {
				Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enabler, 2457);
			} else {
				showLoading();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The flag is set before connectDevice, so onStateChange sees it when
						// CONNECTED arrives and sends the config. Any manager that is neither
						// INoxManager nor BleManager gets nothing sent.
						mConnectedSaveConfig = true;
						deviceManager.connectDevice();
					}
				}).start();
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mSp must be set before onCreateView, since initWheelView reads it.
		mApp = SleepaceApplication.getInstance();
		mSp = mApp.mSp;
		initData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.activity_autostart, null);
		findView(view);
		initUI();
		initListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the callback registered in initData so it no longer reaches this fragment after
		// destruction.
		deviceManager.unRegistCallBack(callback);
	}

	private void updateUI() {
		enable = autoStartConfig.flag;
		sbAutoStart.setChecked(enable == 1);
		starthour = autoStartConfig.startHour;
		startminute = autoStartConfig.startMinute;
		// apmOriginal takes the same value, so the meridiem starts out as unchanged for isModify.
		apmCurrent = TimeUtill.isAM(starthour, startminute) ? 0 : 1;
		apmOriginal = apmCurrent;
		LogUtil.showMsg(TAG + " startTime:" + starthour + ",startMinute:" + startminute);
		if (TimeUtill.HourIs24()) {
			wvAPM.setVisibility(View.GONE);
			wvHour.setCurrentItem(starthour);
		} else {
			wvAPM.setVisibility(View.VISIBLE);
			// Calendar turns the 24-hour time into a 12-hour hour: for 15:30, HOUR gives 3 and the
			// wheel, whose labels start at 1, is set to item 2.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.AM_PM, apmCurrent);
			cal.set(Calendar.HOUR_OF_DAY, starthour);
			cal.set(Calendar.MINUTE, startminute);
			int h12 = cal.get(Calendar.HOUR);
			Log.e(TAG, "updateUI============== h12 : " + h12);
			wvHour.setCurrentItem(h12 - 1);
		}

		// setHour then positions the hour wheel again from starthour, using its own 12- or 24-hour
		// mapping.
		setHour(starthour);
		if (apmCurrent == 0) {
			wvAPM.setCurrentItem(0);
		} else {
			wvAPM.setCurrentItem(1);
		}
		wvMinute.setCurrentItem(startminute);
	}

	private void initWheelView() {
		int[] dataAPM = SleepaceApplication.getAPM();
		is24 = TimeUtill.HourIs24();
		newItem = mSp.getInt(TAG, 0);
		int hour = starthour , minute = startminute;
		if (hour <= 12 && hour != 12) {
			newItem = 0;
		} else {
			newItem = 1;
		}
		// Hour values of 24 or more wrap into 0..23 before the wheel is positioned.
		hour = hour % 24;

		setHour(hour);
		wvHour.setTextSize(20);
		wvHour.setCyclic(true);
		wvHour.setOnItemSelectedListener(onHourItemSelectedListener);

		wvMinute.setCurrentItem(minute);
		wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
		wvMinute.setTextSize(20);
		wvMinute.setCyclic(true);
		wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);

		wvAPM.setCurrentItem(newItem);
		wvAPM.setAdapter(new NumericWheelAdapter(dataAPM, 0));
		wvAPM.setTextSize(20);
		wvAPM.setCyclic(false);
		wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

		// Rates and APM visibility follow the system time format read above.
		if (is24) {
			wvHour.setRate(1.25f);
			wvMinute.setRate(0.5f);
			wvAPM.setVisibility(View.GONE);
		} else {
			wvHour.setRate(1.5f);
			wvMinute.setRate(1.0f);
			wvAPM.setRate(0.5f);
			wvAPM.setVisibility(View.VISIBLE);
		}
	}

	private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			// In 24-hour mode the index is the hour itself, since the adapter runs 0..23; in
			// 12-hour mode newItem chooses whether 12 is added. The modulo keeps the result in
			// 0..23.
			if (starthour != index) {
				if (is24) {
					starthour = index;
				} else {
					if (newItem == 1) {
						if (index == 12)
							starthour = index;
						else
							starthour = index + 12;
					}
					if (newItem == 0) {
						if (index == 12)
							starthour = 0;
						else
							starthour = index;
					}
				}
				starthour = starthour % 24;
			}
		}
	};
	private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			if (startminute != index)
				startminute = index;
		}
	};
	private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			boolean isAM = index == SleepaceApplication.AM;
			setTime(isAM);
		}
	};

	public void setHour(int targetHour) {
		if (!is24) {
			// In 12-hour mode the wheel shows 1..12, so hours 0, 12 and 24 go to item 11 (label
			// 12); 9 goes to item 8, and 15 goes to 15 - 1 - 12 = item 2 (label 3).
			if (targetHour == 0 || targetHour == 12 || targetHour == 24) {
				wvHour.setCurrentItem(11);
			} else {
				if (targetHour < 12)
					wvHour.setCurrentItem(targetHour - 1);
				else
					wvHour.setCurrentItem(targetHour - 1 - 12);
			}
		} else {
			// In 24-hour mode the item index equals the hour.
			wvHour.setCurrentItem(targetHour);
		}
	}

	/**
	 * update according to selected time/meridiem changes
	 */
	private void setTime(boolean isAM) {
		// PM adds 12 below noon (9 becomes 21); AM subtracts 12 above noon (21 becomes 9) and
		// turns 12 into 0. newItem is updated so later hour selections use the same half of the
		// day.
		if (!isAM) {
			if (starthour < 12) {
				starthour = starthour + 12;
			}
			newItem = 1;
		} else {
			if (starthour > 12) {
				starthour = starthour - 12;
			} else if (starthour == 12) {
				starthour = 0;
			}

			newItem = 0;
		}
	}

	private void moveToTarget() {
		if (wvMinute != null) {
			// Setting the item it already holds and calling the listener by hand copies the
			// visible minute into startminute without waiting for a scroll event.
			wvMinute.setCurrentItem(wvMinute.getCurrentItem());
			onMiniteItemSelectedListener.onItemSelected(wvMinute.getCurrentItem());
			wvMinute.clearAnimation();
		}
		if (wvHour != null) {
			wvHour.clearAnimation();
			if (is24) {
				wvHour.setCurrentItem(wvHour.getCurrentItem());
			} else {
				wvHour.setCurrentItem(wvHour.getCurrentItem() - 1);
			}
			onHourItemSelectedListener.onItemSelected(wvHour.getCurrentItem());
		}
		if (wvAPM != null && !is24) {
			// Re-applies the current meridiem and runs its listener, so starthour is moved into AM
			// or PM to match the APM wheel.
			if (wvAPM.getCurrentItem() == SleepaceApplication.AM) {
				wvAPM.setCurrentItem(0);
			} else {
				wvAPM.setCurrentItem(1);
			}
			onAmPmItemSelectedListener.onItemSelected(wvAPM.getCurrentItem());
			wvAPM.clearAnimation();
		}
	}

	/**
	 * Loads the auto-start config from the server, stores it locally and refreshes the UI
	 */
	class GetAutostartMonitorConfig extends AsyncTask<Void, Void, AutoStartClock> {
		private LoadingDialog loadingDialog; 

		@Override
		protected void onPreExecute() {
			// A non-cancelable dialog blocks input until onPostExecute dismisses it.
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setMessage(R.string.waiting);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}

		@Override
		protected AutoStartClock doInBackground(Void... params) {
			try {
				HashMap<String, Object> args = new HashMap<String, Object>();
				// The request names the sleep scene (id 100) plus this device's id and type.
				args.put("sceneId", 100);
				args.put("deviceId", mDevice.deviceId);
				args.put("deviceType", mDevice.deviceType);
				String res = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, args);
				LogUtil.showMsg("GetLastAutoSleepConfig res:" + res);
				if (!TextUtils.isEmpty(res)) {

					JSONObject jo = new JSONObject(res);
					// Only status 0 with a data.config object is parsed; a missing data object
					// throws inside the try, and any exception or empty response ends in null.
					if (jo.optInt("status") == 0) {
						JSONObject data = jo.optJSONObject("data");
						JSONObject jobj = data.optJSONObject("config");
						if (jobj != null) {
							AutoStartClock autoStartClock = JsonParser.parseAutoStart(jobj);
							// The server copy is also written to mDevice and to local storage, so
							// getLocalConfig finds it next time.
							mDevice.autoStart = autoStartClock;
							AutoStartHelper.saveConfig2Local(mDevice);
							return autoStartClock;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(AutoStartClock result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// A null result keeps the previously loaded config; updateUI runs in either case to
			// redraw the screen.
			if (result != null) {
				autoStartConfig = result;
			}
			updateUI();
		}
	}
}
