/*
 * Binds this second factory-reset screen's three views to the activity's fields and clears them
 * again, handling the base activity's views before its own in both directions.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

/**
 * This class is used by ButterKnife to inject declared View fields.
 * Modifications to this file will be ignored and overwritten at build time.
 */
public class RestoreFactorySettings2Activity$$ViewInjector {

  @SuppressWarnings("unchecked")
  public static void inject(ButterKnife.Finder finder,
      final com.renledex.xiangshui.devices.activitys.RestoreFactorySettings2Activity target,
      Object source) {
    // Base fields are bound first; findRequiredView fails with the quoted field name when the
    // inflated layout lacks the id, so layout and fields must stay in step.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.res_pic, "field 'resPic'");
    target.resPic = (ImageView) view;
    view = finder.findRequiredView(source, R.id.restore_tv_warms, "field 'restoreTvWarms'");
    target.restoreTvWarms = (TextView) view;
    view = finder.findRequiredView(source, R.id.restore_bt_reset_next, "field 'btNext'");
    target.btNext = (Button) view;
  }

  public static void reset(com.renledex.xiangshui.devices.activitys.RestoreFactorySettings2Activity target) {
    // Mirrors inject in the same order, so after ButterKnife.reset runs from onDestroy the
    // activity keeps no references to its views.
    BaseActivity$$ViewInjector.reset(target);

    target.resPic = null;
    target.restoreTvWarms = null;
    target.btNext = null;
  }
}
