/*
 * Wires the gesture-settings screen for a ButterKnife finder. The base activity's bindings run
 * first. Each of the two setting rows is stored into its field and also gets a listener that
 * forwards clicks to the target's onClick. reset clears both fields after the base reset.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class Nox2GestureSettingActivity$$ViewInjector
{
    /**
     * Each view is both kept in a field and given a listener, because the activity updates the row
     * subtitles and also opens a screen when a row is tapped.
     */
    public static void inject(ButterKnife.Finder finder, final Nox2GestureSettingActivity target, Object source)
    {
        BaseActivity$$ViewInjector.inject(finder, target, source);


        View view;
        view = finder.findRequiredView(source, R.id.gesture_control_si_wake_hand, "field 'mSiWakeHand' and method 'onClick'");
        target.mSiWakeHand = (SettingItem) view;
        view.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View p0)
                    {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.gesture_control_si_float_stop, "field 'mSiFloatStop' and method 'onClick'");
        target.mSiFloatStop = (SettingItem) view;
        view.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(
                            View p0)
                    {
                        target.onClick(p0);
                    }
                });
    }

    /**
     * Listeners stay attached; only the field references are released.
     */
    public static void reset(Nox2GestureSettingActivity target)
    {
        BaseActivity$$ViewInjector.reset(target);

        target.mSiWakeHand = null;
        target.mSiFloatStop = null;
    }
}
