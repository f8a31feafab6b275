/*
 * Binds the settings screen's views and click handlers through ButterKnife's Finder. inject first
 * runs the base activity's binding, then looks up each view by id, stores seven of them in the
 * activity's fields, and sends clicks from seven views to the activity's single onClick. reset
 * runs the base reset and nulls the same seven fields. inject needs the inflated layout, because
 * every lookup is required.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;

public class SettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.SettingActivity target, Object source) {
    // The base binding runs first, so inherited fields are set before this screen's own fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // Each lookup is required, and the quoted text names the binding in ButterKnife's error if the
    // id is absent. The clear-cache row is both stored and wired to onClick.
    view = finder.findRequiredView(source, R.id.setting_item_clear_cache, "field 'mSiClearCache' and method 'onClick'");
    target.mSiClearCache = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // These views are only stored, with no listeners here, because the activity attaches its own
    // switch and radio-group listeners in init.
    view = finder.findRequiredView(source, R.id.setting_item_sb_activity_front, "field 'mSbActivityFront'");
    target.mSbActivityFront = (SlipButton) view;
    view = finder.findRequiredView(source, R.id.setting_rb_unit_c, "field 'mRbUnitC'");
    target.mRbUnitC = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.setting_rb_unit_f, "field 'mRbUnitF'");
    target.mRbUnitF = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.rl_tem_container, "field 'mTemContainer'");
    target.mTemContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.setting_rg_unit, "field 'mRgUnit'");
    target.mRgUnit = (RadioGroup) view;
    // The Google Fit row is stored and clickable, although init hides it.
    view = finder.findRequiredView(source, R.id.setting_item_google_fit, "field 'mGoogleFit' and method 'onClick'");
    target.mGoogleFit = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The help, account, about, activity-front and terms rows are click-only. No field keeps them,
    // so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.setting_item_help, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_item_account, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_item_about, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting_item_activity_front, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.about_item_terms, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * This undoes only the field binding. The click listeners set in inject stay on their views.
   */
  public static void reset(com.renledex.xiangshui.mine.activitys.SettingActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mSiClearCache = null;
    target.mSbActivityFront = null;
    target.mRbUnitC = null;
    target.mRbUnitF = null;
    target.mTemContainer = null;
    target.mRgUnit = null;
    // Only the seven fields assigned in inject are nulled here.
    target.mGoogleFit = null;
  }
}
