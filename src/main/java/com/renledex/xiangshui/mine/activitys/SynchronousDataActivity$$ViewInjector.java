/*
 * Binds the data-sync screen's views into the activity's fields and sends taps on the connect
 * button to the activity's onClick; reset clears those fields again.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.HeaderView;

public class SynchronousDataActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SynchronousDataActivity target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.tv_warm_tips, "field 'tvWarmTips'");
    target.tvWarmTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_connect_switch, "field 'btConnectSwitch' and method 'onClick'");
    target.btConnectSwitch = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header, "field 'mHeaderView'");
    target.mHeaderView = (HeaderView) view;
  }

  /**
   * Drops the view references so the activity no longer holds them after unbinding.
   */
  public static void reset(SynchronousDataActivity target) {
    target.tvWarmTips = null;
    target.btConnectSwitch = null;
    target.mHeaderView = null;
  }
}
