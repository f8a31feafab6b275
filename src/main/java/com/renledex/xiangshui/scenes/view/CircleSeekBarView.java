/*
 * Draws a circular seek bar and turns drags on its ring into progress values. Layout attributes
 * set colours, widths, the maximum, and whether the text and thumb are shown. radius() and sweep()
 * turn that state into geometry shared by onDraw and onTouchEvent. A touch is taken only when it
 * starts near the ring. Each later move maps the touch angle, measured clockwise from the top, to
 * a progress value, redraws, and calls the listener; lifting or cancelling calls
 * onTouchEventActionUp.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * A circular seek bar: a ring with the progress arc drawn clockwise from the top and a thumb at
 * the current position. Dragging on the ring reports the new progress (in the unit of the max);
 * lifting the finger reports onTouchEventActionUp.
 */
public class CircleSeekBarView extends View {

    /**
     * Null when no thumb is given in XML or the view is built without attributes; every use checks
     * for null.
     */
    private Drawable thumb;
    private float progressWidth;
    private int progressBackground = 0x33FFFFFF;
    private int progressFront = Color.WHITE;
    private int progressMax = 100;
    private boolean showProgressText;
    private float progressTextStrokeWidth;
    private int progressTextColor = Color.WHITE;
    private float progressTextSize;
    private boolean showProgressDrawable = true;

    /**
     * In units of progressMax; setProgress stores it as given, and sweep() clamps it only for
     * drawing.
     */
    private int progress;
    /**
     * Toggled by setIsdrawArc; when false the background ring, text and thumb are still drawn.
     */
    private boolean isDrawArc = true;
    /**
     * Hides the thumb only when drawing; thumbHalf still reserves its space, so the ring keeps its
     * size.
     */
    private boolean mIsShowThumbDrawable = true;
    private OnSeekBarChangeListener onSeekBarChangeListener;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleSeekBarView(Context context) {
        this(context, null);
    }

