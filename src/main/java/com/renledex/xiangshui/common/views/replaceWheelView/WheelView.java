/*
 * Draws a vertically scrolling list of labels with a centre band between two dividers, and lets
 * the user drag, fling or tap it until it rests on one item. The selection is a list position plus
 * a pixel offset. scrollBy moves the offset and shifts the position each time the offset passes
 * half an item. onDraw lays the rows out from both values. On release, onTouchEvent works out a
 * target that startSettle animates through scrollBy, and then onStopped zeroes the offset and
 * reports the value. Positions go through normalize on every read, wrapping when cyclic and
 * clamping otherwise.
 */
package com.renledex.xiangshui.common.views.replaceWheelView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.UnitConversionUtils;

/**
 * A vertical picker wheel.
 * <p>
 * setCurrentItem takes a list position; getCurrentItem and the listener give the value shown at
 * the selected position (for a range adapter min + position, for a value list the value). The
 * position survives a later setAdapter, and setCurrentItem does not call the listener; the
 * listener is called when the wheel comes to rest after the user moved it.
 * <p>
 * Shown text: the codes 10000/10001 are AM/PM, 800/801 cm/ft-in, 900/901 kg/lb. setType adds a
 * unit: 0 year, 1 month, 2 day, 4 minutes, Gravity.RIGHT shows an inch count as feet and inches,
 * -1 (or anything else) the plain number. setRate scales the fling distance.
 */
public class WheelView extends View {

