package com.renledex.xiangshui.common.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.utils.NetUtils;

/**
 * Base of the screens that send asynchronous requests through NetUtils.executPost/executGet.
 * While the screen is in front it receives their answers (the "brocast_data_callback" broadcast)
 * and hands each to onHttpCallback with the request's code; a null model means the request
 * failed. Request codes repeat across screens, so only the resumed screen listens.
 */
public abstract class BaseNetActivity extends BaseActivity {

    public Handler mHandler = new Handler();
    /** History records to download after login, set by the login flow (message 6002). */
    public int count;

    private BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtils.ACTION_DATA_CALLBACK.equals(intent.getAction())) {
                int code = intent.getIntExtra(NetUtils.EXTRA_CODE, 0);
                BaseBean model = (BaseBean) intent.getSerializableExtra(NetUtils.EXTRA_MODEL);
                onHttpCallback(code, model);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mDataReceiver, new IntentFilter(NetUtils.ACTION_DATA_CALLBACK));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mDataReceiver);
        super.onPause();
    }

    /**
     * The answer to the request sent with this code; model is the parsed reply, null on failure.
     */
    protected void onHttpCallback(int code, BaseBean model) {
    }
}
