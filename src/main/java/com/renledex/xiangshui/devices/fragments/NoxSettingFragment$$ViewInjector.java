/*
 * Binds NoxSettingFragment to its inflated layout: inject looks up each view id through the
 * ButterKnife Finder, casts it into the matching fragment field and, for clickable items, routes
 * clicks to the fragment's single onClick(View), while reset nulls those fields again. The
 * fragment calls inject from onCreateView and reset from onDestroyView, so the fields are filled
 * only between those two calls.
 */
package com.renledex.xiangshui.devices.fragments;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.SettingItem;

public class NoxSettingFragment$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, so each id must exist in source; the description
   * string passed with it names the field or method that needed the view. Seven views get the same
   * kind of listener, each forwarding the clicked view to target.onClick, which then switches on
   * its id.
   */
  public static void inject(ButterKnife.Finder finder, final NoxSettingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nox_setting_si_fireware_ver, "field 'mSiFirewareVer' and method 'onClick'");
    target.mSiFirewareVer = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The same required lookup as the others, cast inline without going through the shared view
    // variable.
    target.nox_setting_si_mac_address = (SettingItem) finder.findRequiredView(source, R.id.nox_setting_si_mac_address, "field 'nox_setting_si_mac_address'");
    view = finder.findRequiredView(source, R.id.nox_setting_si_device_id, "field 'mSiDeviceId'");
    target.mSiDeviceId = (SettingItem) view;
    view = finder.findRequiredView(source, R.id.nox_setting_rb_unit_c, "field 'mRbUnitC'");
    target.mRbUnitC = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.nox_setting_rb_unit_f, "field 'mRbUnitF'");
    target.mRbUnitF = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.nox_setting_rg_unit, "field 'mRgUnit'");
    target.mRgUnit = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.nox_setting_si_alarm, "field 'mSiAlarm' and method 'onClick'");
    target.mSiAlarm = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting_si_clock_sleep, "field 'mSiClockSleep' and method 'onClick'");
    target.mSiClockSleep = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting_switch_wifi, "field 'mSwitchWifi' and method 'onClick'");
    target.mSwitchWifi = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting_tv_delete, "field 'mTvDelete' and method 'onClick'");
    target.mTvDelete = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // Only a click binding, with no field, which is why reset has nothing to clear for this id or
    // the next one.
    view = finder.findRequiredView(source, R.id.nox_setting_si_use_guide, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting_si_questions, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears the ten fields inject assigned so the fragment holds no views after onDestroyView; the
   * click listeners set by inject stay on the views themselves.
   */
  public static void reset(NoxSettingFragment target) {
    target.mSiFirewareVer = null;
    target.nox_setting_si_mac_address = null;
    target.mSiDeviceId = null;
    target.mRbUnitC = null;
    target.mRbUnitF = null;
    target.mRgUnit = null;
    target.mSiAlarm = null;
    target.mSiClockSleep = null;
    target.mSwitchWifi = null;
    target.mTvDelete = null;
  }
}
