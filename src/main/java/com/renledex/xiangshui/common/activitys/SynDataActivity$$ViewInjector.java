/*
 * Binds SynDataActivity's progress circle, tip text, success and failure panels, error icon and
 * text, and root layout, then wires the retry and next buttons to its onClick. inject and reset
 * both deal with the base activity's bindings before this class's own. The cancel text is not
 * bound here; the activity finds it and sets its listener itself.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class SynDataActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SynDataActivity target, Object source) {
        // Base fields first, so this subclass's bindings never run before the inherited ones.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.syn_data_circle, "field 'synDataCircle'");
        target.synDataCircle = (com.renledex.xiangshui.scenes.view.CircleProgressView) view;
        view = finder.findRequiredView(source, R.id.syn_data_tips, "field 'synDataTips'");
        target.synDataTips = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.syn_data_success, "field 'synDataSuccess'");
        target.synDataSuccess = (android.widget.RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.syn_data_iv_error, "field 'synDataIvError'");
        target.synDataIvError = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.syn_data_tv_error, "field 'synDataTvError'");
        target.synDataTvError = (android.widget.TextView) view;
        // The failure panel uses the shared web_net_no_use id, not a syn_data_ id, so the layout
        // must contain that view.
        view = finder.findRequiredView(source, R.id.web_net_no_use, "field 'synDataFaile'");
        target.synDataFaile = (android.widget.RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.activity_syn_data, "field 'activitySynData'");
        target.activitySynData = (android.widget.RelativeLayout) view;
        // Retry and next both reach the same onClick, which tells them apart by view id.
        view = finder.findRequiredView(source, R.id.syn_data_bt_retry, "method 'onClick'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
        // Like the lookups above, this one is required, so a missing id makes injection fail, not
        // a null listener.
        view = finder.findRequiredView(source, R.id.syn_data_next, "method 'onClick'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
    }

    public static void reset(SynDataActivity target) {
        // Listeners on retry and next are left in place; only the seven view fields are cleared.
        BaseActivity$$ViewInjector.reset(target);
        target.synDataCircle = null;
        target.synDataTips = null;
        target.synDataSuccess = null;
        target.synDataIvError = null;
        target.synDataTvError = null;
        target.synDataFaile = null;
        target.activitySynData = null;
    }
}
