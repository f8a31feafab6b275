/*
 * Binds eight views of DevicesFragment's layout to its package-visible fields and clears them
 * again. ButterKnife calls inject after the layout is inflated, to look up each id and cast it
 * into the field. It calls reset when the fragment's view is torn down. The ids and casts here
 * must match the @InjectView fields in DevicesFragment.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;

public class DevicesFragment$$ViewInjector {
    /**
     * Each lookup uses findRequiredView, whose third argument names the target field for
     * ButterKnife's error when the id is missing from the layout. The cast that follows throws
     * ClassCastException if the view under that id has a different type.
     */
    public static void inject(ButterKnife.Finder finder, final DevicesFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.header, "field 'headerView'");
        target.headerView = (HeaderView) view;
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = (ListViewInScrollview) view;
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.iv_empty, "field 'ivPic'");
        target.ivPic = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tips_clock, "field 'tvTips'");
        target.tvTips = (TextView) view;
        view = finder.findRequiredView(source, R.id.smart_mode_setting, "field 'mSmartSet'");
        target.mSmartSet = (SettingItem) view;
        view = finder.findRequiredView(source, R.id.smart_mode_container, "field 'mSmartModeContainer'");
        target.mSmartModeContainer = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.device_help, "field 'tvHelp'");
        target.tvHelp = (TextView) view;
    }
    /**
     * Nulls all eight fields so the fragment no longer holds views after
     * DevicesFragment.onDestroyView calls ButterKnife.reset.
     */
    public static void reset(DevicesFragment target) {
        target.headerView = null;
        target.listView = null;
        target.emptyView = null;
        target.ivPic = null;
        target.tvTips = null;
        target.mSmartSet = null;
        target.mSmartModeContainer = null;
        target.tvHelp = null;
    }
}
