/*
 * Binds AboutActivity's views and clicks, first running the BaseActivity binding so the inherited
 * fields are filled too. Three ids get listeners that forward to the activity's onClick. reset
 * chains the same way and nulls the three stored fields.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class AboutActivity$$ViewInjector {
  /**
   * Each lookup is required, so a layout missing about_tv_app_version, about_item_update,
   * clear_data or about_item_terms makes inject fail.
   */
  public static void inject(final ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.AboutActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.about_tv_app_version, "field 'tv_app_version'");
    target.tv_app_version = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.about_item_update, "field 'item_update' and method 'onClick'");
    target.item_update = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.clear_data, "field 'mBtnClearData' and method 'onClick'");
    target.mBtnClearData = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The terms item only gets a listener; AboutActivity keeps no field for it, so reset has
    // nothing to clear here.
    view = finder.findRequiredView(source, R.id.about_item_terms, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.AboutActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.tv_app_version = null;
    target.item_update = null;
    target.mBtnClearData = null;
  }
}
