/*
 * Binds the required wheel view of Nox1WhiteFragment by resource id on inject and clears it on
 * reset; findRequiredView throws, naming the field, when the layout lacks the view.
 */
package com.renledex.xiangshui.control.fragment.nox1;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.view.WheelMenu;

public class Nox1WhiteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.nox1.Nox1WhiteFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wm_white_color_wheel, "field 'mWhiteWm'");
    target.mWhiteWm = (WheelMenu) view;
  }

  public static void reset(com.renledex.xiangshui.control.fragment.nox1.Nox1WhiteFragment target) {
    target.mWhiteWm = null;
  }
}
