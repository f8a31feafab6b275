package com.renledex.xiangshui.common.views.replaceWheelView;

/**
 * Called when a WheelView comes to rest on an item. The argument is the item's value (what the
 * wheel shows), not its position.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
