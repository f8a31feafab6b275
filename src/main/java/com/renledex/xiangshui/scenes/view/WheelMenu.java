package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A colour wheel image that turns under the finger.
 * <p>
 * The turn is drawn into the image itself (not applied as a view property), so the drawing cache
 * shows the wheel as it is turned and a pixel read from it gives the colour under a fixed marker.
 * setRotation sets the wheel's angle directly. The listener gets onBegin when a touch starts,
 * onSelectionChange while the wheel turns and onStop when the touch ends; the angle it gets is the
 * turn since the last setRotation (negative, or beyond 360, when turned that far), and the
 * position is that angle in steps of 360 / divCount degrees.
 */
public class WheelMenu extends ImageView {

    private int divCount = 360;
    private float baseAngle;
    private float wheelAngle;
    private float lastTouchAngle;
    private WheelChangeListener wheelChangeListener;

    public WheelMenu(Context context) {
        super(context);
    }

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDivCount(int divCount) {
        if (divCount > 0) {
            this.divCount = divCount;
        }
    }

    public void setWheelImage(int drawableRes) {
        setImageResource(drawableRes);
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        this.wheelChangeListener = listener;
    }

    /**
     * Turns the wheel to this angle; later turns are reported relative to it.
     */
    @Override
    public void setRotation(float rotation) {
        baseAngle = rotation;
        wheelAngle = rotation;
        destroyDrawingCache();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.rotate(wheelAngle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    private int selectedPosition(float angle) {
        float step = 360f / divCount;
        float folded = angle % 360;
        if (folded < 0) {
            folded += 360;
        }
        return (int) (folded / step);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Point point = new Point((int) x, (int) y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(x, y);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (wheelChangeListener != null) {
                    wheelChangeListener.onBegin();
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float a = touchAngle(x, y);
                float delta = a - lastTouchAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastTouchAngle = a;
                wheelAngle += delta;
                destroyDrawingCache();
                invalidate();
                float turned = wheelAngle - baseAngle;
                if (wheelChangeListener != null) {
                    wheelChangeListener.onSelectionChange(selectedPosition(turned), turned, point);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float turned = wheelAngle - baseAngle;
                if (wheelChangeListener != null) {
                    wheelChangeListener.onStop(selectedPosition(turned), turned, point);
                }
                return true;
            }
            default:
                return true;
        }
    }

    public interface WheelChangeListener {
        void onSelectionChange(int selectedPosition, float angle, Point point);

        void onBegin();

        void onStop(int selectedPosition, float angle, Point point);
    }
}
