package com.renledex.xiangshui.common.views.easyRecyclerView.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The base holder of the rows of a CommonAdapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
