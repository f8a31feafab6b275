/*
 * Wires the hover-gesture screen's views to a ButterKnife finder. The base activity's bindings run
 * first. The two check images are then stored into the target's fields, and clicks from the two
 * row containers are sent to the target's onClick. reset undoes the field bindings in the same
 * base-first order.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class Nox2GestureHoverActivity$$ViewInjector
{
    /**
     * findRequiredView gets a description string that only appears in its error when the id is
     * absent. Listeners go on the rows, not the images, so a tap anywhere on a row reaches onClick
     * with the row view, whose id picks the option.
     */
    public static void inject(ButterKnife.Finder finder, final Nox2GestureHoverActivity target, Object source)
    {
        BaseActivity$$ViewInjector.inject(finder, target, source);


        View view;
        view = finder.findRequiredView(source, R.id.gesture_control_im_music_control, "field 'mImMusicControl'");
        target.mImMusicControl = (ImageView) view;
        view = finder.findRequiredView(source, R.id.gesture_control_im_disable, "field 'mImDisable'");
        target.mImDisable = (ImageView) view;
        view = finder.findRequiredView(source, R.id.gesture_control_rl_music_control, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View p0)
                    {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.gesture_control_rl_disable, "method 'onClick'");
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
     * Only the two image fields are set to null; the click listeners attached in inject stay on
     * their views.
     */
    public static void reset(Nox2GestureHoverActivity target)
    {
        BaseActivity$$ViewInjector.reset(target);

        target.mImMusicControl = null;
        target.mImDisable = null;
    }
}
