/*
 * Binds MineFragment's views from a view hierarchy and sends their clicks back to the fragment.
 * inject looks up each view by id and stores four of them in the fragment's package-visible
 * fields. It gives nine views a listener that forwards to the single onClick, which tells them
 * apart by id. reset nulls the four stored fields again, while the listeners stay on the views.
 */
package com.renledex.xiangshui.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class MineFragment$$ViewInjector {
  /**
   * Every lookup is required, so a layout that lacks any of these ids makes inject fail; the
   * quoted text only names the field or method in that failure message. target is final because
   * each anonymous listener captures it.
   */
  public static void inject(final ButterKnife.Finder finder, final com.renledex.xiangshui.mine.MineFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mine_im_right_notices_dot, "field 'im_noticesdot'");
    target.im_noticesdot = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.mine_im_portrait, "field 'im_portrait' and method 'onClick'");
    target.im_portrait = (com.renledex.xiangshui.common.views.CornerImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // Stored only, with no listener, since mine_tv_username is not among the ids that onClick
    // handles.
    target.tv_username = (android.widget.TextView) finder.findRequiredView(source, R.id.mine_tv_username, "field 'tv_username'");
    view = finder.findRequiredView(source, R.id.mine_item_sleep_remind, "field 'si_sleepRemind' and method 'onClick'");
    target.si_sleepRemind = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // From here on the views only get listeners and are kept in no field, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.mine_im_right_notices, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mine_item_friend, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mine_item_ranking_list, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mine_item_sleep_plan, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mine_item_feedback, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mine_item_setting, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mine_item_go_htb, "method 'onClick'");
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

  /**
   * Clears only the four view fields, so the fragment stops holding views once its view is gone;
   * the click listeners set in inject are not removed.
   */
  public static void reset(com.renledex.xiangshui.mine.MineFragment target) {
    target.im_noticesdot = null;
    target.im_portrait = null;
    target.tv_username = null;
    target.si_sleepRemind = null;
  }
}
