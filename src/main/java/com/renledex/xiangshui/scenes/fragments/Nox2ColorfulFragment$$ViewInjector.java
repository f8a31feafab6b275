/*
 * Looks up the colorful light screen's frame, color wheel, two icons and brightness seek bar by id
 * in source and assigns them to the fragment's fields. reset sets all five back to null.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.view.WheelMenu;

public class Nox2ColorfulFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Nox2ColorfulFragment target, Object source) {
    View view;
    // findRequiredView fails if an id is absent from source and names the field in its message, so
    // every listed view must exist in the layout.
    view = finder.findRequiredView(source, R.id.lightset_top_set, "field 'mFrameLayout'");
    target.mFrameLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.wm_nox2_color_wheel, "field 'mColorfulWm'");
    target.mColorfulWm = (WheelMenu) view;
    view = finder.findRequiredView(source, R.id.iv_volume, "field 'mIvNoLight'");
    target.mIvNoLight = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_brightness, "field 'mIvBrightness'");
    target.mIvBrightness = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sb_brightness_progress, "field 'mSeekBar'");
    target.mSeekBar = (SeekBar) view;
  }

  public static void reset(Nox2ColorfulFragment target) {
    target.mFrameLayout = null;
    target.mColorfulWm = null;
    target.mIvNoLight = null;
    target.mIvBrightness = null;
    target.mSeekBar = null;
  }
}
