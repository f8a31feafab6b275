/*
 * Only fixes which styleable array and index the corner radius is read from; the radius handling
 * itself is in CornerImageView.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renledex.xiangshui.R;

/**
 * A CornerImageView whose radius comes from the styleable XCRoundRectImageView: borderRadius.
 */
public class XCRoundRectImageView extends CornerImageView {

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and style 0.
     */
    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.styleable.XCRoundRectImageView,
                R.styleable.XCRoundRectImageView_borderRadius);
    }
}
