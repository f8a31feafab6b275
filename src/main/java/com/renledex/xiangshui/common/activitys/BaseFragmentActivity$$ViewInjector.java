/*
 * Binds and clears the optional header field of a BaseFragmentActivity. inject looks up
 * R.id.header in the source, and ButterKnife's findOptionalView yields null when it is absent.
 * reset sets the field back to null.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class BaseFragmentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.common.activitys.BaseFragmentActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.header);
    target.mHeaderView = (com.renledex.xiangshui.common.views.HeaderView) view;
  }

  public static void reset(com.renledex.xiangshui.common.activitys.BaseFragmentActivity target) {
    target.mHeaderView = null;
  }
}
