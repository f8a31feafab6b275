/*
 * Binds the music name and description text views into MusicDescActivity after the base activity's
 * bindings, and clears both on reset.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class MusicDescActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MusicDescActivity target, Object source) {
    // Base fields are bound first through the base injector. reset likewise clears the base fields
    // before this class's two fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the given field description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName'");
    target.tvMusicName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
    target.tvDesc = (TextView) view;
  }

  public static void reset(MusicDescActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.tvMusicName = null;
    target.tvDesc = null;
  }
}
