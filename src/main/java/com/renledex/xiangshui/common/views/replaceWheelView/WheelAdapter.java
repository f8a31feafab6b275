package com.renledex.xiangshui.common.views.replaceWheelView;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);
}
