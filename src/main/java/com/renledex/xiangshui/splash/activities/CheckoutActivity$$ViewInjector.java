/*
 * Binds the views of CheckoutActivity's layout into its fields and later clears them, in the form
 * of ButterKnife's generated injectors. inject first runs the parent injector, so base-class
 * fields are bound before this class's own. It then looks up each id through findRequiredView and
 * casts the view to the field's declared type. reset works the same way in reverse: it clears the
 * base fields first and then nulls each field that inject set.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class CheckoutActivity$$ViewInjector {
	/**
	 * source is the object the finder searches. Each lookup passes a field description, which
	 * ButterKnife puts in the error when the id is missing. A view of the wrong class fails at the
	 * cast that follows.
	 */
	public static void inject(ButterKnife.Finder finder, CheckoutActivity target, Object source) {
		BaseActivity$$ViewInjector.inject(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.head_iv_back,
				"field 'headIvBack'");
		target.headIvBack = (ImageView) view;
		view = finder.findRequiredView(source, R.id.head_tv_title,
				"field 'headTvTitle'");
		target.headTvTitle = (TextView) view;
		view = finder.findRequiredView(source, R.id.head_right,
				"field 'headRight'");
		target.headRight = (TextView) view;
		view = finder.findRequiredView(source, R.id.checkout_tv,
				"field 'checkoutTv'");
		target.checkoutTv = (TextView) view;
		view = finder.findRequiredView(source, R.id.checkout_code,
				"field 'checkoutCode'");
		target.checkoutCode = (EditText) view;
		view = finder.findRequiredView(source, R.id.checkout_recode,
				"field 'checkoutRecode'");
		target.checkoutRecode = (Button) view;
		view = finder.findRequiredView(source, R.id.checkout_get_code,
				"field 'checkoutGetCode'");
		target.checkoutGetCode = (RelativeLayout) view;
		view = finder.findRequiredView(source, R.id.checkout_instruction,
				"field 'checkoutInstruction'");
		target.checkoutInstruction = (TextView) view;
		view = finder.findRequiredView(source, R.id.checkout_confirm,
				"field 'checkoutConfirm'");
		target.checkoutConfirm = (Button) view;
		view = finder.findRequiredView(source, R.id.activity_checkout,
				"field 'activityCheckout'");
		target.activityCheckout = (RelativeLayout) view;
	}

	/**
	 * Nulls every field that inject sets, so the activity stops holding its views. The base reset
	 * runs first, in the same order as inject.
	 */
	public static void reset(CheckoutActivity target) {
		BaseActivity$$ViewInjector.reset(target);

		target.headIvBack = null;
		target.headTvTitle = null;
		target.headRight = null;
		target.checkoutTv = null;
		target.checkoutCode = null;
		target.checkoutRecode = null;
		target.checkoutGetCode = null;
		target.checkoutInstruction = null;
		target.checkoutConfirm = null;
		target.activityCheckout = null;
	}
}
