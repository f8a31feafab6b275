package com.renledex.xiangshui.common.views.easyRecyclerView.listener;

/**
 * Called when the list is scrolled near its end to load more items.
 */
public interface OnLoadListener {
    void onLoadListener();
}
