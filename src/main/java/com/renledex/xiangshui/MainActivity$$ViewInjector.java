/*
 * Binds MainActivity's view fields to the views found by id and clears them again, running
 * BaseActivity$$ViewInjector first in both directions so the base activity's fields are handled
 * too.
 */
package com.renledex.xiangshui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class MainActivity$$ViewInjector {
  /**
   * Each lookup is paired with the name of the field it feeds, so a layout without one of these
   * ids fails here instead of leaving a null field. The cast then fixes the widget type each field
   * expects.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.MainActivity target, Object source) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.main_rg_menus, "field 'rg_menus'");
    target.rg_menus = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.main_menu_dt_scene, "field 'rbScene'");
    target.rbScene = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.main_menu_dt_reports, "field 'rbReport'");
    target.rbReport = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.main_menu_dt_device, "field 'rbDevice'");
    target.rbDevice = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.main_menu_dt_mine, "field 'rbMine'");
    target.rbMine = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.iv_sleep, "field 'ivSleep'");
    target.ivSleep = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_sleep, "field 'tvSleep'");
    target.tvSleep = (TextView) view;
  }

  /**
   * Nulls the same seven fields that inject sets, after the base activity's, so the activity holds
   * no view references once the views are released.
   */
  public static void reset(com.renledex.xiangshui.MainActivity target) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
    target.rg_menus = null;
    target.rbScene = null;
    target.rbReport = null;
    target.rbDevice = null;
    target.rbMine = null;
    target.ivSleep = null;
    target.tvSleep = null;
  }
}
