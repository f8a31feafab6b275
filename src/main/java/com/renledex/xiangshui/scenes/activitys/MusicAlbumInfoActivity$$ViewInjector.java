/*
 * Binds the title and content TextViews of MusicAlbumInfoActivity by id, after the BaseActivity
 * bindings. reset clears the same fields in the same order.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class MusicAlbumInfoActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.MusicAlbumInfoActivity target, Object source) {
        // The base activity's views are bound first, so its fields are set before the subclass
        // fields.
        com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.music_info_tv_title, "field 'mTvTitle'");
        target.mTvTitle = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.music_info_tv_content, "field 'mTvContent'");
        target.mTvContent = (android.widget.TextView) view;
    }

    public static void reset(com.renledex.xiangshui.scenes.activitys.MusicAlbumInfoActivity target) {
        // Clears the base bindings and then nulls this class's two view fields.
        com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
        target.mTvTitle = null;
        target.mTvContent = null;
    }
}
