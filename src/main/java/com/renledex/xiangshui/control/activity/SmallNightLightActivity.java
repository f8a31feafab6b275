/*
 * Edits the night light of a Nox-family device: on/off, colour and brightness, and an on/off time
 * window. initData loads the device's saved NoxLight, either from the in-memory device or from
 * JSON kept in preferences, and clones it into curConfig for editing, keeping initConfig for
 * comparison. The colour and time rows open other screens, and their results are copied into
 * curConfig. Saving sends curConfig through the device manager, either at once or after a
 * reconnect. The manager's callback then, except with NoxManager, posts the values to a web
 * endpoint, and on success stores curConfig on the device and closes with RESULT_OK. Leaving with
 * unsaved changes asks whether to save first.
 */
package com.renledex.xiangshui.control.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.LightSet2Activity;
import com.renledex.xiangshui.scenes.activitys.SelectStartEndTimeActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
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
import java.util.Map;

/**
 * curConfig is only written back to the shared device object, in goBack, after the whole save
 * chain succeeds.
 */
public class SmallNightLightActivity extends BaseActivity {

	@InjectView(R.id.small_light_setting)
	SettingItem mSISmallLightSetting;
	@InjectView(R.id.small_light_time)
	SettingItem mSISmallLightTime;
	@InjectView(R.id.small_light_switch)
	SlipButton sbOpenSmallLight ;
	@InjectView(R.id.layout_small_light)
	LinearLayout vSmallLightLayout ;
	/**已保存的小夜灯显示*/
	public  static boolean VALUE_NIGHT_SAVED_CIRCLE = true;
	
	/**
	 * Stays null when DeviceManager has no manager for the device; the callback is only registered
	 * when it is non-null.
	 */
	private INoxManager noxManager ;
	private Device device ;
	private short deviceType ;
	/**
	 * Screen density, used to turn the default circle position into pixels: at density 3.0 the
	 * default x is 3.0*200*0.5 = 300 and y is 3.0*24 = 72.
	 */
	private float scale;
	private SharedPreferences.Editor editor;
	/**
	 * Snapshot of the loaded config that isModify compares against; it is not edited.
	 */
	private NoxLight initConfig ;
	/**
	 * Working copy that every edit on this screen changes.
	 */
	private NoxLight curConfig ;
	
	/**需要手动添加上的extra传入deviceType*/
	public final static String EXTRA_DEVICE_TYPE = "extra_device_type";
	
	/**
	 * Each key gets deviceType in front of it, so a deviceType of 3 reads "3original_x". This
	 * class only reads the CHANGED keys, and copies them into the ORIGINAL keys after a direct
	 * save.
	 */
	public final static String KEY_CIRCLE_NIGHT_ORIGINAL_X = "original_x";
	public final static String KEY_CIRCLE_NIGHT_ORIGINAL_Y = "original_y";
	public final static String KEY_CIRCLE_CHANGED_X = "change_x";
	public final static String KEY_CIRCLE_CHANGED_Y = "change_y";
	@Override
	public void init(Bundle savedInstanceState) {
		// The layout must be set and the views injected before initData, because initUI uses the
		// bound views.
		setContentView(R.layout.activity_small_night_light);
		ButterKnife.inject(this);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again, keyed by TAG, each time the screen comes to the front; goBack
		// unregisters the callback.
		if(noxManager != null) {
			noxManager.registCallBack(callBack, TAG);
		}
	}
	
	private void initData() {
		// If the extra is missing, deviceType is 0, which reaches the default branch below and
		// finishes the screen.
		deviceType = getIntent().getShortExtra(EXTRA_DEVICE_TYPE, (short) 0);
		device = GlobalInfo.user.getDevice(deviceType);
		LogUtil.log(TAG+ " initData deviceType:"+deviceType);
		switch(deviceType){
		case DeviceType.NOX:
		case DeviceType.NOX2:
		case DeviceType.NOX2W:
			editor =mSp.edit();
			scale = getResources().getDisplayMetrics().density;
			initManager();
			// The cast holds because only Nox types reach this branch.
			Nox nox = (Nox) GlobalInfo.user.getDevice(deviceType);
			initConfig = nox.smallLight ;
			if(initConfig == null){
				// Falls back to JSON stored per user under the device id plus
				// "_key_small_light_config", with "" when nothing is stored.
				String smallLightConfig = SPUtils.getWithUserId(device.deviceId+"_key_small_light_config", "");
				initConfig = JsonParser.parseNoxLightConfig(smallLightConfig);
			}
			LogUtil.log(TAG+ " initData initConfig:"+initConfig);
			// Editing a clone keeps initConfig unchanged, so isModify can detect edits.
			curConfig =  BeanUtil.cloneTo(initConfig) ;
			initUI();
			break;
		default:
			goBack(Activity.RESULT_CANCELED);
			break ;
		}
		
	}

