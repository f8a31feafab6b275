/*
 * Binds the two required views of Nox1ColorfulFragment, the color wheel and the gradient view,
 * from the given source by resource id, and clears both on reset. ButterKnife.inject and
 * ButterKnife.reset in that fragment reach these methods.
 */
package com.renledex.xiangshui.control.fragment.nox1;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;

public class Nox1ColorfulFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.nox1.Nox1ColorfulFragment target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the layout lacks the id, so the
    // layout must contain both views.
    view = finder.findRequiredView(source, R.id.wm_nox_color_wheel, "field 'wmColorful'");
    target.wmColorful = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.nox_gv, "field 'noxGv'");
    target.noxGv = (GradientView) view;
  }

  public static void reset(com.renledex.xiangshui.control.fragment.nox1.Nox1ColorfulFragment target) {
    target.wmColorful = null;
    target.noxGv = null;
  }
}
