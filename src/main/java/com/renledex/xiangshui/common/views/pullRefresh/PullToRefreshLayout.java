/*
 * Takes the touch stream in dispatchTouchEvent. When the content cannot scroll further, it turns
 * half of each finger move into pullDownY or pullUpY, and applyOffsets translates the content and
 * slides the header or footer in. A release past triggerHeight moves that side from RELEASE_TO to
 * WORKING, calls the listener, and animateBack parks the offset at triggerHeight. Any other
 * release, or a refreshFinish or loadmoreFinish that resets the state to INIT, animates the offset
 * back to 0. The header and footer are added after inflation and told apart from content by
 * identity.
 */
package com.renledex.xiangshui.common.views.pullRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * A container that refreshes when its content is pulled down from the top and loads more when it
 * is pulled up from the bottom. The children declared in the layout are the content; the header
 * and footer are made here. After onRefresh / onLoadMore the caller ends the state with
 * refreshFinish / loadmoreFinish (0 = succeeded). After setNomoreMessage the footer says that
 * everything is loaded and pulling up no longer asks for more.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * INIT: nothing pending. RELEASE_TO: pulled past triggerHeight, so a release starts work.
     * WORKING: running until the matching finish call.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RELEASE_TO = 1;
    private static final int STATE_WORKING = 2;

    private OnRefreshListener onRefreshListener;

    private TextView headerView;
    private TextView footerView;
    /**
     * 60 dp in pixels: the height of header and footer, the pull needed to trigger, and where a
     * working side parks.
     */
    private int triggerHeight;

    /**
     * Current pull distances in pixels, never negative, set by touch moves or by the back
     * animation.
     */
    private float pullDownY;
    private float pullUpY;
    private int refreshState = STATE_INIT;
    private int loadState = STATE_INIT;
    private boolean noMore;

    /**
     * Y of the previous event, used to get each move's delta.
     */
    private float lastY;
    /**
     * True while the current gesture is moving the content instead of passing through to the
     * children.
     */
    private boolean pulling;
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        triggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        headerView = makeLabel(context, R.string.pull_to_refresh_pull_label);
        footerView = makeLabel(context, R.string.refresh_pull_up);
    }

    private TextView makeLabel(Context context, int text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.COLOR_4));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return tv;
    }

    /**
     * Added after inflation so the layout's own children come first as content; applyOffsets then
     * puts header and footer fully off their edges.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutParams lpHeader = new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight);
        lpHeader.addRule(ALIGN_PARENT_TOP);
        addView(headerView, lpHeader);
        LayoutParams lpFooter = new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight);
        lpFooter.addRule(ALIGN_PARENT_BOTTOM);
        addView(footerView, lpFooter);
        applyOffsets();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Ends a refresh started by onRefresh.
     */
    public void refreshFinish(int result) {
        // The state is reset before animateBack, so the header returns to 0 instead of parking.
        refreshState = STATE_INIT;
        headerView.setText(R.string.pull_to_refresh_pull_label);
        animateBack();
    }

    /**
     * Ends a load started by onLoadMore.
     */
    public void loadmoreFinish(int result) {
        loadState = STATE_INIT;
        // The footer text depends on whether setNomoreMessage was called.
        footerView.setText(noMore ? R.string.refresh_all : R.string.refresh_pull_up);
        animateBack();
    }

    /**
     * Everything is loaded: the footer says so and pulling up no longer loads more.
     */
    public void setNomoreMessage() {
        noMore = true;
        footerView.setText(R.string.refresh_all);
    }

    private boolean isContent(View child) {
        return child != headerView && child != footerView;
    }

    private void applyOffsets() {
        // Content moves by the net pull. With pullDownY 30 and triggerHeight 60, the content
        // shifts down 30 and the header sits at -30, showing its lower half.
        float dy = pullDownY - pullUpY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child)) {
                child.setTranslationY(dy);
            }
        }
        headerView.setTranslationY(pullDownY - triggerHeight);
        footerView.setTranslationY(triggerHeight - pullUpY);
    }

    /**
     * True if any visible content child can still scroll that way; a pull starts only when none
     * can.
     */
    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child) && child.getVisibility() == VISIBLE && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private void stopBackAnimation() {
        if (backAnimator != null) {
            // Cancelled so a new touch works from the offsets where the animation stopped.
            backAnimator.cancel();
            backAnimator = null;
        }
    }

    private void animateBack() {
        stopBackAnimation();
        final float startDown = pullDownY;
        final float startUp = pullUpY;
        // A working side parks at triggerHeight so its label stays in view.
        final float endDown = refreshState == STATE_WORKING ? triggerHeight : 0;
        final float endUp = loadState == STATE_WORKING ? triggerHeight : 0;
        // Nothing to animate, but the offsets are still applied once.
        if (startDown == endDown && startUp == endUp) {
            applyOffsets();
            return;
        }
        backAnimator = ValueAnimator.ofFloat(0f, 1f);
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Linear blend from the captured start to the end. From 90 to 60 at f 0.5 gives
                // 75.
                float f = (Float) animation.getAnimatedValue();
                pullDownY = startDown + (endDown - startDown) * f;
                pullUpY = startUp + (endUp - startUp) * f;
                applyOffsets();
            }
        });
        backAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // A new gesture starts without a pull and stops any back animation.
                pulling = false;
                stopBackAnimation();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Halving the finger movement makes a 120 px drag give the 60 dp trigger distance
                // at density 1.
                float dy = (ev.getY() - lastY) / 2f;
                lastY = ev.getY();
                boolean wasPulling = pulling;
                // Continues a pull-down already in progress, or starts one on a downward move when
                // there is no pull-up, the content is at its top and no refresh is running.
                if (pullDownY > 0 || (pullUpY <= 0 && dy > 0 && !contentCanScroll(-1) && refreshState != STATE_WORKING)) {
                    // Clamped at 0, so moving back up ends the pull-down rather than turning it
                    // negative.
                    pullDownY = Math.max(0, pullDownY + dy);
                    pulling = pullDownY > 0;
                    // While a refresh is running, its state and label are left alone.
                    if (refreshState != STATE_WORKING) {
                        refreshState = pullDownY >= triggerHeight ? STATE_RELEASE_TO : STATE_INIT;
                        headerView.setText(refreshState == STATE_RELEASE_TO
                                ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
                    }
                } else if (pullUpY > 0 || (dy < 0 && !contentCanScroll(1) && loadState != STATE_WORKING)) {
                    // dy is negative for upward moves, so subtracting it grows pullUpY.
                    pullUpY = Math.max(0, pullUpY - dy);
                    pulling = pullUpY > 0;
                    if (loadState != STATE_WORKING) {
                        // With noMore set, loadState is never moved to RELEASE_TO, so a release
                        // never loads.
                        if (noMore) {
                            footerView.setText(R.string.refresh_all);
                        } else {
                            loadState = pullUpY >= triggerHeight ? STATE_RELEASE_TO : STATE_INIT;
                            footerView.setText(loadState == STATE_RELEASE_TO
                                    ? R.string.release_load_more : R.string.refresh_pull_up);
                        }
                    }
                }
                // Also runs on the move that brings the pull back to 0, so that final position is
                // drawn and the move is consumed.
                if (pulling || wasPulling) {
                    applyOffsets();
                    if (!wasPulling) {
                        // On the first move of a pull, the children get a cancel so they drop
                        // their pressed or scrolling state. Later moves are consumed here.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release that ended a pull is consumed; the refresh check comes before the
                // load check.
                if (pulling) {
                    pulling = false;
                    if (refreshState == STATE_RELEASE_TO) {
                        refreshState = STATE_WORKING;
                        headerView.setText(R.string.pull_to_refresh_refreshing_label);
                        animateBack();
                        // The park animation is started before the listener runs.
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else if (loadState == STATE_RELEASE_TO) {
                        loadState = STATE_WORKING;
                        footerView.setText(R.string.loading);
                        animateBack();
                        if (onRefreshListener != null) {
                            onRefreshListener.onLoadMore(this);
                        }
                    } else {
                        animateBack();
                    }
                    return true;
                }
                // A plain release still restores offsets left partway by an animation stopped at
                // ACTION_DOWN.
                animateBack();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
