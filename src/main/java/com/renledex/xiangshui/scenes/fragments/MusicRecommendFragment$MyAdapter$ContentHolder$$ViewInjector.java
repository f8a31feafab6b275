/*
 * Binds a recommendation grid cell's cover image and title views into its holder, then clears them
 * again. inject looks each view up by id in source and casts it to the field's type, and reset
 * sets both fields back to null.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class MusicRecommendFragment$MyAdapter$ContentHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MusicRecommendFragment.MyAdapter.ContentHolder target, Object source) {
    View view;
    // findRequiredView fails when source has no view with the id, and its message uses the quoted
    // field description.
    view = finder.findRequiredView(source, R.id.music_recommend_item_im_icon, "field 'imIcon'");
    target.imIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.music_recommend_item_tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
  }

  public static void reset(MusicRecommendFragment.MyAdapter.ContentHolder target) {
    target.imIcon = null;
    target.tvTitle = null;
  }
}
