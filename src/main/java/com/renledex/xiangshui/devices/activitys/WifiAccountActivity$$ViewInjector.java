/*
 * Butter Knife binding for WifiAccountActivity. inject first lets the base class bind its views,
 * then looks up the four fields by id and routes clicks on the next button and the visibility icon
 * to the activity's onClick. reset clears them in the same base-first order, and
 * ButterKnife.inject and reset in the activity lead here.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Generated code from Butter Knife. Do not modify!
public class WifiAccountActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WifiAccountActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // Each lookup is required: a layout missing one of these ids fails here, and the quoted
    // description names the field and method in that error.
    view = finder.findRequiredView(source, R.id.tv_cur_wifi, "field 'mTvCurWifi'");
    target.mTvCurWifi = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_wifi_pwd, "field 'mEtWifiPwd'");
    target.mEtWifiPwd = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnSubmit' and method 'onClick'");
    target.mBtnSubmit = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.im_password_visible, "field 'mImPswVisable' and method 'onClick'");
    target.mImPswVisable = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(WifiAccountActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    // Nulling the fields after onDestroy drops the activity's references to the destroyed views.
    target.mTvCurWifi = null;
    target.mEtWifiPwd = null;
    target.mBtnSubmit = null;
    target.mImPswVisable = null;
  }
}
