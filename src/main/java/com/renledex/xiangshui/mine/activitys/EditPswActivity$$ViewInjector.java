/*
 * Binds the password-editing screen's views and clicks into EditPswActivity. inject runs the base
 * class binder first, then looks up the two password fields, the submit button and the two
 * visibility icons by id. It stores each one in the activity's field and routes clicks on the
 * button and both icons to the activity's single onClick. reset clears the same five fields after
 * the base reset, so it must be kept in step with inject whenever a binding is added or removed.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class EditPswActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditPswActivity target, Object source) {
    // The base binder runs before this class's own lookups, so views the parent needs are bound
    // first.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with the given description when the id is absent from the inflated
    // layout, so every id used here must exist there.
    view = finder.findRequiredView(source, R.id.edit_psw_et_old_psw, "field 'et_oldPsw'");
    target.et_oldPsw = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_psw_et_new_psw, "field 'et_newPsw'");
    target.et_newPsw = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_psw_btn_submit, "field 'btn_submit' and method 'onClick'");
    target.btn_submit = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_psw_im_new_psw_visible, "field 'im_newPswVisable' and method 'onClick'");
    target.im_newPswVisable = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_psw_im_old_visible, "field 'im_oldPswVisable' and method 'onClick'");
    target.im_oldPswVisable = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(EditPswActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.et_oldPsw = null;
    target.et_newPsw = null;
    target.btn_submit = null;
    target.im_newPswVisable = null;
    target.im_oldPswVisable = null;
  }
}
