/*
 * Binds the Wi-Fi configuration screen's views to the activity's fields and routes their clicks.
 * inject first runs the base activity's binding, then looks up each required view by ID, casts it
 * into the matching field, and gives the three clickable views a listener that forwards to the
 * activity's single onClick. reset clears the same seven fields after the base reset, so a field
 * added to or removed from inject must be matched here.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.reports.view.ScoreBar;

/**
 * 此类由ButterKnife库自动生成,用于View的初始化
 */
public class Nox2WConfigurationActivity$$ViewInjector {
    /**
     * The third argument of each lookup names the field and method, and serves as the description
     * reported when the layout lacks that ID.
     */
    public static void inject(final ButterKnife.Finder finder, final Nox2WConfigurationActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.iv_fail, "field 'mImFail'");
        target.mImFail = (ImageView) view;
        view = finder.findRequiredView(source, R.id.cv_progress, "field 'mCvProgress'");
        target.mCvProgress = (ScoreBar) view;
        view = finder.findRequiredView(source, R.id.tv_progress_title, "field 'mTvProgressTitle'");
        target.mTvProgressTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_progress_msg, "field 'mTvProgressMsg'");
        target.mTvProgressMsg = (TextView) view;
        // All three listeners call the same target.onClick, which tells the views apart by their
        // IDs.
        view = finder.findRequiredView(source, R.id.tv_see_fail_reason, "field 'mTvSeeFailReason' and method 'onClick'");
        target.mTvSeeFailReason = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_retry, "field 'mBtnRetry' and method 'onClick'");
        target.mBtnRetry = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_cancel, "field 'cancelView' and method 'onClick'");
        target.cancelView = view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onClick(view);
                    }
                });
    }

    /**
     * Dropping these references lets the views be released with the layout once the screen is
     * gone.
     */
    public static void reset(Nox2WConfigurationActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mImFail = null;
        target.mCvProgress = null;
        target.mTvProgressTitle = null;
        target.mTvProgressMsg = null;
        target.mTvSeeFailReason = null;
        target.mBtnRetry = null;
        target.cancelView = null;
    }
}
