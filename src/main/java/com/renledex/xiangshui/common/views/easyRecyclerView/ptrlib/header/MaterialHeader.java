package com.renledex.xiangshui.common.views.easyRecyclerView.ptrlib.header;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Material spinner header of the pull-to-refresh library (in.srain.cube ultra-ptr).
 */
public class MaterialHeader extends in.srain.cube.views.ptr.header.MaterialHeader {

    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
