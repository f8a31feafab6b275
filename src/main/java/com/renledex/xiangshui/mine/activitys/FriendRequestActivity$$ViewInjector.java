/*
 * Binds the activity's request list and empty-state layout into its fields by id, and nulls them
 * again on reset; in both directions the base activity's bindings run first, then this class's two
 * fields.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class FriendRequestActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendRequestActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.friend_request_slv, "field 'slv_requests'");
    target.slv_requests = (SwipeMenuListView) view;
    view = finder.findRequiredView(source, R.id.message_center_ll_no_request, "field 'emptyView'");
    target.emptyView = (RelativeLayout) view;
  }

  /**
   * Clearing the fields drops the activity's references to these views, mirroring the two
   * assignments made in inject.
   */
  public static void reset(FriendRequestActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.slv_requests = null;
    target.emptyView = null;
  }
}
