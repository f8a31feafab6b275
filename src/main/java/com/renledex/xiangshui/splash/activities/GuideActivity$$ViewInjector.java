/*
 * Binds GuideActivity's welcome text and its two buttons from the layout after the base activity's
 * views are bound, and reset clears the same three fields in the same parent-first order. A
 * missing id fails inside findRequiredView, which reports the quoted field name.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class GuideActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, GuideActivity target, Object source) {
		BaseActivity$$ViewInjector.inject(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.tv_welcome,
				"field 'tvWelcome'");
		target.tvWelcome = (TextView) view;
		view = finder.findRequiredView(source, R.id.btn_ignor, "field 'btIgnor'");
		target.btIgnor = (Button) view;
		view = finder.findRequiredView(source, R.id.btn_add, "field 'btAdd'");
		target.btAdd = (Button) view;
	}

	public static void reset(GuideActivity target) {
		BaseActivity$$ViewInjector.reset(target);

		target.tvWelcome = null;
		target.btIgnor = null;
		target.btAdd = null;
	}
}