	private void initUI() {
		// The listener is set first, and it is then called by hand so that lightFlag and the
		// layout's visibility match the initial switch state whether or not setChecked notifies
		// it.
		sbOpenSmallLight.SetOnChangedListener(checkChangedListener);
		sbOpenSmallLight.setChecked(curConfig.lightFlag ==1);
		checkChangedListener.onCheckChanged(sbOpenSmallLight, sbOpenSmallLight.isChecked());
		setSmallLightTime();
		// The right header button saves only when something changed; otherwise it just closes.
		mHeaderView.setRightListener(new HeaderView.onClickRightListener() {

			@Override
			public void onRightClick(View view) {
				boolean isModify = isModify();
				if (isModify) {
					saveConfig();
				} else {
					goBack(Activity.RESULT_CANCELED);
				}
			}
		});
	}

	@Override
	@OnClick({R.id.small_light_setting,R.id.small_light_time})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.small_light_setting:
			setSmallLight(); 
			break;
		case R.id.small_light_time:
			jump2SmallLightTime();
			break; 
		default:
			break; 
		}
	}
	
	/**
	 * Passes the current window; the result comes back under request code 1022 with the same four
	 * extra names, read as bytes.
	 */
	private void jump2SmallLightTime() {
		String tips = getString(R.string.scene_time_setting_select_time_tips);
		Intent intent = new Intent(this, SelectStartEndTimeActivity.class);
		intent.putExtra("startHour", curConfig.startHour);
		intent.putExtra("startMinute", curConfig.startMinute);
		intent.putExtra("endHour", curConfig.endHour);
		intent.putExtra("endMinute", curConfig.endMinute); 
		intent.putExtra("tips", tips);
		startActivity4Result(intent, 1022);
	}

	/**
	 * Opens the colour screen under request code 1021. The circle position comes from the last
	 * saved position while VALUE_NIGHT_SAVED_CIRCLE is true, and from the changed position
	 * otherwise. Both fall back to the density-based default.
	 */
	private void setSmallLight() {
		Intent intent = new Intent(this, LightSet2Activity.class); 
		intent.putExtra(EXTRA_DEVICE_TYPE, deviceType); 
		intent.putExtra("extra_light_config", curConfig);
		intent.putExtra("extra_light_type", 1);
		int is_night_light = 0 ;
		intent.putExtra("is_night_light", is_night_light);
		int x ;
		int y ;
		if(VALUE_NIGHT_SAVED_CIRCLE){
			x = mSp.getInt(deviceType+KEY_CIRCLE_NIGHT_ORIGINAL_X, (int) (scale * 200 * 0.5));
			y = mSp.getInt(deviceType+KEY_CIRCLE_NIGHT_ORIGINAL_Y, (int) (scale *  24));
		}else{
			x = mSp.getInt(deviceType+KEY_CIRCLE_CHANGED_X, (int) (scale * 200 * 0.5));
			y = mSp.getInt(deviceType+KEY_CIRCLE_CHANGED_Y, (int) (scale * 24));
		}
		intent.putExtra("circle_x", x);
		intent.putExtra("circle_y", y);
		startActivity4Result(intent, 1021);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave curConfig untouched.
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == 1021) {
				// Only the colour channels and brightness are taken from the returned config;
				// lightFlag and the times stay as edited here.
				NoxLight temp = (NoxLight) data.getSerializableExtra("extra_light_config");
				curConfig.r = temp.r ;
				curConfig.g = temp.g ;
				curConfig.b = temp.b;
				curConfig.w = temp.w ;
				curConfig.brightness = temp.brightness ;
			} else if (requestCode == 1022) {
				// A missing extra becomes 0, i.e. 00:00.
				curConfig.startHour = data.getByteExtra("startHour", (byte)0);
				curConfig.startMinute = data.getByteExtra("startMinute", (byte)0);
				curConfig.endHour = data.getByteExtra("endHour", (byte)0);
				curConfig.endMinute = data.getByteExtra("endMinute", (byte)0);
				setSmallLightTime();
			}
		}
	}
	

	/**
	 * Keeps lightFlag as 1 or 0 in step with the switch, and hides the settings rows while the
	 * light is off.
	 */
	private SlipButton.OnCheckChangedListener checkChangedListener  = new SlipButton.OnCheckChangedListener() {
		@Override
		public void onCheckChanged(SlipButton slipButton, boolean checkState) {
			curConfig.lightFlag = (byte) (checkState?1:0);
			if(checkState) {
				vSmallLightLayout.setVisibility(View.VISIBLE);
			} else {
				vSmallLightLayout.setVisibility(View.GONE);
			}
		}
	};

	private void setSmallLightTime() {
		String time = "" ;
		// In 24-hour mode both ends use formatMinute. Otherwise each end gets its own am/pm
		// suffix, so a window such as 9:00pm-6:30am shows different suffixes. Minutes are padded
		// with DF_2.
		if(TimeUtill.HourIs24()) {
			time = TimeUtill.formatMinute(curConfig.startHour, curConfig.startMinute) + "-"
					+ TimeUtill.formatMinute(curConfig.endHour, curConfig.endMinute); 
		} else {
			String sTimeUnit = "";
			if (TimeUtill.isAM(curConfig.startHour, curConfig.startMinute)) {
				sTimeUnit = getString(R.string.am);
			} else {
				sTimeUnit = getString(R.string.pm);
			}
			String eTimeUnit = "";
			if (TimeUtill.isAM(curConfig.endHour, curConfig.endMinute)) {
				eTimeUnit = getString(R.string.am);
			} else {
				eTimeUnit = getString(R.string.pm);
			}
			time = TimeUtill.getHour12(curConfig.startHour) + ":" + StringUtil.DF_2.format(curConfig.startMinute)
					+ sTimeUnit + "-" + TimeUtill.getHour12(curConfig.endHour) + ":" + StringUtil.DF_2.format(curConfig.endMinute)
					+ eTimeUnit;
		}
		 
		mSISmallLightTime.setSubTitle(time);
	}
	
	private void initManager(){
		LogUtil.log(TAG+ " initManager deviceType:"+deviceType);
		// Looks up the manager for the device; the cast assumes any manager returned for these
		// types implements INoxManager.
		noxManager = (INoxManager) DeviceManager.getManager(mContext, GlobalInfo.user.getDevice(deviceType));
		if(noxManager != null){
			noxManager.registCallBack(callBack, TAG);
			// Sends a preview on entry; goBack sends a different preview depending on whether the
			// save succeeded.
			noxManager.preview((byte) 0x01, (byte) 0x00, (byte) 0x00);
		}
	}
	
	private void goBack(int resCode){
		LogUtil.log(TAG+ " goBack resCode:"+resCode+",curConfig:"+curConfig);
		if(noxManager != null){
			// Unregisters first so that no later device event reaches a finishing screen.
			noxManager.unRegistCallBack(callBack);
			if(resCode == Activity.RESULT_OK) {
				Nox nox = (Nox) GlobalInfo.user.getDevice(deviceType);
				// On success the device object keeps curConfig, so the next initData starts from
				// the saved values.
				nox.smallLight = curConfig;
				noxManager.preview((byte) 0x00, (byte) 0x01, (byte) 0x01);
			}else{
				noxManager.preview((byte) 0x00, (byte) 0x00, (byte) 0x00);
			}
			
		}
		// Finishes in every case, including when there is no manager.
		finish();
	}
	
	private BaseCallback callBack = new BaseCallback() {
		@Override
		public void onDataCallback(CallbackData callbackData) {
			// Events of type 7 are not logged.
			if (callbackData.getType() != 7) {
				LogUtil.showMsg(TAG + " onDataCallback mData:" + callbackData);
			}
			switch (callbackData.getType()) {
			// Only type 7006 is acted on; its success flag decides whether the save goes on to the
			// server step.
			case 7006:
				final boolean res = callbackData.isSuccess();
				if (res) {
					ResultCommon result ;
					// A NoxManager gets no server call: a local result with status 0 goes through
					// the same success check below.
					if(noxManager instanceof NoxManager){
						result = new ResultCommon();
						result.setStatus(0);
					}else{
						Device device = GlobalInfo.user.getDevice(deviceType) ;
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("seqId", curConfig.seqId);
						args.put("lightIntensity", curConfig.brightness);
						
						// Masking with 0xFF turns signed bytes into 0–255: byte -1 becomes 255,
						// giving text such as "255,128,0".
						args.put("lightRGB",( curConfig.r&0xFF)+","+(curConfig.g&0xFF)+","+(curConfig.b&0xFF));
						args.put("lightW", curConfig.w&0xFF ); 
						args.put("nightLightFlag", curConfig.lightFlag);
						args.put("startHour", curConfig.startHour);
						args.put("startMinute", curConfig.startMinute);
						args.put("endHour", curConfig.endHour);
						args.put("endMinute", curConfig.endMinute);
						args.put("deviceId", device.deviceId);
						String str = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_UPDATA, args);
						Gson gson = new Gson();
						// Gson returns null for null input, and the null check below treats that
						// as a failed save.
						result = gson.fromJson(str, ResultCommon.class);
					}
					LogUtil.showMsg(TAG + " save config res:"+res+",result:"+result);
					if (result!=null && result.isSuccess()) {
						// UI work is posted to the main thread, and each runnable first checks
						// that the activity is still alive, since it may have finished before the
						// runnable runs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
									hideLoading();
									goBack(Activity.RESULT_OK);
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
									hideLoading();
									DialogUtil.showTips(mContext, R.string.save_data_fail);
								}
							}
						});
					}
				} else {
					// A failed device event shows the connection-failure dialog rather than the
					// save-failure tip.
					LogUtil.showMsg(TAG + " onDataCallback res:"+callbackData.getResult()+",eqs:"+(callbackData.getResult() == null)+",deviceType :"+deviceType);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
								hideLoading();
								DialogUtil.showConnectFailDialg(deviceType,mContext);
							}
						}
					});

				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onStateChange(IDeviceManager connect,String tag, CONNECTION_STATE state) {
			LogUtil.showMsg(TAG + " onStateChange state:" + state);
			if (state == CONNECTION_STATE.CONNECTED) {
				// A CONNECTED event pushes the current config only while a save is in progress,
				// shown by the loading dialog. This completes the save started by connectDevice
				// in saveConfig.
				if (isLoadingDialogShow()) {
					noxManager.lightNightSet(curConfig);
				}
			} else if (state == CONNECTION_STATE.DISCONNECT) {
				// A disconnect only matters during a save; it ends the loading state and shows the
				// help dialog for this device type.
				if (isLoadingDialogShow()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
								hideLoading();
								go2Web(deviceType);
							}
						}
					});
				}
			}
		}
	};
	/**
	 * Kept in a field so the dialog's click listener opens the link chosen by the most recent
	 * go2Web call.
	 */
	private String url = null;
	/**
	 * NOX2 and NOX2W share title text but open different help pages; for any other type the title,
	 * tips and link stay null.
	 */
	private void go2Web(int deviceType) {
		String title=null,titleTips=null;
		if(deviceType==DeviceType.NOX){
			title =getString(R.string.nox1_connect_fail);
			titleTips =getString(R.string.nox1_connect_fail_desc);
			url = SleepUtil.getDescUrl("nox_connect_fail");
		}else if(deviceType == DeviceType.NOX2){
			title =getString(R.string.nox2_connect_fail);
			titleTips =getString(R.string.nox2_connect_fail_desc);
			url = SleepUtil.getDescUrl("nox2_connect_fail");
		}else if(deviceType == DeviceType.NOX2W){
			title =getString(R.string.nox2_connect_fail);
			titleTips =getString(R.string.nox2_connect_fail_desc);
			url = SleepUtil.getDescUrl("nox2w_connect_fail");
		}
		DialogUtil.showErrorMsgDialog(mContext, title, titleTips, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,WebViewActivity.class);
				intent.putExtra("extra_url", url);
				intent.putExtra("extra_need_host", false);
				intent.putExtra("extra_describe_url", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * Checks run in this order: network, manager and connection, Bluetooth for NOX2, Wi-Fi name
	 * for NOX2W. Only then does it show loading and send. The retry button calls saveConfig again,
	 * so each retry repeats every check.
	 */
	private void saveConfig() {
		if (!NetUtils.isNetworkConnected(mContext)) {
			DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time),
					getString(R.string.retry), new DialogUtil.AlertDialogListener() {
						@Override
						public void onConfirm() {
						}
						@Override
						public void leftButton(CommonDialog dialog) {
							super.leftButton(dialog);
							dialog.dismiss();
							goBack(Activity.RESULT_CANCELED);
						}
						@Override
						public void rightButton(CommonDialog dialog) {
							super.rightButton(dialog);
							dialog.dismiss();
							saveConfig();
						}
					});
		} else {
			LogUtil.showMsg(TAG + " save manager connect:"+(noxManager != null && noxManager.isConnected()));
			// A Nox2BManager may go ahead while disconnected; it then takes the connectDevice
			// branch below.
			if(noxManager == null || (!(noxManager instanceof Nox2BManager) && !noxManager.isConnected())) {
				DialogUtil.showConnectFailDialg(deviceType,this);
			}else{
				if (deviceType == DeviceType.NOX2) {
						if(!BluetoothUtil.isBluetoothEnabled()){
							Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							// Asks the system to turn Bluetooth on and returns without saving, so
							// the user must press save again.
							startActivityForResult(enabler,2457);
							return;
						}
				}
				if (deviceType == DeviceType.NOX2W) {
					// NOX2W needs the phone on the Wi-Fi named under "wifi_name12". On mobile data
					// a no-Wi-Fi tip is shown. With neither Wi-Fi nor mobile data the save goes
					// ahead.
					String ssid = SPUtils.getWithUserId("wifi_name12", "");
					if (NetUtils.isWifiConnected(this)) {
						String currentSsid = DialogUtil.getWifiSsid(this);
						if (!currentSsid.equals(ssid)) {
							DialogUtil.showWarningTips(this, getString(R.string.noxw_different_wifi, ssid), getString(R.string.confirm));
							return;
						}
					} else if(NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
						DialogUtil.showNoWifiTips(this);
						return;
					}
				}
				// Loading must show before connectDevice, because onStateChange only acts while
				// the loading dialog is visible.
				showLoading();
				if(noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED){
					noxManager.lightNightSet(curConfig);
					
					// After a direct send, the changed circle position becomes the saved one, so
					// the next colour screen opens there. The reconnect path does not copy it.
					int night_x = mSp.getInt(deviceType+KEY_CIRCLE_CHANGED_X, (int) (scale * 200 * 0.5));
					int night_y = mSp.getInt(deviceType+KEY_CIRCLE_CHANGED_Y, (int) (scale * 24));
					editor.putInt(deviceType+KEY_CIRCLE_NIGHT_ORIGINAL_X, night_x);
					editor.putInt(deviceType+KEY_CIRCLE_NIGHT_ORIGINAL_Y, night_y);
					// commit writes synchronously, so the keys are stored before the next read.
					editor.commit();
					VALUE_NIGHT_SAVED_CIRCLE = true;
				}else{
					noxManager.connectDevice();
				}
			}
		}
	}
	
	/**
	 * "No save" leaves with RESULT_CANCELED, and "save" runs the full saveConfig checks.
	 */
	private void checkBeforeExit(){
		if (isModify()) {
			DialogUtil.showSaveAndNetDialog(mContext,getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save),new DialogUtil.AlertDialogListener() {
						@Override
						public void onConfirm() {
						}
						
						@Override
						public void leftButton(CommonDialog dialog) {
							super.leftButton(dialog);
							dialog.dismiss();
							goBack(Activity.RESULT_CANCELED);
						}

						@Override
						public void rightButton(CommonDialog dialog) {
							super.rightButton(dialog);
							dialog.dismiss();
							saveConfig();
						}
					});

		} else {
			goBack(Activity.RESULT_CANCELED);
		}
	}

	private boolean isModify() {
		LogUtil.log(TAG + " isModify initConfig:"+initConfig+",curConfig:"+curConfig);
		// Relies on NoxLight.equals; true means curConfig differs from the loaded config.
		return !initConfig.equals( curConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left header button uses the same unsaved-changes check as the Back key.
		mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
			@Override
			public void onLeftClick(View view) {
				checkBeforeExit();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the injected view fields.
		ButterKnife.reset(this);
		//小夜灯退出后将VALUE_NIGHT_SAVED_CIRCLE赋值为true，下次进入小夜灯时显示圆环初始位置
		VALUE_NIGHT_SAVED_CIRCLE = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so checkBeforeExit alone decides whether and how the
			// screen closes.
			checkBeforeExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
