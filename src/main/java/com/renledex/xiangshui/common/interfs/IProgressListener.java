package com.renledex.xiangshui.common.interfs;

/**
 * Progress of a transfer, 0..100; 100 means done, a negative value means it failed.
 */
public interface IProgressListener {
    void onProgressChanged(int progress);
}
