/*
 * Binds the activity's view fields once its layout is set. inject first lets the base activity
 * injector bind the inherited fields, then looks up each view by id and casts it into the matching
 * field. reset clears the base fields and then nulls each field again.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class SleepDotDetailActivity$$ViewInjector {
    /**
     * The string passed to findRequiredView names the field for the error raised when the id is
     * absent from source. Each cast assumes the view found is a SettingItem or TextView, or a
     * ClassCastException is thrown.
     */
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.SleepDotDetailActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.device_power, "field 'mPower'");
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
    }

    /**
     * Nulls the same fields that inject fills, so a field added to one method must be added to the
     * other.
     */
    public static void reset(com.renledex.xiangshui.devices.activitys.SleepDotDetailActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mPower = null;
        target.mDeviceVersion = null;
        target.mDeviceID = null;
        target.mDeviceMonitorTime = null;
        target.mDeviceCourse = null;
        target.mDeviceCommonQuestion = null;
        target.mTvDelete = null;
    }
}
