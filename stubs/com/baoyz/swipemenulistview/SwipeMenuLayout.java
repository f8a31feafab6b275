// Stand-in for the swipe-menu list library's row (com.baoyz.swipemenulistview.SwipeMenuLayout): the
// adapter's row view with its menu buttons behind its right edge; swiping moves the row left and
// uncovers the menu.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends FrameLayout {
    private static final long ANIMATION_MS = 200;

    private final SwipeMenuListView listView;
    private final SwipeMenu menu;
    private final LinearLayout menuView;
    private final int menuWidth;
    private View contentView;
    private int position;
    /** How far the row is moved left, px: 0 closed, menuWidth open. */
    private int offset;
    private boolean open;
    private ValueAnimator animator;

    SwipeMenuLayout(View content, SwipeMenu menu, SwipeMenuListView listView) {
        super(content.getContext());
        this.listView = listView;
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            menuView.addView(itemView(item, i), new LinearLayout.LayoutParams(item.getWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            width += item.getWidth();
        }
        menuWidth = width;
        addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        setContentView(content);
        setOffset(0);
    }

    private View itemView(SwipeMenuItem item, final int index) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackground(item.getBackground());
        view.setText(item.getTitle());
        view.setTextColor(item.getTitleColor());
        if (item.getTitleSize() > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        return view;
    }

    void setContentView(View content) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = content;
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        content.setTranslationX(-offset);
    }

    View getContentView() {
        return contentView;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean hasMenu() {
        return menuWidth > 0;
    }

    int getOffset() {
        return offset;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    /** Whether x (in this row's coordinates) falls on the uncovered menu. */
    boolean isInMenu(float x) {
        return offset > 0 && x >= getWidth() - offset;
    }

    void setOffset(int px) {
        offset = Math.max(0, Math.min(px, menuWidth));
        contentView.setTranslationX(-offset);
        menuView.setTranslationX(menuWidth - offset);
    }

    public boolean isOpen() {
        return open;
    }

    void smoothOpenMenu() {
        open = true;
        animateTo(menuWidth);
    }

    public void smoothCloseMenu() {
        open = false;
        animateTo(0);
    }

    public void closeMenu() {
        open = false;
        if (animator != null) {
            animator.cancel();
        }
        setOffset(0);
    }

    /**
     * Opening and closing move the offset with a ValueAnimator over a fixed 200 ms, while the
     * library's row scrolls its content with its own open and close scrollers.
     */
    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
