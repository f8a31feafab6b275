/*
 * Binds the upgrade screen's views to fields of Nox2WUpgradeActivity and connects its three
 * clickable views to that activity's onClick; reset clears the same fields. inject runs the
 * BaseActivity binding first, then looks up each view by id in source. findRequiredView fails when
 * an id is absent, and the quoted text names the field in that failure.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.reports.view.ScoreBar;

public class Nox2WUpgradeActivity$$ViewInjector {
    /**
     * Each listener captures the final target, so a click on the failure-reason link, the OK
     * button or the next-time button passes the clicked view to the single onClick, which switches
     * on its id.
     */
    public static void inject(ButterKnife.Finder finder, final Nox2WUpgradeActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.iv_fail, "field 'mIvFail'");
        target.mIvFail = (ImageView) view;
        view = finder.findRequiredView(source, R.id.cv_progress, "field 'mCvProgress'");
        target.mCvProgress = (ScoreBar) view;
        view = finder.findRequiredView(source, R.id.tv_progress_title, "field 'mTvProgressTitle'");
        target.mTvProgressTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_progress_msg, "field 'mTvProgressMsg'");
        target.mTvProgressMsg = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_see_fail_reason, "field 'mTvSeeFailReason' and method 'onClick'");
        target.mTvSeeFailReason = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_ok, "field 'mBtnOk' and method 'onClick'");
        target.mBtnOk = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_next_time, "field 'mBtnNextTime' and method 'onClick'");
        target.mBtnNextTime = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Runs the base reset first, then nulls the same seven fields so the activity keeps no view
     * references once unbound; a view used after reset is null.
     */
    public static void reset(Nox2WUpgradeActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mIvFail = null;
        target.mCvProgress = null;
        target.mTvProgressTitle = null;
        target.mTvProgressMsg = null;
        target.mTvSeeFailReason = null;
        target.mBtnOk = null;
        target.mBtnNextTime = null;
    }
}
