/*
 * Wraps its list in a FrameLayout that holds a column of RecyclerView and 40 dp footer, plus an
 * optional empty view, and makes that wrapper the pull-to-refresh content. Two paths drive the
 * state: scroll events reach checkLoadMore, which may set loadingMore and call the load listener,
 * and every adapter notification reaches onDataChanged, which ends the refresh, clears loadingMore
 * and updates the empty view. The noMore flag, set by noMore() and cleared when a refresh begins,
 * blocks load requests in between.
 */
package com.renledex.xiangshui.common.views.easyRecyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.easyRecyclerView.listener.OnLoadListener;
import com.renledex.xiangshui.common.views.easyRecyclerView.listener.OnRefreshListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * A vertical RecyclerView inside a pull-to-refresh frame, with load-more at its end.
 * <p>
 * Pulling down from the top calls OnRefreshListener; scrolling to within number_load_more items of
 * the end calls OnLoadListener and shows the loading footer. Callers never end these states
 * themselves: any change of the adapter's data ends the refresh and the loading. noMore() shows
 * the all-loaded footer and stops further loading.
 */
public class EasyDefRecyclerView extends PtrClassicFrameLayout {

    private RecyclerView recyclerView;
    private TextView footerView;
    private View emptyView;

    /**
     * Default 1 asks for more once the last item is visible; checkLoadMore treats values below 1
     * as 1.
     */
    private int numberLoadMore = 1;
    private OnLoadListener onLoadListener;
    /**
     * Set when a load is requested and cleared by the next data change or by noMore(), so
     * scrolling does not repeat the request.
     */
    private boolean loadingMore;
    private boolean noMore;
    private RecyclerView.Adapter adapter;

    /**
     * Every kind of notification is routed to onDataChanged, so whichever notify method the
     * adapter uses ends the pending states.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    };

    public EasyDefRecyclerView(Context context) {
        this(context, null);
    }

    public EasyDefRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDefRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int emptyLayout = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EasyRecyclerView);
            // Attribute names are used exactly as declared in the styleable, including
            // emply_layout; a missing empty layout leaves 0 and no empty view is made.
            numberLoadMore = ta.getInt(R.styleable.EasyRecyclerView_number_load_more, numberLoadMore);
            emptyLayout = ta.getResourceId(R.styleable.EasyRecyclerView_emply_layout, 0);
            ta.recycle();
        }
        initContent(context, emptyLayout);
    }

    private void initContent(Context context, int emptyLayout) {
        FrameLayout content = new FrameLayout(context);

        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Height 0 with weight 1 gives the list all height the footer leaves.
        listLayout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        footerView.setTextColor(getResources().getColor(R.color.COLOR_4));
        footerView.setVisibility(View.GONE);
        int footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        listLayout.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        content.addView(listLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (emptyLayout != 0) {
            // Inflated with content as parent only for its layout params, then added; it stays
            // hidden until updateEmptyView finds an empty adapter.
            emptyView = LayoutInflater.from(context).inflate(emptyLayout, content, false);
            emptyView.setVisibility(View.GONE);
            content.addView(emptyView);
        }

        addView(content, new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The ptr frame moves and tests mContent during a pull, so pointing it at the wrapper
        // makes the footer and empty view move with the list.
        mContent = content;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Runs on every scroll, including scrolls made in code.
                checkLoadMore();
            }
        });
    }

    /**
     * Replaces the header; a header that reacts to the pull (such as MaterialHeader) is hooked up.
     */
    @Override
    public void setHeaderView(View header) {
        // Captured before super replaces it, so the previous header can be unhooked.
        View old = getHeaderView();
        super.setHeaderView(header);
        // The classic header and an unchanged header need no rewiring.
        if (header == getHeader() || header == old) {
            return;
        }
        if (old instanceof PtrUIHandler) {
            removePtrUIHandler((PtrUIHandler) old);
        }
        if (header instanceof PtrUIHandler) {
            addPtrUIHandler((PtrUIHandler) header);
        }
        // A MaterialHeader needs the frame reference to draw its pull progress.
        if (header instanceof in.srain.cube.views.ptr.header.MaterialHeader) {
            ((in.srain.cube.views.ptr.header.MaterialHeader) header).setPtrFrameLayout(this);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            // Unregistering first stops the old adapter's changes from ending this view's states.
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Setting an adapter fires no observer call, so the empty view is updated directly.
        updateEmptyView();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Replaces any earlier handler; with a null listener a refresh still runs and only clears
        // noMore.
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the list cannot scroll further up, that is, it sits
                // at its top.
                return !recyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts the data, so the all-loaded footer goes and loading can
                // happen again.
                if (noMore) {
                    noMore = false;
                    footerView.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onRefreshListener();
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /**
     * There is nothing more to load: the footer says so and loading stops.
     */
    public void noMore() {
        noMore = true;
        // Also ends a pending load, and the footer text switches from loading to all-loaded.
        loadingMore = false;
        footerView.setText(R.string.refresh_all);
        footerView.setVisibility(View.VISIBLE);
    }

    private void checkLoadMore() {
        if (onLoadListener == null || loadingMore || noMore || adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        // An empty list never asks for more.
        if (count == 0) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // findLastVisibleItemPosition only exists on LinearLayoutManager.
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // With 20 items and numberLoadMore 3, the threshold is 17, so positions 17 to 19 trigger.
        // The list must also be scrolled away from its top, so a list short enough to fit on
        // screen never triggers a load.
        if (last >= count - Math.max(1, numberLoadMore) && recyclerView.canScrollVertically(-1)) {
            // Set before the call, so data changed synchronously inside the listener still clears
            // it.
            loadingMore = true;
            footerView.setText(R.string.loading);
            footerView.setVisibility(View.VISIBLE);
            onLoadListener.onLoadListener();
        }
    }

    private void onDataChanged() {
        if (isRefreshing()) {
            // Any data change counts as the end of a running refresh.
            refreshComplete();
        }
        if (loadingMore) {
            loadingMore = false;
            if (!noMore) {
                // With noMore set the footer stays, still showing all-loaded.
                footerView.setVisibility(View.GONE);
            }
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // A null adapter counts as empty.
            boolean empty = adapter == null || adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
