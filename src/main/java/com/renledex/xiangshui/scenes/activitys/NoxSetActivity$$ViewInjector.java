/*
 * Binds NoxSetActivity's injected fields to views in its layout by id, after the base activity's
 * own bindings, and clears those fields again on reset.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.scenes.view.CombinationView;

public class NoxSetActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.NoxSetActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails, reporting the quoted field name, when the id is absent, so each of
    // these ids must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.framelayout_noxset_container, "field 'mFrameLayout'");
    target.mFrameLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.cv_white_light, "field 'mWhite'");
    target.mWhite = (CombinationView) view;
    view = finder.findRequiredView(source, R.id.cv_colorful, "field 'mColorfulCv'");
    target.mColorfulCv = (CombinationView) view;
    view = finder.findRequiredView(source, R.id.cv_more, "field 'mMoreCv'");
    target.mMoreCv = (CombinationView) view;
    view = finder.findRequiredView(source, R.id.cv_set, "field 'mSetCv'");
    target.mSetCv = (CombinationView) view;
  }

  /**
   * Nulls the same fields after resetting the base activity's fields, so the activity no longer
   * holds these views.
   */
  public static void reset(com.renledex.xiangshui.scenes.activitys.NoxSetActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mFrameLayout = null;
    target.mWhite = null;
    target.mColorfulCv = null;
    target.mMoreCv = null;
    target.mSetCv = null;
  }
}
