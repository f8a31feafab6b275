/*
 * Binds and unbinds the four SettingItem fields of AdvancedSetActivity for ButterKnife: inject
 * runs on ButterKnife.inject(activity) and reset on ButterKnife.reset(activity).
 */
package com.renledex.xiangshui.control.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class AdvancedSetActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.activity.AdvancedSetActivity target, Object source) {
    // Parent-class views are bound first, so BaseActivity fields are set before this class's own.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the quoted field description if the id is missing from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.nox_setting_si_smalllight, "field 'noxSmallLight'");
    target.noxSmallLight = (SettingItem) view;
    view = finder.findRequiredView(source, R.id.nox_setting_si_clock_sleep, "field 'noxClockSleep'");
    target.noxClockSleep = (SettingItem) view;
    view = finder.findRequiredView(source, R.id.nox_setting_si_gesture, "field 'noxSetGesture'");
    target.noxSetGesture = (SettingItem) view;
    view = finder.findRequiredView(source, R.id.nox_setting_si_edit_album, "field 'mEditAlbum'");
    target.mEditAlbum = (SettingItem) view;
  }

  public static void reset(com.renledex.xiangshui.control.activity.AdvancedSetActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    // Nulling each field drops the view references after teardown.
    target.noxSmallLight = null;
    target.noxClockSleep = null;
    target.noxSetGesture = null;
    target.mEditAlbum = null;
  }
}
