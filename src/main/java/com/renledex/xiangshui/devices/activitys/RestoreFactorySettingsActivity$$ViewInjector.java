package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

/**
 * This class is used by ButterKnife to inject declared View fields.
 * Modifications to this file will be ignored and overwritten at build time.
 */
public class RestoreFactorySettingsActivity$$ViewInjector {

  @SuppressWarnings("unchecked")
  public static void inject(ButterKnife.Finder finder,
      final com.renledex.xiangshui.devices.activitys.RestoreFactorySettingsActivity target,
      Object source) {
    // Base class views are bound before this class's fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.restore_tv_warms, "field 'tvWarms'");
    target.tvWarms = (TextView) view;
    view = finder.findRequiredView(source, R.id.restore_bt_reset, "field 'btRes'");
    target.btRes = (Button) view;
  }

  /**
   * Nulls the fields inject set, so the views are not held after onDestroy.
   */
  public static void reset(com.renledex.xiangshui.devices.activitys.RestoreFactorySettingsActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.tvWarms = null;
    target.btRes = null;
  }
}
