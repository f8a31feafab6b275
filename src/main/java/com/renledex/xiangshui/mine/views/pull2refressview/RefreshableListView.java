/*
 * Turns vertical drags at either end of the list into a pull distance equal to half the finger
 * travel. The distance is shown as header height or footer bottom padding, and those moves are
 * consumed so the list does not scroll at the same time. A release past the threshold sets an
 * updating flag that blocks new pulls on that end, keeps the header open at its threshold height,
 * and arms one shared finish task. A change on the observed adapter posts that task at once;
 * otherwise it runs after three seconds. The footer exists from construction, but the header can
 * be pulled only after setHeaderContentView.
 */
package com.renledex.xiangshui.mine.views.pull2refressview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose end can be pulled up to load more, and (once a header content view is set)
 * whose top can be pulled down.
 * <p>
 * While the list is pulled the listener's onViewChanged says whether the pull has passed its
 * threshold (setBottomVisableHeight for the footer, the header content's height for the header).
 * Released past it, onViewUpdating is called and, for the footer, the OnPullUpUpdateTask starts.
 * The screens never say when loading has ended: the next change of the adapter's data ends it, or
 * a few seconds without one; then onViewUpdateFinish is called.
 */
public class RefreshableListView extends ListView {

    /**
     * The fallback delay before finishUpdating runs when the adapter reports no change.
     */
    private static final long FINISH_TIMEOUT_MS = 3000;
    /**
     * Raw pixels, not density-scaled; used as the footer's default threshold and for a header
     * whose content has no fixed positive height.
     */
    private static final int DEFAULT_THRESHOLD_PX = 60;

    /** The footer container; its content is set with setBottomContentView. */
    protected View mListBottomView;

    private Container bottomContainer;
    /**
     * Null until setHeaderContentView runs; while it is null, downward pulls fall through to
     * normal scrolling.
     */
    private Container headerContainer;
    private View bottomContentView;
    private View headerContentView;

    private OnHeaderViewChangedListener onHeaderViewChangedListener;
    private OnBottomViewChangedListener onBottomViewChangedListener;
    private OnPullUpUpdateTask onPullUpUpdateTask;

    private int bottomVisableHeight = DEFAULT_THRESHOLD_PX;

    private float lastY;
    /**
     * Pull distances in pixels, half the finger travel; a value above 0 means that end is being
     * pulled and takes the following moves.
     */
    private float headerPull;
    private float bottomPull;
    /**
     * Set by a release past the threshold and cleared by finishUpdating; while it is set, that end
     * ignores new pulls.
     */
    private boolean headerUpdating;
    private boolean bottomUpdating;

    /**
     * Kept so the observer can be unregistered from this adapter when another one is set.
     */
    private ListAdapter observedAdapter;

    /**
     * Any change or invalidation of the data is taken as the end of loading.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            postFinish();
        }

        @Override
        public void onInvalidated() {
            postFinish();
        }
    };

    /**
     * There is a single instance, so removeCallbacks in the methods below cancels whichever
     * timeout or post is pending.
     */
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finishUpdating();
        }
    };

    public RefreshableListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        bottomContainer = new Container(context, false);
        bottomContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mListBottomView = bottomContainer;
        addFooterView(bottomContainer, null, false);
    }

    public void setHeaderContentView(View view) {
        if (headerContainer == null) {
            headerContainer = new Container(getContext(), true);
            // A height of 0 keeps the header hidden; Container honours it by measuring itself to
            // 0.
            headerContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            addHeaderView(headerContainer, null, false);
        }
        headerContainer.removeAllViews();
        headerContentView = view;
        if (view != null) {
            headerContainer.addView(view);
        }
        // Setting new content also closes any open header.
        setHeaderHeight(0);
    }

    public void setBottomContentView(View view) {
        bottomContainer.removeAllViews();
        bottomContentView = view;
        if (view != null) {
            bottomContainer.addView(view);
        }
    }

    public void setOnHeaderViewChangedListener(OnHeaderViewChangedListener listener) {
        this.onHeaderViewChangedListener = listener;
    }

    public void setOnBottomViewChangedListener(OnBottomViewChangedListener listener) {
        this.onBottomViewChangedListener = listener;
    }

    public void setOnPullUpUpdateTask(OnPullUpUpdateTask task) {
        this.onPullUpUpdateTask = task;
    }

    /**
     * How far, in pixels, the footer must be pulled before releasing starts loading.
     */
    public void setBottomVisableHeight(int height) {
        this.bottomVisableHeight = height;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer sits on the caller's adapter, so calling notifyDataSetChanged on it ends an
        // update.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
    }

    // ---- pulling ----

    private int headerThreshold() {
        // Only a fixed layout height counts: content 120 pixels high gives a threshold of 120,
        // while wrap_content or match_parent, both negative, give 60.
        if (headerContentView != null && headerContentView.getLayoutParams() != null
                && headerContentView.getLayoutParams().height > 0) {
            return headerContentView.getLayoutParams().height;
        }
        return DEFAULT_THRESHOLD_PX;
    }

    private void setHeaderHeight(int height) {
        if (headerContainer == null) {
            return;
        }
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    private void setBottomPull(int pull) {
        // The pull is shown as bottom padding, which lengthens the footer below its content.
        bottomContainer.setPadding(0, 0, 0, pull);
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
    }

    private boolean isAtBottom() {
        int count = getChildCount();
        // getCount includes the footer, so this checks that the footer row is visible and its
        // bottom lies inside the list's padding.
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        return count == 0 || getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float dy = y - lastY;
                lastY = y;
                if (headerContainer != null && !headerUpdating
                        && (headerPull > 0 || (dy > 0 && isAtTop()))) {
                    // Half the travel is applied: a 100-pixel drag down opens the header 50
                    // pixels, and dragging back shrinks it, never below 0.
                    headerPull = Math.max(0, headerPull + dy / 2f);
                    setHeaderHeight((int) headerPull);
                    if (onHeaderViewChangedListener != null) {
                        onHeaderViewChangedListener.onViewChanged(headerContentView, headerPull >= headerThreshold());
                    }
                    // Consuming the move keeps the list from scrolling; once the pull is back to
                    // 0, the event reaches super and scrolling resumes.
                    if (headerPull > 0) {
                        return true;
                    }
                } else if (!bottomUpdating && (bottomPull > 0 || (dy < 0 && isAtBottom()))) {
                    // Upward moves have a negative dy, so the pull grows by -dy / 2.
                    bottomPull = Math.max(0, bottomPull - dy / 2f);
                    setBottomPull((int) bottomPull);
                    // Keeps the list scrolled to the footer so the growing padding stays in view.
                    setSelection(getCount() - 1);
                    if (onBottomViewChangedListener != null) {
                        onBottomViewChangedListener.onViewChanged(bottomContentView, bottomPull >= bottomVisableHeight);
                    }
                    if (bottomPull > 0) {
                        return true;
                    }
                }
                break;
            }
            // Cancel is treated like a release, so a pull past the threshold still starts an
            // update.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (headerPull > 0) {
                    // The threshold is checked before headerPull is reset; the header then stays
                    // open at exactly its threshold height until finishUpdating.
                    boolean start = headerPull >= headerThreshold();
                    headerPull = 0;
                    if (start) {
                        headerUpdating = true;
                        setHeaderHeight(headerThreshold());
                        if (onHeaderViewChangedListener != null) {
                            onHeaderViewChangedListener.onViewUpdating(headerContentView);
                        }
                        waitForFinish();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                if (bottomPull > 0) {
                    boolean start = bottomPull >= bottomVisableHeight;
                    bottomPull = 0;
                    // The footer padding is removed on release in both cases; only the header
                    // stays open during an update.
                    setBottomPull(0);
                    if (start) {
                        bottomUpdating = true;
                        if (onBottomViewChangedListener != null) {
                            onBottomViewChangedListener.onViewUpdating(bottomContentView);
                        }
                        // The timeout is armed before the task starts. If onUpdateStart changes
                        // the data at once, postFinish replaces the timeout with an immediate
                        // finish. In the other order, waitForFinish would cancel that post and the
                        // update would wait three seconds.
                        waitForFinish();
                        if (onPullUpUpdateTask != null) {
                            onPullUpUpdateTask.onUpdateStart();
                        }
                    } else if (onBottomViewChangedListener != null) {
                        // Tells the footer it is no longer past the limit, so it can reset.
                        onBottomViewChangedListener.onViewChanged(bottomContentView, false);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    // ---- ending an update ----

    private void waitForFinish() {
        // Restarts the delay instead of queueing a second one.
        removeCallbacks(finishTask);
        postDelayed(finishTask, FINISH_TIMEOUT_MS);
    }

    private void postFinish() {
        // Data changes outside an update are ignored; finishUpdating runs later on the UI thread,
        // not inside the observer callback.
        if (headerUpdating || bottomUpdating) {
            removeCallbacks(finishTask);
            post(finishTask);
        }
    }

    private void finishUpdating() {
        // Both ends are finished in one call, and any pending timeout is dropped.
        removeCallbacks(finishTask);
        if (headerUpdating) {
            headerUpdating = false;
            setHeaderHeight(0);
            if (onHeaderViewChangedListener != null) {
                onHeaderViewChangedListener.onViewUpdateFinish(headerContentView);
            }
        }
        if (bottomUpdating) {
            bottomUpdating = false;
            if (onBottomViewChangedListener != null) {
                onBottomViewChangedListener.onViewUpdateFinish(bottomContentView);
            }
        }
    }

    /**
     * Holds the header or footer content, stacked top to bottom. It accepts any layout params on
     * its children (the content's params may be replaced after it is added). The header keeps its
     * content at its bottom edge, so a partly pulled header shows the content's lower part.
     */
    private static class Container extends ViewGroup {
        /**
         * True for the header, whose content hangs from the container's bottom edge.
         */
        private final boolean alignBottom;
        /**
         * The sum of the children's measured heights from the last onMeasure, used by onLayout.
         */
        private int contentHeight;

        Container(Context context, boolean alignBottom) {
            super(context);
            this.alignBottom = alignBottom;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = 0;
            contentHeight = 0;
            // Children are measured with an unspecified height so they report their full size,
            // even while the container is squeezed to the pull height.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int lw = lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width;
                int lh = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lw),
                        getChildMeasureSpec(unspecified, 0, lh));
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                contentHeight += child.getMeasuredHeight();
            }
            ViewGroup.LayoutParams own = getLayoutParams();
            // When its own params ask for height 0, the container measures 0 whatever the spec,
            // which is how the closed header hides. Otherwise content plus padding is resolved
            // against the spec, so a header pulled to 40 gets 40.
            setMeasuredDimension(
                    resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    own != null && own.height == 0 ? 0
                            : resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // For example, a header 40 pixels high holding 120 pixels of content places it from y
            // = -80, so only its lower 40 pixels show; the footer starts at its top padding, with
            // the pull padding below.
            int y = alignBottom ? (b - t) - getPaddingBottom() - contentHeight : getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int h = child.getMeasuredHeight();
                child.layout(getPaddingLeft(), y, getPaddingLeft() + child.getMeasuredWidth(), y + h);
                y += h;
            }
        }
    }

    /**
     * onViewChanged reports during a pull whether the threshold is reached, onViewUpdating follows
     * a release past it, and onViewUpdateFinish comes when the update ends.
     */
    public interface OnHeaderViewChangedListener {
        void onViewChanged(View v, boolean isReachLimit);

        void onViewUpdating(View v);

        void onViewUpdateFinish(View v);
    }

    public interface OnBottomViewChangedListener {
        void onViewChanged(View v, boolean isReachLimit);

        void onViewUpdating(View v);

        void onViewUpdateFinish(View v);
    }

    public interface OnPullUpUpdateTask {
        void onUpdateStart();
    }
}
