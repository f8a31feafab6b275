// Stand-in for the online audio SDK's request callback (com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack).
package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * Answer of one catalogue request. CommonRequest calls it on the main thread.
 */
public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
