/*
 * Binds the views of the Nox BLE settings screen to the activity's fields and sends their clicks
 * to its single onClick method. inject first runs the inherited BaseActivity binding for the same
 * target. It then looks up each view by id from source through the Finder, casts it to the field's
 * type and, for most of them, attaches a listener that forwards the clicked view to
 * target.onClick. reset undoes the inherited binding and then nulls every field set here, so
 * inject must run before those fields are read.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class NoxBleDetalActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity target, Object source) {
    // Inherited bindings go first, so the parent's fields are ready before this subclass's own
    // fields are assigned.
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView throws when the layout lacks this id, and the quoted description names the
    // field and method in that error.
    view = finder.findRequiredView(source, R.id.nox_setting2_si_fireware_ver, "field 'mSiFirewareVer' and method 'onClick'");
    // The cast assumes the layout declares a SettingItem at this id; any other view class fails
    // here with a ClassCastException.
    target.mSiFirewareVer = (com.renledex.xiangshui.common.views.SettingItem) view;
    // Each listener captures the final target and passes the view itself, so the activity's
    // onClick tells rows apart by view id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_device_id, "field 'mSiDeviceId'");
    target.mSiDeviceId = (com.renledex.xiangshui.common.views.SettingItem) view;
    view = finder.findRequiredView(source, R.id.nox_setting2_si_alarm, "field 'mSiAlarm' and method 'onClick'");
    target.mSiAlarm = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_changewifi, "field 'mSiChangeWifi' and method 'onClick'");
    target.mSiChangeWifi = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_wireless_auto, "field 'mWirelessAuto' and method 'onClick'");
    target.mWirelessAuto = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_restore_factory, "field 'mRestoreFactory' and method 'onClick'");
    target.mRestoreFactory = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_mac_address, "field 'mMacID'");
    target.mMacID = (com.renledex.xiangshui.common.views.SettingItem) view;
    // This row is a plain TextView rather than a SettingItem, so the cast differs from its
    // neighbours.
    view = finder.findRequiredView(source, R.id.tv_device_setting, "field 'mTvSettings'");
    target.mTvSettings = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.nox_setting2_si_gesture, "field 'mSiGesture' and method 'onClick'");
    target.mSiGesture = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_tv_delete, "field 'mTvDelete' and method 'onClick'");
    target.mTvDelete = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // These three ids are bound only for clicks and have no field, so reset has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.nox_setting2_si_use_guide, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_questions, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_sync_log, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }
  /**
   * Nulls the ten fields that inject assigned, after the inherited reset, so the activity drops
   * its view references; listeners already set on the views are not removed here.
   */
  public static void reset(com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity target) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
    target.mSiFirewareVer = null;
    target.mSiDeviceId = null;
    target.mSiAlarm = null;
    target.mSiChangeWifi = null;
    target.mWirelessAuto = null;
    target.mRestoreFactory = null;
    target.mMacID = null;
    target.mTvSettings = null;
    target.mSiGesture = null;
    target.mTvDelete = null;
  }
}
