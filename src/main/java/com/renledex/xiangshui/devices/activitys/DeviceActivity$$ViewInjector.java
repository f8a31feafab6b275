/*
 * Connects the device list screen's layout views to the fields of a DeviceActivity and clears them
 * again. inject first runs the base class binding, then looks up each required view by id in
 * source through the finder and casts it into its field. reset mirrors this: it runs the base
 * reset, then nulls the same fields. inject must run before the fields are read, and reset leaves
 * them null.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;

public class DeviceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DeviceActivity target, Object source) {
    // The base binding runs first, so fields inherited from BaseActivity are set before this
    // screen's own fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The quoted text names the field in the error ButterKnife raises when a required id is not
    // found in source.
    view = finder.findRequiredView(source, R.id.header, "field 'headerView'");
    target.headerView = (HeaderView) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListViewInScrollview) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_empty, "field 'ivPic'");
    target.ivPic = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tips_clock, "field 'tvTips'");
    target.tvTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.smart_mode_setting, "field 'mSmartSet'");
    target.mSmartSet = (SettingItem) view;
    view = finder.findRequiredView(source, R.id.smart_mode_container, "field 'mSmartModeContainer'");
    target.mSmartModeContainer = (LinearLayout) view;
  }

  public static void reset(DeviceActivity target) {
    // The base fields are cleared before this class's own fields, matching the order used in
    // inject.
    BaseActivity$$ViewInjector.reset(target);
    target.headerView = null;
    target.listView = null;
    target.emptyView = null;
    target.ivPic = null;
    target.tvTips = null;
    target.mSmartSet = null;
    target.mSmartModeContainer = null;
  }
}
