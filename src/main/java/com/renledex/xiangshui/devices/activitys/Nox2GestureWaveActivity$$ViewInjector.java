/*
 * Binds the gesture activity's views for ButterKnife. inject first runs the base activity's
 * binder, then looks up each id in source. It stores four image views in the target's fields and
 * sends clicks from the settings icon and three row layouts to the target's single onClick. reset
 * clears the base bindings and then those same four fields.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class Nox2GestureWaveActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.Nox2GestureWaveActivity target, Object source) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView raises an error naming the quoted field when the id is missing from source,
    // so the casts that follow never receive null.
    view = finder.findRequiredView(source, R.id.gesture_control_im_change_scene, "field 'mImChangeScene'");
    target.mImChangeScene = (ImageView) view;
    view = finder.findRequiredView(source, R.id.gesture_control_im_change_music, "field 'mImChangeMusic'");
    target.mImChangeMusic = (ImageView) view;
    view = finder.findRequiredView(source, R.id.gesture_control_im_invalid, "field 'mImDisable'");
    target.mImDisable = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_setting, "field 'mImSetting' and method 'onClick'");
    target.mImSetting = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onClick(v);
        }
      }
    );
    // The three row layouts only get listeners and are kept in no field; the target's onClick
    // tells them apart by view id.
    view = finder.findRequiredView(source, R.id.gesture_control_rl_change_music, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onClick(v);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.gesture_control_rl_change_light_color, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onClick(v);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.gesture_control_rl_invalid, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onClick(v);
        }
      }
    );
  }

  /**
   * reset clears only the four stored fields, because those are the only references inject kept;
   * the listeners stay attached to the views.
   */
  public static void reset(com.renledex.xiangshui.devices.activitys.Nox2GestureWaveActivity target) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);

    target.mImChangeScene = null;
    target.mImChangeMusic = null;
    target.mImDisable = null;
    target.mImSetting = null;
  }
}
