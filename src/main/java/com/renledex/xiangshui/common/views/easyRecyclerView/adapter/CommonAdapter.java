/*
 * Keeps the items in its own list and forwards creation and binding to the subclass hooks, passing
 * the item at each position. Only add and clear change the list, and each sends the matching
 * notification so observers stay in step.
 */
package com.renledex.xiangshui.common.views.easyRecyclerView.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renledex.xiangshui.common.views.easyRecyclerView.adapter.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items. Subclasses make and bind their holders; add and
 * clear change the list and tell the observers.
 */
public abstract class CommonAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Owned by the adapter; changed only through add and clear.
     */
    private final List<T> items = new ArrayList<T>();

    public abstract VH createCustomViewHolder(ViewGroup parent, int viewType);

    public abstract void bindCustomViewHolder(VH holder, T item, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCustomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindCustomViewHolder(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected View inflateView(int layoutRes, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public void add(T item) {
        items.add(item);
        // The new item's index: after adding to two items the size is 3, so position 2 is
        // inserted.
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        // After clearing there are no positions to name, so the whole set is reported changed.
        notifyDataSetChanged();
    }
}
