/*
 * Fills a device-choice list for one role given by mType. Rows come from mShowDevices; a row is
 * enabled only when its device is also in mDevices, and getView greys a disabled row, swaps in its
 * second icon and shows a conflict tip. The label is picked per role from the device type, or
 * taken from the product name for other roles, and a checkmark marks the row equal to
 * mSelectedDevice. Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.renledex.xiangshui.scenes.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;

import java.util.ArrayList;

public class SelectDeviceAdapter extends BaseAdapter {
    /**
     * Devices that can be chosen; a shown device missing from here is disabled.
     */
    private ArrayList<Device> mDevices;
    /**
     * Every device listed, whether it can be chosen or not.
     */
    private ArrayList<Device> mShowDevices;
    private Context mContext;
    private Device mSelectedDevice;
    /**
     * Role of the list; it picks the label table and the conflict tip text.
     */
    private int mType;
    private int[] mNoxImg = new int[]{R.drawable.device_icon_nox2, R.drawable.device_icon_nox2_dis2};
    private int[] mPhoneImg = new int[]{R.drawable.device_icon_phone, R.drawable.device_icon_phone_dis};

    public SelectDeviceAdapter(Context context, ArrayList<Device> devices, ArrayList<Device> showDevices, Device selectedDevice, int type) {
        this.mDevices = devices;
        this.mShowDevices = showDevices;
        this.mContext = context;
        this.mSelectedDevice = selectedDevice;
        this.mType = type;
    }

    @Override
    public int getCount() {
        // A null list of shown devices yields an empty list.
        return mShowDevices == null ? 0 : mShowDevices.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // contains compares with equals, so an equal Device counts even when it is a different
        // instance.
        Device device = mShowDevices.get(position);
        return mDevices.contains(device);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public Object getItem(int i) {
        return mShowDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            view = mInflater.inflate(R.layout.item_device, null);
            holder = new ViewHolder();
            holder.mIcomHead = (ImageView) view.findViewById(R.id.device_select_left_iv);
            holder.tvDeviceName = (TextView) view.findViewById(R.id.device_select_item_title);
            // The original text colors are saved once per new view, so a recycled row that was
            // greyed can get them back in the enabled branch.
            holder.nameColors = holder.tvDeviceName.getTextColors();
            holder.mChecked = (ImageView) view.findViewById(R.id.device_select_right_iv);
            holder.tvUnableTips = (TextView) view.findViewById(R.id.tv_tips);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Device device = mShowDevices.get(i);

        // mType: 1 sleep monitor, 2 sleep aid, 3 alarm; deviceType 20000 means no device
        if (mType == 1) {
            if (device.deviceType == DeviceType.NULL) {
                holder.tvDeviceName.setText(mContext.getString(R.string.monitor_device_null));
            } else if (device.deviceType == DeviceType.RESTON_Z2 || device.deviceType == DeviceType.RESTON_Z1) {
                holder.tvDeviceName.setText(mContext.getString(R.string.reston_pname));
            } else if (device.deviceType == DeviceType.PHONE) {
                holder.tvDeviceName.setText(mContext.getString(R.string.phone_name));
            } else if (device.deviceType == DeviceType.SLEEPDOT) {
                holder.tvDeviceName.setText(mContext.getString(R.string.sleepdot_pname));
            } else if (device.deviceType == DeviceType.SLEEPDOT2) {
                holder.tvDeviceName.setText(mContext.getString(R.string.device_sleepdot2));
            }
        } else if (mType == 2) {
            if (device.deviceType == DeviceType.NULL) {
                holder.tvDeviceName.setText(mContext.getString(R.string.sleep_helper_device_null));
            } else if (device.deviceType == DeviceType.PHONE) {
                holder.tvDeviceName.setText(mContext.getString(R.string.phone_name));
            } else if (device.deviceType == DeviceType.NOX) {
                holder.tvDeviceName.setText(mContext.getString(R.string.nox_pname));
            } else if (device.deviceType == DeviceType.NOX2) {
                holder.tvDeviceName.setText(mContext.getString(R.string.nox2_pname));
            }
        } else if (mType == 3) {
            if (device.deviceType == DeviceType.NULL) {
                holder.tvDeviceName.setText(mContext.getString(R.string.alarm_device_null));
            } else if (device.deviceType == DeviceType.PHONE) {
                holder.tvDeviceName.setText(mContext.getString(R.string.phone_name));
            } else if (device.deviceType == DeviceType.NOX) {
                holder.tvDeviceName.setText(mContext.getString(R.string.nox_pname));
            } else if (device.deviceType == DeviceType.NOX2) {
                holder.tvDeviceName.setText(mContext.getString(R.string.nox2_pname));
            }
        } else {
            holder.tvDeviceName.setText(device.productName);
        }
        // Compared with equals, the same way isEnabled matches devices.
        if (mSelectedDevice != null && mSelectedDevice.equals(device)) {
            holder.mChecked.setVisibility(View.VISIBLE);
        } else {
            holder.mChecked.setVisibility(View.GONE);
        }
        // Disabled rows use iconRes[1] and grey text; enabled rows use iconRes[0] and the saved
        // colors.
        if (!isEnabled(i)) {
            holder.tvDeviceName.setTextColor(mContext.getResources().getColor(R.color.COLOR_4));
            holder.mIcomHead.setImageResource(device.iconRes[1]);
            holder.tvUnableTips.setVisibility(View.VISIBLE);
            // Only the sleep-aid and alarm roles set a tip text.
            if (mType == 2)
                holder.tvUnableTips.setText(mContext.getString(R.string.conflict_with_monitor_device_tips));
            if (mType == 3)
                holder.tvUnableTips.setText(mContext.getString(R.string.conflict_with_sleep_aid_device_tips));
        } else {
            holder.tvDeviceName.setTextColor(holder.nameColors);
            holder.mIcomHead.setImageResource(device.iconRes[0]);
            holder.mIcomHead.setEnabled(true);
            holder.tvUnableTips.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the row's views and its default name colors in the row's tag.
     */
    private class ViewHolder {
        public ImageView mIcomHead;
        public ImageView mChecked;
        public TextView tvDeviceName, tvUnableTips;
        public ColorStateList nameColors;
    }
}
