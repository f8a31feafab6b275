/*
 * Binds LoginActivity's view fields to views found through a ButterKnife.Finder, and clears those
 * fields again. inject first runs the BaseActivity binder. It then looks up each id in source,
 * casts the view to the field's declared type and stores it. The last lookup stores nothing and
 * only attaches a click listener that forwards to target.onClick. reset mirrors inject: the base
 * binder clears its fields first, then each field set here is nulled. inject needs the layout
 * already in place, because findRequiredView fails when an id is absent.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Generated code from Butter Knife. Do not modify!
public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    // Superclass fields are bound first, with the same finder and source, before this class's own
    // fields are set.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // The quoted description is what Butter Knife puts in its error when the id is missing. The
    // cast on the next line throws ClassCastException if the layout's view type differs from the
    // field's type.
    view = finder.findRequiredView(source, R.id.head_iv_back, "field 'headIvBack'");
    target.headIvBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.head_tv_title, "field 'headTvTitle'");
    target.headTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.head_right, "field 'headRight'");
    target.headRight = (TextView) view;
    view = finder.findRequiredView(source, R.id.login_tv_id, "field 'loginTvId'");
    target.loginTvId = (TextView) view;
    view = finder.findRequiredView(source, R.id.login_account, "field 'loginAccount'");
    target.loginAccount = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_tv_psw, "field 'loginTvPsw'");
    target.loginTvPsw = (TextView) view;
    view = finder.findRequiredView(source, R.id.login_password, "field 'loginPassword'");
    target.loginPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_password_visible, "field 'loginPasswordVisible'");
    target.loginPasswordVisible = (ImageView) view;
    view = finder.findRequiredView(source, R.id.login_password_container, "field 'loginPasswordContainer'");
    target.loginPasswordContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.login, "field 'login'");
    target.login = (Button) view;
    view = finder.findRequiredView(source, R.id.register_weixin_iv, "field 'register_weixin_iv'");
    target.register_weixin_iv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.register_weixin_tv, "field 'register_weixin_tv'");
    target.register_weixin_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.login_forget_password, "field 'loginForgetPassword'");
    target.loginForgetPassword = (TextView) view;
    view = finder.findRequiredView(source, R.id.test_id_lv_change_environment, "field 'lv_test_environment'");
    target.lv_test_environment = (ListView) view;
    view = finder.findRequiredView(source, R.id.third_login_container, "field 'thirdLoginContainer'");
    target.thirdLoginContainer = (LinearLayout) view;
    // No field holds this view. It only gets a listener, so taps on it reach LoginActivity.onClick
    // with the tapped view as the argument.
    view = finder.findRequiredView(source, R.id.test_id_tv_change_environment, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls every field that inject assigned. The listener on test_id_tv_change_environment is left
   * in place, because no field refers to that view.
   */
  public static void reset(LoginActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.headIvBack = null;
    target.headTvTitle = null;
    target.headRight = null;
    target.loginTvId = null;
    target.loginAccount = null;
    target.loginTvPsw = null;
    target.loginPassword = null;
    target.loginPasswordVisible = null;
    target.loginPasswordContainer = null;
    target.login = null;
    target.register_weixin_iv = null;
    target.register_weixin_tv = null;
    target.loginForgetPassword = null;
    target.lv_test_environment = null;
    target.thirdLoginContainer = null;
  }
}
