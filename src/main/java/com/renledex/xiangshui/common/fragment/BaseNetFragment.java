/*
 * Fragment base that, while resumed, receives HTTP results broadcast with action
 * brocast_data_callback. It passes the code and BaseBean model to onHttpCallback, which subclasses
 * override.
 */
package com.renledex.xiangshui.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 *@desc Fragment基类
 */
public class BaseNetFragment  extends BaseFragment{
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("brocast_data_callback".equals(intent.getAction())) {
                // A missing code defaults to 0, and a missing model arrives as null.
                int code = intent.getIntExtra("extra_code", 0);
                BaseBean model = (BaseBean) intent.getSerializableExtra("extra_model");
                onHttpCallback(code, model);
            }
        }
    };

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter("brocast_data_callback");
        // Registered before super.onResume and unregistered in onPause, so callbacks only arrive
        // while resumed; the two calls must stay paired or unregisterReceiver throws.
        mActivity.registerReceiver(mReceiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        mActivity.unregisterReceiver(mReceiver);
        super.onPause();
    }

    public void onHttpCallback(int code, BaseBean model) {
    }

}
