/*
 * Binds the four @InjectView fields of ChannelMusicActivity to views and clears them again. inject
 * lets the base activity's injector run first, then looks up each id with findRequiredView and
 * casts the result to the field's type. reset clears the base fields first and then nulls the same
 * four fields.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;

public class ChannelMusicActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChannelMusicActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The description text names the target field, so a missing id is reported by field name
    // instead of failing later at the cast.
    view = finder.findRequiredView(source, R.id.album_detail_bt_retry, "field 'btRefresh'");
    target.btRefresh = (Button) view;
    view = finder.findRequiredView(source, R.id.sleep_theme_lv, "field 'channelMusicList'");
    target.channelMusicList = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.layout_no_network, "field 'noNetContainer'");
    target.noNetContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.head_view, "field 'mHeadView'");
    target.mHeadView = (HeaderView) view;
  }

  /**
   * Reached through ButterKnife.reset in the activity's onDestroy, so the activity no longer keeps
   * references to its views.
   */
  public static void reset(ChannelMusicActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.btRefresh = null;
    target.channelMusicList = null;
    target.noNetContainer = null;
    target.mHeadView = null;
  }
}
