package com.renledex.xiangshui.reports.view;

import android.view.View;

/**
 * Gives a view a "height" property (its layout height) for ObjectAnimator.
 */
public class ViewWrapper {

    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        target.getLayoutParams().height = height;
        target.requestLayout();
    }
}
