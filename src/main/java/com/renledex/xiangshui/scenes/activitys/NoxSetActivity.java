/*
 * Hosts four tabs for a Nox device, each shown as a fragment in one container, and passes light
 * commands to a device manager. init inflates the layout, injects views, creates the fragments,
 * runs initUI and shows the white fragment. initUI reads the device type and light from the
 * intent, looks up the manager, registers a callback and checks the first tab. A tab click
 * highlights that tab and replaces the container's fragment, and onDestroy unregisters the
 * callback.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.scenes.fragments.LightNoxSetFragment;
import com.renledex.xiangshui.scenes.fragments.Nox2ColorfulFragment;
import com.renledex.xiangshui.scenes.fragments.Nox2WhiteFragment;
import com.renledex.xiangshui.scenes.fragments.StreamerFragment;
import com.renledex.xiangshui.scenes.view.CombinationView;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Nox 全能盘设置界面
 */
public class NoxSetActivity extends BaseNetActivity {

	public static final String EXTRA_DEVICE_TYPE = "extra_device_type";

	public static final String EXTRA_LIGHT = "extra_light";

	/**
	 * Resolved in initUI from the device type; onDestroy and the light methods all use it, so
	 * initUI must run first.
	 */
	private INoxManager centerManager;
	private short deviceType;
	private NoxLight noxLight;

	private int sceneId;

	// 四个tab
	private final static int TAB_WHITE = 0;
	private final static int TAB_COLORFUL = 1;
	private final static int TAB_MORE = 2;
	private final static int TAB_SET = 3;

	// 显示各tab碎片的frame
	@InjectView(R.id.framelayout_noxset_container)
	FrameLayout mFrameLayout;
	private FragmentManager manager;

	// 显示tab
	private CombinationView mWhiteLight, mColorful, mMore, mSet;
	@InjectView(R.id.cv_white_light)
	CombinationView mWhite;
	@InjectView(R.id.cv_colorful)
	CombinationView mColorfulCv;
	@InjectView(R.id.cv_more)
	CombinationView mMoreCv;
	@InjectView(R.id.cv_set)
	CombinationView mSetCv;

	// 光交互，2白盘，2彩盘碎片
	private Nox2WhiteFragment mWhiteFragment;
	private Nox2ColorfulFragment mColorfulFragment;

	// 更多碎片
	private StreamerFragment mStreamerFragment;

	// 设置碎片
	private LightNoxSetFragment mSetFragment;

	private List<CombinationView> mViewList = new ArrayList<CombinationView>();

