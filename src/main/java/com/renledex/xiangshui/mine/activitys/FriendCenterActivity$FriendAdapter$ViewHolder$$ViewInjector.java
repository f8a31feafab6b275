/*
 * Copies a friend row's avatar ImageView and name TextView out of the inflated row into its view
 * holder, and clears both references again on reset.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class FriendCenterActivity$FriendAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final FriendCenterActivity.FriendAdapter.ViewHolder target, Object source)
  {
    View view;
    // findRequiredView fails when the id is absent from the row; the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.friend_request_item_im_icon, "field 'im_icon'");
    target.im_icon = ((ImageView)view);
    view = finder.findRequiredView(source, R.id.friend_request_item_tv_name, "field 'tv_name'");
    target.tv_name = ((TextView)view);
  }

  public static void reset(FriendCenterActivity.FriendAdapter.ViewHolder target) {
    target.im_icon = null;
    target.tv_name = null;
  }
}
