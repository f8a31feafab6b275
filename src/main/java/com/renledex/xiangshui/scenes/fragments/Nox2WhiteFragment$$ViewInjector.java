/*
 * Looks up the white light screen's frame, color wheel, on-off check box and brightness seek bar
 * by id in source and assigns them to the fragment's fields. reset sets all four back to null.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.view.WheelMenu;

public class Nox2WhiteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Nox2WhiteFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lightset_top_set, "field 'mFrameLayout'");
    target.mFrameLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.wm_white_color_wheel, "field 'mColorWheel'");
    target.mColorWheel = (WheelMenu) view;
    // This check box drives openLight and closeLight once the fragment attaches its listener.
    view = finder.findRequiredView(source, R.id.cb_light_swither, "field 'mCbLightSwither'");
    target.mCbLightSwither = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.sb_brightness_progress, "field 'mSeekBar'");
    target.mSeekBar = (SeekBar) view;
  }

  public static void reset(Nox2WhiteFragment target) {
    target.mFrameLayout = null;
    target.mColorWheel = null;
    target.mCbLightSwither = null;
    target.mSeekBar = null;
  }
}
