/*
 * Binds the settings screen's views to NoxWifiDetailActivity's fields and routes clicks on seven
 * of them to the activity's single onClick method, which tells them apart by view id. inject runs
 * the base activity's bindings first and then looks up each view in source, so the layout must
 * already be set when it is called. reset undoes the field assignments in the same base-then-own
 * order.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class NoxWifiDetailActivity$$ViewInjector {
    /**
     * Each lookup uses findRequiredView, so a missing id fails at once with the given description
     * in the error instead of leaving a null field; the anonymous listeners capture target, which
     * is why it is final.
     */
    public static void inject(ButterKnife.Finder finder, final NoxWifiDetailActivity target, Object source) {
        // The base bindings come first so the fields BaseActivity declares are filled before any
        // of this class's are.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.nox_setting_si_fireware_ver, "field 'mSiFirewareVer' and method 'onClick'");
        target.mSiFirewareVer = (SettingItem) view;
        // Every listener here only forwards to target.onClick; the choice of action by view id is
        // made in the activity.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        target.onClick(view);
                    }
                });
        // This view is bound in one step because it gets no listener, so the view variable is not
        // needed.
        target.nox_setting_si_mac_address = (SettingItem) finder.findRequiredView(source, R.id.nox_setting_si_mac_address, "field 'nox_setting_si_mac_address'");
        view = finder.findRequiredView(source, R.id.nox_setting_si_device_id, "field 'mSiDeviceId'");
        target.mSiDeviceId = (SettingItem) view;
        // The two radio buttons and their group get no click listener; the activity attaches a
        // checked-change listener to the group itself after injection.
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
                    @Override
                    public void onClick(android.view.View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, R.id.nox_setting_si_clock_sleep, "field 'mSiClockSleep' and method 'onClick'");
        target.mSiClockSleep = (SettingItem) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, R.id.nox_setting_switch_wifi, "field 'mSwitchWifi' and method 'onClick'");
        target.mSwitchWifi = (SettingItem) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, R.id.nox_setting_tv_delete, "field 'mTvDelete' and method 'onClick'");
        target.mTvDelete = (TextView) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        target.onClick(view);
                    }
                });
        // The use-guide and questions rows are bound for clicks only and have no field, so reset
        // has nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.nox_setting_si_use_guide, "method 'onClick'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, R.id.nox_setting_si_questions, "method 'onClick'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        target.onClick(view);
                    }
                });
    }

    /**
     * Nulls the ten bound fields after the base reset; the listeners already set on the views stay
     * on them.
     */
    public static void reset(NoxWifiDetailActivity target) {
        BaseActivity$$ViewInjector.reset(target);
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
