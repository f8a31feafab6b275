/*
 * Binds the detail screen's layout views into the activity's fields and clears them again. inject
 * first runs the base activity's binding, then looks up each view by id through the finder and
 * casts it into its field. reset undoes the base binding and nulls every field that inject set.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;

public class BleDeviceDetailActivity$$ViewInjector {
    /**
     * Each lookup uses findRequiredView, so a layout lacking one of these ids fails here instead
     * of leaving a null field; the quoted text names the field in that failure.
     */
    public static void inject(ButterKnife.Finder finder, BleDeviceDetailActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;

        view = finder.findRequiredView(source, R.id.device_power, "field 'mPower'");
        // The cast must match the view class in the layout; a different class throws
        // ClassCastException.
        target.mPower = (SettingItem) view;

        view = finder.findRequiredView(source, R.id.device_version, "field 'mDeviceVersion'");
        target.mDeviceVersion = (SettingItem) view;

        view = finder.findRequiredView(source, R.id.device_deviceid, "field 'mDeviceID'");
        target.mDeviceID = (SettingItem) view;

        view = finder.findRequiredView(source, R.id.device_monitor_time, "field 'mDeviceMonitorTime'");
        target.mDeviceMonitorTime = (SettingItem) view;

        view = finder.findRequiredView(source, R.id.device_use_Course, "field 'mDeviceCourse'");
        target.mDeviceCourse = (SettingItem) view;

        view = finder.findRequiredView(source, R.id.device_common_question, "field 'mDeviceCommonQuestion'");
        target.mDeviceCommonQuestion = (SettingItem) view;

        view = finder.findRequiredView(source, R.id.tv_delete_device, "field 'mTvDelete'");
        target.mTvDelete = (TextView) view;

        view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
        target.mHeader = (HeaderView) view;

    }

    /**
     * Runs the base reset first, then nulls the same eight fields inject assigned, so the activity
     * holds no view references after unbinding.
     */
    public static void reset(BleDeviceDetailActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mPower = null;
        target.mDeviceVersion = null;
        target.mDeviceID = null;
        target.mDeviceMonitorTime = null;
        target.mDeviceCourse = null;
        target.mDeviceCommonQuestion = null;
        target.mTvDelete = null;
        target.mHeader = null;

    }
}
