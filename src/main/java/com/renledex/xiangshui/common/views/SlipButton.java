/*
 * Draws one of four switch images chosen by the checked and enable flags, and flips the checked
 * flag when a touch that began on the view is released inside it. Both the constructor attributes
 * and touches change state only through setChecked or the fields it guards, so a redraw and the
 * single listener follow each real change. The view sizes itself from the on image's intrinsic
 * size, with a fixed fallback when that image is missing or tiny.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * An on/off switch drawn from the switch images (full opacity when enabled, 30 % when not).
 * A touch that ends on the view flips the state. setChecked calls the listener only when the state
 * really changes.
 */
public class SlipButton extends View {

    /**
     * Read from the checked attribute, defaulting to false, and changed afterwards only by
     * setChecked.
     */
    private boolean checked;
    /**
     * When false, onDraw picks the 30 % images and onTouchEvent refuses every touch.
     */
    private boolean enable = true;
    private OnCheckChangedListener listener;

    /**
     * Loaded once in the constructor; onDraw picks one of the four by checked and enable.
     */
    private Drawable onDrawable, offDrawable, onDisabledDrawable, offDisabledDrawable;

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs is null when the view is built in code, so the field defaults false and true
        // stand; recycle returns the TypedArray to its pool.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlipButton);
            checked = ta.getBoolean(R.styleable.SlipButton_checked, false);
            enable = ta.getBoolean(R.styleable.SlipButton_enable, true);
            ta.recycle();
        }
        onDrawable = getResources().getDrawable(R.drawable.common_btn_switch_100);
        onDisabledDrawable = getResources().getDrawable(R.drawable.common_btn_switch_30);
        offDrawable = getResources().getDrawable(R.drawable.common_btn_switch_off_100);
        offDisabledDrawable = getResources().getDrawable(R.drawable.common_btn_switch_off_30);
    }

    /**
     * Converts dp to pixels, truncated by the int cast; at density 2, dp(51) gives 102.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = onDrawable != null ? onDrawable.getIntrinsicWidth() : -1;
        int h = onDrawable != null ? onDrawable.getIntrinsicHeight() : -1;
        // The fallback also catches the -1 used when there is no image. For example, at density 2
        // a 30 by 20 px image is below 40 by 24, so the view asks for 102 by 62 px plus padding.
        if (w < dp(20) || h < dp(12)) {
            w = dp(51);
            h = dp(31);
        }
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = checked ? (enable ? onDrawable : onDisabledDrawable) : (enable ? offDrawable : offDisabledDrawable);
        if (d == null) {
            return;
        }
        // The image is stretched to fill the area inside the padding, whatever its own size.
        d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        d.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            // Returning false lets the touch fall through to the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down is what makes the later up arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                float x = event.getX(), y = event.getY();
                // Coordinates are relative to the view, so a finger dragged off before release
                // leaves the state unchanged.
                if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
                    setChecked(!checked);
                }
                return true;
            default:
                return true;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // An unchanged value returns early, so the listener only hears real changes and a listener
        // that sets the same value again does not recurse.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        // The listener runs after the field is updated, so isChecked inside it already returns the
        // new state.
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }

    /**
     * Holds one listener; a later call replaces it and null removes it.
     */
    public void SetOnChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(SlipButton button, boolean checkState);
    }
}
