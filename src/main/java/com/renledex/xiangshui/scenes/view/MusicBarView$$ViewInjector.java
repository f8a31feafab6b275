/*
 * Binds MusicBarView's view fields to the views inside a given source, and wires its two image
 * buttons to the view's own click handler; reset drops those references again. MusicBarView calls
 * inject through ButterKnife.inject right after inflating its layout, so every id looked up here
 * must exist in that layout.
 */
package com.renledex.xiangshui.scenes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

// Generated code from Butter Knife. Do not modify!
public class MusicBarView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.view.MusicBarView target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is missing, and the quoted
    // text names the field in that failure. Each result is cast to the field's declared type, so a
    // layout view of another class makes the cast fail.
    view = finder.findRequiredView(source, R.id.music_controller_tv_state_no_music, "field 'mTvStateNoMusic'");
    target.mTvStateNoMusic = (TextView) view;
    view = finder.findRequiredView(source, R.id.music_controller_pv, "field 'mPv'");
    target.mPv = (PortraitProgressView) view;
    view = finder.findRequiredView(source, R.id.music_controller_tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.music_controller_tv_singer, "field 'mTvSinger'");
    target.mTvSinger = (TextView) view;
    view = finder.findRequiredView(source, R.id.music_controller_rl_state_singing, "field 'mRlStateSinging'");
    target.mRlStateSinging = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.music_controller_im_next, "field 'mImNext' and method 'onClick'");
    target.mImNext = (ImageView) view;
    // Both buttons forward to MusicBarView.onClick, which tells them apart by view id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.music_controller_im_play, "field 'mImPlay' and method 'onClick'");
    target.mImPlay = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.scenes.view.MusicBarView target) {
    target.mTvStateNoMusic = null;
    target.mPv = null;
    target.mTvTitle = null;
    target.mTvSinger = null;
    target.mRlStateSinging = null;
    target.mImNext = null;
    target.mImPlay = null;
  }
}
