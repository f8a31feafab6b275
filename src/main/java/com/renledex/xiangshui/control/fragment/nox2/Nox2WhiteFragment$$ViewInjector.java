/*
 * Binds Nox2WhiteFragment's single wheel: inject finds it by id through the finder and stores it
 * as a WheelMenu, and reset sets it back to null.
 */
package com.renledex.xiangshui.control.fragment.nox2;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.view.WheelMenu;

public class Nox2WhiteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Nox2WhiteFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wm_white_color_wheel, "field 'mWhiteWm'");
    target.mWhiteWm = (WheelMenu) view;
  }

  public static void reset(Nox2WhiteFragment target) {
    target.mWhiteWm = null;
  }
}
