/*
 * Controls a Nox light through three tabs (white, colorful, streamer), each backed by its own
 * NoxLight config, with a child fragment shown in the container, an on/off switch and a brightness
 * seek bar. onResume fetches an INoxManager from DeviceManager and registers callBack under TAG,
 * then either replays the current connection state or starts a connection; onPause unregisters it.
 * Device results arrive in callBack, move to the UI thread and are routed through myHander, which
 * also picks the status banner drawn into mStatusContainer by SleepUtil.setView. A seek bar drag
 * feeds a SendBrightnessTask thread that sends queued values one at a time, and the last tab and
 * brightness are kept in mSp.
 */
package com.renledex.xiangshui.control.fragment.nox1;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The same instance is registered as the radio group's checked-change listener and as the click
 * listener for the radio buttons and the switch in initEvent.
 */
public class NoxFragment extends ControlSettingBaseFragment
		implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	@InjectView(R.id.nox_setting_rl_container)
	FrameLayout mNoxChangeContainer;
	@InjectView(R.id.devices_center_rg_menus)
	RadioGroup mRgroup;
	@InjectView(R.id.devices_center_white_light)
	RadioButton rbWhite;
	@InjectView(R.id.devices_center_colorful)
	RadioButton rbColorful;
	@InjectView(R.id.devices_center_streamer)
	RadioButton rbStreamer;
	@InjectView(R.id.rl_switch)
	RelativeLayout switchContainer;
	@InjectView(R.id.iv_switch)
	ImageView ivSwither;
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	@InjectView(R.id.iv_volume)
	ImageView ivVolume;
	@InjectView(R.id.iv_brightness)
	ImageView ivBrightness;
	@InjectView(R.id.sb_brightness_progress)
	SeekBar mSb;
	@InjectView(R.id.lightset_top_set)
	FrameLayout mStatusContainer;
	@InjectView(R.id.lightset_ll_brightness_container)
	LinearLayout mBrightContainer;
	/**
	 * Child fragments are created on first selection of their tab, reused while the view lives,
	 * and dropped in onDestroyView so that a new view gets new instances.
	 */
	Nox1ColorfulFragment colorfulFragment;
	Nox1WhiteFragment whiteFragment;
	Nox1StreamerFragment streamerFragment;
	/**
	 * Tab ids are plain ints, not view ids; setSelectPosition maps them to radio buttons, and
	 * mCurrentTab is saved under nox_fragment_last_position.
	 */
	private static final int TAB_WHITE = 100;
	private static final int TAB_COLORFUL = 101;
	private static final int TAB_STREAMER = 102;
	private static final int TAB_NONE = -1;
	/**
	 * Set by CloseAll to the tab that was active when the switch was drawn as off.
	 */
	private int preTab = TAB_NONE;
	/**
	 * Picks which of the three configs is opened, closed or given a new brightness.
	 */
	private int mCurrentTab;
	private int mLastTab;
    public final static String WHITE_VALUE_BRIGHTNESS="white_brightness";
    public final static String COLOR_VALUE_BRIGHTNESS="color_brightness";
	/**
	 * Whichever config matches mCurrentTab is the one passed to lightOpen, lightClose and
	 * lightBrightness.
	 */
	public NoxLight whiteLightConfig=new NoxLight();
	public NoxLight colorfulLightConfig=new NoxLight();
	public NoxLight streamerLightConfig=new NoxLight();

	/**
	 * These codes share one handler with the STATUS_* codes, so all values must stay distinct: 3,
	 * 4, 5 and 263 here, and 257, 258 (0x0102), 259 (0x0103) and 262 (0x0106) below.
	 */
	private static final int MSG_RADIO_CHECK = 3, MSG_WORK_MODE = 4,
			MSG_CHECKBOX_CHANGED = 5, MSG_LIGHT_ONOFF = 263;
	/**
	 * Last known on/off state; switchLight uses it to decide between closing and opening.
	 */
	private boolean lightOnOff;
	private static final int STATUS_CONNECTED = 257;
	private static final int STATUS_DISCONNECTED = 0x0102;
	private static final int STATUS_CONNECTING = 0x0103;
	private static final int STATUS_NET_UNCONNECT = 0x0106;
	/**
	 * Set to true on each onResume and cleared when a DISCONNECT state arrives.
	 */
	private boolean mConnectedGetWorkMode = false;
	/**
	 * Spinner animation used by initConnecting; it is built in initUI.
	 */
	private RotateAnimation animation;
	/**
	 * The no-argument Handler runs messages on the looper of the thread that creates the fragment,
	 * and the UI updates below rely on that.
	 */
	private Handler myHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_RADIO_CHECK:
				setSelectPosition(mCurrentTab);
				break;
			case MSG_WORK_MODE:
				NoxWorkMode mode = (NoxWorkMode) msg.obj;
				if (mode != null) {
					if (mode.light != null) {
						// The light counts as on only when lightFlag is 1 and lightMode is 0, 1 or
						// 2. For example, flag 1 with mode 3 is shown as off.
						lightOnOff = (mode.light.lightFlag == 1)
								&& ((mode.light.lightMode == 0)
										|| (mode.light.lightMode == 1)
										|| (mode.light.lightMode == 2))
										? true : false;
						changeSwitchStatus(lightOnOff);

					} else {
						// A work mode without a light record is shown as off.
						changeSwitchStatus(false);
					}
				}
				break;
			case MSG_CHECKBOX_CHANGED:
				changeSwitchStatus(lightOnOff);
				break;

			case MSG_LIGHT_ONOFF:
				// The Byte comes from a type 1025 callback. A value of 0 shows the disconnected
				// banner and forces the switch off, and any other value shows the connected
				// banner.
				byte result = (Byte) msg.obj;
				if (result == 0) {
					myHander.sendEmptyMessage(STATUS_DISCONNECTED);
					changeSwitchStatus(false);
				} else {
					myHander.sendEmptyMessage(STATUS_CONNECTED);
				}
				break;
			/*
			 * 设备已连接
			 */
			case STATUS_CONNECTED:
				// The third argument selects the banner variant (0 connected, 1 disconnected, 2
				// connecting, 3 no network), and the listener receives the banner view to fill in.
				SleepUtil.setView(getActivity(), mStatusContainer,
						0,
						new SleepUtil.ConnectStatusListener() {
							@Override
							public void ConnectStataus(View mView) {

							}

						});

				break;
			/*
			 * 设备未连接
			 */
			case STATUS_DISCONNECTED:
				SleepUtil.setView(getActivity(), mStatusContainer,
						1,
						new SleepUtil.ConnectStatusListener() {

							@Override
							public void ConnectStataus(View mView) {
								initDisConnectView(mView);
							}

						});

				break;
			case STATUS_CONNECTING:
				SleepUtil.setView(getActivity(), mStatusContainer,
						2,
						new SleepUtil.ConnectStatusListener() {

							@Override
							public void ConnectStataus(View mView) {
								initConnecting(mView);
							}

						});

				// 提示正在连接
				break;
			/*
			 * 网络未连接
			 */
			case STATUS_NET_UNCONNECT:
				// The network is checked again when the message is handled, so a queued message
				// does nothing if the network came back in the meantime.
				if (!NetUtils.NetWorkConnect(getActivity())) {
					SleepUtil.setView(getActivity(), mStatusContainer,
							3,
							new SleepUtil.ConnectStatusListener() {

								@Override
								public void ConnectStataus(View mView) {
									initNetView(mView);
								}

							});
				}

				break;

			}
		}


	};
	/**
	 * Only callbacks whose sender equals TAG are handled, so results meant for other registrants
	 * on the same manager are ignored.
	 */
	private BaseCallback callBack = new BaseCallback() {

		@Override
		public void onDataCallback(CallbackData cd) {
			if (cd.getSender().equals(TAG)) {
				Log.e(TAG, "onDataCallback============== cd.getType:"
						+ cd.getType());
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						switch (cd.getType()) {
						// Types 65 and 10008 both deliver a NoxWorkMode, which is passed to
						// MSG_WORK_MODE where the on/off state is worked out.
						case 65:
						case 10008:
							if (cd.isSuccess()) {
								if (cd.getResult() instanceof NoxWorkMode) {
									NoxWorkMode mode = (NoxWorkMode) cd.getResult();
									myHander.obtainMessage(MSG_WORK_MODE, 2, 0, mode)
											.sendToTarget();
								}

							}
							break;

						// A successful 7001 marks the current tab's config as on, redraws the
						// switch and hides the banner; 7002 does the same for off.
						case 7001:
							if (cd.isSuccess()) {
								SwitcherOn();
								lightOnOff = true;
								changeSwitchStatus(lightOnOff);

								if (mStatusContainer != null) {
									mStatusContainer.setVisibility(View.GONE);
								}
							}
							break;

						case 7002:
							if (cd.isSuccess()) {
								SwitcherOff();
								lightOnOff = false;
								changeSwitchStatus(lightOnOff);
								if (mStatusContainer != null) {
									mStatusContainer.setVisibility(View.GONE);
								}
							}

							break;

						// The result is forwarded as a Byte because the MSG_LIGHT_ONOFF handler
						// casts msg.obj to Byte.
						case 1025:
							if (cd != null && cd.isSuccess()) {
								myHander.obtainMessage(MSG_LIGHT_ONOFF,
										cd.getResult()).sendToTarget();

								if (mStatusContainer != null) {
									mStatusContainer.setVisibility(View.GONE);
								}
							}
							break;
						}
					}
				});
			}
		}

		// Called by the manager and also directly from onResume to replay the state that is
		// already in place.
		@Override
		public void onStateChange(IDeviceManager manager, String sender,
				CONNECTION_STATE state) {
			Log.e(TAG, "onStateChange============== state:" + state);
			if (state == CONNECTION_STATE.CONNECTED) {
				// On connect it requests the work mode and runs the update check on the UI thread.
				noxManager.workModeGet();
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CheckUpdateUtil.checkUpdate(mActivity,
								(short) 2);
					}
				});

			}

			if (state == CONNECTION_STATE.DISCONNECT) {
				if (mConnectedGetWorkMode) {
					mConnectedGetWorkMode = false;
				}

			}
			// The banner is chosen from the manager's current state, not from the state argument.
			// No network takes priority, connecting and disconnected show their banners, and
			// connected only queries the device line when deviceId is non-empty.
			if (noxManager instanceof NoxManager) {
				if (!NetUtils.NetWorkConnect(getActivity())) {
					myHander.sendEmptyMessage(STATUS_NET_UNCONNECT);
				} else {
					if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING) {
						myHander.sendEmptyMessage(STATUS_CONNECTING);
					} else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
						if (!TextUtils.isEmpty(mDevice.deviceId)) {

							noxManager.queryDeviceLine(mDevice.deviceId,
									mDevice.deviceType);
						}
					} else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
						myHander.sendEmptyMessage(STATUS_DISCONNECTED);
					}
				}
			}

		}
	};
	/**
	 * Starts a reconnect whenever a wifi network-state broadcast reports CONNECTED; the other
	 * actions in the filter are received but match no branch.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION
					.equals(action)) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					boolean isConnected = state == State.CONNECTED;
					if (isConnected) {
						ConnectDevice();
					}

				}
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_device_nox, null);
		// Views must be bound before initData and initUI, because initUI reads mSb and the radio
		// group.
		ButterKnife.inject(this,v);
		// initData has to run before initUI, which reads mCurrentTab and the configs it loads.
		initData();
		initUI();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The manager is fetched again on every resume, and the callback is registered before
		// either branch, so both the replayed state and the connection result reach callBack.
		noxManager = (INoxManager) DeviceManager.getManager(getActivity(),mDevice);
		noxManager.registCallBack(callBack, TAG);
		if (noxManager.isConnected()) {
			mConnectedGetWorkMode = true;
			// Replays the current state through the callback so the banner and the work-mode
			// request behave as if the manager had just reported it.
			if (callBack != null) {
				callBack.onStateChange(noxManager, TAG,
						noxManager.getConnectionState());
			}
			CheckUpdateUtil.checkUpdate(mActivity,
					(short) 2);
		} else {

			mConnectedGetWorkMode = true;
			ConnectDevice();
		}

	}

	private void initData() {
		// When nothing is saved, the fragment starts on the white tab.
		mCurrentTab = mSp.getInt("nox_fragment_last_position", TAB_WHITE);
		mLastTab = mCurrentTab;
		initWhiteColorLightConfig();
		initColorfulConfig();
		initStreamColorfulConfig();
	}
	private void initUI() {
		// One full turn around the view's centre every 200 ms, repeated without end (-1) at
		// constant speed.
		animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setRepeatCount(-1);
		animation.setInterpolator(new LinearInterpolator());
		// The streamer tab has no brightness control, so the bar keeps its current value.
		switch (mCurrentTab) {
		case TAB_WHITE:
			mSb.setProgress(whiteLightConfig.brightness);
			break;
		case TAB_COLORFUL:
			mSb.setProgress(colorfulLightConfig.brightness);
			break;
		default:
			break;

		}

		// The listener is attached after the setProgress calls above, so those calls do not reach
		// changeListener.
		mSb.setOnSeekBarChangeListener(changeListener);
		initEvent();
		// This runs after initEvent so that checking the button fires onCheckedChanged, which
		// loads the child fragment and sets the bar.
		setSelectPosition(mCurrentTab);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		getActivity().registerReceiver(receiver, filter);

		if (!NetUtils.NetWorkConnect(getActivity())) {
			myHander.sendEmptyMessage(STATUS_NET_UNCONNECT);
		}

	}

	private void initEvent() {
		mRgroup.setOnCheckedChangeListener(this);
		rbWhite.setOnClickListener(this);
		rbColorful.setOnClickListener(this);
		rbStreamer.setOnClickListener(this);
		switchContainer.setOnClickListener(this);
	}

	/**
	 * Replaces whatever is in the nox container, using the fragment's own FragmentManager rather
	 * than a child manager.
	 */
	public void fillFragment(Fragment fragment) {

		FragmentManager fragmentMan = getFragmentManager();
		fragmentMan.beginTransaction()
				.replace(R.id.nox_setting_rl_container, fragment).commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int type) {
		// type is the id of the checked radio button. clearCheck in CloseAll reports -1, which
		// matches no case.
		switch (type) {
		case R.id.devices_center_white_light:
			mBrightContainer.setVisibility(View.VISIBLE);
			mCurrentTab = TAB_WHITE;
			fillWhiteChiledFragment();
			int wBrightness=0;
			// A stored brightness of 0 or 1 is shown as 0, while 50 is shown as 50;
			// onProgressChanged raises 0 back to 1 before anything is sent.
			if (whiteLightConfig.brightness==0||whiteLightConfig.brightness==1){
				wBrightness=0;
			}else{
				wBrightness=whiteLightConfig.brightness;
			}
			mSb.setProgress(wBrightness);
			break;
		case R.id.devices_center_colorful:
			mBrightContainer.setVisibility(View.VISIBLE);
			mCurrentTab = TAB_COLORFUL;
			fillColorfulChiledFragment();
			int cBrightness=0;
			if (whiteLightConfig.brightness==0||whiteLightConfig.brightness==1){
				cBrightness=0;
			}else{
				cBrightness=whiteLightConfig.brightness;
			}
			mSb.setProgress(cBrightness);
			break;
		case R.id.devices_center_streamer:
			// INVISIBLE rather than GONE keeps the brightness row's space, so the layout does not
			// shift between tabs.
			mBrightContainer.setVisibility(View.INVISIBLE);
			mCurrentTab = TAB_STREAMER;
			fillStreamerChiledFragment();
			break;
		}

	}

	/**
	 * The device is set again on every selection, because the instance is reused across tab
	 * switches.
	 */
	private void fillStreamerChiledFragment() {
		if (streamerFragment == null) {
			streamerFragment = new Nox1StreamerFragment();
		}
		streamerFragment.setDevice(getActivity(), mDevice);
		fillFragment(streamerFragment);

	}

	private void fillColorfulChiledFragment() {
		if (colorfulFragment == null) {
			colorfulFragment = new Nox1ColorfulFragment();
		}
		colorfulFragment.setParent(this);
		colorfulFragment.setDevice(getActivity(), mDevice);
		fillFragment(colorfulFragment);

	}

	private void fillWhiteChiledFragment() {
		if (whiteFragment == null) {
			whiteFragment = new Nox1WhiteFragment();
		}
		whiteFragment.setParent(this);
		whiteFragment.setDevice(getActivity(), mDevice);
		fillFragment(whiteFragment);

	}

	/**
	 * 设置按钮的选中状态
	 * 
	 * @param lastPosition
	 */
	private void setSelectPosition(int lastPosition) {
		switch (lastPosition) {
		case TAB_WHITE:
			mRgroup.check(R.id.devices_center_white_light);
			break;

		case TAB_COLORFUL:
			mRgroup.check(R.id.devices_center_colorful);
			break;

		case TAB_STREAMER:
			mRgroup.check(R.id.devices_center_streamer);
			break;

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this the injected view fields are null, so nothing below may touch them.
		ButterKnife.reset(this);
		streamerFragment = null;
		colorfulFragment = null;
		whiteFragment = null;
		// commit writes synchronously, so the tab is saved before the view goes away.
		mSp.edit().putInt("nox_fragment_last_position", mCurrentTab).commit();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no callbacks reach a paused fragment.
		noxManager.unRegistCallBack(callBack);
	}

	private void ConnectDevice() {
		noxManager.connectDevice();
	}

	/**
	 * Changes only the flag of the current tab's config; any other tab value leaves all configs
	 * unchanged.
	 */
	private void SwitcherOff() {
		switch (mCurrentTab) {
		case TAB_WHITE:
			whiteLightConfig.lightFlag = 0;

			break;
		case TAB_COLORFUL:
			colorfulLightConfig.lightFlag = 0;
			break;
		case TAB_STREAMER:
			streamerLightConfig.lightFlag = 0;
			break;
		default:
			break;
		}
	}
	private void SwitcherOn() {
		switch (mCurrentTab) {
		case TAB_WHITE:
			whiteLightConfig.lightFlag = 1;
			break;
		case TAB_COLORFUL:
			colorfulLightConfig.lightFlag = 1;
			break;
		case TAB_STREAMER:
			streamerLightConfig.lightFlag = 1;

			break;
		}
	}
	/**
	 * Missing colors default to 155/32/93/255, and the byte casts wrap anything above 127, so 155
	 * becomes -101 and 255 becomes -1. Brightness is read from a key that is the device type in
	 * decimal, falling back to type 2 (key "2"). That key is shared with the colorful config and
	 * written by onStopTrackingTouch.
	 */
	private void initWhiteColorLightConfig() {
        int whiteful_r= mSp.getInt("nox1_white_color_red",155);
        int whiteful_g= mSp.getInt("nox1_white_color_green",32);
        int whiteful_b= mSp.getInt("nox1_white_color_blue",93);
        int whiteful_w= mSp.getInt("nox1_white_color_w",255);
        short dType=2;
        if(getDevice()!=null){
            dType=getDevice().deviceType;
        }
        int lastProgress=100;
        lastProgress=mSp.getInt(""+(int)dType,100);
	whiteLightConfig.r = (byte) whiteful_r;
        whiteLightConfig.g = (byte) whiteful_g;
        whiteLightConfig.b = (byte) whiteful_b;
        whiteLightConfig.w = (byte) whiteful_w;
        whiteLightConfig.brightness = (byte) lastProgress;
        whiteLightConfig.lightType = 1;
	}
	private void initColorfulConfig() {

		// Color keys end in the device type, for example "colorful_color_red2" for type 2.
		int colorful_r= mSp.getInt("colorful_color_red"+(int)getDevice().deviceType,255);
        int colorful_g= mSp.getInt("colorful_color_green"+(int)getDevice().deviceType,100);
        int colorful_b= mSp.getInt("colorful_color_blue"+(int)getDevice().deviceType,0);
        int colorful_w= mSp.getInt("colorful_color_w"+(int)getDevice().deviceType,64);
        int lastProgress=100;
        lastProgress=mSp.getInt(""+(int)getDevice().deviceType,100);
	colorfulLightConfig.r = (byte) colorful_r;
        colorfulLightConfig.g = (byte) colorful_g;
        colorfulLightConfig.b = (byte) colorful_b;
        colorfulLightConfig.w = (byte) colorful_w;
        colorfulLightConfig.brightness = (byte) lastProgress;
        colorfulLightConfig.lightType = 1;
	}
	/**
	 * The streamer config starts in mode 2, flagged off, at brightness 100.
	 */
	private void initStreamColorfulConfig() {
		streamerLightConfig.lightMode = 2;
		streamerLightConfig.lightFlag = (byte) 0;
		streamerLightConfig.brightness = (byte) 100;

	}

	/**
	 * Returns early when the fragment is not attached, since getString and the views need a host.
	 * "On" posts MSG_RADIO_CHECK to re-check the current tab, while "off" clears the radio check.
	 */
	private void changeSwitchStatus(boolean status) {
		if (!isAdded()) {
			return;
		} else {
			if (status) {
				ivSwither
						.setImageResource(R.drawable.index_control_btn_close_sel);
				tvTitle.setText(getString(R.string.light_close));
				// Re-checking the tab fires onCheckedChanged again, which replaces the child
				// fragment and resets the seek bar.
				myHander.sendEmptyMessage(MSG_RADIO_CHECK);
			} else {
				ivSwither
						.setImageResource(R.drawable.index_control_btn_close_nor);
				tvTitle.setText(getString(R.string.light_open));
				CloseAll();
			}
		}
	}

	/**
	 * A CompoundButton applies its check change before its click listener runs, so mCurrentTab
	 * already names the tapped tab when openLight reads it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_switch:
			switchLight();
			break;
		case R.id.devices_center_white_light:
			if (rbWhite.isChecked()) {
				openLight();
			}
			break;
		case R.id.devices_center_colorful:
			if (rbColorful.isChecked()) {
				openLight();
			}
			break;
		case R.id.devices_center_streamer:
			if (rbStreamer.isChecked()) {
				openLight();
			}
			break;
		}
	}
	/**
	 * The title is updated right away, but lightOnOff only changes once a 7001 or 7002 result
	 * arrives.
	 */
	private void switchLight() {
		if (lightOnOff) {
			switch (mCurrentTab) {
			case TAB_WHITE:
				noxManager.lightClose(whiteLightConfig);
				break;
			case TAB_COLORFUL:
				noxManager.lightClose(colorfulLightConfig);
				break;
			case TAB_STREAMER:
				noxManager.lightClose(streamerLightConfig);
				break;
			default:
				break;
			}
			tvTitle.setSelected(false);
			tvTitle.setText(getString(R.string.light_open));
		} else {
			openLight();
			tvTitle.setSelected(true);
			tvTitle.setText(getString(R.string.light_close));
		}

	}

	/**
	 * Unchecks every tab and remembers the one that was active in preTab.
	 */
	private void CloseAll() {
		mRgroup.clearCheck();
		preTab = mCurrentTab;
	}

	/*
	 * 如果连接直接开启，未链接先去链接
	 */
	private void openLight() {
		if (noxManager.isConnected()) {
			switch (mCurrentTab) {
			case TAB_WHITE:
				noxManager.lightOpen(whiteLightConfig);
				break;
			case TAB_COLORFUL:
				noxManager.lightOpen(colorfulLightConfig);
				break;
			case TAB_STREAMER:
				noxManager.lightOpen(streamerLightConfig);
				break;
			}
		} else {
			noxManager.connectDevice();
		}

	}
	/**
	 * Progress 1, the lowest value after onProgressChanged raises 0, shows ivVolume; any other
	 * value shows ivBrightness.
	 */
	public void seekBarVisible(int progress) {

		if (progress == 1) {
			ivVolume.setVisibility(View.VISIBLE);
			ivBrightness.setVisibility(View.GONE);
		} else {
			ivVolume.setVisibility(View.GONE);
			ivBrightness.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows the loading image on the connecting banner and spins it with the shared animation.
	 */
	public void initConnecting(View mConnectView) {
		ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
		ivRefresh.setImageResource(R.drawable.device_loading);
		ivRefresh.startAnimation(animation);
	}
	/**
	 * Each drag gets a fresh SendBrightnessTask that is started in onStartTrackingTouch, fed in
	 * onProgressChanged and stopped in onStopTrackingTouch.
	 */
	private SeekBar.OnSeekBarChangeListener changeListener=new SeekBar.OnSeekBarChangeListener() {
		private SendBrightnessTask sendBrightnessTask;
		int delay=100;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 0 is raised to 1, so the device is never sent a brightness of 0.
			if(progress==0){
				progress=1;
			}
			seekBarVisible(progress);
			LogUtil.log(TAG + " onProgressChanged------------val:" + progress);
			// Progress set by code before any drag goes into a task that is never started.
			// onStartTrackingTouch replaces that task, and the values queued in it are dropped.
			if(sendBrightnessTask==null){
				sendBrightnessTask=new SendBrightnessTask();
			}
			sendBrightnessTask.addValue(progress);
			seekBarVisible(progress);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			delay=0;
			sendBrightnessTask=new SendBrightnessTask();
			sendBrightnessTask.start();
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the white and colorful tabs save brightness, and both use the same device-type
			// key; the streamer tab saves nothing.
			int progress=seekBar.getProgress();
			if(progress==0){
				progress=1;
			}
			switch (mCurrentTab) {
				case TAB_WHITE:
					mSp.edit().putInt(""+(int)getDevice().deviceType,progress).commit();
					break;

				case TAB_COLORFUL:
					mSp.edit().putInt(""+(int)getDevice().deviceType,progress).commit();
					break;
			}
			// The final value is sent by stopTask itself, so it is not lost in the queue.
			sendBrightnessTask.stopTask(progress);
		}
	};
	/**
	 * Waits 100 ms and opens the current tab's light, then polls the queue every 50 ms and sends
	 * one value per pass. Ten values queued during a fast drag would take about 500 ms to drain,
	 * but stopTask sets sendOver, and the rest are skipped in favour of the final value.
	 */
	class SendBrightnessTask extends Thread{
		LinkedBlockingQueue<Integer> values=new LinkedBlockingQueue<Integer>();
		/**
		 * volatile because it is written on the UI thread in stopTask and read on this thread.
		 */
		volatile boolean sendOver=false;
		/**
		 * A zero-length array used only as a monitor. It keeps a loop send and stopTask's final
		 * send from interleaving, and once stopTask holds it the loop sees sendOver and exits.
		 */
		byte[] mLock = new byte[0];
		@Override
		public void run() {
			SystemClock.sleep(100);
			if(!sendOver) {
				switch (mCurrentTab) {
					case TAB_WHITE:
						noxManager.lightOpen(whiteLightConfig);
						break;
					case TAB_COLORFUL:
						noxManager.lightOpen(colorfulLightConfig);
						break;
					case TAB_STREAMER:
						break;
				}
			}
			while(true){
				SystemClock.sleep(50);
				if(!sendOver){
					Integer val=values.poll();
					if(val==null)continue;
					if(!sendOver) {
						synchronized (mLock) {
							// sendOver is checked again under the lock, because stopTask may have
							// set it between the outer check and acquiring mLock.
							if(sendOver) break;
							switch (mCurrentTab) {
								case TAB_WHITE:
									whiteLightConfig.brightness= (byte)(int)val;
									// White and colorful share one brightness: whichever tab
									// sends, the other config is set to the same value.
									colorfulLightConfig.brightness = whiteLightConfig.brightness;
									//白光有发送亮度
									noxManager.lightBrightness(whiteLightConfig);
									break;
								case TAB_COLORFUL:
									colorfulLightConfig.brightness = (byte) (int) val;
									whiteLightConfig.brightness = colorfulLightConfig.brightness;
									noxManager.lightBrightness(colorfulLightConfig);
									break;
								case TAB_STREAMER:
									break;

							}

						}
					}
				}else{
					break;
				}
			}
		}
		public void stopTask(int progress){
			sendOver=true;
			synchronized (mLock) {
				switch (mCurrentTab) {
					case TAB_WHITE:
						// Sends only when the loop has not already sent this exact value.
						if(whiteLightConfig.brightness!=progress) {
							whiteLightConfig.brightness=(byte)progress;
							colorfulLightConfig.brightness = whiteLightConfig.brightness;
							noxManager.lightBrightness(whiteLightConfig);
						}
						break;
					case TAB_COLORFUL:
						if(colorfulLightConfig.brightness!=progress) {
							colorfulLightConfig.brightness=(byte)progress;
							whiteLightConfig.brightness = colorfulLightConfig.brightness;
							noxManager.lightBrightness(colorfulLightConfig);
						}
						break;
					case TAB_STREAMER:
						break;
				}
			}
		}
		/**
		 * offer on this unbounded queue does not block, so the UI thread never waits on the
		 * sender.
		 */
		public void addValue(int val){
			values.offer(val);
		}
	}
	/**
	 * Fills the disconnected banner with the device name in the not-connected text. The refresh
	 * icon starts a reconnect, and tapping the banner opens the nox_connect_fail description page
	 * in WebViewActivity without a host prefix.
	 */
	private void initDisConnectView(View mConnectView) {
		mConnectView.findViewById(R.id.bt_start).setVisibility(View.GONE);
		TextView mTv = (TextView) mConnectView
				.findViewById(R.id.tv_connect_status);
		String noxName = getString(R.string.nox);
		mTv.setText(String.format(getString(R.string.not_connect), noxName));
		ImageView mIv = (ImageView) mConnectView
				.findViewById(R.id.iv_right_refresh);
		mIv.setImageResource(R.drawable.device_btn_refresh_nor);
		mIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectDevice();
			}
		});
		mConnectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WebViewActivity.class);
				intent.putExtra("extra_describe_url", true);
				intent.putExtra("extra_url",
						SleepUtil.getDescUrl("nox_connect_fail"));
				intent.putExtra("extra_need_host", false);
				startActivity(intent);
			}

		});
	}
	/**
	 * For request 2457 it reconnects on RESULT_OK, or on RESULT_CANCELED when SleepUtil's device
	 * check holds.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 2457 && ((SleepUtil
				.isSamsungNote3() && resultCode == Activity.RESULT_CANCELED) || resultCode == Activity.RESULT_OK))) {
			ConnectDevice();
		}
	}
	/**
	 * Fills the no-network banner with its text and a reconnect handler, and the refresh icon ends
	 * up INVISIBLE.
	 */
	private void initNetView(View mConnectView) {
		mConnectView.findViewById(R.id.bt_start).setVisibility(View.GONE);
		TextView mTv = (TextView) mConnectView
				.findViewById(R.id.tv_connect_status);
		mTv.setText(R.string.nox_no_network);
		ImageView mIv = (ImageView) mConnectView
				.findViewById(R.id.iv_right_refresh);
		mIv.setImageResource(R.drawable.device_btn_refresh_nor);
		mIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectDevice();
			}
		});

		mIv.setVisibility(View.INVISIBLE);
	}
}
