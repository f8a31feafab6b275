/*
 * Shows the content text of a Message passed as a serializable extra under
 * MESSAGE_DETAIL_EXTRA_MESSAGE, as MessageCenterActivity.toMsgDetail does.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.Message;

public class MessageDetailActivity extends BaseActivity{
	public static final String MESSAGE_DETAIL_EXTRA_MESSAGE = "extra_message";
	@InjectView(R.id.message_detail_tv_content)
	TextView tv_content;
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_message_detail);
		ButterKnife.inject(this);
		Intent intent = getIntent();
		// Without the extra, the screen keeps its layout with no text set.
		if(intent == null || intent.getSerializableExtra(MESSAGE_DETAIL_EXTRA_MESSAGE) == null){
			return;
		}
		Message msg = (Message) intent.getSerializableExtra(MESSAGE_DETAIL_EXTRA_MESSAGE);
		tv_content.setText(msg.getContent());
	}
	
	/**
	 * This screen binds no click handlers, so the override does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
}
