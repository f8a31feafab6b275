/*
 * Fills one list row's holder with its avatar image, name text and operation text, each found by
 * id inside the row view passed as source; reset nulls the same three references.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class FriendRequestActivity$RequestAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendRequestActivity.RequestAdapter.ViewHolder target, Object source) {
    View view;
    // Every lookup is required, so a row layout lacking any of these ids fails here instead of
    // leaving a null field behind.
    view = finder.findRequiredView(source, R.id.friend_request_item_im_icon, "field 'im_icon'");
    target.im_icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.friend_request_item_tv_name, "field 'tv_name'");
    target.tv_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.friend_request_item_tv_operation, "field 'tv_operation'");
    target.tv_operation = (TextView) view;
  }

  public static void reset(FriendRequestActivity.RequestAdapter.ViewHolder target) {
    target.im_icon = null;
    target.tv_name = null;
    target.tv_operation = null;
  }
}
