/*
 * Binds MusicCategoryFragment's category grid from a view tree into its mGd field, failing through
 * the finder if that view is absent, and clears the field again on reset.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class MusicCategoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.fragments.MusicCategoryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.music_catogry_gd, "field 'mGd'");
    target.mGd = (GridView) view;
  }

  public static void reset(com.renledex.xiangshui.scenes.fragments.MusicCategoryFragment target) {
    target.mGd = null;
  }
}
