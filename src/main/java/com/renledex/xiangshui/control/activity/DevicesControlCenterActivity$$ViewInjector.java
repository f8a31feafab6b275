/*
 * Binds the control-center activity's views for ButterKnife. inject first lets the base activity's
 * injector bind its own fields, then looks up five required views in source by resource id and
 * casts each into the matching field of target. reset calls the base reset and then nulls the same
 * five fields.
 */
package com.renledex.xiangshui.control.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class DevicesControlCenterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DevicesControlCenterActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The description string names the field in the error ButterKnife raises when the id is
    // missing from source, so a layout without one of these views fails during injection rather
    // than later.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.fl_devices_list_container, "field 'mDevicesShowContainer'");
    target.mDevicesShowContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.iv_advance_setting, "field 'ivAdvanceSet'");
    target.ivAdvanceSet = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_Container, "field 'mHeadContainer'");
    target.mHeadContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.devices_type_container, "field 'mSettingContainer'");
    target.mSettingContainer = (FrameLayout) view;
  }

  public static void reset(DevicesControlCenterActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.ivBack = null;
    target.mDevicesShowContainer = null;
    target.ivAdvanceSet = null;
    target.mHeadContainer = null;
    target.mSettingContainer = null;
  }
}
