/*
 * Binds TestActivity's list, button and music bar to their view ids after the base class's own
 * bindings, and reset undoes this in the same order.
 */
package com.renledex.xiangshui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.scenes.view.MusicBarView;

public class TestActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.TestActivity target, Object source) {
    // Base-class views are bound first so the subclass bindings build on them.
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the given field description when the id is not found in the
    // source.
    view = finder.findRequiredView(source, R.id.test_lv, "field 'lv_devices'");
    target.lv_devices = (ListView) view;
    view = finder.findRequiredView(source, R.id.test_hello, "field 'btn_hello'");
    target.btn_hello = (Button) view;
    view = finder.findRequiredView(source, R.id.test_musicbar, "field 'mbv'");
    target.mbv = (MusicBarView) view;
  }

  public static void reset(com.renledex.xiangshui.TestActivity target) {
    // The base-class fields are cleared first, then this class's three fields are set to null.
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
    target.lv_devices = null;
    target.btn_hello = null;
    target.mbv = null;
  }
}
