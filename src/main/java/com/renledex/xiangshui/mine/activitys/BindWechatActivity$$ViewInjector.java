/*
 * Binds the account name, the cannot-unbind notice and the unbind text onto the activity's fields
 * by resource id after the base injector runs. Clicks on the unbind text go to the activity's
 * onClick. reset nulls these three fields after the base reset.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class BindWechatActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.BindWechatActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.bind_wechat_tv_account, "field 'tv_account'");
    target.tv_account = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_wechat_tv_cannot_unbind, "field 'tv_cannotUnbind'");
    target.tv_cannotUnbind = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_wechat_tv_unbind, "field 'tv_unbind' and method 'onClick'");
    target.tv_unbind = (TextView) view;
    // Only the unbind view gets a listener, and it passes the clicked view to onClick.
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.BindWechatActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.tv_account = null;
    target.tv_cannotUnbind = null;
    target.tv_unbind = null;
  }
}
