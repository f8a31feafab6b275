/*
 * Shows a bottom sheet of share platforms that slides in on start and slides out before every
 * close. The title, link and icon URL come from intent extras and go into a Umeng ShareAction when
 * a grid cell is tapped. The SDK callback turns the outcome into a RESULT_OK reply carrying a
 * success flag and the platform, then closes the sheet. onActivityResult must pass results on to
 * UMShareAPI so that the callback can fire.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_ICON_URL = "extra_icon_url";
	public static final String EXTRA_RESULT = "extra_result";
	public static final String EXTRA_PLATFORM = "extra_platform";
	private Animation mBottomIn;
	private Animation mBottomOut;
	@InjectView(R.id.dialog_share_ll_content)
    LinearLayout mLlContent;

    /**
     * Parallel to mPlatformDrawableRes by index, and a grid position picks the SHARE_MEDIA in
     * onItemClick by this same order, so all three must change together.
     */
    private int[] mPlatformNameRes = {R.string.weixin_login, R.string.friend_cicle,
            R.string.qq, R.string.qzone};
    @InjectView(R.id.dialog_share_gd)
	GridView mGdShares;
	private int[] mPlatformDrawableRes = {R.drawable.discovery_btn_share_weixin,
            R.drawable.discovery_btn_share_weixin_friend, R.drawable.discovery_btn_share_qq,
			R.drawable.discovery_btn_share_qqzone};
	private String mTitle;
	private String mUrl;
	private String mIconUrl;

    @Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_share);
		// Injection must come before mGdShares is used; both views are null until then.
		ButterKnife.inject(this);

		mGdShares.setAdapter(new PlatFormAdapter());
		mGdShares.setOnItemClickListener(this);

		// Any of these extras may be absent; each is checked with TextUtils.isEmpty before use, so
		// null and "" both mean "leave out".
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		mIconUrl = getIntent().getStringExtra(EXTRA_ICON_URL);
	}

	@OnClick({R.id.dialog_share_tv_cancel, R.id.dialog_share__outsize})
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loaded once and reused, with its duration forced to 200 ms whatever the resource says.
		if (mBottomIn == null) {
			mBottomIn = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
			mBottomIn.setDuration(200);
		}
		// Runs on every onStart, so the sheet slides in again each time the activity returns to
		// view.
		mLlContent.startAnimation(mBottomIn);
	}

	/**
	 * Every close path (cancel, outside tap, share result) comes through here, so the activity
	 * stays open until the 200 ms slide-out ends.
	 */
	public void finish() {
		if (mBottomOut == null) {
			mBottomOut = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
			mBottomOut.setDuration(200);
		}

		// The listener is set again on each call, and the real finish is deferred to
		// onAnimationEnd; calling super.finish() directly would skip the slide-out.
		mBottomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ShareActivity.super.finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		mLlContent.startAnimation(mBottomOut);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// WEIXIN is the fallback for any position the switch does not list.
		SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
		ShareAction shareAction = new ShareAction(this);
		switch (position) {
			case 0:
				share_media = SHARE_MEDIA.WEIXIN;
				// A title is set only for positions 0 and 1; the other platforms get mTitle only
				// as the text below.
				if (!TextUtils.isEmpty(mTitle)) {
					shareAction.withTitle(mTitle);
				}
				break;
			case 1:
				share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
				if (!TextUtils.isEmpty(mTitle)) {
					shareAction.withTitle(mTitle);
				}
				break;
			case 2:
				share_media = SHARE_MEDIA.QQ;
				break;
			case 3:
				share_media = SHARE_MEDIA.QZONE;
				break;
			case 4:
				share_media = SHARE_MEDIA.SINA;
				break;
			default:
				break;
		}

		if (!TextUtils.isEmpty(mTitle)) {
			shareAction.withText(mTitle);
		}

		if (!TextUtils.isEmpty(mIconUrl)) {
			UMImage image = new UMImage(mContext, mIconUrl);
			shareAction.withMedia(image);
		}

		if (!TextUtils.isEmpty(mUrl)) {
			shareAction.withTargetUrl(mUrl);
		}

		// The outcome arrives later and asynchronously through umShareListener, not from this
		// call.
		shareAction.setPlatform(share_media).setCallback(umShareListener).share();
	}

    /**
     * Builds the reply: EXTRA_RESULT is true only from onResult, and EXTRA_PLATFORM carries the
     * SHARE_MEDIA enum as a serializable extra.
     */
    private void setResult(SHARE_MEDIA media, boolean result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT, result);
        data.putExtra(EXTRA_PLATFORM, media);
		// RESULT_OK is sent for failures and cancels too, so callers must read EXTRA_RESULT to
		// know the outcome.
		setResult(RESULT_OK, data);
        finish();
    }

	/**
	 * The item count comes from mPlatformNameRes, so mPlatformDrawableRes must be at least as long
	 * or getView indexes past its end.
	 */
	class PlatFormAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPlatformNameRes.length;
		}

		@Override
		public Object getItem(int position) {
			return mPlatformNameRes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new label with its icon drawn above
			// the text.
			TextView tv = new TextView(mContext);

			tv.setText(mPlatformNameRes[position]);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, mPlatformDrawableRes[position], 0, 0);
			tv.setGravity(Gravity.CENTER);

			return tv;
		}
	}

	/**
	 * Each of the three outcomes ends in setResult and so closes the sheet; error and cancel are
	 * both reported as false.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			setResult(platform, true);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
            setResult(platform, false);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			setResult(platform, false);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Umeng SDK handle results coming back from the platform's app, which is what
		// ends in umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
	}
}
