package com.renledex.xiangshui.reports.view.draglist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-to-reorder list of the drag-sort-listview library (com.mobeta.android.dslv); its
 * DropListener and RemoveListener are inherited.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
