/*
 * Binds AccountManagerActivity's views after the base-class binding has run: each required view is
 * looked up by id and cast into the matching field of the target. The phone, password, WeChat and
 * logout views also get a listener that forwards clicks to target.onClick, so one switch in the
 * activity handles all four. reset undoes the base bindings first, then nulls the same fields.
 * inject has to run before the activity reads any of these fields.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class AccountManagerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.AccountManagerActivity target, Object source) {
    // Inherited fields are bound first, so subclass bindings can rely on them.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView throws when the id is missing from the layout, and puts the description
    // string in the error message.
    view = finder.findRequiredView(source, R.id.accout_manager_item_email, "field 'item_email'");
    target.item_email = (SettingItem) view;
    view = finder.findRequiredView(source, R.id.accout_manager_item_phone, "field 'item_phone' and method 'onClick'");
    target.item_phone = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.accout_manager_item_edit_psw, "field 'item_editPsw' and method 'onClick'");
    target.item_editPsw = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_third_party_login, "field 'tv_third_party_login'");
    target.tv_third_party_login = (TextView) view;
    view = finder.findRequiredView(source, R.id.accout_manager_item_wechat, "field 'item_wechat' and method 'onClick'");
    target.item_wechat = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.accout_manager_tv_login_tips, "field 'tv_login_tips'");
    target.tv_login_tips = (TextView) view;
    // The logout view is bound only for its click and is stored in no field, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.accout_manager_tv_logout, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls the fields set by inject; the click listeners stay attached to the views.
   */
  public static void reset(com.renledex.xiangshui.mine.activitys.AccountManagerActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.item_email = null;
    target.item_phone = null;
    target.item_editPsw = null;
    target.tv_third_party_login = null;
    target.item_wechat = null;
    target.tv_login_tips = null;
  }
}
