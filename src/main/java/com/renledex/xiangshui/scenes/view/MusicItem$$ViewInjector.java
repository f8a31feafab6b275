/*
 * Assigns MusicItem's five view fields from the views found in the given source and clears them
 * again in reset. Unlike the MusicBarView binder, it attaches no listeners, since MusicItem sets
 * its own in initEvent.
 */
package com.renledex.xiangshui.scenes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

// Generated code from Butter Knife. Do not modify!
public class MusicItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, com.renledex.xiangshui.scenes.view.MusicItem target, Object source) {
    View view;
    // Each lookup fails with the quoted field name if the id is absent, and each view is cast to
    // the field's type.
    view = finder.findRequiredView(source, R.id.music_item_iv, "field 'iv_left'");
    target.iv_left = (ImageView) view;
    view = finder.findRequiredView(source, R.id.music_item_tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.music_item_tv_subtitle, "field 'tv_subTitle'");
    target.tv_subTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_selected_music, "field 'iv_selected'");
    target.iv_selected = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_select_music_more, "field 'iv_more'");
    target.iv_more = (ImageView) view;
  }

  public static void reset(com.renledex.xiangshui.scenes.view.MusicItem target) {
    target.iv_left = null;
    target.tv_title = null;
    target.tv_subTitle = null;
    target.iv_selected = null;
    target.iv_more = null;
  }
}
