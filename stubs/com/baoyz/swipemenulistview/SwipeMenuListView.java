// Stand-in for the swipe-menu list library's list (com.baoyz.swipemenulistview.SwipeMenuListView): a
// ListView whose rows open their menu on a left swipe. A click on a menu button is reported as
// onMenuItemClick(position, menu, index); the row's menu closes unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return true when the click is handled and the list should leave the menu open */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPING = 1;
    /** The gesture only closed an open menu; the rest of it is swallowed. */
    private static final int STATE_CONSUMED = 2;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenuLayout openLayout;
    private SwipeMenuLayout touchLayout;
    private int state = STATE_NONE;
    private long lastDownTime = -1;
    private float downX;
    private float downY;
    private int startOffset;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /** Closes the open menu, if any. */
    public void smoothCloseMenu() {
        if (openLayout != null) {
            openLayout.smoothCloseMenu();
            openLayout = null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openLayout = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean handled = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!handled) {
            layout.smoothCloseMenu();
            if (openLayout == layout) {
                openLayout = null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (state == STATE_CONSUMED) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_NONE && startsSwipe(ev)) {
                    beginSwipe();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (state == STATE_CONSUMED) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_NONE && startsSwipe(ev)) {
                    beginSwipe();
                    // the list's own press or scroll handling ends here
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (state == STATE_SWIPING) {
                    touchLayout.setOffset(startOffset - (int) (ev.getX() - downX));
                    return true;
                }
                if (state == STATE_CONSUMED) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_SWIPING) {
                    finishSwipe();
                    state = STATE_NONE;
                    return true;
                }
                if (state == STATE_CONSUMED) {
                    state = STATE_NONE;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Starts a gesture; the same down may come through onInterceptTouchEvent and onTouchEvent. */
    private void onDown(MotionEvent ev) {
        if (ev.getDownTime() == lastDownTime) {
            return;
        }
        lastDownTime = ev.getDownTime();
        state = STATE_NONE;
        downX = ev.getX();
        downY = ev.getY();
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        if (openLayout != null && !openLayout.isOpen()) {
            openLayout = null;
        }
        if (openLayout != null && !(touchLayout == openLayout && openLayout.isInMenu(downX - openLayout.getLeft()))) {
            // a touch anywhere but on the open menu closes it
            smoothCloseMenu();
            state = STATE_CONSUMED;
        }
    }

    private boolean startsSwipe(MotionEvent ev) {
        if (touchLayout == null || !touchLayout.hasMenu()) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (dx < 0 || touchLayout.getOffset() > 0);
    }

    private void beginSwipe() {
        state = STATE_SWIPING;
        startOffset = touchLayout.getOffset();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void finishSwipe() {
        // Open or close depends only on whether the row has moved past half the menu width. For
        // example, 121 px of a 240 px menu opens it and 120 px closes it. The library's list also
        // opens on a quick fling.
        if (touchLayout.getOffset() > touchLayout.getMenuWidth() / 2) {
            if (openLayout != null && openLayout != touchLayout) {
                openLayout.smoothCloseMenu();
            }
            touchLayout.smoothOpenMenu();
            openLayout = touchLayout;
        } else {
            touchLayout.smoothCloseMenu();
            if (openLayout == touchLayout) {
                openLayout = null;
            }
        }
    }

    /** Wraps each row of the app's adapter in a SwipeMenuLayout with a menu from the creator. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            if (layout == null || layout.getContentView() != content) {
                // The menu gets no view type before the creator fills it, so the creator cannot
                // tell rows of different types apart; the library sets the row's view type on the
                // menu first.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                layout = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            } else {
                if (layout == openLayout) {
                    openLayout = null;
                }
                layout.closeMenu();
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
