/*
 * Binds the sleep-reminder screen's views to the activity's fields and releases them again. inject
 * runs the base activity binder first. It then finds each required view by id, casts it to the
 * field's type and stores it, and routes clicks on the switch to the activity's onClick. reset
 * clears the same fields after the base reset.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;

public class SleepRemindActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SleepRemindActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // findRequiredView fails with the given description if the id is missing from the layout,
        // so every field set here is non-null after inject returns.
        view = finder.findRequiredView(source, R.id.sleep_remind_sb_switch, "field 'sb_switch' and method 'onClick'");
        target.sb_switch = (SlipButton) view;
        // Besides the field binding, this wiring is why SleepRemindActivity.onClick receives
        // switch taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.wv_hour = (WheelView) finder.findRequiredView(source, R.id.sleep_remind_sb_wv_hour, "field 'wv_hour'");
        view = finder.findRequiredView(source, R.id.sleep_remind_sb_wv_min, "field 'wv_min'");
        target.wv_min = (WheelView) view;
        view = finder.findRequiredView(source, R.id.sleep_remind_sb_wv_am, "field 'wv_am'");
        target.wv_am = (WheelView) view;
        view = finder.findRequiredView(source, R.id.sleep_remind_rl_wheel, "field 'rl_wheels'");
        target.rl_wheels = (RelativeLayout) view;
    }

    /**
     * Nulls exactly the fields set in inject, after the base class clears its own.
     */
    public static void reset(SleepRemindActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.sb_switch = null;
        target.wv_hour = null;
        target.wv_min = null;
        target.wv_am = null;
        target.rl_wheels = null;
    }
}
