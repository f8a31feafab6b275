/*
 * Binds FriendAddActivity's account field after the base bindings and sends clicks on the search
 * icon to the activity's onClick. The icon is not kept in a field, so reset clears only the
 * account field.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class FriendAddActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendAddActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.friend_add_et_account, "field 'et_account'");
    target.et_account = (EditText) view;
    view = finder.findRequiredView(source, R.id.friend_add_im_search, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(FriendAddActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.et_account = null;
  }
}
