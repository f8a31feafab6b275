/*
 * Binds MessageDetailActivity's content text view: inject runs the base activity binding and then
 * casts the required view into tv_content, and reset clears the base binding and that field.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class MessageDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.MessageDetailActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.message_detail_tv_content, "field 'tv_content'");
    target.tv_content = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.MessageDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.tv_content = null;
  }
}
