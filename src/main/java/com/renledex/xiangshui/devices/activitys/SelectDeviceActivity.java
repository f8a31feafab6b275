/*
 * Lists the device types that can be added and sends a tap to the matching add-device screen,
 * refusing types the user already has. init stores under add_device_from_key whether the flow
 * began from GuideActivity or elsewhere. When this screen was opened from from_bind_device, the
 * header back button and the hardware back key read that key to choose where to return.
 * DeviceAdapter holds a fixed two-entry list, so those two types are shown whatever the user owns.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;

public class SelectDeviceActivity extends BaseActivity {
	@InjectView(R.id.listView)
	ListView listView;
	private DeviceAdapter adapter;

	/**
	 * mFrom and mSp come from the base activity. With any mFrom other than from_bind_device, only
	 * finish runs. Example: from from_bind_device with the key at its default, it opens the device
	 * activity and then finishes.
	 */
	private HeaderView.onClickLeftListener onClickLeftListener = new HeaderView.onClickLeftListener() {
		@Override
		public void onLeftClick(View view) {
			// 从绑定设备页面进入时，按添加设备的来源返回对应页面
			String fromType = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
			if (mFrom.equals("from_bind_device")) {
				if (fromType.equals("add_device_from_add_device_list")) {
					BindResultDialog.goDeviceActivity(SelectDeviceActivity.this, true);
				} else {
					BindResultDialog.goMainActivity(SelectDeviceActivity.this);
				}
			}
			finish();
		}
	};

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_list);
		ButterKnife.inject(this);
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		mHeaderView.setLeftListener(onClickLeftListener);
		// Written on every init, and commit writes it synchronously; SetAutoStartActivity reads
		// the same key later to choose its return screen.
		if (mFrom.equals("GuideActivity")) {
			mSp.edit().putString("add_device_from_key", "add_device_from_register").commit();
		} else {
			mSp.edit().putString("add_device_from_key", "add_device_from_add_device_list").commit();
		}
	}

	@Override
	public void onClick(View v) {

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItem returns one of the Device objects built in DeviceAdapter, whose deviceType
			// drives addDevice.
			Device device = (Device) adapter.getItem(position);
			addDevice(device);
		}
	};

	/**
	 * 判断设备是否需要限制添加，同一种类型设备只能添加一个
	 */
	private boolean hasDevice(short deviceType) {
		// RESTON_Z1 counts as already owned when the user holds type 1 or type 9; every other type
		// checks only itself.
		if (deviceType == DeviceType.RESTON_Z1) {
			if (GlobalInfo.user.hasDevice((short) 1)
					|| GlobalInfo.user.hasDevice((short) 9)) {
				return true;
			} else {
				return false;
			}
		} else {
			return GlobalInfo.user.hasDevice(deviceType);
		}
	}

	private void addDevice(Device device) {
		short deviceType = device.deviceType;
		// Branches are tried in order with the ownership check first, so an owned type never
		// reaches an add screen; a type that matches no branch does nothing.
		if (hasDevice(deviceType)) {
			DialogUtil.showTips(this, R.string.tips_has_common_device);
		} else if (DeviceType.isReston(deviceType)
				|| deviceType == DeviceType.PILLOW
				|| deviceType == DeviceType.NOX2
				|| deviceType == DeviceType.NOX2W) {
			Intent intent = new Intent(mContext, AddBleDeviceActivity.class);
			intent.putExtra("deviceType", deviceType);
			startActivity4I(intent);
		} else if (DeviceType.isSleepDot(deviceType)) {
			// Sleep dots get a cross check: SLEEPDOT is refused when type 16 is owned, SLEEPDOT2
			// when type 10 is owned. Because && binds tighter than ||, each type and owned-type
			// pair is tested as one unit.
			if ((deviceType == DeviceType.SLEEPDOT)
					&& GlobalInfo.user.hasDevice((short) 16)
					|| ((deviceType == DeviceType.SLEEPDOT2)
					&& GlobalInfo.user.hasDevice((short) 10))) {
				DialogUtil.showTips(this, R.string.tips_has_common_device);
			} else {
				Intent intent = new Intent(mContext, AddBleDeviceActivity.class);
				intent.putExtra("deviceType", deviceType);
				startActivity4I(intent);
			}
		} else if (deviceType == DeviceType.NOX) {
			Intent intent = new Intent(mContext, AddNoxActivity.class);
			// Only the NOX screen receives extra_from, set to addDevice.
			intent.putExtra("extra_from", "addDevice");
			intent.putExtra("deviceType", deviceType);
			startActivity4I(intent);
		} else if (deviceType == 18) {
			Intent intent = new Intent(mContext, PatchActivity.class);
			intent.putExtra("deviceType", deviceType);
			startActivity4I(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same navigation as the header button, then falls through to the default
		// key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickLeftListener.onLeftClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	private class DeviceAdapter extends BaseAdapter {

		/**
		 * Filled only in the constructor and never changed afterwards, so getCount always returns
		 * 2.
		 */
		private ArrayList<Device> list = new ArrayList<Device>();

		private LayoutInflater inflater;

		DeviceAdapter() {
			inflater = getLayoutInflater();
			Device device = new Device();
			// Each entry sets only type, icon array and name; getView shows just the first icon in
			// the array.
			device.deviceType = 2;
			device.iconRes = SleepUtil.getDeviceIconByType(device.deviceType);
			device.deviceName = SleepUtil.getProductName(2);
			list.add(device);
			device = new Device();
			device.deviceType = 11;
			device.iconRes = SleepUtil.getDeviceIconByType(device.deviceType);
			device.deviceName = SleepUtil.getProductName(11);
			list.add(device);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0; the click listener uses position, not id.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; the ViewHolder stored in the
			// view's tag saves repeated findViewById calls.
			if (view == null) {
				view = inflater.inflate(R.layout.list_select_device_item, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				holder.tvName = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Device device = (Device) getItem(i);
			holder.tvName.setText(device.deviceName);
			holder.ivIcon.setImageResource(device.iconRes[0]);
			return view;
		}
	}

	final class ViewHolder {

		TextView tvName;
		ImageView ivIcon;
	}
}
