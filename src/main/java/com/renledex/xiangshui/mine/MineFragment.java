/*
 * Shows the user's profile page: avatar, display name, a dot for unread notices and the
 * sleep-reminder time, all read from the shared GlobalInfo state. Views are bound in onCreateView
 * and released in onDestroyView. Each onResume redraws them and registers a receiver that lights
 * the dot on a new-message broadcast, and onPause unregisters it. All menu clicks land in onClick,
 * which opens the matching screen.
 */
package com.renledex.xiangshui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.views.CornerImageView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.activitys.NoneFriendActivity;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.mine.activitys.FriendRequestActivity;
import com.renledex.xiangshui.mine.activitys.SettingActivity;
import com.renledex.xiangshui.mine.activitys.SleepRemindActivity;
import com.renledex.xiangshui.mine.activitys.SuggestionFeedbackActivity;
import com.renledex.xiangshui.mine.activitys.UserInfoActivity;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment {

	@InjectView(R.id.mine_im_right_notices_dot)
	ImageView im_noticesdot;

	@InjectView(R.id.mine_im_portrait)
	CornerImageView im_portrait;

	@InjectView(R.id.mine_tv_username)
	TextView tv_username;

	@InjectView(R.id.mine_item_sleep_remind)
	SettingItem si_sleepRemind;

	/**
	 * Counts each new-message broadcast in GlobalInfo.mUnReadMessage and shows the dot at once. It
	 * is registered only from onResume to onPause, so im_noticesdot is still bound whenever it
	 * runs.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROCAST_GET_NEW_MESSAGE")) {
				im_noticesdot.setVisibility(View.VISIBLE);
				GlobalInfo.mUnReadMessage++;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ButterKnife.inject then fills the @InjectView fields and wires the @OnClick ids through
		// MineFragment$$ViewInjector.
		View view = inflater.inflate(R.layout.fragment_mine, null);
		ButterKnife.inject(this, view);
		return view;
	}

	/**
	 * True as soon as any device of the current user gets an update tip from CheckUpdateUtil; a
	 * user with no devices gives false.
	 */
	@SuppressWarnings("unused")
	private boolean hasNewVersion() {
		boolean newVersion = false;
		LogUtil.e(TAG, "----hasNewVersion-------GlobalInfo.user.getDevices().size(): " + GlobalInfo.user.getDevices().size());
		LogUtil.e(TAG, "----hasNewVersion-------GlobalInfo.user.getDevices(): " + GlobalInfo.user.getDevices());
		for (Device device : GlobalInfo.user.getDevices()) {
			if (CheckUpdateUtil.showUpdateTips(device.deviceType)) {
				newVersion = true;
				break;
			}
		}
		return newVersion;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume; unregistering a receiver that was never
		// registered throws, so both calls must stay in matching lifecycle methods.
		mActivity.unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		// Redraws avatar, name and dot before the receiver is registered, so a message arriving
		// after this point still raises the count and shows the dot.
		refressView();
		super.onResume();
		updateSleepReminder();
		mActivity.registerReceiver(mReceiver, new IntentFilter("BROCAST_GET_NEW_MESSAGE"));
	}

	private void updateSleepReminder() {
		// flag 1 means the reminder is on, and any other value shows the off text. In 12-hour mode
		// the hour comes from TimeUtill.getHour12 and the am or pm string is appended with no
		// space after the minutes.
		if (GlobalInfo.sleepConfig.sleepRemind.flag == 1) {
			String showTime;
			if (TimeUtill.HourIs24()) {
				showTime = StringUtil.DF_2.format(GlobalInfo.sleepConfig.sleepRemind.startHour) + ":"
						+ StringUtil.DF_2.format(GlobalInfo.sleepConfig.sleepRemind.startMinute);
			} else {
				showTime = TimeUtill.getHour12(GlobalInfo.sleepConfig.sleepRemind.startHour) + ":"
						+ StringUtil.DF_2.format(GlobalInfo.sleepConfig.sleepRemind.startMinute);
				String apm;
				if (TimeUtill.isAM(GlobalInfo.sleepConfig.sleepRemind.startHour, GlobalInfo.sleepConfig.sleepRemind.startMinute)) {
					apm = getString(R.string.am);
				} else {
					apm = getString(R.string.pm);
				}
				showTime = showTime + apm;
			}
			si_sleepRemind.setSubTitle(showTime);

		} else {
			si_sleepRemind.setSubTitle(getString(R.string.sleep_remind_off));
		}
	}

	private void refressView() {
		// A non-empty avatar URL loads through Picasso, which falls back to the default avatar
		// resource if loading fails. An empty or null URL uses that resource directly.
		if (!TextUtils.isEmpty(GlobalInfo.user.getAvatar())) {
			Picasso.with(mActivity).load(GlobalInfo.user.getAvatar()).error(GlobalInfo.user.getDefaultAvatarResId()).into(im_portrait);
		} else {
			im_portrait.setImageResource(GlobalInfo.user.getDefaultAvatarResId());
		}
		tv_username.setText(GlobalInfo.user.getDisplayName());

		// Hidden only when there are no unread messages and no pending friend request; either one
		// keeps the dot visible.
		if (GlobalInfo.mUnReadMessage == 0 && !GlobalInfo.mHaveNewFriendRequest) {
			im_noticesdot.setVisibility(View.GONE);
		} else {
			im_noticesdot.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({ R.id.mine_im_right_notices, R.id.mine_im_portrait, R.id.mine_item_friend,
			R.id.mine_item_ranking_list, R.id.mine_item_sleep_plan,
			R.id.mine_item_sleep_remind,
			R.id.mine_item_feedback, R.id.mine_item_setting, R.id.mine_item_go_htb })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mine_im_right_notices:
				startActivity(FriendRequestActivity.class);
				// Clearing the count lets the next refressView hide the dot, unless a friend
				// request is still pending.
				GlobalInfo.mUnReadMessage = 0;
				break;
			case R.id.mine_im_portrait:
				startActivity(UserInfoActivity.class);
				break;
			case R.id.mine_item_friend:
				startActivity(FriendCenterActivity.class);
				break;
			case R.id.mine_item_ranking_list:
				// Friends are stored as a JSON array under the per-user key "friends". A missing
				// value leaves the list empty, as a stored "[]" does, and either case opens
				// NoneFriendActivity instead of the ranking page.
				String strFriend = SPUtils.getWithUserId("friends", "");
				List<User> friends = new ArrayList<>();
				if (!TextUtils.isEmpty(strFriend)) {
					Gson gson = new Gson();
					friends = gson.fromJson(strFriend, new TypeToken<ArrayList<User>>() {
					}.getType());
				}

				//没好友
				if (friends.size() == 0) {
					Intent intent = new Intent(getActivity(),
							NoneFriendActivity.class);
					startActivity(intent);
				} else {
					String url = SleepUtil.getDescUrl("rank");
					Intent intent = new Intent(mActivity, WebViewActivity.class);
					intent.putExtra("extra_show", false);
					intent.putExtra("extra_need_host", false);
					intent.putExtra("extra_title", getString(R.string.ranking_list));
					if (SleepUtil.isSimpleChinese()) {
						intent.putExtra("extra_url", url);
					} else {
						intent.putExtra("extra_url", url);
					}
					startActivity(intent);
				}
				break;
			case R.id.mine_item_sleep_remind:
				startActivity(SleepRemindActivity.class);
				break;
			case R.id.mine_item_feedback:
				startActivity(SuggestionFeedbackActivity.class);
				break;
			case R.id.mine_item_setting:
				startActivity(SettingActivity.class);
				break;
			case R.id.mine_item_go_htb:
				String htbUrl = SleepUtil.getDescUrl("about_htb");
				Intent intent = new Intent(mActivity, WebViewActivity.class);
				intent.putExtra("extra_url", htbUrl);
				intent.putExtra("extra_need_host", false);
				intent.putExtra("extra_show", false);
				startActivity(intent);
				break;

			default:
				break;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields; the receiver was already unregistered in onPause, so it
		// cannot reach a nulled im_noticesdot.
		ButterKnife.reset(this);
	}
}
