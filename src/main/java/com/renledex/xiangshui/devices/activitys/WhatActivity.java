/*
 * Displays a read-only message page whose header title, bold message title and body all come from
 * string extras under the three KEY_ constants; it registers no listeners and ignores clicks.
 */
package com.renledex.xiangshui.devices.activitys;

import com.renledex.xiangshui.common.interfs.IInitView;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;

/**
 * 显示通过 Intent 传入的页面标题、消息标题和消息内容
 */
public class WhatActivity extends BaseActivity implements IInitView {
    /**
     * Callers put plain strings under these keys; an absent key yields null from getStringExtra.
     */
    public static final String KEY_PAGE_TITLE = "extra_page_title";
    public static final String KEY_MSG_TITLE = "extra_msg_title";
    public static final String KEY_MSG_CONTENT = "extra_msg_content";

    private TextView tvMsgTitle;
    private TextView tvMsgContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_what);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    @Override
    public void findView() {
        tvMsgTitle = (TextView) findViewById(R.id.tv_msg_title);
        tvMsgContent = (TextView) findViewById(R.id.tv_msg_content);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initUI() {
        String pageTitle = getIntent().getStringExtra(KEY_PAGE_TITLE);
        String msgTitle = getIntent().getStringExtra(KEY_MSG_TITLE);
        String msgContent = getIntent().getStringExtra(KEY_MSG_CONTENT);
        mHeaderView.setTitle(pageTitle);
        // Bold is synthesized on the text paint, so no bold typeface is needed in the layout.
        tvMsgTitle.getPaint().setFakeBoldText(true);
        tvMsgTitle.setText(msgTitle);
        // A null from a missing extra leaves the TextView empty.
        tvMsgContent.setText(msgContent);
    }

    @Override
    public void onClick(View v) {

    }
}
