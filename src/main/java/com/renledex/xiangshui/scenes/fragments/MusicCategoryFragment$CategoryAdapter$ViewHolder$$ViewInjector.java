/*
 * Fills a category cell holder's icon and name fields from one inflated item view, with both
 * lookups required, and nulls both fields on reset; the holder's constructor runs inject once for
 * each newly inflated cell.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class MusicCategoryFragment$CategoryAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.fragments.MusicCategoryFragment.CategoryAdapter.ViewHolder target, Object source) {
    View view;
    // The description string names the target field, so ButterKnife can report a missing view
    // against it.
    view = finder.findRequiredView(source, R.id.music_category_item_im_icon, "field 'imIcon'");
    target.imIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.music_category_item_tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.scenes.fragments.MusicCategoryFragment.CategoryAdapter.ViewHolder target) {
    target.imIcon = null;
    target.tvName = null;
  }
}
