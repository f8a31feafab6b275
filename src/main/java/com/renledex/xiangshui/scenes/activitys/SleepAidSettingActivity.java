/*
 * Lets the user edit the sleep-aid settings: the smart-stop switch, the aid duration and, for the
 * Nox device types, the light colour and brightness, set with a colour wheel and a slider. initUI
 * loads the saved SleepSceneConfig and keeps cloned snapshots so isModify can detect edits.
 * Device-link changes arrive from CentralManager callbacks, a network broadcast receiver and
 * timeout runnables, and each posts a status code to myHander so that setView redraws the status
 * strip. Colour and brightness are previewed live on the device. Saving goes through
 * centralManager.sceneConfigSet, and the callback reply of type 6012 decides whether to finish or
 * offer a retry.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneConfigBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class SleepAidSettingActivity extends BaseNetActivity implements WheelMenu.WheelChangeListener {
	public static final String EXTRA_DEVICE_TYPE = "extra_device_type";
	public static final String EXTRA_LIGHT_CONFIG = "extra_light_config";
	public static final int LIGHT_TYPE_COLOR = 1;
	public static final int BRIGHT_ADJUST = 6;
	public static final int SEND_ANGLE = 5;
	public static final String VALUE_ANGLE = "value_rota_angle";
	/**
	 * The status codes, SEND_ANGLE and BRIGHT_ADJUST all share the what-space of myHander's
	 * switch, and the status codes double as setView types, so every value here must stay
	 * distinct.
	 */
	public static final int STATUS_CONTAINER_HIDE = 4;
	private static final int STATUS_NO_NETWORK = 8;
	private static final int STATUS_WIFI_UNCONNECT = 7;
	private static final int STATUS_BLE_UNCONNECT = 3;
	private static final int STATUS_CONNECTING = 2;
	private static final int STATUS_DISCONNECTED = 1;
	private static final int STATUS_CONNECTED = 0;

	/**
	 * When false, the connecting and disconnected branches of setView hide the status container
	 * instead of adding their views.
	 */
	private boolean SHOW_STATUS = true;

	private CentralManager centralManager;
	private short deviceType;
	/**
	 * After initUI this is the same object as sleepAidConfig.light, so slider and wheel edits land
	 * directly in the config that gets saved.
	 */
	private NoxLight lightConfig;
	/**
	 * Snapshots cloned before any edit; isModify compares the working objects against them field
	 * by field.
	 */
	private NoxLight initLightConfig;
	private SleepSceneConfig sleepAidConfig;
	private SleepSceneConfig initSleepAidConfig;

	private WheelMenu mWheelMenu;
	private FrameLayout mStatusContainer;// 状态容器
	private ImageView ivBrightnessIcon;// 亮度图标
	private ImageView ivVolume;// 音量图标
	private SeekBar sbBrightness;// 修改亮度
	private View lightColorLayout;
	private SlipButton sbSmartStop;
	private SettingItem siSleepAidTime;
	private TextView tvStopTips;

	private RotateAnimation animation;
	private WifiManager mWifiManager;
	/**
	 * Rotation of the wheel at load time, reduced modulo 360; each wheel offset is added to it
	 * before a colour is sent.
	 */
	private float angle;
	/**
	 * Offset last handed to myHander; onSelectionChange compares against it to drop tiny
	 * movements.
	 */
	private float preColorAngle = 0f;
	/**
	 * Duration choices in minutes for the picker; a saved value not in this list leaves the picker
	 * on its default item.
	 */
	private int[] sleepAidTime = new int[] { 15, 30, 45, 60 };

	@Override
	public void init(Bundle saveInstance) {
		setContentView(R.layout.activity_sleepaid_setting);
		ButterKnife.inject(this);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		centralManager = SceneUtils.getCenteralManager(this, 100);

		findView();
		initListener();
		initUI();
	}

	private void findView() {
		mStatusContainer = (FrameLayout) findViewById(R.id.lightset_top_set);
		lightColorLayout = findViewById(R.id.layout_light_color_setting);
		mWheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
		ivBrightnessIcon = (ImageView) findViewById(R.id.iv_brightness);
		ivVolume = (ImageView) findViewById(R.id.iv_volume);
		sbBrightness = (SeekBar) findViewById(R.id.sb_brightness_progress);
		sbSmartStop = (SlipButton) findViewById(R.id.sb_wake_up_smart_awake);
		siSleepAidTime = (SettingItem) findViewById(R.id.si_wakeup_time_range);
		tvStopTips = (TextView) findViewById(R.id.tv_tips_stop);
	}

	private void initListener() {
		// Registered under TAG and removed again in onDestroy.
		centralManager.registCallBack(mCallback, TAG);
		mHeaderView.setLeftListener(clickLeftListener);
		mHeaderView.setRightListener(clickRightListener);
		sbBrightness.setOnSeekBarChangeListener(changeListener);
		sbSmartStop.SetOnChangedListener(onCheckChangedListener);
		// The activity itself handles the click; onClick reacts only to this row.
		siSleepAidTime.setOnClickListener(this);
	}

	private void initUI() {
		deviceType = SceneUtils.getSleepHelpDeviceType(100);
		sleepAidConfig = SceneUtils.getSleepSceneConfig();
		// The snapshot is taken before any listener can write to sleepAidConfig, so the first
		// isModify sees no change.
		initSleepAidConfig = BeanUtil.cloneTo(sleepAidConfig);
		// One full turn around the view centre every 200 ms, repeated without end at constant
		// speed; initSearchView starts it on the loading icon.
		animation = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 设置动画执行时间
		animation.setDuration(200);
		// 设置动画重复执行的次数
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());

		// PHONE skips the light setup but still reaches the smart-stop and duration setup below;
		// any other type returns early and leaves both untouched.
		switch (deviceType) {
		case DeviceType.PHONE:
			break;
		case DeviceType.NOX:
		case DeviceType.NOX2:
		case DeviceType.NOX2W:
			lightColorLayout.setVisibility(View.VISIBLE);
			lightConfig = sleepAidConfig.light;
			initLightConfig = BeanUtil.cloneTo(lightConfig);
			mWheelMenu.setDivCount(360);
			mWheelMenu.setWheelChangeListener(this);
			// For example, a stored angle of 370 becomes 10, and the wheel is turned by that much
			// so that the saved colour lines up with the pointer.
			angle = SceneUtils.getAngle(lightConfig, 3);
			angle = angle % 360;
			mWheelMenu.setRotation(angle);
			mWheelMenu.setWheelImage(R.drawable.device_red_green_circle);
			// Setting the progress runs onProgressChanged with fromUser false, which only updates
			// the icons and queues nothing.
			sbBrightness.setProgress(lightConfig.brightness);

			// onDestroy unregisters under the same test, so both calls must give the same answer
			// for the receiver to be removed.
			if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(wifiStateReceiver, intentFilter);
				if (!NetUtils.isNetworkConnected(mContext)) {
					myHander.sendEmptyMessage(STATUS_NO_NETWORK);
				} else {
					// A NOX2W that is not yet connected on a phone using mobile data with no WiFi
					// gets the WiFi prompt rather than a connecting view.
					if (deviceType == DeviceType.NOX2W && centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
						if (!NetUtils.isWifiConnected(mContext) && NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.NETTYPE_MOBILE) {
							myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
						}
					}
				}
			}

			LogUtil.log(TAG + " initUI connS:" + centralManager.isConnected() + ",hasNox1:" + SceneUtils.hasNox1() + ",hasNox2w:" + SceneUtils.hasNox2W());
			// For Nox1 the line state is requested, and its answer comes back as callback type
			// 1025; other kinds go straight to the connected view. Otherwise connectDevice picks
			// the status and starts a connection.
			if (centralManager.isConnected()) {
				if (SceneUtils.hasNox1()) {
					centralManager.queryDeviceLine(SceneUtils.getSleepHelpDeviceId(100), deviceType);
				} else {
					setView(0);
				}
			} else {
				connectDevice();
			}
			break;
		default:
			return;
		}

		
		// The listener is run by hand only for the unchecked case, so the duration row and the
		// minutes tip appear; it writes back the same flag value of 0, so isModify stays false.
		sbSmartStop.setChecked(sleepAidConfig.sleepAidSmartFlag == 1 ? true : false);
		if (!sbSmartStop.isChecked()) {
			onCheckChangedListener.onCheckChanged(sbSmartStop, false);
		}
		// For example, 30 minutes shows as "30" followed by the minute unit string.
		siSleepAidTime.setSubTitle(sleepAidConfig.sleepAidCountTime + getString(R.string.minu_unit));
	}

	
	/**
	 * The container is made visible first; each branch then swaps in its own child view,
	 * STATUS_CONNECTED hides the container again, and an unknown type leaves the old children
	 * showing.
	 */
	public void setView(int type) {
		mStatusContainer.setVisibility(View.VISIBLE);
		if (type == STATUS_BLE_UNCONNECT) {
			mStatusContainer.removeAllViews();
			View bleNoConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
			initBleView(bleNoConnectView);
			mStatusContainer.addView(bleNoConnectView);
		} else if (type == STATUS_WIFI_UNCONNECT) {
			mStatusContainer.removeAllViews();
			View wifiNoConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_wifi_unconnect, null);
			initWifiNoConnect(wifiNoConnectView);
			mStatusContainer.addView(wifiNoConnectView);
		} else if (type == STATUS_NO_NETWORK) {
			mStatusContainer.removeAllViews();
			View noNetwork = getLayoutInflater().inflate(R.layout.view_nox_color_set_wifi_unconnect, null);
			initNoNetwork(noNetwork);
			mStatusContainer.addView(noNetwork);
		} else if (type == STATUS_CONNECTING) {
			mStatusContainer.removeAllViews();
			View mConnectView = getLayoutInflater().inflate(R.layout.view_loading, null);
			ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
			// Starts the spinner and also schedules the 20 s connection check, even when
			// SHOW_STATUS hides the view.
			initSearchView(ivRefresh);
			if (SHOW_STATUS) {
				mStatusContainer.addView(mConnectView);
				mStatusContainer.setVisibility(View.VISIBLE);
			} else {
				mStatusContainer.setVisibility(View.GONE);
			}
		} else if (type == STATUS_DISCONNECTED) {
			mStatusContainer.removeAllViews();
			View mConnectView = getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
			initDisConnectView(mConnectView);
			if (SHOW_STATUS) {
				mStatusContainer.addView(mConnectView);
			} else {
				mStatusContainer.setVisibility(View.GONE);
			}
		} else if (type == STATUS_CONNECTED) {
			mStatusContainer.setVisibility(View.GONE);
			LogUtil.log(TAG + " setView connected hasNox:" + SceneUtils.hasNox());
			// Marks the device line as up so saveConfig's check passes, then enters preview with
			// arguments (1,0,0); goBack sends (0,0,0), and the save reply path sends (0,1,1).
			if (SceneUtils.hasNox()) {
				GlobalInfo.setsSleepHelperDeviceLineState((byte) 1);
				((INoxManager) centralManager.getSleepAidManager()).preview((byte) 1, (byte) 0, (byte) 0);
			}
		}
	}

	

	private void initBleView(View view) {
		Button btnOpenBT = (Button) view.findViewById(R.id.bt_start);
		btnOpenBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the system to turn Bluetooth on; onActivityResult matches the same request
				// code 2457 and reconnects on success.
				Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enabler, 2457);
			}
		});
	}

	private HeaderView.onClickLeftListener clickLeftListener = new HeaderView.onClickLeftListener() {

		@Override
		public void onLeftClick(View v) {
			checkBeforeExit();
		}
	};

	/**
	 * Both the header's left button and the back key end up here, so leaving always asks before
	 * edits are lost.
	 */
	private void checkBeforeExit() {
		if (isModify())// 检查是否有修改
		{
			DialogUtil.showSaveAndNetDialog(SleepAidSettingActivity.this, 
					getString(R.string.content_modify_save), 
					getString(R.string.no_save), 
					getString(R.string.save),
					new DialogUtil.AlertDialogListener() {

						@Override
						public void onConfirm() {

						}

						@Override
						public void leftButton(CommonDialog dialog) {
							// "Don't save" goes through goBack, which also ends the light preview
							// before finishing; onConfirm is left empty because the two buttons
							// carry the actions.
							super.leftButton(dialog);
							goBack(false);
						}

						@Override
						public void rightButton(CommonDialog dialog) {
							super.rightButton(dialog);
							saveConfig();
						}
					});

		} else {
			goBack(false);
		}
	}

	/**
	 * Shown when there is no network at save time, or when a failed save reply finds no sleep-aid
	 * device type; the left button finishes at once and the right one runs saveConfig again.
	 */
	private void saveFail() {
		DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), 
				getString(R.string.try_next_time), getString(R.string.retry), 
				new DialogUtil.AlertDialogListener() {

					@Override
					public void onConfirm() {

					}

					@Override
					public void leftButton(CommonDialog dialog) {
						super.leftButton(dialog);
						dialog.dismiss();
						finish();
					}

					@Override
					public void rightButton(CommonDialog dialog) {
						super.rightButton(dialog);
						dialog.dismiss();
						saveConfig();
					}
				});
	}

	private HeaderView.onClickRightListener clickRightListener = new HeaderView.onClickRightListener() {

		@Override
		public void onRightClick(View v) {
			// An unmodified config just leaves, so no request is sent for a no-op save.
			boolean isModify = isModify();
			if (isModify) {
				saveConfig();
			} else {
				goBack(false);
			}
		}
	};

	/**
	 * Checks run in order: network, then for NOX2W the SSID check, which stops the save when it
	 * returns true, then for any Nox a connected state with a non-zero line state, or a
	 * connect-fail dialog is shown. Only after that does the loading indicator appear, and it is
	 * hidden when callback type 6012 arrives.
	 */
	private void saveConfig() {
		if (!NetUtils.isNetworkConnected(mContext)) {
			saveFail();
		} else {
			if (SceneUtils.hasNox()) {
				if (deviceType == DeviceType.NOX2W && Nox2WManager.checkNox2WSsid(mContext)) {
					return;
				}
				if ((centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED) || GlobalInfo.getsSleepHelperDeviceLineState() == 0) {
					DialogUtil.showConnectFailDialg(deviceType, mContext);
					return;
				}
			}
			showLoading();
			if (SceneUtils.hasNox()) {
				sleepAidConfig.light.brightness = lightConfig.brightness;
				sleepAidConfig.light.r = lightConfig.r;
				sleepAidConfig.light.g = lightConfig.g;
				sleepAidConfig.light.b = lightConfig.b;
			}
			// The outcome is not returned here; it arrives later in mCallback.onDataCallback with
			// type 6012.
			centralManager.sceneConfigSet(sleepAidConfig);
		}
	}

	private void goBack(boolean result) {

		// Only false triggers any action; it drops any queued BRIGHT_ADJUST on mHandler and sends
		// the preview-off command before finishing.
		if (!result) {
			if (SceneUtils.hasNox()) {
				mHandler.removeMessages(BRIGHT_ADJUST);
				((INoxManager) centralManager.getSleepAidManager()).preview((byte) 0, (byte) 0, (byte) 0);
			}
			finish();
		}
	}

	/**
	 * && binds tighter than ||, so the four light fields count only when a Nox is present; for
	 * example, a duration changed from 30 to 45 reports a change on any device.
	 */
	private boolean isModify() {
		return sleepAidConfig.sleepAidSmartFlag != initSleepAidConfig.sleepAidSmartFlag
				|| sleepAidConfig.sleepAidCountTime != initSleepAidConfig.sleepAidCountTime || SceneUtils.hasNox()
				&& (initLightConfig.brightness != lightConfig.brightness || initLightConfig.r != lightConfig.r
				|| initLightConfig.g != lightConfig.g || initLightConfig.b != lightConfig.b);
	}

	private BaseCallback mCallback = new BaseCallback() {

		@Override
		public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
			if (SceneUtils.hasNox2() && !BluetoothUtil.isBluetoothEnabled()) {
				myHander.sendEmptyMessage(STATUS_BLE_UNCONNECT);
			} else if (SceneUtils.hasNox2W() && !NetUtils.isWifiConnected(mContext)) {
				myHander.sendEmptyMessage(STATUS_WIFI_UNCONNECT);
			} else if (SceneUtils.hasNox1() && !NetUtils.isNetworkConnected(mContext)) {
				myHander.sendEmptyMessage(STATUS_NO_NETWORK);
			} else if (state == CONNECTION_STATE.DISCONNECT) {
				if (SceneUtils.hasNox() && deviceManager instanceof INoxManager) {
					myHander.sendEmptyMessage(STATUS_DISCONNECTED);
				}
			} else if (state == CONNECTION_STATE.CONNECTING) {
				if (SceneUtils.hasNox() && deviceManager instanceof INoxManager) {
					myHander.sendEmptyMessage(STATUS_CONNECTING);
				}
			} else if (state == CONNECTION_STATE.CONNECTED) {
				if (SceneUtils.hasNox() && deviceManager instanceof INoxManager) {
					myHander.sendEmptyMessage(STATUS_CONNECTED);
					// A confirmed connection cancels the 20 s timeout posted by connectDevice.
					myHander.removeCallbacks(connectTimeoutTask);
				}
			}
		}

		@Override
		public void onDataCallback(final CallbackData cd) {
		// Type 1025 carries the device line state as a Byte result and is applied only when its
		// device type matches this screen's; a line state of 1 means connected and anything else,
		// or a failed reply, shows disconnected. Types 7, 65 and 10008 are ignored silently, and
		// the rest are logged.
		switch (cd.getType()) {
		case 1025:
			if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
				short dType = cd.getDeviceType();
				byte lineState = (Byte) cd.getResult();
				if (deviceType == dType) {
					if (cd.isSuccess()) {
						myHander.sendEmptyMessage(lineState == 1 ? STATUS_CONNECTED : STATUS_DISCONNECTED);
						if (lineState == 1) {
							myHander.removeCallbacks(connectTimeoutTask);
						}
					} else {
						myHander.sendEmptyMessage(STATUS_DISCONNECTED);
					}
				}
			}
			break;
		case 7:
		case 65:
		case 10008:
			break;
		default:
			LogUtil.log(TAG + " onDataCallback cd:" + cd);
			break;
		}

			// For Nox2 and Nox2W, a successful reply is also written to a cloned scene config
			// through SceneUtils.configNox, and setStatus(res ? 0 : 3) replaces the reply status
			// with that local outcome before the UI step checks isSuccess.
			if (cd.getType() == 6012) {
				if ((SceneUtils.hasNox2() || SceneUtils.hasNox2W()) && cd.isSuccess()) {
					SceneConfigNox tempConfig = (SceneConfigNox) SceneUtils.getSceneSleepHelperConfig(100);
					SceneConfigNox nox2Config = BeanUtil.cloneTo(tempConfig);
					nox2Config.setSmartStopFlag(sleepAidConfig.sleepAidSmartFlag);
					nox2Config.setAidingTime(sleepAidConfig.sleepAidCountTime);
					nox2Config.setLightIntensity(sleepAidConfig.light.brightness);
					nox2Config.setLightRGB(sleepAidConfig.light.r + "," + sleepAidConfig.light.g + "," + sleepAidConfig.light.b);
					boolean res = SceneUtils.configNox(nox2Config);
					LogUtil.log(TAG + " save nox2 config res:" + res);
					cd.setStatus(res ? 0 : 3);
				}
				// Views and dialogs are touched only inside runOnUiThread, because the callback
				// thread is not known here.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoading();
						if (cd.isSuccess()) {
							// On success the cached scene config gets the new smart flag, duration
							// and, for a Nox, light values, so later reads match what was saved.
							SceneConfigBase configBase = SceneUtils.getSceneSleepHelperConfig(100);
							configBase.setSmartStopFlag(sleepAidConfig.sleepAidSmartFlag);
							configBase.setAidingTime(sleepAidConfig.sleepAidCountTime);
							if (SceneUtils.hasNox()) {
								((SceneConfigNox) configBase).setLightIntensity(sleepAidConfig.light.brightness);
								((SceneConfigNox) configBase).setLightRGB(sleepAidConfig.light.r + "," + sleepAidConfig.light.g + ","
										+ sleepAidConfig.light.b);
							}
							// Only when the scene is running, the device type is 11 and the
							// current album music reports isXMLYMusic is the app manager's
							// sleep-aid config reset from the freshly saved scene config.
							if (GlobalInfo.getSceneStatus() && SceneUtils.getSleepHelpDeviceType(100) == 11) {
								if (centralManager.getCurSleepAidAlbumMusic() != null && centralManager.getCurSleepAidAlbumMusic().isXMLYMusic()) {
									AppManager appManager = AppManager.getInstance(mContext);
									SleepSceneConfig sleepSceneConfig = SceneUtils.getSleepSceneConfig();
									appManager.resetSleepAidConfig(sleepSceneConfig, true);
								}
							}
							if (SceneUtils.hasNox()) {
								((INoxManager) centralManager.getSleepAidManager()).preview((byte) 0, (byte) 1, (byte) 1);
							}
							finish();
						} else {
							// A failure offers a retry only when the device type lookup gives -1;
							// otherwise the preview is ended and the screen closes anyway.
							if (SceneUtils.getSleepHelpDeviceType(100) == -1) {
								saveFail();
							} else {
								if (SceneUtils.hasNox()) {
									((INoxManager) centralManager.getSleepAidManager()).preview((byte) 0, (byte) 1, (byte) 1);
								}
								finish();
							}
						}
					}
				});
			}
		}
	};

	private Handler myHander = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs on the main thread, so every status path funnels through here before setView
			// touches views.
			switch (msg.what) {

			// 状态机连接
			case STATUS_CONNECTED:
				setView(STATUS_CONNECTED);
				break;

			// 状态机未连接
			case STATUS_DISCONNECTED:
				setView(STATUS_DISCONNECTED);
				break;
			// 状态机正在连接
			case STATUS_CONNECTING:
				setView(STATUS_CONNECTING);
				break;

			// 蓝牙断开
			case STATUS_BLE_UNCONNECT:
				setView(STATUS_BLE_UNCONNECT);
				break;

			// wifi未连接
			case STATUS_WIFI_UNCONNECT:
				setView(STATUS_WIFI_UNCONNECT);
				break;
			// 无网络
			case STATUS_NO_NETWORK:
				setView(msg.what);
				break;
			case STATUS_CONTAINER_HIDE:
				mStatusContainer.setVisibility(View.GONE);
				break;

			case SEND_ANGLE:
				if (SceneUtils.hasNox()) {
					Bundle bundle = msg.getData();
					float mAngle = bundle.getFloat(VALUE_ANGLE);
					// For example, a start angle of 350 and an offset of 20 give 370, and 370 %
					// 360 is 10; that hue, with the value 80 and lightConfig, goes to
					// SleepUtil.setColor.
					float totlaAngle = mAngle + angle;
					preColorAngle = mAngle;
					SleepUtil.setColor(totlaAngle % 360, 80, (INoxManager) centralManager.getSleepAidManager(), lightConfig);
				}
				break;
			// 打开灯光
			case BRIGHT_ADJUST:
				if (SceneUtils.hasNox()) {
					// msg.obj must be a NoxLight for the cast to succeed.
					NoxLight noxLight = (NoxLight) msg.obj;
					((INoxManager) centralManager.getSleepAidManager()).lightOpen(noxLight);
				}
				break;
			default:
				break;
			}
		};
	};

	private void initNoNetwork(View view) {
		TextView mTextView = (TextView) view.findViewById(R.id.tv_connect_status);
		mTextView.setText(R.string.nox_no_network);
	}

 
	private void initWifiNoConnect(View view) {
	} 
	
	/**
	 * Reuses the Bluetooth layout but hides its start button; the refresh icon retries
	 * connectDevice, and tapping anywhere else opens a help page keyed by device type, with an
	 * empty name and key for any other type.
	 */
	private void initDisConnectView(View view) {
		Button mBt = (Button) view.findViewById(R.id.bt_start);
		mBt.setVisibility(View.GONE);

		TextView mTv = (TextView) view.findViewById(R.id.tv_connect_status);
		String noxName = "";
		String errUrl = "";
		if (deviceType == DeviceType.NOX) {
			noxName = getString(R.string.nox);
			errUrl = "nox_connect_fail";
		} else if (deviceType == DeviceType.NOX2) {
			noxName = getString(R.string.nox2);
			errUrl = "nox2_connect_fail";
		} else if (deviceType == DeviceType.NOX2W) {
			noxName = getString(R.string.nox2w_pname);
			errUrl = "nox2w_connect_fail";
		}

		mTv.setText(getString(R.string.not_connect, noxName));

		ImageView mIv = (ImageView) view.findViewById(R.id.iv_right_refresh);
		mIv.setImageResource(R.drawable.device_btn_refresh_nor);
		mIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connectDevice();
			}
		});

		final String finalErrUrl = errUrl;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SleepAidSettingActivity.this, WebViewActivity.class);
				// The three extras tell WebViewActivity that this is a description page, give the
				// URL built by SleepUtil.getDescUrl, and say no host should be added.
				intent.putExtra("extra_describe_url", true);
				intent.putExtra("extra_url", SleepUtil.getDescUrl(finalErrUrl));
				intent.putExtra("extra_need_host", false);
				startActivity(intent);
			}
		});
	}

	private void connectDevice() {
		// Two manager kinds are handled. For the Bluetooth manager, a NOX2 with Bluetooth off gets
		// the enable prompt; otherwise the current state is shown, and only DISCONNECT starts a
		// connection attempt. Any other manager type does nothing.
		if (centralManager.getSleepAidManager() instanceof Nox2BManager) {
			Nox2BManager nox2BManager = (Nox2BManager) centralManager.getSleepAidManager();
			if ((!BluetoothUtil.isBluetoothEnabled()) && (deviceType == DeviceType.NOX2)) {
				myHander.sendEmptyMessage(STATUS_BLE_UNCONNECT);
			} else {
				if (nox2BManager.getConnectionState() == CONNECTION_STATE.CONNECTING) {
					myHander.sendEmptyMessage(STATUS_CONNECTING);
				} else if (nox2BManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
					myHander.sendEmptyMessage(STATUS_CONNECTED);
				} else if (nox2BManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
					myHander.sendEmptyMessage(STATUS_DISCONNECTED);
					nox2BManager.connectDevice();
				}
			}
		} else if (centralManager.getSleepAidManager() instanceof NoxManager) {
			NoxManager noxManager = (NoxManager) centralManager.getSleepAidManager();
			// For the network manager, a connection is always started when the network is up. The
			// 20 s timeout is posted only when the central link is up but the device line state is
			// still 0.
			if (!NetUtils.isNetworkConnected(this)) {
				myHander.sendEmptyMessage(STATUS_NO_NETWORK);
			} else {
				myHander.sendEmptyMessage(STATUS_CONNECTING);
				noxManager.connectDevice();
				if ((centralManager.getConnectionState() == CONNECTION_STATE.CONNECTED) && GlobalInfo.getsSleepHelperDeviceLineState() == 0) {
					myHander.postDelayed(connectTimeoutTask, 20 * 1000);
				}
			}
		}
	}

	private Runnable connectTimeoutTask = new Runnable() {

		@Override
		public void run() {
			// Shows disconnected only if no line state of 1 has arrived by then.
			if (GlobalInfo.getsSleepHelperDeviceLineState() != 1) {
				myHander.sendEmptyMessage(STATUS_DISCONNECTED);
			}
		}
	};

	private void initSearchView(ImageView ivRefresh) {
		ivRefresh.setImageResource(R.drawable.device_loading);
		ivRefresh.startAnimation(animation);
		// Posted on the base class's mHandler, not myHander, so the removeCallbacks calls on
		// myHander do not cancel this check.
		mHandler.postDelayed(runnable, 20 * 1000);
	}

	private void stopSearchView(ImageView ivRefresh) {
		ivRefresh.clearAnimation();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The manager argument is null, so the instanceof tests in onStateChange fail and only
			// the Bluetooth, WiFi and network checks can change the view.
			if (!centralManager.isConnected()) {
				mCallback.onStateChange(null, TAG, CONNECTION_STATE.DISCONNECT);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
		// Each drag creates a new thread: onStartTrackingTouch starts it, onProgressChanged feeds
		// it, and onStopTrackingTouch ends it with the final value.
		private SendBrightnessTask sendBrightnessTask;

		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtil.log(TAG + " onStopTrackingTouch------------");
			int progress = seekBar.getProgress();
			// Progress 0 is raised to 1 here and in onProgressChanged, so a brightness of 0 is
			// never sent.
			if (progress == 0) {
				progress = 1;
			}
			sendBrightnessTask.stopTask(progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			LogUtil.log(TAG + " onStartTrackingTouch------------val:" + seekBar.getProgress());
			sendBrightnessTask = new SendBrightnessTask();
			sendBrightnessTask.start();
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (progress == 0) {
				progress = 1;
			}
			seekBarVisible(progress);
			LogUtil.log(TAG + " onProgressChanged------------val:" + progress + ",fromUser:" + fromUser);
			if (fromUser) {
				if (sendBrightnessTask != null) {
					sendBrightnessTask.addValue(progress);
				}
			}
		}

	};

	/**
	 * Shared by all SendBrightnessTask threads and never reset here, so the light-open command is
	 * sent at most once per screen.
	 */
	private boolean isLightOpen = false;

	/**
	 * A producer-consumer pair: the UI thread offers slider values to the queue, and this thread
	 * polls one every 50 ms and sends it, so queued values go out in order at about 20 per second.
	 * When stopTask sets sendOver, the loop ends and any values still queued are dropped in favour
	 * of the final value.
	 */
	public class SendBrightnessTask extends Thread {
		LinkedBlockingQueue<Integer> values;
		volatile boolean sendOver;
		byte[] mLock;
		INoxManager noxManager;

		SendBrightnessTask() {
			values = new LinkedBlockingQueue<Integer>();
			sendOver = false;
			mLock = new byte[0];
			noxManager = (INoxManager) centralManager.getSleepAidManager();
		}

		@Override
		public void run() {
			// The first 100 ms delay lets a very short drag end before anything is sent; after it,
			// the light is opened once if no earlier drag has opened it.
			SystemClock.sleep(100);
			if (!sendOver) {
				// 第一次数据一定要发送
				if (!isLightOpen) {
					noxManager.lightOpen(lightConfig);
					isLightOpen = true;
				}
			}
			while (!sendOver) {
				SystemClock.sleep(50);
				if (sendOver) {
					break;
				}
				Integer brightness = values.poll();
				if (null != brightness && !sendOver) {
					// sendOver is checked again inside the lock, so once stopTask holds the lock
					// no queued value can be sent after the final one.
					synchronized (mLock) {
						if (sendOver) {
							break;
						}
						int val = brightness.intValue();
						lightConfig.brightness = (byte) val;
						noxManager.lightBrightness(lightConfig);
					}
				}
			}
		}

		/**
		 * Runs on the UI thread and may sleep 50 ms after opening the light, so that the open
		 * command goes out before the brightness command.
		 */
		public void stopTask(int brightness) {
			sendOver = true;
			synchronized (mLock) {
				// 如果发送的值跟最后的值一致，不用发送处理
				LogUtil.log(TAG + " stopTask config brightness:" + lightConfig.brightness + ",val:" + brightness + ",isLightOpen:" + isLightOpen);
				if (!isLightOpen) {
					isLightOpen = true;
					noxManager.lightOpen(lightConfig);
					SystemClock.sleep(50);
				}
				// For example, if the worker already sent 40 and the drag ends at 40, no duplicate
				// command is sent.
				if (lightConfig.brightness != brightness) {
					lightConfig.brightness = (byte) brightness;
					noxManager.lightBrightness(lightConfig);
				}
			}
		}

		public void addValue(int val) {
			values.offer(val);
		}
	}

	@Override
	protected void onHttpCallback(int resultCode, BaseBean resultBean) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK reconnects; a SleepUtil device check also reconnects on result code 0, and any
		// other result only hides the loading indicator.
		if (requestCode == 2457) {
			if (SleepUtil.isSamsungNote3() && resultCode == 0) {
				connectDevice();
			} else if (resultCode == RESULT_OK) {
				connectDevice();
			} else {
				hideLoading();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it follows the same unsaved-changes prompt as the header's
		// left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBeforeExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
		centralManager.unRegistCallBack(mCallback);
		if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()) {
			unregisterReceiver(wifiStateReceiver);
		}
	}

	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// WIFI_STATE_CHANGED reconnects only when its network-info extra reports CONNECTED,
			// and does nothing when the extra is absent.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null) {
					NetworkInfo.State state = networkInfo.getState();
					boolean connected = state == NetworkInfo.State.CONNECTED;
					if (connected) {
						connectDevice();
					}
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				LogUtil.log(TAG + " connectivity changed:" + NetUtils.isNetworkConnected(context) + ",SleepAidManager:" + centralManager.getSleepAidManager());
				// Losing the network shows the no-network view except on NOX2W; otherwise a Nox
				// manager that is not connected is asked to reconnect.
				if (!NetUtils.isNetworkConnected(context) && deviceType != DeviceType.NOX2W) {
					myHander.sendEmptyMessage(STATUS_NO_NETWORK);
				} else {
					if (centralManager.getSleepAidManager() instanceof INoxManager) {
						INoxManager iNoxManager = (INoxManager) centralManager.getSleepAidManager();
						LogUtil.log(TAG + " connectivity iNoxManager:" + iNoxManager);
						if (iNoxManager != null && iNoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
							connectDevice();
						}
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == siSleepAidTime) {
			selectSleepAidTime();
		}
	}

	public void seekBarVisible(int progress) {
		// At the lowest progress of 1 the volume icon replaces the brightness icon.
		if (progress <= 1) {
			ivBrightnessIcon.setVisibility(View.GONE);
			ivVolume.setVisibility(View.VISIBLE);
		} else {
			ivBrightnessIcon.setVisibility(View.VISIBLE);
			ivVolume.setVisibility(View.GONE);
		}
	}


	@Override
	public void onBegin() {

	}

	@Override
	public void onSelectionChange(int selectedPosition, float totleAngle, Point point) {
		int[] location = new int[2];
		mWheelMenu.getLocationOnScreen(location);
		mWheelMenu.buildDrawingCache();

		// Negative angles are folded into 0 to 360: -30 becomes 330, and -390 also becomes 360 +
		// (-30) = 330.
		if (totleAngle < 0) {
			totleAngle = 360 + (totleAngle % 360);
		}
		float angle = totleAngle % 360;
		Message msg = new Message();
		msg.what = SEND_ANGLE;
		Bundle bundle = new Bundle();
		bundle.putFloat(VALUE_ANGLE, angle);
		// The difference is truncated to an int and must exceed 1: with a previous angle of 10, a
		// new angle of 11.5 gives -1 and is dropped, while 13 gives -3 and is sent.
		int angleDiff = (int) (Math.abs(preColorAngle) - Math.abs(totleAngle));
		if (Math.abs(angleDiff) > 1) {// 角度差距大于1度才发送，避免抖动
			msg.setData(bundle);
			myHander.sendMessage(msg);
		}
	}

	@Override
	public void onStop(int selectedPosition, float mAngle, Point point) {

	}

	private SlipButton.OnCheckChangedListener onCheckChangedListener = new SlipButton.OnCheckChangedListener() {

		@Override
		public void onCheckChanged(SlipButton button, boolean checkState) {
			// Writing the flag here is what isModify later compares against the snapshot.
			sleepAidConfig.sleepAidSmartFlag = (byte) (checkState ? 1 : 0);
			// With smart stop on, the duration row is hidden; with it off, the row returns and the
			// tip shows the minutes, worded for a Nox or for other devices.
			if (checkState) {
				siSleepAidTime.setVisibility(View.GONE);
				tvStopTips.setText(R.string.scene_sleephelper_music_config_tips_open);
			} else {
				siSleepAidTime.setVisibility(View.VISIBLE);
				if (SceneUtils.hasNox()) {
					tvStopTips.setText(getString(R.string.scene_sleephelper_music_config_tips_close, String.valueOf(sleepAidConfig.sleepAidCountTime)));
				} else {
					tvStopTips.setText(getString(R.string.scene_sleephelper_music_config_tips_auto_start, String.valueOf(sleepAidConfig.sleepAidCountTime)));
				}
			}
		}
	};

	private WheelView mWv;

	/**
	 * Bottom sheet with a wheel over sleepAidTime; cancel only dismisses, and complete stores the
	 * wheel's current item into sleepAidCountTime and refreshes the subtitle.
	 */
	private void selectSleepAidTime() {
		CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_time_frame_select, 1);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.common_dialog_style);
		dialog.setMethod(new CommonDialog.Method() {
			@Override
			public void setView(final CommonDialog dialog, View view) {
				mWv = (WheelView) view.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
				view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						sleepAidConfig.sleepAidCountTime = (byte) mWv.getCurrentItem();
						siSleepAidTime.setSubTitle(sleepAidConfig.sleepAidCountTime + getString(R.string.minu_unit));
					}
				});
				// Preselects the saved duration: 45 minutes matches index 2; with no match, the
				// wheel keeps its default item.
				for (int i = 0; i < sleepAidTime.length; i++) {
					if (sleepAidConfig.sleepAidCountTime == sleepAidTime[i]) {
						mWv.setCurrentItem(i);
					}
				}
				mWv.setType(4);
				mWv.setAdapter(new NumericWheelAdapter(sleepAidTime, 0));
				mWv.setType(4);
				mWv.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(int index) {
					}
				});
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
}
