/*
 * Binds the color editing screen's views onto the activity's fields. inject first lets the
 * base-activity binder fill inherited fields, then looks up each required view by id and casts it
 * to its field's type. For the five small color circles it also installs click listeners that
 * forward to the activity's onClick. reset runs the base reset and then sets the same fields to
 * null, so inject and reset work as a pair over the activity's life.
 */
package com.renledex.xiangshui.control.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.control.view.SmallCircleView;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;

/**
 * Holds only static methods. inject must run after the activity's layout is set, because every
 * lookup is required, and reset undoes it by clearing the same fields.
 */
public class LightColorEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.activity.LightColorEditActivity target, Object source) {
    // The base binder runs first, so fields declared in the parent activity are bound before this
    // screen's own views.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    // One local is reused for every lookup, and each value is cast straight into its field.
    View view;
    // The quoted text only names the field for the error raised when the id is not found in the
    // source. A view whose class does not match the field makes the cast fail with
    // ClassCastException.
    view = finder.findRequiredView(source, R.id.lightset_top_set, "field 'mStatusContainer'");
    target.mStatusContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.wheelMenu_01, "field 'wheelMenu01'");
    target.wheelMenu01 = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.lightset_gv_01, "field 'lightsetGv01'");
    target.lightsetGv01 = (GradientView) view;
    view = finder.findRequiredView(source, R.id.lightset_rl_container_01, "field 'lightsetRlContainer01'");
    target.lightsetRlContainer01 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wheelMenu_02, "field 'wheelMenu02'");
    target.wheelMenu02 = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.lightset_gv_02, "field 'lightsetGv02'");
    target.lightsetGv02 = (GradientView) view;
    view = finder.findRequiredView(source, R.id.lightset_rl_container_02, "field 'lightsetRlContainer02'");
    target.lightsetRlContainer02 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wheelMenu_03, "field 'wheelMenu03'");
    target.wheelMenu03 = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.lightset_gv_03, "field 'lightsetGv03'");
    target.lightsetGv03 = (GradientView) view;
    view = finder.findRequiredView(source, R.id.lightset_rl_container_03, "field 'lightsetRlContainer03'");
    target.lightsetRlContainer03 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wheelMenu_04, "field 'wheelMenu04'");
    target.wheelMenu04 = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.lightset_gv_04, "field 'lightsetGv04'");
    target.lightsetGv04 = (GradientView) view;
    view = finder.findRequiredView(source, R.id.lightset_rl_container_04, "field 'lightsetRlContainer04'");
    target.lightsetRlContainer04 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wheelMenu_05, "field 'wheelMenu05'");
    target.wheelMenu05 = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.lightset_gv_05, "field 'lightsetGv05'");
    target.lightsetGv05 = (GradientView) view;
    view = finder.findRequiredView(source, R.id.lightset_rl_container_05, "field 'lightsetRlContainer05'");
    target.lightsetRlContainer05 = (RelativeLayout) view;
    // Each of the five small circles is both stored in a field and given a click listener, which
    // is why its description names the field and the method.
    view = finder.findRequiredView(source, R.id.scv_color_1, "field 'scvColor1' and method 'onClick'");
    target.scvColor1 = (SmallCircleView) view;
    // The listener captures the final target and forwards the clicked view. All five circles
    // therefore share one onClick, which tells them apart by view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_2, "field 'scvColor2' and method 'onClick'");
    target.scvColor2 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_3, "field 'scvColor3' and method 'onClick'");
    target.scvColor3 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_4, "field 'scvColor4' and method 'onClick'");
    target.scvColor4 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_5, "field 'scvColor5' and method 'onClick'");
    target.scvColor5 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.control.activity.LightColorEditActivity target) {
    // Base fields are cleared first, in the same order inject bound them.
    BaseActivity$$ViewInjector.reset(target);

    // Setting the fields to null drops the activity's references to the views. The click listeners
    // stay attached to the view objects themselves.
    target.mStatusContainer = null;
    target.wheelMenu01 = null;
    target.lightsetGv01 = null;
    target.lightsetRlContainer01 = null;
    target.wheelMenu02 = null;
    target.lightsetGv02 = null;
    target.lightsetRlContainer02 = null;
    target.wheelMenu03 = null;
    target.lightsetGv03 = null;
    target.lightsetRlContainer03 = null;
    target.wheelMenu04 = null;
    target.lightsetGv04 = null;
    target.lightsetRlContainer04 = null;
    target.wheelMenu05 = null;
    target.lightsetGv05 = null;
    target.lightsetRlContainer05 = null;
    target.scvColor1 = null;
    target.scvColor2 = null;
    target.scvColor3 = null;
    target.scvColor4 = null;
    target.scvColor5 = null;
  }
}
