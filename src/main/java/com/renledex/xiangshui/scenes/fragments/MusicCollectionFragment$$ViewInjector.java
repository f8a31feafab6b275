/*
 * Binds MusicCollectionFragment's swipe list and no-data layout from a view tree, each as a
 * required view, and nulls both on reset so the fragment stops holding them after its view is
 * destroyed.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.renledex.xiangshui.R;

public class MusicCollectionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.fragments.MusicCollectionFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.music_collection_swlv, "field 'mSwlv'");
    target.mSwlv = (SwipeMenuListView) view;
    view = finder.findRequiredView(source, R.id.music_collection_rl_no_data, "field 'mRlNoData'");
    target.mRlNoData = (RelativeLayout) view;
  }

  public static void reset(com.renledex.xiangshui.scenes.fragments.MusicCollectionFragment target) {
    target.mSwlv = null;
    target.mRlNoData = null;
  }
}
