/*
 * Binds the alarm editor's views by resource id after the base activity's views are bound: the
 * three time wheels, the music and wake-time items, and the two wake-up switches. reset clears the
 * same fields.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class PhoneEditClockActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.PhoneEditClockActivity target, Object source) {
    // The base class's views are bound first, so the header and other inherited fields are set
    // before this activity's own fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.hour, "field 'mHour'");
    target.mHour = (com.renledex.xiangshui.common.views.replaceWheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.minute, "field 'mMin'");
    target.mMin = (com.renledex.xiangshui.common.views.replaceWheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.apm, "field 'mAPM'");
    target.mAPM = (com.renledex.xiangshui.common.views.replaceWheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.phone_edit_clock_music, "field 'mSIMusic'");
    target.mSIMusic = (com.renledex.xiangshui.common.views.SettingItem) view;
    view = finder.findRequiredView(source, R.id.phone_edit_clock_wake_up_time_range, "field 'mSITime'");
    target.mSITime = (com.renledex.xiangshui.common.views.SettingItem) view;
    view = finder.findRequiredView(source, R.id.sb_wake_up_later, "field 'mWake'");
    target.mWake = (com.renledex.xiangshui.common.views.SlipButton) view;
    view = finder.findRequiredView(source, R.id.sb_wake_up_smart_awake, "field 'mSmartWakeUp'");
    target.mSmartWakeUp = (com.renledex.xiangshui.common.views.SlipButton) view;
  }

  /**
   * Undoes inject in the same order. The base fields are cleared first, then each field that
   * inject set is set back to null.
   */
  public static void reset(com.renledex.xiangshui.scenes.activitys.PhoneEditClockActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mHour = null;
    target.mMin = null;
    target.mAPM = null;
    target.mSIMusic = null;
    target.mSITime = null;
    target.mWake = null;
    target.mSmartWakeUp = null;
  }
}
