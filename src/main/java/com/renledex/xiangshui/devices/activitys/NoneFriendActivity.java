/*
 * Shows a prompt screen for a user with no friends, with a button that opens FriendAddActivity.
 * init inflates the layout, binds the views and then wires the button to onClick.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.mine.activitys.FriendAddActivity;

/**
 * 没有好友提醒添加
 */
public class NoneFriendActivity extends BaseActivity {

	@InjectView(R.id.header)
	HeaderView mHeader;
	@InjectView(R.id.iv_winner)
	ImageView mIv;
	@InjectView(R.id.tv_tips)
	TextView mTvTips;
	@InjectView(R.id.bt_add_friend)
	Button mBtAdd;
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_none_friends);
		// The views are bound before initEvent, so mBtAdd is set when its listener is attached.
		ButterKnife.inject(this);
		
		initEvent();
	}
	
	private void initEvent() {
		// Only the add button gets a listener, and its clicks arrive at onClick below.
		mBtAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view that reaches onClick is ignored.
		if (v == mBtAdd) {
			Intent in = new Intent(this, FriendAddActivity.class);
			startActivity(in);
		}
	}

}
