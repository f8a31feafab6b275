/*
 * Downloads a user's history and remarks while a progress circle fills, then moves on to the next
 * screen. The user is the one passed in EXTRA_USER, or the global user if none is given. Progress
 * and errors come back as messages to progressHandler, which either finishes through downOver or
 * shows the failure panel for a retry. Where the flow goes depends on mFrom: from the friend
 * center or the web view it opens the friend report unless cancelled, and otherwise it opens
 * MainActivity. The back key is swallowed throughout.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.reports.activitys.FriendReportActivity;
import com.renledex.xiangshui.scenes.view.CircleProgressView;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.RemarkUtil;

public class SynDataActivity extends BaseNetActivity {
    public static final String EXTRA_USER = "extra_user";
    public static final byte NoFriend = 0;
    public static final byte isFriendDay = 2;
    public static final String EXTRA_DOWNLOAD_COUNT = "extra_download_count";
    public static String LabelGoWhere = "LabelGoWhere";
    private static final int RESULT_CODE_DOWNLOAD_OVER = 100;
    public static final int MSG_WHAT_DOWNLOAING = 0;
    public static final int MSG_ARGS_NO_DATA = 0XFFFF;
    public static final int MSG_WHAT_DOWN_ERR = 100;


    @InjectView(R.id.syn_data_circle)
    CircleProgressView synDataCircle;
    @InjectView(R.id.syn_data_tips)
    TextView synDataTips;
    @InjectView(R.id.syn_data_success)
    RelativeLayout synDataSuccess;
    @InjectView(R.id.syn_data_iv_error)
    ImageView synDataIvError;
    @InjectView(R.id.syn_data_tv_error)
    TextView synDataTvError;
    @InjectView(R.id.web_net_no_use)
    RelativeLayout synDataFaile;
    @InjectView(R.id.activity_syn_data)
    RelativeLayout activitySynData;

    /**
     * Set once the download has ended, whether it succeeded or failed.
     */
    public boolean mNext = false;

    private byte isFromFirend = NoFriend;
    private TextView mTvCancel;
    private User mUser;
    /**
     * Cleared only by the cancel text, so that downOver skips opening the friend report.
     */
    private boolean InterruptIntent = true;
    private int mUserID;
    private int mAllDataCount;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_syn_data);
        ButterKnife.inject(this);
        // Looked up by hand, not injected, and shown only when mFrom names FriendCenterActivity.
        mTvCancel = (TextView) findViewById(R.id.tv_cancle);
        if (FriendCenterActivity.class.getSimpleName().equals(mFrom)) {
            mTvCancel.setVisibility(View.VISIBLE);
        }

        mTvCancel.setOnClickListener(this);

        mUser = (User) getIntent().getSerializableExtra(EXTRA_USER);

        // Without a user extra, mUser stays null and the global user's id is used.
        if (mUser == null) {
            mUserID = GlobalInfo.user.getUserId();
        } else {
            mUserID = mUser.getUserId();
        }

        downloadData();
    }

    private void downloadData() {
        boolean isWiFi = NetUtils.isNetWork(mContext);
        boolean fromFriend = FriendCenterActivity.class.getSimpleName().equals(mFrom);
        // When NetUtils.isNetWork reports false, a friend-center entry skips the download and goes
        // straight to downOver; any other entry shows the failure panel.
        if (isWiFi) {
            beginDownUserHistory();
        } else {
            //没网络
            if (fromFriend) {
                //如果是从好友主页进来，假装下载结束
                downOver();
            } else {
                //不是从好友主页进来
                synDataFaile.setVisibility(View.VISIBLE);
                synDataSuccess.setVisibility(View.GONE);
                mTvCancel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @OnClick({R.id.syn_data_bt_retry, R.id.syn_data_next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                //由好友主页过来的中途取消，不再跳转，直接finish
                InterruptIntent = false;
                finish();
                break;
            case R.id.syn_data_bt_retry:
                // Hides the failure panel and resets the circle to 0 before trying again.
                updateUI(false);
                downloadData();
                break;
            case R.id.syn_data_next:
                //好友主页或WebViewActivity过来的直接finish，否则先进入主界面
                if (FriendCenterActivity.class.getSimpleName().equals(mFrom)
                        || WebViewActivity.class.getSimpleName().equals(mFrom)) {
                    finish();
                } else {
                    startActivity(MainActivity.class);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onHttpCallback(int requestCode, BaseBean bean) {
    }

    protected void onDestroy(){
        super.onDestroy();
    }


    private void beginDownUserHistory() {
        HistoryDataServer dataServer = new HistoryDataServer();
        // History and remarks are both fetched for the same mUserID; only the history download
        // reports to progressHandler.
        dataServer.downHistoryWithThread(progressHandler, mUserID);

        RemarkUtil util =new RemarkUtil();
        util.down(mUserID);
    }

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread
     * and may touch views.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WHAT_DOWNLOAING:
                    int progress;
                    // arg1 is done and arg2 is total: 3 of 200 gives 300/200 = 1, raised to the 5%
                    // floor, and 150 of 200 gives 75; a total of 0 counts as 100%.
                    if (msg.arg2 != 0) {
                        progress = (msg.arg1 * 100) / msg.arg2;
                        if (progress < 5) {
                            progress = 5;
                        }
                    } else {
                        progress = 100;
                    }
                    updateProgress(progress);
                    // Either all items are done or the percentage hit 100 (the zero-total case),
                    // so the download is over and the screen moves on.
                    if (msg.arg1 == msg.arg2 || progress == 100) {
                        downOver();
                        mNext = true;
                    }
                    mAllDataCount = msg.arg2;
                    break;
                case MSG_WHAT_DOWN_ERR:
                    // Shows the failure panel and leaves the screen open for a retry.
                    updateUI(true);
                    mNext = true;
                    break;
            }
        }
    };

    private void updateProgress(int progress) {
        // Caps the value in case arg1 ever goes past arg2.
        if (progress > 100) {
            progress = 100;
        }

        synDataCircle.setProgress(progress);
    }

    /**
     * 下载结束后跳转到下一个页面
     */
    private void downOver() {
        // Without a user extra, mUser is null here and that null goes into the bundle.
        if (FriendCenterActivity.class.getSimpleName().equals(mFrom)
                || WebViewActivity.class.getSimpleName().equals(mFrom)) {
            //从好友主页或WebViewActivity进来，未取消时跳转到好友报告页面
            if (InterruptIntent) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(EXTRA_USER, mUser);
                startActivityWithBundle(FriendReportActivity.class, bundle);
            }
        } else {
            // isFromFirend keeps its initial NoFriend in this class, so this branch opens
            // MainActivity.
            switch (isFromFirend) {
                case NoFriend:
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    break;
            }
        }

        // Runs on every path, so this screen closes whether or not another one was opened.
        finish();
    }

    /*更新UI
    * 如果下载出错则展示错误页面
    * 否则从错误页面返回，需还原成初始状态页面**/
    private void updateUI(boolean IsError) {
        if (IsError) {
            synDataFaile.setVisibility(View.VISIBLE);
            synDataSuccess.setVisibility(View.GONE);
            mTvCancel.setVisibility(View.GONE);
        } else {
            synDataFaile.setVisibility(View.GONE);
            synDataSuccess.setVisibility(View.VISIBLE);
            synDataCircle.setProgress(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so the user leaves only through cancel, next or the end of
        // the download.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