    public CircleSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults in pixels: 3dp stroke, 1dp text stroke, 14sp text; each may be overridden by an
        // XML attribute below.
        float density = getResources().getDisplayMetrics().density;
        progressWidth = 3 * density;
        progressTextStrokeWidth = density;
        progressTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        if (attrs != null) {
            // Attributes not set in XML fall back to the defaults passed as the second argument.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
            thumb = ta.getDrawable(R.styleable.CircleSeekBar_android_thumb);
            progressWidth = ta.getDimension(R.styleable.CircleSeekBar_progress_width, progressWidth);
            progressBackground = ta.getColor(R.styleable.CircleSeekBar_progress_background, progressBackground);
            progressFront = ta.getColor(R.styleable.CircleSeekBar_progress_front, progressFront);
            progressMax = ta.getInt(R.styleable.CircleSeekBar_progress_max, progressMax);
            showProgressText = ta.getBoolean(R.styleable.CircleSeekBar_show_progress_text, false);
            progressTextStrokeWidth = ta.getDimension(R.styleable.CircleSeekBar_progress_text_stroke_width, progressTextStrokeWidth);
            progressTextColor = ta.getColor(R.styleable.CircleSeekBar_progress_text_color, progressTextColor);
            progressTextSize = ta.getDimension(R.styleable.CircleSeekBar_progress_text_size, progressTextSize);
            showProgressDrawable = ta.getBoolean(R.styleable.CircleSeekBar_show_progress_drawable, true);
            ta.recycle();
        }
        // Colours and widths are applied in onDraw from the fields, so only fixed styles are set
        // here.
        ringPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Uses invalidate, so it must be called on the UI thread, unlike setProgress, which posts.
     */
    public void setProgressMax(int max) {
        progressMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setIsdrawArc(boolean drawArc) {
        this.isDrawArc = drawArc;
        postInvalidate();
    }

    public void setmIsShowThumbDrawable(boolean show) {
        this.mIsShowThumbDrawable = show;
        postInvalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.onSeekBarChangeListener = listener;
    }

    /**
     * Half the larger intrinsic dimension, so a thumb centred on the ring stays inside the view; 0
     * when there is no thumb or the attribute hides it.
     */
    private float thumbHalf() {
        if (thumb == null || !showProgressDrawable) {
            return 0;
        }
        return Math.max(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()) / 2f;
    }

    /**
     * The inset is the larger of half the stroke and half the thumb; a 200x200 view with a 6px
     * stroke and a 40px thumb gives r = 100 - 20 = 80.
     */
    private float radius() {
        float inset = Math.max(progressWidth / 2f, thumbHalf());
        return Math.min(getWidth(), getHeight()) / 2f - inset;
    }

    private float sweep() {
        // Guards the division below; with a zero or negative max, the arc and thumb sit at the
        // top.
        if (progressMax <= 0) {
            return 0;
        }
        // With max 50 and progress 20, the sweep is 360 * 20 / 50 = 144 degrees; values outside
        // 0..max are drawn as empty or full.
        float p = Math.max(0, Math.min(progress, progressMax));
        return 360f * p / progressMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        // The view is too small to fit the ring plus its inset, so nothing is drawn.
        if (r <= 0) {
            return;
        }
        ringPaint.setStrokeWidth(progressWidth);
        ringPaint.setColor(progressBackground);
        canvas.drawCircle(cx, cy, r, ringPaint);

        float sweep = sweep();
        if (isDrawArc) {
            arcPaint.setStrokeWidth(progressWidth);
            arcPaint.setColor(progressFront);
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, -90, sweep, false, arcPaint);
        }
        if (showProgressText && progressMax > 0) {
            textPaint.setColor(progressTextColor);
            textPaint.setTextSize(progressTextSize);
            textPaint.setStrokeWidth(progressTextStrokeWidth);
            // Derived from the sweep so the text matches the arc: 144 / 3.6 = 40%. The value is
            // truncated, not rounded.
            int percent = (int) (sweep / 3.6f);
            canvas.drawText(percent + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
        if (mIsShowThumbDrawable && showProgressDrawable && thumb != null) {
            // Subtracting 90 converts "clockwise from the top" to Math's angle from +x, which runs
            // clockwise on screen because y grows downward; a sweep of 0 puts the thumb at the
            // top.
            double a = Math.toRadians(sweep - 90);
            float tx = (float) (cx + r * Math.cos(a));
            float ty = (float) (cy + r * Math.sin(a));
            int hw = thumb.getIntrinsicWidth() / 2;
            int hh = thumb.getIntrinsicHeight() / 2;
            thumb.setBounds((int) tx - hw, (int) ty - hh, (int) tx + hw, (int) ty + hh);
            thumb.draw(canvas);
        }
    }

    private int progressAt(float x, float y) {
        // atan2 measures from +x; adding 90 makes the top 0. Points to the upper left come out
        // between -90 and 0 and are lifted by 360. A touch straight left gives 180 + 90 = 270,
        // which is 75 with max 100. A touch at the top gives 0. Results run from 0 to just under
        // progressMax.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90;
        if (angle < 0) {
            angle += 360;
        }
        return (int) (angle / 360 * progressMax);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                float r = radius();
                // Tolerance band around the ring: the larger of the stroke and half the thumb,
                // plus 20dp. Touches outside it return false, so the gesture goes elsewhere.
                float slop = Math.max(progressWidth, thumbHalf()) + 20 * getResources().getDisplayMetrics().density;
                if (Math.abs(d - r) > slop) {
                    return false;
                }
                if (getParent() != null) {
                    // Once the drag is accepted, the parent (for example a pager or scroll view)
                    // is stopped from intercepting the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                updateFromTouch(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event);
                return true;
            // Up and cancel both end the drag; the listener gets no final progress here, only the
            // value from the last move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onTouchEventActionUp();
                }
                return true;
            default:
                return true;
        }
    }

    private void updateFromTouch(MotionEvent event) {
        // Written directly rather than through setProgress; touch events arrive on the UI thread,
        // so a plain invalidate is enough.
        progress = progressAt(event.getX(), event.getY());
        invalidate();
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onProgressChanged(progress);
        }
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress);

        void onTouchEventActionUp();
    }
}
