package com.renledex.xiangshui.scenes.music;

/**
 * Result of a music lookup: the SDK's list object (or null when there is nothing), or an error text.
 */
public interface MusicDataCallback {
    void onSuccess(Object result);

    void onError(String msg);
}
