/*
 * Binds Nox2ColorfulFragment's two views: inject looks up the color wheel and the gradient view by
 * id through the finder and casts them into the target's fields, and reset sets both fields back
 * to null.
 */
package com.renledex.xiangshui.control.fragment.nox2;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;

public class Nox2ColorfulFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Nox2ColorfulFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wm_nox_color_wheel, "field 'wmColorful'");
    target.wmColorful = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.nox_gv, "field 'noxGv'");
    target.noxGv = (GradientView) view;
  }

  public static void reset(Nox2ColorfulFragment target) {
    target.wmColorful = null;
    target.noxGv = null;
  }
}