    private static final int AM = 10000, PM = 10001;
    private static final int CM = 800, FOOTIN = 801;
    private static final int KG = 900, PT = 901;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * setCurrentItem stores this as given, so it may lie outside the list until normalize maps it
     * on read.
     */
    private int position;
    /**
     * Pixel shift of every row from its rest place; a positive value draws rows lower, and
     * scrollBy keeps it within half an item height of zero.
     */
    private float offset;
    private boolean cyclic;
    /**
     * Kept odd by setItemNum so one row sits exactly in the centre band.
     */
    private int itemNum = 5;
    private float lineSpacingMultiplier = 2.0f;
    private float rate = 1.0f;
    private int type = -1;
    private int gravity = Gravity.CENTER;

    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);

    private VelocityTracker velocityTracker;
    /**
     * Previous touch Y; each move is turned into a delta from it.
     */
    private float lastY;
    /**
     * Set once a move changes Y, so release can tell a tap from a drag.
     */
    private boolean moved;
    /**
     * The running settle animation, or null; stopAnimation and onAnimationEnd both clear it.
     */
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.wheelview2);
            gravity = ta.getInt(R.styleable.wheelview2_gravity, Gravity.CENTER);
            textColorOut = ta.getColor(R.styleable.wheelview2_textColorOut, textColorOut);
            textColorCenter = ta.getColor(R.styleable.wheelview2_textColorCenter, textColorCenter);
            dividerColor = ta.getColor(R.styleable.wheelview2_dividerColor, dividerColor);
            ta.recycle();
        }
        // Default text size is 16sp, converted to pixels for this display.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paintOuter.setTextSize(size);
        paintCenter.setTextSize(size);
        // The divider is one dp thick but never under one pixel; at density 0.75 it is still 1px.
        paintDivider.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        applyColors();
    }

    private void applyColors() {
        paintOuter.setColor(textColorOut);
        paintCenter.setColor(textColorCenter);
        paintDivider.setColor(dividerColor);
    }

    // ---- setters used by the screens ----

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A settle in flight is dropped and the partial offset cleared, but position is kept.
        // requestLayout is needed because the measured width depends on the labels.
        stopAnimation();
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int position) {
        // Stopping first means no running settle can move the position afterwards.
        stopAnimation();
        this.position = position;
        this.offset = 0;
        invalidate();
    }

    /**
     * The value shown at the selected position.
     */
    public int getCurrentItem() {
        int count = getCount();
        if (count == 0) {
            // With no items there is nothing to map, so the raw position comes back.
            return position;
        }
        return valueAt(normalize(position));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintOuter.setTextSize(px);
        paintCenter.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Text alignment: Gravity.LEFT, Gravity.RIGHT or Gravity.CENTER.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0) {
            this.lineSpacingMultiplier = multiplier;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Scales how far a fling carries the wheel.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Number of items visible at once.
     */
    public void setItemNum(int num) {
        if (num > 0) {
            // Even counts round up, so 4 becomes 5 and the rows above and below the centre match;
            // zero or a negative count is ignored.
            this.itemNum = num % 2 == 0 ? num + 1 : num;
            requestLayout();
            invalidate();
        }
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    // ---- items ----

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int normalize(int pos) {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            // Java's % keeps the sign, so a negative remainder is shifted up: with count 12, -1
            // becomes 11 and 13 becomes 1.
            pos %= count;
            if (pos < 0) {
                pos += count;
            }
            return pos;
        }
        // Outside cyclic mode, out-of-range positions stick to the ends: with count 12, 15 gives
        // 11 and -3 gives 0.
        return Math.max(0, Math.min(count - 1, pos));
    }

    private int valueAt(int pos) {
        // Range and list adapters give their int directly; any other adapter has its item text
        // parsed.
        if (adapter instanceof NumericWheelAdapter) {
            return ((NumericWheelAdapter) adapter).getItemValue(pos);
        }
        Object item = adapter.getItem(pos);
        try {
            return Integer.parseInt(String.valueOf(item).trim());
        } catch (NumberFormatException e) {
            // Non-numeric text falls back to the position itself, so " 7 " gives 7 but "abc" at
            // position 3 gives 3.
            return pos;
        }
    }

    private String labelAt(int pos) {
        int value = valueAt(pos);
        // The special codes are checked before the unit type, so a value of 10000 shows its own
        // label whatever setType chose.
        switch (value) {
            case AM:
                return getContext().getString(R.string.am);
            case PM:
                return getContext().getString(R.string.pm);
            case CM:
                return getContext().getString(R.string.cm);
            case FOOTIN:
                return getContext().getString(R.string.footin);
            case KG:
                return getContext().getString(R.string.kg);
            case PT:
                return getContext().getString(R.string.pound);
            default:
                break;
        }
        switch (type) {
            case 0:
                return value + getContext().getString(R.string.year);
            case 1:
                return value + getContext().getString(R.string.month);
            case 2:
                return value + getContext().getString(R.string.day);
            case 4:
                return value + getContext().getString(R.string.minu_unit);
            case Gravity.RIGHT:
                return UnitConversionUtils.setInch(value);
            default:
                return String.valueOf(value);
        }
    }

    // ---- measuring and drawing ----

    private float itemHeight() {
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full glyph height, which the
        // multiplier then stretches into row spacing.
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (itemHeight() * itemNum) + getPaddingTop() + getPaddingBottom();
        float maxText = 0;
        int count = getCount();
        // Only the first 200 labels are measured, which bounds the cost for long lists.
        for (int i = 0; i < count && i < 200; i++) {
            maxText = Math.max(maxText, paintCenter.measureText(labelAt(i)));
        }
        // The extra two text sizes leave room for the half-text-size inset that LEFT and RIGHT
        // alignment add in onDraw.
        int w = (int) maxText + getPaddingLeft() + getPaddingRight() + (int) (paintCenter.getTextSize() * 2);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float itemH = itemHeight();
        float centerY = getHeight() / 2f;
        float top = centerY - itemH / 2f;
        float bottom = centerY + itemH / 2f;
        // The dividers are drawn before the empty check, so an empty wheel still shows the band.
        canvas.drawLine(0, top, getWidth(), top, paintDivider);
        canvas.drawLine(0, bottom, getWidth(), bottom, paintDivider);
        if (count == 0) {
            return;
        }
        // One extra row on each side fills the edges while scrolled: itemNum 5 gives half 3, so
        // seven rows from -3 to 3.
        int half = itemNum / 2 + 1;
        int selected = normalize(position);
        for (int i = -half; i <= half; i++) {
            int pos = selected + i;
            if (cyclic) {
                pos = normalize(pos);
            } else if (pos < 0 || pos >= count) {
                continue;
            }
            // The row's centre follows the drag offset, so all rows move together between position
            // changes.
            float itemCenter = centerY + i * itemH + offset;
            // Only the row now inside the band uses the centre colour, so the highlight changes
            // mid-drag.
            boolean inCenter = Math.abs(itemCenter - centerY) < itemH / 2f;
            Paint paint = inCenter ? paintCenter : paintOuter;
            String text = labelAt(pos);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent centres the glyphs vertically on
            // itemCenter.
            float baseline = itemCenter - (fm.ascent + fm.descent) / 2f;
            float textWidth = paint.measureText(text);
            float x;
            // Only the horizontal bits are compared, so vertical gravity flags set from XML do not
            // change the alignment.
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = getPaddingLeft() + paint.getTextSize() / 2f;
            } else if (horizontal == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight() - paint.getTextSize() / 2f - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            canvas.drawText(text, x, baseline, paint);
        }
    }

    // ---- touch and scrolling ----

    /**
     * Moves the wheel by dy pixels, changing the selected position every item height.
     */
    private void scrollBy(float dy) {
        float itemH = itemHeight();
        offset += dy;
        int count = getCount();
        // Dragging down brings earlier items to the centre. With itemH 40 and offset 25, position
        // drops by one and offset becomes -15.
        while (offset > itemH / 2f) {
            if (!cyclic && normalize(position) <= 0) {
                // At the first item of a non-cyclic wheel the offset stops at half an item, so the
                // list cannot be pulled past its top.
                offset = Math.min(offset, itemH / 2f);
                break;
            }
            position = normalize(position) - 1;
            offset -= itemH;
        }
        while (offset < -itemH / 2f) {
            // Dragging up brings later items in the same way; at the last non-cyclic item the
            // offset stops at minus half an item.
            if (!cyclic && normalize(position) >= count - 1) {
                offset = Math.max(offset, -itemH / 2f);
                break;
            }
            position = normalize(position) + 1;
            offset += itemH;
        }
        if (cyclic) {
            // A cyclic position leaves the loops already reduced to the list range.
            position = normalize(position);
        }
        invalidate();
    }

    private void stopAnimation() {
        if (animator != null) {
            // ValueAnimator.cancel calls onAnimationEnd, so the listeners are removed first to
            // keep a cancelled settle from calling onStopped and the listener.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel does not take the gesture.
        if (getCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                moved = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical gesture, and
                    // returning true makes this view receive the rest of it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - lastY;
                lastY = event.getY();
                if (dy != 0) {
                    moved = true;
                }
                scrollBy(dy);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Velocity is measured in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float itemH = itemHeight();
                float distance = 0;
                // A CANCEL without movement falls through to the fling branch.
                if (!moved && event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap above or below the centre moves to the tapped item.
                    float centerY = getHeight() / 2f;
                    // With itemH 40, a tap 85px below the centre rounds to 2 rows, giving a
                    // distance of -80, so the tapped item moves up into the band.
                    distance = -Math.round((event.getY() - centerY) / itemH) * itemH;
                } else if (Math.abs(velocity) > 300) {
                    // Slow releases get no fling. At 1200px/s with rate 1 the carry is 300px.
                    distance = velocity * 0.25f * rate;
                }
                float target = offset + distance;
                // Rounding to a whole number of rows makes the settle end on an item: with offset
                // 10, distance 0 and itemH 40, the target is 0 and the settle moves -10.
                target = Math.round(target / itemH) * itemH;
                startSettle(target - offset);
                return true;
            }
            default:
                return true;
        }
    }

    private void startSettle(float distance) {
        stopAnimation();
        // Nothing to animate, so the stop is reported at once; a tap on the centre item still
        // calls the listener.
        if (distance == 0 && offset == 0) {
            onStopped();
            return;
        }
        // scrollBy is relative, so each update applies only the change since the last one, tracked
        // in this array.
        final float[] done = {0};
        // Duration is 150ms plus 60ms per row travelled, capped at 800ms; three rows take 330ms.
        long duration = (long) Math.min(800, 150 + Math.abs(distance) / Math.max(1f, itemHeight()) * 60);
        animator = ValueAnimator.ofFloat(0, distance);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                scrollBy(value - done[0]);
                done[0] = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                onStopped();
            }
        });
        animator.start();
    }

    private void onStopped() {
        // Settle exactly on the nearest item.
        float itemH = itemHeight();
        // An offset still at half a row or more is finished by one more row step. With itemH 40
        // and offset 20, scrollBy(20) makes it 40, so position drops by one and offset returns to
        // 0.
        if (Math.abs(offset) >= itemH / 2f) {
            scrollBy(offset > 0 ? itemH - offset : -itemH - offset);
        }
        offset = 0;
        position = normalize(position);
        invalidate();
        if (onItemSelectedListener != null) {
            // The listener receives the value shown, not the position.
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }
}
