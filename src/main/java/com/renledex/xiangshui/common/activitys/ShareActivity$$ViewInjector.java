/*
 * Binds ShareActivity's content container and platform grid from the given source, and routes
 * clicks on the outside area and the cancel text to the activity's onClick. inject fills the
 * fields, and reset clears them in the same base-first order.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class ShareActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ShareActivity target, Object source) {
        // Base bindings run first so inherited fields are filled before this subclass's own views.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // Required lookups: a layout missing any of these ids fails here, and the quoted string
        // names the member in that error.
        view = finder.findRequiredView(source, R.id.dialog_share_ll_content, "field 'mLlContent'");
        target.mLlContent = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.dialog_share_gd, "field 'mGdShares'");
        target.mGdShares = (android.widget.GridView) view;
        // The outside area and the cancel text share one handler, which the activity treats as
        // dismissal.
        view = finder.findRequiredView(source, R.id.dialog_share__outsize, "method 'onClick'");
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
        view = finder.findRequiredView(source, R.id.dialog_share_tv_cancel, "method 'onClick'");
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

    public static void reset(ShareActivity target) {
        // Only the fields are nulled; the click listeners set in inject stay on their views.
        BaseActivity$$ViewInjector.reset(target);
        target.mLlContent = null;
        target.mGdShares = null;
    }
}
