/*
 * Injects the optional header view into BaseActivity.mHeaderView and clears it on reset; a layout
 * without that id leaves the field null instead of failing.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.HeaderView;

public class BaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.header);
    target.mHeaderView = (HeaderView) view;
  }

  public static void reset(BaseActivity target) {
    target.mHeaderView = null;
  }
}
