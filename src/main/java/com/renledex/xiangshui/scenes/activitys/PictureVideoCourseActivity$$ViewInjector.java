/*
 * Binds the course activity's view fields to views in the inflated layout. The base activity's
 * bindings run first. inject then asks the finder for each required view by resource id in the
 * source and casts it to the field's widget type. reset runs the base reset and then clears the
 * same seven fields.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class PictureVideoCourseActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PictureVideoCourseActivity target, Object source) {
        // Base class fields are bound first, so the subclass fields come on top of an already
        // bound base.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // The quoted text names the target field, so a lookup that fails on a missing id reports
        // which field could not be bound.
        view = finder.findRequiredView(source, R.id.web_picture_video, "field 'mWebView'");
        target.mWebView = (WebView) view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mImageViewBack'");
        target.mImageViewBack = (ImageView) view;
        view = finder.findRequiredView(source, R.id.iv_play_music, "field 'mImageViewPlayIcon'");
        target.mImageViewPlayIcon = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.rl_empty_data, "field 'relativeLayoutEmptyData'");
        target.relativeLayoutEmptyData = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.iv_music_loading, "field 'mIvMusicLoading'");
        target.mIvMusicLoading = (ImageView) view;
        view = finder.findRequiredView(source, R.id.bt_retry, "field 'mBtnRetry'");
        target.mBtnRetry = (Button) view;
    }

    /**
     * Nulls exactly the fields that inject set, so views are not held after teardown.
     */
    public static void reset(PictureVideoCourseActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mWebView = null;
        target.mImageViewBack = null;
        target.mImageViewPlayIcon = null;
        target.mTvTitle = null;
        target.relativeLayoutEmptyData = null;
        target.mIvMusicLoading = null;
        target.mBtnRetry = null;
    }
}
