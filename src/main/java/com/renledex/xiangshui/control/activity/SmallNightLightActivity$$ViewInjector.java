/*
 * Binds the views of SmallNightLightActivity's layout to its fields and sends clicks on its two
 * setting rows to the activity's onClick. A matching reset clears those fields again. Both inject
 * and reset first run the base activity's binder, so inherited views are handled before these.
 * findRequiredView takes a description string that ButterKnife uses in its error when a required
 * view is missing from the layout.
 */
package com.renledex.xiangshui.control.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;

public class SmallNightLightActivity$$ViewInjector {
    /**
     * Assigns each view to its field by casting it to the field's type, so the layout's view types
     * must match the fields.
     */
    public static void inject(ButterKnife.Finder finder, final SmallNightLightActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.small_light_switch, "field 'sbOpenSmallLight'");
        target.sbOpenSmallLight = (SlipButton) view;
        view = finder.findRequiredView(source, R.id.small_light_setting, "field 'mSISmallLightSetting' and method 'onClick'");
        target.mSISmallLightSetting = (SettingItem) view;
        // Both setting rows share the activity's single onClick, which tells them apart by view
        // id.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.small_light_time, "field 'mSISmallLightTime' and method 'onClick'");
        target.mSISmallLightTime = (SettingItem) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.layout_small_light, "field 'vSmallLightLayout'");
        target.vSmallLightLayout = (LinearLayout) view;
    }

    /**
     * Nulls only the four fields set in inject, after the base class clears its own.
     */
    public static void reset(SmallNightLightActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.sbOpenSmallLight = null;
        target.mSISmallLightSetting = null;
        target.mSISmallLightTime = null;
        target.vSmallLightLayout = null;
    }
}
