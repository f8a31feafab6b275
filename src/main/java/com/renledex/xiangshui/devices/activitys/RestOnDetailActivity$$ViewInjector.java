/*
 * Binds the detail screen's views into RestOnDetailActivity fields and clears them again. inject
 * resolves each id from the given source through the ButterKnife finder after the parent
 * activity's bindings run, and reset undoes both in the same parent-first order.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;

public class RestOnDetailActivity$$ViewInjector {
  /**
   * Every lookup is required, so a layout lacking one of these ids fails here with the quoted
   * field name in the message, and a view of another class fails at its cast.
   */
  public static void inject(ButterKnife.Finder finder, final RestOnDetailActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.power, "field 'mPower'");
    target.mPower = (TextView) view;
    view = finder.findRequiredView(source, R.id.device_version, "field 'mDeviceVersion'");
    target.mDeviceVersion = (SettingItem) view;
    view = finder.findRequiredView(source, R.id.device_deviceid, "field 'mDeviceID'");
    target.mDeviceID = (TextView) view;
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
   * Nulls exactly the fields that inject set, after the parent reset, so the activity no longer
   * holds these views.
   */
  public static void reset(RestOnDetailActivity target) {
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
