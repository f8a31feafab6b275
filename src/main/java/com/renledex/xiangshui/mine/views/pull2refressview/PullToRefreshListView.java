/*
 * Extends the refreshable list with plain text rows: a header that shows release and refreshing
 * texts, added only when the first styleable attribute is true, and a footer that is always added.
 * The footer steps through pull, release, loading and finished texts as the parent reports pull-up
 * progress. Its finished text depends on mNomore, which callers set once everything is loaded.
 * Callers can also change the footer's text, color and visibility.
 */
package com.renledex.xiangshui.mine.views.pull2refressview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 可以实现下拉刷新和上拉加载更多的listview 通过addPullDownRefreshFeature和addPullUpRefreshFeature实现
 */
public class PullToRefreshListView extends RefreshableListView {

    /**
     * Created in the constructor, so it is non-null once construction ends; setHintVisibility
     * relies on that, while the text setters still check.
     */
    private TextView mBottomTextView;

    // 是否全部获取完
    private boolean mNomore;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isInEditMode();

        // Index 0 of the PullToRefreshListView styleable defaults to false, so the header stays
        // off unless the layout enables it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshListView);
        boolean enableHeader = ta.getBoolean(0, false);
        if (enableHeader) {
            addPullDownRefreshFeature(context);
        }
        // recycle returns the TypedArray for reuse, so it must come after the last read.
        ta.recycle();

        addPullUpRefreshFeature(context);
    }
    public void setBottomText(String str) {
        if(mBottomTextView != null) {
            mBottomTextView.setText(str);
        }
    }
    public void setBottomText(int id) {
        if(mBottomTextView != null) {
            mBottomTextView.setText(id);
        }
    }

    public void setmBottomTextViewColor(int p) {
        if(mBottomTextView != null) {
            mBottomTextView.setTextColor(p);
        }
    }

    // 添加下拉监听
    private void addPullDownRefreshFeature(Context context) {
        final TextView topText = new TextView(context);
        setHeaderContentView(topText);

        // Height 60 is in pixels, as LayoutParams takes; setTextSize(12) below is in sp, its
        // default unit.
        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 60);
        topText.setLayoutParams(params);
        topText.setGravity(Gravity.CENTER);
        topText.setTextColor((getResources().getColor(R.color.COLOR_4)));
        topText.setTextSize(12);

        setOnHeaderViewChangedListener(new OnHeaderViewChangedListener() {

            @Override
            public void onViewUpdating(View topView) {
                topText.setText(R.string.refreshing);
            }

            @Override
            public void onViewUpdateFinish(View topView) {
            }

            @Override
            public void onViewChanged(View topView, boolean shouldUpdate) {
                // Only the past-threshold state changes the text; other states keep whatever text
                // was last set.
                if (shouldUpdate) {
                    topText.setText(R.string.release_refresh);
                }
            }
        });
    }

    // 添加上拉监听
    private void addPullUpRefreshFeature(Context context) {
        mBottomTextView = new TextView(context);
        setBottomContentView(mBottomTextView);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 60);
        mBottomTextView.setLayoutParams(params);
        mBottomTextView.setGravity(Gravity.CENTER);
        mBottomTextView.setText(R.string.refresh_pull_up);
        mBottomTextView.setTextColor((getResources().getColor(R.color.COLOR_4)));
        mBottomTextView.setTextSize(12);
        // mListBottomView comes from the parent class; a transparent background lets the list show
        // through behind the footer text.
        mListBottomView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        setOnBottomViewChangedListener(new OnBottomViewChangedListener() {

            @Override
            public void onViewUpdating(View bottomView) {
                mBottomTextView.setText(R.string.loading);
            }

            @Override
            public void onViewUpdateFinish(View bottomView) {
                // Read when loading finishes, so setNomoreMessage has to be called before
                // onViewUpdateFinish fires for the all-loaded text to appear.
                if (mNomore) {
                    mBottomTextView.setText(R.string.refresh_all);
                } else {
                    mBottomTextView.setText(R.string.refresh_pull_up);
                }
            }

            @Override
            public void onViewChanged(View bottomView, boolean shouldUpdate) {
                if (shouldUpdate) {
                    mBottomTextView.setText(R.string.release_load_more);
                } else {
                    mBottomTextView.setText(R.string.refresh_pull_up);
                }
            }
        });
    }

    public boolean isNoMore() {
        return mNomore;
    }

    /**
     * Only stores the flag; the footer text changes at the next onViewUpdateFinish.
     */
    public void setNomoreMessage(boolean nomore) {
        mNomore = nomore;
    }

    public void setHintVisibility(int visibility) {
        mBottomTextView.setVisibility(visibility);
    }

}
