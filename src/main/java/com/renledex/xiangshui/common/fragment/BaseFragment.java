/*
 * Common base for the app's fragments. In onCreate it takes the application, its shared
 * preferences and the host activity, which must be a BaseActivity, and then calls the init hook
 * for subclasses. It tracks whether the fragment is resumed, so loading indicators only appear
 * while it is visible. Its launch helpers open WebViewActivity or other screens and tag each
 * intent with the caller's simple class name under EXTRA_FROM, unless the caller already set that
 * extra.
 */
package com.renledex.xiangshui.common.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;

public class BaseFragment extends Fragment implements View.OnClickListener {
	public static final String EXTRA_FROM = "extra_from";
	
	public String mFrom;
	protected String TAG;
	
	public SleepaceApplication mApp;
	public BaseActivity mActivity;
	public SharedPreferences mSp;
	
	protected boolean mIsVisible; // 是否对用户可见
	
	public BaseFragment() {
		super();
		// Uses the runtime class name, so each subclass gets its own tag; this is also the default
		// EXTRA_FROM value.
		TAG = this.getClass().getSimpleName();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (SleepaceApplication) getActivity().getApplication();
		mSp = mApp.mSp;
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) getActivity();
		init(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// True only between onResume and onPause; showLoading(String) checks it.
		mIsVisible = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mIsVisible = false;
	}
	
	protected void init(Bundle bundle) {
	}
	
	protected void exit() {
		mApp.popActivity();
	}
	
	protected void startWebviewActivity(String url) {
		startWebviewActivity(url, this.getClass().getSimpleName(), "", false);
	}
	
	protected void startWebviewActivity(String url, boolean isDesc) {
		startWebviewActivity(url, this.getClass().getSimpleName(), "", isDesc);
	}
	
	protected void startWebviewActivity(String url,Bundle bundle) {
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		// Bundle extras go in first, so the url, from and both flag extras written after it
		// replace any same-named keys from the bundle.
		intent.putExtras(bundle);
		intent.putExtra("extra_url", url);
		intent.putExtra(EXTRA_FROM, TAG);
		intent.putExtra("extra_need_host", false);
		intent.putExtra("extra_describe_url", false);
		startActivity4I(intent);
	}
	
	protected void startWebviewActivity(String url, boolean isDesc, boolean isNeedHost) {
		startWebviewActivity(url, this.getClass().getSimpleName(), "", isDesc, isNeedHost);
	}
	
	protected void startWebviewActivity(String url, String title, boolean isDesc) {
		startWebviewActivity(url, this.getClass().getSimpleName(), title, isDesc);
	}
	
	protected void startWebviewActivity(String url, String from, String title, boolean isDesc) {
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra("extra_url", url);
		intent.putExtra(EXTRA_FROM, from);
		intent.putExtra("extra_need_host", false);
		intent.putExtra("extra_describe_url", isDesc);
		// A null or empty title adds no extra_title extra at all.
		if (title != null && !title.equals("")) {
			intent.putExtra("extra_title", title);
		}
		startActivity4I(intent);
	}
	
	protected void startWebviewActivity(String url, String from, String title, boolean isDesc, boolean isNeedHost) {
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra("extra_url", url);
		intent.putExtra(EXTRA_FROM, from);
		intent.putExtra("extra_need_host", isNeedHost);
		intent.putExtra("extra_describe_url", isDesc);
		if (title != null && !title.equals("")) {
			intent.putExtra("extra_title", title);
		}
		startActivity4I(intent);
	}
	
	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(mActivity, cls);
		startActivity4I(intent);
	}
	
	protected void startActivity4I(Intent intent) {
		// Keeps an EXTRA_FROM that the web view helpers set explicitly, instead of overwriting it
		// with TAG.
		if (!intent.hasExtra(EXTRA_FROM)) {
			intent.putExtra(EXTRA_FROM, TAG);
		}
		startActivity(intent);
	}
	
	protected void startActivity4Result(Class<?> cls, int requestCode) {
		Intent intent = new Intent(mActivity, cls);
		startActivity4Result(intent, requestCode);
	}
	
	protected void startActivity4Result(Intent intent, int requestCode) {
		// Unlike startActivity4I, this path adds no EXTRA_FROM.
		startActivityForResult(intent, requestCode);
	}
	
	protected void animActivity(int type) {
		// Type 1 picks one enter/exit pair and any other value the reverse order;
		// overridePendingTransition only takes effect right after an activity is started or
		// finished.
		if (type == 1) {
			mActivity.overridePendingTransition(R.anim.push_right_out, R.anim.push_left_in);
		} else {
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	public void startActivityWithBundle(Class<? extends BaseActivity> clazz, Bundle bundle) {
		Intent in = new Intent(mActivity, clazz);
		if (bundle != null) {
			in.putExtras(bundle);
		}
		startActivity4I(in);
	}
	
	/** 刷新ui */
	public void refreshUI() {
	}
	
	public void showLoading() {
		String tips = "";
		showLoading(tips);
	}
	
	public void showLoading(int resId) {
		if (isAdded()) {
			// getString needs an attached fragment, hence the isAdded check first.
			String tips = getString(resId);
			this.showLoading(tips);
		}
	}
	
	public void showLoading(String tips) {
		// The request is dropped silently while the fragment is paused; hideLoading has no
		// visibility check, so it still reaches the activity while paused.
		if (isAdded() && mIsVisible) {
			mActivity.showLoading(tips);
		}
	}
	
	public void hideLoading() {
		if (isAdded()) {
			mActivity.hideLoading();
		}
	}
}
