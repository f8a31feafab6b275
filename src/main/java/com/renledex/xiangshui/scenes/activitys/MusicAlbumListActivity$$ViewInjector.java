/*
 * Binds the album list view from the layout into MusicAlbumListActivity's mLvAlbumList after the
 * base activity's bindings, and clears it again on reset.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;

public class MusicAlbumListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MusicAlbumListActivity target, Object source) {
    // Inherited fields are bound through the base injector first, so the activity's header and
    // other base views are set along with this class's own field.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with this field description if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.music_album_list_lv, "field 'mLvAlbumList'");
    target.mLvAlbumList = (PullToRefreshListView) view;
  }

  public static void reset(MusicAlbumListActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mLvAlbumList = null;
  }
}
