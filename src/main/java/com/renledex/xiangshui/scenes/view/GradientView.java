/*
 * Circular gradient area with a draggable ring marker: touches move the marker, clamped to stay
 * inside the gradient circle, and the touch's vertical position is mapped to a value from 0 to 255
 * that is reported to an OnColorChangedListener. setCenterRadusRate must be called before touch
 * input is used, since it sets the circle's radius, its centre point and the Min/Max band that
 * getW maps. Until then pointX, pointY, Min and Max are 0. setNewCenterColor rebuilds the fill
 * gradient from a colour to white and redraws.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renledex.xiangshui.R;

public class GradientView extends View {

	private Paint mCirclePaint;
	private Paint mCirclePaintIn;
	private Paint mCenterOutSidePaint;
	private Paint mCenterNewPaint;
	private int mCircleX;
	private int mCircleY;
	
	private int mCircleClor = Color.TRANSPARENT;
	/**
	 * Radius of the gradient disc in pixels; 200 until setCenterRadusRate replaces it.
	 */
	public float mCenterRadus = 200;
	private float mCircleRadus = 24;
	private float mCircleRadusIn = 22;
	float pointX;
	float pointY;
	private int mColor;
	private int mCenterOldColor;

	
	/**
	 * Min and Max bound the y range the marker's centre can reach on the vertical diameter, inset
	 * from the disc's top and bottom by the marker radius.
	 */
	private float Min;
	private float Max;
	private int height;
	private float scale;
	private int width;
	private OnColorChangedListener onColorChangedListener;
	private int oldChangedListenerColor;

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public GradientView(Context context) {
		super(context);
		init(null, 0);
	}

	public GradientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// The display size is read once here; only height is used, to place the start of the
		// gradient.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		int noxColor = Color.rgb(255, 100, 0);
		mColor = noxColor;
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mCirclePaint.setColor(getResources().getColor(R.color.black));
		mCirclePaint.setStrokeWidth(10);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		
		mCirclePaintIn = new Paint(Paint.ANTI_ALIAS_FLAG);

		mCirclePaintIn.setColor(getResources().getColor(R.color.COLOR_9));
		mCirclePaintIn.setStrokeWidth(10);
		mCirclePaintIn.setStyle(Paint.Style.STROKE);

		mCenterOutSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterOutSidePaint.setColor(getResources().getColor(R.color.COLOR_5));
		mCenterOutSidePaint.setStrokeWidth(1);
		mCenterOutSidePaint.setStyle(Paint.Style.STROKE);

		mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Vertical gradient from mColor to transparent, from y = height/4 - marker radius down to
		// y = 2 * marker radius + 30, with the end colours held beyond that range.
		int[] COLOR3 = { mColor, Color.TRANSPARENT };
		Shader s = new LinearGradient(200,
				height/4 - mCircleRadus,
				200,
				mCircleRadus * 2 + 30,
				COLOR3, // 填充的颜色
				null, // 坐标的位置百分比
				Shader.TileMode.CLAMP);
		mCenterNewPaint.setShader(s);
		mCenterNewPaint.setStyle(Paint.Style.FILL);

		// The marker starts at (200, 200), the disc centre implied by the default radius.
		mCircleX = (int) mCenterRadus;
		mCircleY = (int) mCenterRadus;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The outline and the gradient disc share the centre pointX/pointY; the outline is one
		// pixel larger in radius so it frames the fill.
		canvas.drawCircle(mCenterRadus +5*scale,mCenterRadus +5*scale, mCenterRadus + 1,mCenterOutSidePaint);
		canvas.drawCircle(mCenterRadus +5*scale,mCenterRadus +5*scale, mCenterRadus,mCenterNewPaint);
		// The marker is two concentric stroked rings, the inner one in a second colour and
		// slightly smaller.
		canvas.drawCircle(mCircleX, mCircleY,mCircleRadus, mCirclePaint);
		canvas.drawCircle(mCircleX, mCircleY,mCircleRadusIn, mCirclePaintIn);
	}

	/**
	 * 设置渐变圆的半径
	 * 
	 * @param scale
	 *            缩放比例
	 */
	public void setCenterRadusRate(float scale) {
		// The base radius depends on the device model: 180 for that model, 195 otherwise, scaled
		// by scale.
		if (Build.MODEL.equals("MI NOTE Pro")) {
			mCenterRadus = 180*scale;
		}else {
			mCenterRadus = 195*scale;
		}
		this.scale = scale;
		mCircleRadus = 20*scale;
		mCircleRadusIn = 18*scale;
		// With scale 1 on other devices: radius 195, centre 200, marker radius 20, Min = 200 - 195
		// + 20 = 25 and Max = 200 + 195 - 20 = 375.
		pointX = mCenterRadus+5*scale;
		pointY = mCenterRadus+5*scale;
		Min = pointY-mCenterRadus+mCircleRadus;
		Max = pointY+mCenterRadus-mCircleRadus;
	}

	/**
	 * 设置内圆中心色
	 * 
	 * @param color
	 */
	public void setNewCenterColor(int color) {
		mColor = color;
		mCenterNewPaint.setColor(color);
		// The first colour is remembered once; 0 counts as unset, so a colour of 0 is never kept
		// as the old colour.
		if (mCenterOldColor == 0) {
			mCenterOldColor = color;
		}
		// Only records the latest colour; no listener method is called here.
		if (onColorChangedListener != null) {
			if (color != oldChangedListenerColor) {
				oldChangedListenerColor = color;
			}
		}
		int[] COLOR3 = { color, Color.WHITE };
		Shader s = new LinearGradient(200,
				height/4 - mCircleRadus,
				200,
				mCircleRadus * 2 + 30,
				COLOR3, // 填充的颜色
				null, // 坐标的位置百分比
				Shader.TileMode.CLAMP);
		mCenterNewPaint.setShader(s);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down sends onBeginGetHeight then getHeight, move sends getHeight, and up sends
		// onEndGetHeight and then the clamped marker position. The values come from the raw touch
		// y, not the clamped marker.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onColorChangedListener != null) {
				onColorChangedListener.onBeginGetHeight(getW(event.getY()));
				onColorChangedListener.getHeight(getW(event.getY()));
				DrawCircle(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (onColorChangedListener != null) {
				onColorChangedListener.getHeight(getW(event.getY()));
				DrawCircle(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (onColorChangedListener != null) {
				onColorChangedListener.onEndGetHeight(getW(event.getY()));
				DrawCircle(event.getX(), event.getY());
				onColorChangedListener.onColorChanged(new int[] { mCircleX, mCircleY });
			}
			break;
		default:
			break;
		}
		// Always consuming the event keeps the move and up events coming after a down, even with
		// no listener set.
		return true;
	}

	private void DrawCircle(float x, float y) {
		proofLeft(x, y);
		drawCircle(mCircleX, mCircleY);

	}

	// 把圆圈限制在渐变圆内
	private void proofLeft(float x, float y) {
		// If the touch lies farther from the centre than disc radius minus marker radius, it is
		// projected onto that circle along the same direction. Centre 200, limit 175, touch (200,
		// 450): R = 250, so y = 250 * 175 / 250 + 200 = 375.
		double R = Math.sqrt(dist2(x - pointX, y - pointY));

		if (R > mCenterRadus - mCircleRadus) {
			mCircleX = (int) ((x - pointX) * (mCenterRadus - mCircleRadus) / R + pointX);
			mCircleY = (int) ((y - pointY) * (mCenterRadus - mCircleRadus) / R + pointY);
		} else {
			mCircleX = (int) x;
			mCircleY = (int) y;
		}
	}

	private float dist2(float dx, float dy) {
		return dx * dx + dy * dy;
	}

	/**
	 * 获取拖动相应比例的数据
	 * 
	 * @param h
	 *            触屏的高度
	 * @return 数据
	 */
	public float getW(float h) {
		float w=0;

		// Linear map from 255 at Min down to 0 at Max - 4 * marker radius. With Min 25, Max 375
		// and marker 20, the band is 25..295 (270 px), so h = 160 gives 255 - 135 * 255 / 270 =
		// 127.5. An h exactly on either bound matches no branch and returns 0.
		float height = Max - mCircleRadus * 4 - Min;
		float y = h - Min;
		if ((h > Min) && (h < Max - mCircleRadus * 4)) {
			w = 255 - y * (float) 255 / height;
			if (w > 255) {
				w = 255;
			} else if (w < 0) {
				w = 0;
			}
		} else if (h < Min) {
			w = 255;
		} else if (h > Max - mCircleRadus * 4) {
			w = 0;
		}
		return w;
	}

	/**
	 * 重画圆圈
	 */
	private void drawCircle(float x, float y) {
		mCircleX = (int) x;
		mCircleY = (int) y;

		invalidate();
	}

	/**
	 * 设置圆心颜色
	 * 
	 * @param mCircleColor
	 *            颜色
	 */
	public void setCircleColor(int mCircleColor) {
		mCircleClor = mCircleColor;
	}

	/**
	 * 根据高度获取比例
	 * 
	 * @param color
	 *            舞台颜色
	 * @param h
	 *            触屏时高度
	 * @return 比例
	 */
	public int getColor(int color, int h) {
		int mHei = getBottom() - h;
		int mH = getBottom() - getTop();
		return mHei / mH;
	}

	/**
	 * 设置圆心位置
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 */
	public void setCircleLocation(int x, int y) {
		// Moves the marker without invalidating, so the new position appears on the next redraw.
		mCircleX = x;
		mCircleY = y;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {

		onColorChangedListener = listener;
	}

	public OnColorChangedListener getOnColorChangedListener() {
		return onColorChangedListener;
	}

	/**
	 * 获取渐变圆的半径
	 * 
	 * @return 半径
	 */

	public float getCenterRadus() {

		return mCenterRadus;
	}

	/**
	 * onColorChanged receives the marker's {x, y}; the other three receive getW values from 0 to
	 * 255.
	 */
	public interface OnColorChangedListener {
		public void onColorChanged(int[] mCircleXY);

		public void onEndGetHeight(float mProgress);

		public void onBeginGetHeight(float mProgress);

		public void getHeight(float mProgress);
	}
}
