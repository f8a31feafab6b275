/*
 * Binds the message center's views to fields of MessageCenterActivity and clears them again.
 * inject runs the base activity binding first, then looks up three required views by id and casts
 * each into its target field. It also sends clicks on the friend-request row to the activity's
 * onClick. reset undoes the base binding and nulls the same three fields.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;

public class MessageCenterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.MessageCenterActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.message_center_lv_message, "field 'lv_messages'");
    target.lv_messages = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.message_center_ll_no_message, "field 'rl_nomessage'");
    target.rl_nomessage = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.message_center_im_newrequest, "field 'im_newRequest'");
    target.im_newRequest = (ImageView) view;
    // The clickable row is not kept in a field, so reset has nothing to clear for it, and the
    // listener stays on the view.
    view = finder.findRequiredView(source, R.id.message_center_rl_tofriendrequest, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.MessageCenterActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.lv_messages = null;
    target.rl_nomessage = null;
    target.im_newRequest = null;
  }
}
