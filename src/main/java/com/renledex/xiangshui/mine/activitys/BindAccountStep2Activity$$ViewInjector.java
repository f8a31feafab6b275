/*
 * Binds the verification screen's code field, hint text and two buttons onto the activity's fields
 * by resource id, after the base activity's injector has bound its own views. Clicks on both
 * buttons go to the activity's single onClick. reset nulls the same four fields after the base
 * reset.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class BindAccountStep2Activity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.BindAccountStep2Activity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the id is absent from the inflated
    // layout, so a renamed layout id shows up at injection time.
    view = finder.findRequiredView(source, R.id.bind_phone_step2_et_code, "field 'et_code'");
    target.et_code = (EditText) view;
    view = finder.findRequiredView(source, R.id.bind_phone_step2_tv_hint, "field 'tv_hint'");
    target.tv_hint = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_phone_step2_btn_get, "field 'btn_get' and method 'onClick'");
    target.btn_get = (Button) view;
    // Each listener forwards the clicked view itself, so onClick must tell the get-code and
    // confirm buttons apart by their id.
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bind_phone_step2_btn_confim, "field 'btn_submit' and method 'onClick'");
    target.btn_submit = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.BindAccountStep2Activity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.et_code = null;
    target.tv_hint = null;
    target.btn_get = null;
    target.btn_submit = null;
  }
}
