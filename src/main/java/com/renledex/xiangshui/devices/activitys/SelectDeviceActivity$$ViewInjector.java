package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

/**
 * This class is used by ButterKnife to inject declared View fields.
 * Modifications to this file will be ignored and overwritten at build time.
 */
public class SelectDeviceActivity$$ViewInjector {

  @SuppressWarnings("unchecked")
  public static void inject(ButterKnife.Finder finder,
      final com.renledex.xiangshui.devices.activitys.SelectDeviceActivity target,
      Object source) {
    // Base class views are bound before listView.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  /**
   * Nulls listView after the base reset, so the view is not held after onDestroy.
   */
  public static void reset(com.renledex.xiangshui.devices.activitys.SelectDeviceActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.listView = null;
  }
}
