/*
 * Connects the bind-account screen's views to the activity's fields and routes its clicks. inject
 * first runs the parent screen's binding, then finds each required view by id in source, casts it
 * to its field's type and stores it on target. It gives the two clickable views listeners that
 * forward to target.onClick. reset clears the parent's fields and then sets every field here back
 * to null, so it belongs after inject and after the views are no longer used.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class BindAccountActivity$$ViewInjector {
  /**
   * findRequiredView fails, using the quoted description, when the id is absent, so the layout
   * must hold every id listed here; each cast must also match the element type in that layout.
   */
  public static void inject(ButterKnife.Finder finder, final BindAccountActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.bind_account_et_account, "field 'et_account'");
    target.et_account = (EditText) view;
    // The field is named rl_bind but holds a LinearLayout, so the cast and the activity's field
    // type must stay LinearLayout.
    view = finder.findRequiredView(source, R.id.bind_account_ll_bind, "field 'rl_bind'");
    target.rl_bind = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.bind_account_rl_unbind, "field 'rl_unbind'");
    target.rl_unbind = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_cannot_unbind, "field 'tv_cannotUnbind'");
    target.tv_cannotUnbind = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_account, "field 'tv_bindedAccount'");
    target.tv_bindedAccount = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_lb_binded_account, "field 'tv_bindType'");
    target.tv_bindType = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_unbind, "field 'tv_unbind' and method 'onClick'");
    target.tv_unbind = (TextView) view;
    // Both clickable views call the same target.onClick, which tells them apart by view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bind_account_im_icon, "field 'im_icon'");
    target.im_icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_lb_country, "field 'tv_lbCountry'");
    target.tv_lbCountry = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_country, "field 'tv_country'");
    target.tv_country = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_lb_accout, "field 'tv_lbAccout'");
    target.tv_lbAccout = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_btn_getcode, "field 'btn_getCode' and method 'onClick'");
    target.btn_getCode = (Button) view;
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
   * Fields are nulled after the parent's reset; any field added to inject needs a matching line
   * here.
   */
  public static void reset(BindAccountActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.et_account = null;
    target.rl_bind = null;
    target.rl_unbind = null;
    target.tv_cannotUnbind = null;
    target.tv_bindedAccount = null;
    target.tv_bindType = null;
    target.tv_unbind = null;
    target.im_icon = null;
    target.tv_lbCountry = null;
    target.tv_country = null;
    target.tv_lbAccout = null;
    target.btn_getCode = null;
  }
}
