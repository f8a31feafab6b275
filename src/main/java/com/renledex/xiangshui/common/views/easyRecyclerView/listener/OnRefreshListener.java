package com.renledex.xiangshui.common.views.easyRecyclerView.listener;

/**
 * Called when the list is pulled down to refresh.
 */
public interface OnRefreshListener {
    void onRefreshListener();
}
