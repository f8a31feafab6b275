/*
 * Copies the sixteen views that RegisterActivity reads from its layout into the activity's
 * package-private fields, and later sets those same sixteen fields back to null. inject calls
 * BaseActivity$$ViewInjector first, so the superclass's views are bound before these, and reset
 * keeps that same order. Each lookup goes through ButterKnife's Finder against source. In
 * RegisterActivity, init triggers all of this by calling ButterKnife.inject(this) right after
 * setContentView.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class RegisterActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails when its id is missing from source, and the quoted string
   * names the field in that error. So a layout without any one of these ids stops injection at
   * that line. Each cast must match the widget type in the layout; a mismatch throws
   * ClassCastException here instead of later inside the activity.
   */
  public static void inject(ButterKnife.Finder finder, RegisterActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.regist_clause, "field 'registClause'");
    target.registClause = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.register_tv_clause, "field 'registerTvClause'");
    target.registerTvClause = (TextView) view;
    view = finder.findRequiredView(source, R.id.regist_eintragung, "field 'registEintragung'");
    target.registEintragung = (Button) view;
    view = finder.findRequiredView(source, R.id.regist_method, "field 'registMethod'");
    target.registMethod = (TextView) view;
    view = finder.findRequiredView(source, R.id.register_get_code, "field 'mGetVerificationCodeButton'");
    target.mGetVerificationCodeButton = (Button) view;
    view = finder.findRequiredView(source, R.id.register_phone_num, "field 'mPhoneNumberEditText'");
    target.mPhoneNumberEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.register_phone_code, "field 'mPhoneVerficationCodeEditText'");
    target.mPhoneVerficationCodeEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_password_visible, "field 'mShowOrHidePassword'");
    target.mShowOrHidePassword = (ImageView) view;
    view = finder.findRequiredView(source, R.id.register_email_psw, "field 'mEmailRegisterPasswordEditText'");
    target.mEmailRegisterPasswordEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.register_email_num, "field 'mEmailRegisterAccountEditText'");
    target.mEmailRegisterAccountEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.icon_weixin, "field 'icon_weixin'");
    target.icon_weixin = (ImageView) view;
    view = finder.findRequiredView(source, R.id.regist_weixin_way, "field 'regist_weixin_way'");
    target.regist_weixin_way = (TextView) view;
    view = finder.findRequiredView(source, R.id.register_third_login_container, "field 'thirdLoginContainer'");
    target.thirdLoginContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.phone_way_regist, "field 'phoneRegisterContainer'");
    target.phoneRegisterContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.regist_phone_way, "field 'view_phone'");
    target.view_phone = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.regist_email_way, "field 'view_email'");
    target.view_email = (LinearLayout) view;
  }

  /**
   * Sets to null exactly the fields that inject assigned, after the base class reset has run.
   * Activity code that touches these views after reset sees null.
   */
  public static void reset(RegisterActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.registClause = null;
    target.registerTvClause = null;
    target.registEintragung = null;
    target.registMethod = null;
    target.mGetVerificationCodeButton = null;
    target.mPhoneNumberEditText = null;
    target.mPhoneVerficationCodeEditText = null;
    target.mShowOrHidePassword = null;
    target.mEmailRegisterPasswordEditText = null;
    target.mEmailRegisterAccountEditText = null;
    target.icon_weixin = null;
    target.regist_weixin_way = null;
    target.thirdLoginContainer = null;
    target.phoneRegisterContainer = null;
    target.view_phone = null;
    target.view_email = null;
  }
}
