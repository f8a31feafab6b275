/*
 * Binds the sleep theme activity's views and releases them: inject first runs the base activity's
 * injector, then finds the required recycler view by id and stores it in themeList; reset clears
 * the base bindings and then nulls themeList.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.easyRecyclerView.EasyDefRecyclerView;

public class SleepThemeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.SleepThemeActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The field description string is passed so that a missing view can be reported by its field
    // name.
    view = finder.findRequiredView(source, R.id.sleep_theme_recycler_view, "field 'themeList'");
    target.themeList = (EasyDefRecyclerView) view;
  }

  public static void reset(com.renledex.xiangshui.scenes.activitys.SleepThemeActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.themeList = null;
  }
}
