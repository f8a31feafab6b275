/*
 * Binds the views of SleepSetActivity's sleep-setting screen into the activity's fields and points
 * the click listeners of both setting items at the activity's onClick. inject runs the base
 * activity's bindings first, then looks up each view by id in the source and casts it to the
 * field's type. reset clears the same fields after the base reset, so it belongs after inject,
 * once the views are no longer used.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class SleepSetActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.SleepSetActivity target, Object source) {
        // Inherited fields are bound before this class's own, so the base state is ready when the
        // subclass fields are set.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // findRequiredView fails if the id is absent. The text names the field and method for that
        // failure's message.
        view = finder.findRequiredView(source, R.id.smart_mode_setting, "field 'smartModeSetting' and method 'onClick'");
        target.smartModeSetting = (SettingItem) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.light_setting, "field 'lightSetting' and method 'onClick'");
        target.lightSetting = (SettingItem) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View p0) {
                    target.onClick(p0);
                }
            });
        // The container is only stored and gets no click listener.
        view = finder.findRequiredView(source, R.id.lightset_container, "field 'lightsetContainer'");
        target.lightsetContainer = (LinearLayout) view;
    }

    public static void reset(com.renledex.xiangshui.scenes.activitys.SleepSetActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        // Nulling the references lets the views be freed once the activity is gone.
        target.smartModeSetting = null;
        target.lightSetting = null;
        target.lightsetContainer = null;
    }
}