	/**
	 * Connection state changes are ignored, and incoming data is only logged.
	 */
	private BaseCallback callBack = new BaseCallback() {

		@Override
		public void onStateChange(IDeviceManager deviceManager, String deviceName, CONNECTION_STATE newState) {

		}

		@Override
		public void onDataCallback(CallbackData data) {
			LogUtil.showMsg(TAG + " onDataCallback data:" + data);
		}
	};

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nox_set);
		// Must run before initUI, whose changeTabColor call reads the injected mWhite field.
		ButterKnife.inject(this);
		manager = getFragmentManager();
		// Must run before the replace at the end of init, which uses mWhiteFragment.
		initFragment();
		initUI();
		// Starts on the white tab, which matches changeTabColor(0) in initUI.
		manager.beginTransaction().replace(R.id.framelayout_noxset_container, mWhiteFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the callback registered in initUI so that the manager stops calling into this
		// activity.
		centerManager.unRegistCallBack(callBack);
	}

	/**
	 * 初始化碎片
	 */
	private void initFragment() {
		mWhiteFragment = new Nox2WhiteFragment();
		mColorfulFragment = new Nox2ColorfulFragment();
		mStreamerFragment = new StreamerFragment();
		mSetFragment = new LightNoxSetFragment();
	}

	private void initUI() {
		Intent intent = getIntent();
		// Falls back to device type 11 when the intent carries no such extra.
		deviceType = intent.getShortExtra(EXTRA_DEVICE_TYPE, (short) 11);
		// getSerializableExtra returns null when the extra is missing, so noxLight and getNoxLight
		// can be null.
		noxLight = (NoxLight) intent.getSerializableExtra(EXTRA_LIGHT);// 获取Nox设备信息
		LogUtil.showMsg(TAG + " initUI sceneId:" + sceneId + ",deviceType:" + deviceType + ",noxLight:" + noxLight);
		// The user's device for this type selects the manager; the cast requires that manager to
		// implement INoxManager.
		centerManager = (INoxManager) DeviceManager.getManager(mContext, GlobalInfo.user.getDevice(deviceType));
		centerManager.registCallBack(callBack, TAG);

		mWhiteLight = (CombinationView) findViewById(R.id.cv_white_light);
		mColorful = (CombinationView) findViewById(R.id.cv_colorful);
		mMore = (CombinationView) findViewById(R.id.cv_more);
		mSet = (CombinationView) findViewById(R.id.cv_set);

		mViewList.add(mWhiteLight);
		mViewList.add(mColorful);
		mViewList.add(mMore);
		mViewList.add(mSet);

		mWhiteLight.setImageRes(R.drawable.device_tab_btn_white_nor, R.drawable.device_tab_btn_white_pre);
		mColorful.setImageRes(R.drawable.device_tab_btn_colorful_nor, R.drawable.device_tab_btn_colorful_pre);
		mMore.setImageRes(R.drawable.device_tab_btn_more_nor, R.drawable.device_tab_btn_more_pre);
		mSet.setImageRes(R.drawable.device_tab_btn_setting_nor, R.drawable.device_tab_btn_setting_pre);
		// Highlights the white tab so that the tab bar agrees with the fragment shown at the end
		// of init.
		changeTabColor(0);

		initEvent();
	}

	private void initEvent() {
		mWhiteLight.setOnClickListener(this);
		mColorful.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mSet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cv_white_light:
			// Each case highlights the tab first and then swaps in the fragment for the same
			// index.
			changeTabColor(TAB_WHITE);
			showTab(TAB_WHITE);
			break;
		case R.id.cv_colorful:
			changeTabColor(TAB_COLORFUL);
			showTab(TAB_COLORFUL);
			break;
		case R.id.cv_more:
			changeTabColor(TAB_MORE);
			showTab(TAB_MORE);
			break;
		case R.id.cv_set:
			changeTabColor(TAB_SET);
			showTab(TAB_SET);
			break;
		}
	}

	@Override
	protected void onHttpCallback(int type, BaseBean bean) {
	}

	/**
	 * 显示对应的界面
	 */
	private void showTab(int index) {
		// An index outside 0 to 3 matches no case and leaves the container unchanged.
		switch (index) {
		case TAB_WHITE:
			fillWhiteFrag();
			break;
		case TAB_COLORFUL:
			fillColorfulFrag();
			break;
		case TAB_MORE:
			fillMoreFrag();
			break;
		case TAB_SET:
			fillSetFrag();
			break;
		}
	}

	/**
	 * 显示设置界面
	 */
	private void fillSetFrag() {
		// A fragment is created here only when the field is null; otherwise the instance from
		// initFragment is reused on each visit.
		if (mSetFragment == null)
			mSetFragment = new LightNoxSetFragment();
		// replace removes whatever fragment is in the container and adds this one; commit
		// schedules the transaction rather than running it at once.
		manager.beginTransaction().replace(R.id.framelayout_noxset_container, mSetFragment).commit();

	}

	/**
	 * 显示更多界面
	 */
	private void fillMoreFrag() {
		if (mStreamerFragment == null)
			mStreamerFragment = new StreamerFragment();
		manager.beginTransaction().replace(R.id.framelayout_noxset_container, mStreamerFragment).commit();
	}

	/**
	 * 显示彩盘界面
	 */
	private void fillColorfulFrag() {
		if (mColorfulFragment == null)
			mColorfulFragment = new Nox2ColorfulFragment();
		manager.beginTransaction().replace(R.id.framelayout_noxset_container, mColorfulFragment).commit();
	}

	/**
	 * 显示白盘界面
	 */
	private void fillWhiteFrag() {
		if (mWhiteFragment == null)
			mWhiteFragment = new Nox2WhiteFragment();
		manager.beginTransaction().replace(R.id.framelayout_noxset_container, mWhiteFragment).commit();
	}

	/**
	 * One-hot tab state, rebuilt on every changeTabColor call.
	 */
	private boolean[] checked = new boolean[4];

	/**
	 * 设置tab颜色
	 */
	private void changeTabColor(int index) {
		// Example: index 2 leaves checked as false, false, true, false, so only the more tab is
		// drawn checked.
		for (int i = 0; i < checked.length; i++) {
			checked[i] = false;
			if (index == i)
				checked[i] = true;
		}
		// White is set through the injected mWhite, while the other three use the fields found in
		// initUI; both are looked up by the same ids.
		mWhite.setViewChecked(checked[TAB_WHITE]);
		mColorful.setViewChecked(checked[TAB_COLORFUL]);
		mMore.setViewChecked(checked[TAB_MORE]);
		mSet.setViewChecked(checked[TAB_SET]);
	}

	/**
	 * 获取Nox设备
	 */
	public NoxLight getNoxLight() {
		// Returns the light passed in the intent, or null if none was sent.
		return noxLight;
	}

	/**
	 * 打开灯
	 */
	public void openLight(NoxLight light) {
		centerManager.lightOpen(light);
	}

	/**
	 * 关闭灯
	 */
	public void closeLight(NoxLight light) {
		centerManager.lightClose(light);
	}

	/**
	 * 设置灯效果
	 */
	public void setLight(NoxLight data) {
		// Sends the given light settings through the manager's brightness call.
		centerManager.lightBrightness(data);
	}
}
