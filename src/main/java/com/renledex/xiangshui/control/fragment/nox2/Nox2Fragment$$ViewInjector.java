/*
 * Binds the thirteen views of Nox2Fragment's inflated layout to its fields and later clears them
 * again. inject looks up each view by resource id through the ButterKnife finder and casts it to
 * the widget type of its field. reset sets the same fields back to null, so the fragment keeps no
 * view references once its view is gone. ButterKnife.inject(this, view) and
 * ButterKnife.reset(this) in the fragment reach these two static methods.
 */
package com.renledex.xiangshui.control.fragment.nox2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class Nox2Fragment$$ViewInjector {
  /**
   * Every lookup is required: if an id is missing from source, the finder throws, and its message
   * names the field taken from the description string. A view of the wrong widget type fails at
   * the cast instead. Assignments follow the fields' declaration order, so a failure part way
   * through leaves the earlier fields already set.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.nox2.Nox2Fragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nox_setting_rl_container, "field 'mNoxChangeContainer'");
    target.mNoxChangeContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.devices_center_rg_menus, "field 'mRgroup'");
    target.mRgroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.devices_center_white_light, "field 'rbWhite'");
    target.rbWhite = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.devices_center_colorful, "field 'rbColorful'");
    target.rbColorful = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.devices_center_streamer, "field 'rbStreamer'");
    target.rbStreamer = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.rl_switch, "field 'switchContainer'");
    target.switchContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_switch, "field 'ivSwither'");
    target.ivSwither = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_volume, "field 'ivVolume'");
    target.ivVolume = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_brightness, "field 'ivBrightness'");
    target.ivBrightness = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sb_brightness_progress, "field 'mSb'");
    target.mSb = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.lightset_top_set, "field 'mStatusContainer'");
    target.mStatusContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.lightset_ll_brightness_container, "field 'mBrightContainer'");
    target.mBrightContainer = (LinearLayout) view;
  }

  /**
   * Runs from onDestroyView. After it, code that touches these fields late must null-check them,
   * as onDataCallback does for mStatusContainer.
   */
  public static void reset(com.renledex.xiangshui.control.fragment.nox2.Nox2Fragment target) {
    target.mNoxChangeContainer = null;
    target.mRgroup = null;
    target.rbWhite = null;
    target.rbColorful = null;
    target.rbStreamer = null;
    target.switchContainer = null;
    target.ivSwither = null;
    target.tvTitle = null;
    target.ivVolume = null;
    target.ivBrightness = null;
    target.mSb = null;
    target.mStatusContainer = null;
    target.mBrightContainer = null;
  }
}
