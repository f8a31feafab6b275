/*
 * Shows control settings for the user's devices. initData copies the user's devices, leaving out
 * type 18 and falling back to the phone device when none remain, then sorts them and records their
 * types in a parallel list. initHead picks a header for one, two or more devices, and each header
 * gets a settings fragment per device type from FragmentManager. fillFragment swaps the fragment
 * in and takes over its back listener. currentDeviceType follows the shown device and drives the
 * top-right button. With three or more devices a popup list, tracked by moreLayoutClick, picks the
 * device.
 */
package com.renledex.xiangshui.control.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.utils.FragmentManager;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.List;

public class DevicesControlCenterActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.iv_back)
	ImageView ivBack;

	@InjectView(R.id.fl_devices_list_container)
	FrameLayout mDevicesShowContainer;

	@InjectView(R.id.iv_advance_setting)
	TextView ivAdvanceSet;

	@InjectView(R.id.header_Container)
	RelativeLayout mHeadContainer;

	@InjectView(R.id.devices_type_container)
	FrameLayout mSettingContainer;

	View email_line;
	View phone_line;
	/**
	 * 设备列表
	 */
	ArrayList<Device> devices = new ArrayList<Device>();
	/**
	 * 设备类型列表
	 */
	ArrayList<Short> deviceTypeList = new ArrayList<Short>();

	// Fragment 管理类
	FragmentManager fragmentManager;

	// 两种设备的title
	TextView firstTitle;
	TextView secondTitle;

	// more-item
	LinearLayout showPop;
	TextView tvMore;
	ImageView ivArrow;

	ControlSettingBaseFragment moreFirstFragment;
	ControlSettingBaseFragment doubleFirstFragment;
	ControlSettingBaseFragment doubleSecondFragment;


	private ControlSettingBaseFragment.OnBackClickLister onBackClickLister;

	// view on click
	private boolean firstLayoutClick = true;
	private boolean secondLayoutClick = true;

	// 记录当前的设备种类
	private short currentDeviceType = -1;
	private boolean moreLayoutClick = false;
	PopupWindow popWindow;
	MoreDeviceItemAdatper adatper;

	/**
	 * Handles a pick in the popup. position indexes both deviceTypeList and devices, which
	 * initData fills in the same order, so the fragment and the device it gets always match.
	 * Flipping moreLayoutClick and resetting the arrow mark the popup as closed.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (popWindow != null) {
				popWindow.dismiss();
			}
			short deviceType = deviceTypeList.get(position);
			currentDeviceType = deviceType;
			ControlSettingBaseFragment moreDevicesFragment = fragmentManager.getFragmentByDeviceType(deviceType);
			moreDevicesFragment.setDevice(DevicesControlCenterActivity.this, devices.get(position));

			tvMore.setText(SleepUtil.getDeviceTypeName(devices.get(position).deviceType));
			fillFragment(moreDevicesFragment);

			moreLayoutClick = !moreLayoutClick;
			ivArrow.setImageResource(R.drawable.discovery_icon_list_down);
			RightTextIconShow(currentDeviceType);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_control_center);
		// Must run before initUI, because initHead uses the injected ivBack, ivAdvanceSet and
		// mDevicesShowContainer.
		ButterKnife.inject(this); // when you use @InjectView api,must add this method

		initData();

		initUI();
	}

	@Override
	public void init(Bundle savedInstanceState) {
	}

	private void initData() {
		for (Device device : GlobalInfo.user.getDevices()) {
			// Null entries and devices of type 18 are skipped and never appear in any header or
			// fragment.
			if (device != null && device.deviceType != 18) {
				devices.add(device);
			}
		}

		// With no other device, the user's phone device is shown instead. SceneUtils creates it
		// first when it is still null, and the contains check keeps it from being added twice.
		if (devices.size() == 0) {
			if (GlobalInfo.user.phoneDevice == null) {
				SceneUtils.initPhoneDevice();
			}

			if (!devices.contains(GlobalInfo.user.phoneDevice)) {
				devices.add(GlobalInfo.user.phoneDevice);
			}
		}

		// The types list is built after sorting, so index i in deviceTypeList always describes
		// devices.get(i); the popup adapter and its click listener rely on this.
		devices = SceneUtils.sort2(devices);
		for (int i = 0; i < devices.size(); i++) {
			short deviceType = devices.get(i).deviceType;
			deviceTypeList.add(deviceType);
		}

		fragmentManager = FragmentManager.getInstance();
	}

	private void initUI() {
		initHead();
	}

	private void initHead() {
		View view = null;
		// The header layout follows the device count: one device gets a plain title, two get tabs,
		// and three or more get a drop-down (for example, four devices inflate the more-devices
		// layout). With an empty list no header or fragment is added, but the top buttons still
		// get listeners.
		if (devices != null && devices.size() > 0) {
			if (devices.size() == 1) {
				// for single-layout
				view = getLayoutInflater().inflate(R.layout.view_devices_control_single_device, null);
			} else if (devices.size() == 2) {
				// for double-layout
				view = getLayoutInflater().inflate(R.layout.view_of_register_head, null);
			} else {
				// for more-layout
				view = getLayoutInflater().inflate(R.layout.view_devices_control_more_devices, null);
			}

			mDevicesShowContainer.removeAllViews();
			mDevicesShowContainer.addView(view);

			headviewListener(devices.size(), view);
		}

		// 顶部返回按钮
		ivBack.setOnClickListener(this);
		// 顶部具体设备设置高级设置按钮
		ivAdvanceSet.setOnClickListener(this);
	}

	/**
	 * Dispatches the inflated header to its setup by device count; the default branch serves three
	 * or more, since initHead never calls this with zero.
	 */
	private void headviewListener(int size, View view) {
		switch (size) {
			case 1:
				initSingleView(view);
				break;
			case 2:
				initDoubleView(view);
				break;

			default:
				initMoreView(view);
				break;
		}

	}

	/**
	 * Preselects the first sorted device: its name in the header, its state for the top-right
	 * button and its fragment in the container. An existing moreFirstFragment is reused rather
	 * than fetched again.
	 */
	private void initMoreView(View view) {
		showPop = (LinearLayout) view.findViewById(R.id.ll_more_devices_container);
		showPop.setOnClickListener(this);
		tvMore = (TextView) view.findViewById(R.id.tv_more_devices);
		ivArrow = (ImageView) view.findViewById(R.id.iv_more_devices);

		tvMore.setText(SleepUtil.getDeviceTypeName(devices.get(0).deviceType));
		currentDeviceType = devices.get(0).deviceType;
		RightTextIconShow(currentDeviceType);
		short firstDeviceType = devices.get(0).deviceType;
		if (moreFirstFragment == null && fragmentManager != null) {
			moreFirstFragment = fragmentManager.getFragmentByDeviceType(firstDeviceType);
		}
		moreFirstFragment.setDevice(this, devices.get(0));
		fillFragment(moreFirstFragment);
	}

	/**
	 * Binds one fragment per device and shows the first. The flags end as first=false, so tapping
	 * the shown tab does nothing, and second=true, so tapping the other tab swaps in its fragment.
	 */
	private void initDoubleView(View view) {

		firstTitle = (TextView) view.findViewById(R.id.phone_way_regist_tv);
		secondTitle = (TextView) view.findViewById(R.id.emial_way_regist_tv);
		phone_line = view.findViewById(R.id.phone_line);
		email_line = view.findViewById(R.id.email_line);

		firstTitle.setText(SleepUtil.getDeviceTypeName(devices.get(0).deviceType));
		secondTitle.setText(SleepUtil.getDeviceTypeName(devices.get(1).deviceType));

		short firstDeviceType = devices.get(0).deviceType;
		short secondDeviceType = devices.get(1).deviceType;
		currentDeviceType = firstDeviceType;
		RightTextIconShow(currentDeviceType);

		doubleFirstFragment = fragmentManager.getFragmentByDeviceType(firstDeviceType);
		doubleSecondFragment = fragmentManager.getFragmentByDeviceType(secondDeviceType);
		doubleFirstFragment.setDevice(this, devices.get(0));
		doubleSecondFragment.setDevice(this, devices.get(1));

		firstTitle.setOnClickListener(this);
		secondTitle.setOnClickListener(this);
		fillFragment(doubleFirstFragment);
		firstLayoutClick = false;
		secondLayoutClick = true;
	}

	/**
	 * A single device needs no tab state; its title, button state and fragment are set once here.
	 */
	private void initSingleView(View view) {
		TextView singleDeviceTiel = (TextView) view.findViewById(R.id.tv_single_device_tile);
		currentDeviceType = devices.get(0).deviceType;
		RightTextIconShow(currentDeviceType);

		singleDeviceTiel.setText(SleepUtil.getDeviceTypeName(currentDeviceType));
		ControlSettingBaseFragment singleFragment = fragmentManager.getFragmentByDeviceType(devices.get(0).deviceType);
		singleFragment.setDevice(this, devices.get(0));
		fillFragment(singleFragment);

	}

	/**
	 * 根据设备类型设定右上角图标的样式
	 *
	 * @param deviceType
	 */
	private void RightTextIconShow(short deviceType) {
		Drawable ic_advancedSet = getResources().getDrawable(R.drawable.index_control_icon_set);
		switch (deviceType) {
			case DeviceType.RESTON_Z1:
			case DeviceType.PILLOW:
			case DeviceType.RESTON_Z2:
			case DeviceType.SLEEPDOT:
			case DeviceType.SLEEPDOT2:
				ivAdvanceSet.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				ivAdvanceSet.setVisibility(View.INVISIBLE);
				break;
			case DeviceType.NOX:
			case DeviceType.NOX2:
			case DeviceType.NOX2W:
				ivAdvanceSet.setText(null);
				ivAdvanceSet.setCompoundDrawablesWithIntrinsicBounds(null, null, ic_advancedSet, null);
				ivAdvanceSet.setVisibility(View.VISIBLE);
				break;
			default:
				ivAdvanceSet.setVisibility(View.INVISIBLE);
				break;
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-showing popup before teardown so its window does not outlive the
		// activity.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
		super.onDestroy();
		// 解绑控件注入
		ButterKnife.reset(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// A fragment that exposed a back listener gets the back tap instead of the
				// activity finishing; fillFragment sets or clears this listener whenever a
				// fragment is shown.
				if (onBackClickLister != null) {
					onBackClickLister.onBackClick();
				} else {
					finish();
				}
				break;
			case R.id.iv_advance_setting:// 右上角动作设置
				// popWindow is only created in the more-devices layout, where ivArrow is also
				// found, so the arrow reset is reached only when ivArrow is set.
				if (popWindow != null) {
					popWindow.dismiss();
					moreLayoutClick = false;
					ivArrow.setImageResource(R.drawable.discovery_icon_list_down);
				}
				RightIconClickMethod();
				break;
			case R.id.ll_more_devices_container:// 顶部动作设置
				// moreLayoutClick is true while the popup is open: the first tap opens it with the
				// arrow up, the next closes it with the arrow down, and the flag flips either way.
				if (!moreLayoutClick) {
					showMoreDevcies();
					ivArrow.setImageResource(R.drawable.discovery_icon_list_up);
				} else {
					if (popWindow != null) {
						popWindow.dismiss();
					}
					ivArrow.setImageResource(R.drawable.discovery_icon_list_down);
				}
				moreLayoutClick = !moreLayoutClick;
				break;

			case R.id.phone_way_regist_tv: // head_01
				// 第一个标题
				firstTitle.setTextColor(getResources().getColor(R.color.COLOR_3));
				secondTitle.setTextColor(getResources().getColor(R.color.COLOR_4));

				phone_line.setVisibility(View.VISIBLE);
				email_line.setVisibility(View.INVISIBLE);
				// Tab taps also move currentDeviceType to the shown device, so the top-right
				// button and its click act on that device.
				fillFirstFragment(doubleFirstFragment);
				currentDeviceType = devices.get(0).deviceType;
				RightTextIconShow(currentDeviceType);
				break;

			case R.id.emial_way_regist_tv: // head 02
				// 第二个标题

				firstTitle.setTextColor(getResources().getColor(R.color.COLOR_4));
				secondTitle.setTextColor(getResources().getColor(R.color.COLOR_3));
				phone_line.setVisibility(View.INVISIBLE);
				email_line.setVisibility(View.VISIBLE);
				fillDoubleFragment(doubleSecondFragment);
				currentDeviceType = devices.get(1).deviceType;
				RightTextIconShow(currentDeviceType);
				break;
			default:
				break;
		}
	}

	private void RightIconClickMethod() {
		// Only the NOX family opens advanced settings, passing the type as the coming_device_type
		// extra under request code 1035. Other types do nothing, which matches RightTextIconShow
		// hiding the button for them.
		switch (currentDeviceType) {
			case DeviceType.NOX:
			case DeviceType.NOX2:
			case DeviceType.NOX2W:
				Intent intent = new Intent(DevicesControlCenterActivity.this, AdvancedSetActivity.class);
				intent.putExtra("coming_device_type", currentDeviceType);
				startActivity4Result(intent, 1035);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The advanced-settings result code becomes this activity's own result, so the screen that
		// started this one receives it.
		if (requestCode == 1035) {
			setResult(resultCode);
		}
	}

	/**
	 * Rebinds the second device, then replaces the fragment only if secondLayoutClick shows the
	 * second tab is not already displayed. Flipping both flags afterwards makes a repeated tap on
	 * this tab a no-op while a tap on the first tab swaps back.
	 */
	private void fillDoubleFragment(ControlSettingBaseFragment doubleSecondFragment) {
		short secondDeviceType = devices.get(1).deviceType;
		if (doubleSecondFragment == null && fragmentManager != null) {
			doubleSecondFragment = fragmentManager.getFragmentByDeviceType(secondDeviceType);
		}

		doubleSecondFragment.setDevice(this, devices.get(1));
		if (secondLayoutClick) {
			fillFragment(doubleSecondFragment);
		}

		firstLayoutClick = true;
		secondLayoutClick = false;
	}

	/**
	 * Mirror of fillDoubleFragment for the first tab: it replaces the fragment only when
	 * firstLayoutClick is set, that is, after the second tab was shown.
	 */
	private void fillFirstFragment(ControlSettingBaseFragment doubleFirstFragment) {
		short firstDeviceType = devices.get(0).deviceType;
		if (doubleFirstFragment == null && fragmentManager != null) {
			doubleFirstFragment = fragmentManager.getFragmentByDeviceType(firstDeviceType);
		}

		doubleFirstFragment.setDevice(this, devices.get(0));
		if (firstLayoutClick) {
			fillFragment(doubleFirstFragment);
		}

		firstLayoutClick = false;
		secondLayoutClick = true;
	}

	/**
	 * 加载多设备控制场景初始图例以及点击item对应的具体控制内容
	 */
	private void showMoreDevcies() {
		// A fresh adapter and popup are built on every opening. The adapter reads deviceTypeList,
		// so its rows line up with devices.
		adatper = new MoreDeviceItemAdatper();
		adatper.setData(deviceTypeList);

		View view = LayoutInflater.from(this).inflate(R.layout.view_show_clocklist_helper_list, null);
		Button bt = (Button)view.findViewById(R.id.bt_bottom);
		ListView lv = (ListView) view.findViewById(R.id.lv_clock_list_helper);
		lv.setAdapter(adatper);
		lv.setOnItemClickListener(listener);
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popWindow.setAnimationStyle(R.style.anim);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(false);
		// The bottom button closes the popup and flips moreLayoutClick back, the same state change
		// as a second tap on the header.
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreLayoutClick = !moreLayoutClick;
				ivArrow.setImageResource(R.drawable.discovery_icon_list_down);
				popWindow.dismiss();
			}
		});

		// The horizontal offset is half of the anchor width minus the popup width; for example, an
		// anchor of 300 and a popup width of 200 give an offset of 50.
		int popupWidth = popWindow.getWidth();
		int showlayoutW = showPop.getWidth();
		int pop_left = showlayoutW - popupWidth;
		popWindow.showAsDropDown(showPop, pop_left / 2, 0);
	}

	private class MoreDeviceItemAdatper extends BaseAdapter {
		private List<Short> mSleepHelperDevicesType;

		public void setData(List<Short> mSleepHelperDevicesType) {
			this.mSleepHelperDevicesType = mSleepHelperDevicesType;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero rows.
			return mSleepHelperDevicesType != null && mSleepHelperDevicesType.size() > 0 ? mSleepHelperDevicesType.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mSleepHelperDevicesType.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and given a holder; a recycled row takes its holder back
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.view_show_clocklist_helper_item, null);
				holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_clocklist_helper_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			short deviceType = mSleepHelperDevicesType.get(position);
			String deviceTypeName = SleepUtil.getDeviceTypeName(deviceType);
			holder.tvDeviceName.setText(deviceTypeName);
			// Highlights rows whose type equals currentDeviceType. Because the comparison is by
			// type, several devices of one type would all be highlighted.
			if(currentDeviceType == deviceType ){
				holder.tvDeviceName.setBackgroundColor(getResources().getColor(R.color.COLOR_SELECTOR));
			}else{
				holder.tvDeviceName.setBackgroundColor(getResources().getColor(R.color.COLOR_8));
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvDeviceName;
		}
	}

	/**
	 * 设置的Fragment统一填充， 切换时拆分掉
	 *
	 * @param fragment
	 */
	public void fillFragment(ControlSettingBaseFragment fragment) {
		// Replaces whatever occupies the settings container, so only one device fragment is shown
		// at a time. commitAllowingStateLoss lets the commit proceed even after the activity state
		// has been saved, at the cost of that change not being restored.
		android.app.FragmentManager fm = getFragmentManager();
		android.app.FragmentTransaction transaction = fm.beginTransaction().replace(R.id.devices_type_container, fragment);
		transaction.commitAllowingStateLoss();

		// The back listener comes from the newly shown fragment or is cleared, so the top back
		// button never reaches a fragment that is no longer displayed.
		if (fragment.getOnBackClickLister() != null) onBackClickLister = fragment.getOnBackClickLister();
		else onBackClickLister = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Back first closes an open popup and resets the arrow; only with the popup closed does it
		// finish the activity. It is reported as handled either way, while other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (moreLayoutClick) {
				moreLayoutClick = !moreLayoutClick;
				ivArrow.setImageResource(R.drawable.discovery_icon_list_down);
				popWindow.dismiss();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
