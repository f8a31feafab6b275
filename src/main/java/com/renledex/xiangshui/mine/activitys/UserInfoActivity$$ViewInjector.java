/*
 * Binds the user-info screen's views to the fields of a UserInfoActivity and routes their clicks
 * to it, using ButterKnife's Finder to look up each id inside the given source. The parent
 * screen's bindings run first. Each id is then located, cast to the field's declared type and
 * stored, and every clickable view gets a listener that passes the clicked view to the activity's
 * single onClick method, which tells views apart by id. reset clears the same fields in the same
 * parent-first order, so inject and reset must stay in step with the @InjectView and @OnClick
 * declarations in the activity.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;

public class UserInfoActivity$$ViewInjector {
  /**
   * Must run after the activity's content view is set, because every lookup searches the source
   * for an id. A missing id makes findRequiredView throw, and the quoted description names the
   * field or method in that error.
   */
  public static void inject(final ButterKnife.Finder finder, final UserInfoActivity target, Object source) {
    // The base class bindings come first, so this screen's fields are assigned on top of an
    // already bound parent.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The view is cast to ImageView here. If the layout puts another widget type at this id, the
    // cast throws ClassCastException when the screen opens.
    view = finder.findRequiredView(source, R.id.userinfo_im_gender_select_man, "field 'im_man' and method 'onClick'");
    target.im_man = (ImageView) view;
    // Every listener in this method ends in the same target.onClick call, so all per-view
    // behaviour lives in the activity's switch on the view id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_im_gender_select_women, "field 'im_women' and method 'onClick'");
    target.im_women = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The six SettingItem rows for portrait, nickname, sex, age, height and weight are each stored
    // and made clickable.
    view = finder.findRequiredView(source, R.id.userinfo_item_portrait, "field 'item_portrait' and method 'onClick'");
    target.item_portrait = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_item_nick, "field 'item_nick' and method 'onClick'");
    target.item_nick = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_item_sex, "field 'item_sex' and method 'onClick'");
    target.item_sex = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_item_age, "field 'item_age' and method 'onClick'");
    target.item_age = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_item_hight, "field 'item_hight' and method 'onClick'");
    target.item_hight = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_item_weight, "field 'item_weight' and method 'onClick'");
    target.item_weight = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // From here to the gray background, views are only stored and get no listener. The three
    // wheels and the three menu containers are driven from the activity's own code.
    view = finder.findRequiredView(source, R.id.userinfo_ll_get_portrait, "field 'll_getPortrait'");
    target.ll_getPortrait = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.userinfo_sb_wv_first, "field 'wv_first'");
    target.wv_first = (WheelView) view;
    view = finder.findRequiredView(source, R.id.userinfo_sb_wv_second, "field 'wv_second'");
    target.wv_second = (WheelView) view;
    view = finder.findRequiredView(source, R.id.userinfo_sb_wv_third, "field 'wv_third'");
    target.wv_third = (WheelView) view;
    view = finder.findRequiredView(source, R.id.userinfo_ll_operation, "field 'll_operation'");
    target.ll_operation = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.userinfo_ll_gender_select, "field 'll_genderSelect'");
    target.ll_genderSelect = (LinearLayout) view;
    // The gray background is both stored and clickable. In the activity, a tap on it hides
    // whatever menu is visible.
    view = finder.findRequiredView(source, R.id.userinfo_view_gray_bg, "field 'view_grayBg' and method 'onClick'");
    target.view_grayBg = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The cancel, complete and photo-source buttons are not kept as fields. They are looked up
    // only to attach a click listener, which is why the description names the method alone.
    view = finder.findRequiredView(source, R.id.userinfo_tv_gender_select_cancel, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_tv_gender_select_complete, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_tv_get_portrait_cancel, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_tv_get_portrait_camera, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_tv_get_portrait_photo, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_tv_operation_cancel, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.userinfo_tv_operation_complete, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Drops the references stored by inject. Listeners already attached to the views are left in
   * place.
   */
  public static void reset(UserInfoActivity target) {
    // Runs the parent reset first, mirroring the order used in inject.
    BaseActivity$$ViewInjector.reset(target);
    target.im_man = null;
    target.im_women = null;
    target.item_portrait = null;
    target.item_nick = null;
    target.item_sex = null;
    target.item_age = null;
    target.item_hight = null;
    target.item_weight = null;
    target.ll_getPortrait = null;
    target.wv_first = null;
    target.wv_second = null;
    target.wv_third = null;
    target.ll_operation = null;
    target.ll_genderSelect = null;
    // view_grayBg is the last field inject assigns. Any field added to inject must also be nulled
    // here.
    target.view_grayBg = null;
  }
}
