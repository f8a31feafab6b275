package com.renledex.xiangshui.common.bean;

import android.content.Context;
import android.os.AsyncTask;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.NetUtils;

/**
 * Base of the app's network tasks. Before the work starts it checks the network: without one
 * the task is cancelled, doInBackground never runs and onCancel() is called instead (after the
 * "network failed" tip when the task shows tips). Otherwise onPreExe() runs on the UI thread
 * and the work goes on as a plain AsyncTask.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context taskContext;
    private final boolean showNetTips;

    public BaseTask(Context context) {
        this(context, true);
    }

    /**
     * @param showNetTips whether to tell the user when there is no network
     */
    public BaseTask(Context context, boolean showNetTips) {
        this.taskContext = context;
        this.showNetTips = showNetTips;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (taskContext != null && !NetUtils.isNetworkConnected(taskContext)) {
            if (showNetTips) {
                DialogUtil.showTips(taskContext, R.string.net_failed_try_layter);
            }
            // onCancelled() follows and calls onCancel().
            cancel(true);
            return;
        }
        onPreExe();
    }

    /**
     * Runs on the UI thread before the work, only when there is a network.
     */
    protected void onPreExe() {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onCancel();
    }

    /**
     * Called on the UI thread when the task did not run or was cancelled.
     */
    public void onCancel() {
    }
}
