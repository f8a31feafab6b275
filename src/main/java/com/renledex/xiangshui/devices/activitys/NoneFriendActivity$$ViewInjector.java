/*
 * Connects the no-friend screen's header, image, tip text and add button to the fields of a
 * NoneFriendActivity, after running the base class binding. reset runs the base reset and then
 * nulls the same four fields.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.HeaderView;

public class NoneFriendActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoneFriendActivity target, Object source) {
    // Inherited BaseActivity fields are bound before the fields of this screen.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // Each lookup throws, naming the quoted field, if its id is not found in source.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = (HeaderView) view;
    view = finder.findRequiredView(source, R.id.iv_winner, "field 'mIv'");
    target.mIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_tips, "field 'mTvTips'");
    target.mTvTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_add_friend, "field 'mBtAdd'");
    target.mBtAdd = (Button) view;
  }

  public static void reset(NoneFriendActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mHeader = null;
    target.mIv = null;
    target.mTvTips = null;
    target.mBtAdd = null;
  }
}
