/*
 * Binds the views of the password screen's layout to the matching fields of PasswordSetActivity
 * and later clears them. inject first lets the base activity's injector fill its own fields. It
 * then looks up nine ids through the finder as required views and casts each one to its field's
 * widget type. reset undoes both parts in the same order and nulls the same nine fields, mirroring
 * the @InjectView annotations on the activity.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class PasswordSetActivity$$ViewInjector {
    /**
     * The quoted text passed with each id describes the field in the failure the finder raises
     * when that id cannot be found in source, so a layout missing one of these views fails here
     * rather than later.
     */
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.splash.activities.PasswordSetActivity target, Object source) {
        // The base injector runs first so the inherited fields are bound before this class's own
        // ones, and both come from the same source.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.head_iv_back, "field 'headIvBack'");
        // The cast is unchecked at compile time: if the layout puts a different widget type under
        // this id, a ClassCastException is thrown at injection.
        target.headIvBack = (ImageView) view;
        view = finder.findRequiredView(source, R.id.head_tv_title, "field 'headTvTitle'");
        target.headTvTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.head_right, "field 'headRight'");
        target.headRight = (TextView) view;
        view = finder.findRequiredView(source, R.id.pt_login_password, "field 'ptLoginPassword'");
        target.ptLoginPassword = (TextView) view;
        view = finder.findRequiredView(source, R.id.password_set_password, "field 'passwordSetPassword'");
        target.passwordSetPassword = (EditText) view;
        view = finder.findRequiredView(source, R.id.password_visible, "field 'passwordVisible'");
        target.passwordVisible = (ImageView) view;
        view = finder.findRequiredView(source, R.id.password_set_input, "field 'passwordSetInput'");
        target.passwordSetInput = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.password_set_confirm, "field 'passwordSetConfirm'");
        target.passwordSetConfirm = (Button) view;
        view = finder.findRequiredView(source, R.id.activity_password_set, "field 'activityPasswordSet'");
        target.activityPasswordSet = (RelativeLayout) view;
    }

    /**
     * Drops the view references so the activity no longer holds them once it is torn down; the
     * base reset is called first, matching the order used in inject.
     */
    public static void reset(com.renledex.xiangshui.splash.activities.PasswordSetActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.headIvBack = null;
        target.headTvTitle = null;
        target.headRight = null;
        target.ptLoginPassword = null;
        target.passwordSetPassword = null;
        target.passwordVisible = null;
        target.passwordSetInput = null;
        target.passwordSetConfirm = null;
        target.activityPasswordSet = null;
    }
}
