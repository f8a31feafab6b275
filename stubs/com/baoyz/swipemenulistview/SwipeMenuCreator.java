// Stand-in for the swipe-menu list library's menu factory (com.baoyz.swipemenulistview.SwipeMenuCreator).
package com.baoyz.swipemenulistview;

/** Fills the menu of each row when the row is made. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
