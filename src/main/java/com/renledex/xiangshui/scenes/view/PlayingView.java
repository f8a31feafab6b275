/*
 * Draws four vertical bars that jump to random heights every 200 ms while running and stand as a
 * fixed staircase when stopped. start and stop flip isRun and schedule or drop the handler message
 * that triggers each redraw. onWindowVisibilityChanged pauses and resumes that loop along with the
 * window.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;

import java.util.Random;

/**
 * 正在播放的音乐,由4根竖线动态组成
 */
public class PlayingView extends View {



	private int mColor = 0xff000000;
	/**
	 * Horizontal distance between bar centres, in pixels.
	 */
	private int horizionSpacing = 20;
	private int lineNum = 4;
	private Paint mPaint;
	private boolean isRun;
	private int width = 5;//线宽
	private static final int REFRESH_DURATION = 200;//刷新时间
	private Handler mHandler;
	private static final int MSG_WHAT_INVALIDATE = 910;

	public PlayingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PlayingView);
		mColor = typedArray.getColor(0, mColor);
		width = (int) typedArray.getDimension(1, width);
		typedArray.recycle();
		init(context);
	}

	public PlayingView(Context context) {
		super(context);
		init(context);

	}

	public void stop(){
		isRun = false;
		mHandler.removeMessages(MSG_WHAT_INVALIDATE);
	}

	public void start(){
		isRun = true;
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_INVALIDATE,REFRESH_DURATION);
	}

	Random mRandom ;

	public void setColor(int color){
		this.mColor = color;
	}

	private void init(Context context) {
		mRandom = new Random();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(width);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_WHAT_INVALIDATE){
					// Dropping queued duplicates keeps a single pending redraw message, so calling
					// start twice does not double the refresh rate.
					if(hasMessages(MSG_WHAT_INVALIDATE)){
						removeMessages(MSG_WHAT_INVALIDATE);
					}
					invalidate();
					sendEmptyMessageDelayed(MSG_WHAT_INVALIDATE,REFRESH_DURATION);
				}
			}
		};
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Hiding the window only pauses the redraws and keeps isRun, so the animation resumes
		// when the window is visible again.
		if(visibility == View.VISIBLE && isRun){
				start();
		}else{
			mHandler.removeMessages(MSG_WHAT_INVALIDATE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(mColor);
		// Centres the group: a 100 px wide view with 4 bars 20 apart and a 5 px stroke gives (100
		// - 80 + 5) / 2 = 12, placing the bars at x 14, 34, 54 and 74.
		int startPos = (getWidth() - lineNum * horizionSpacing + width) / 2;
		for (int i = 0;i < lineNum;i ++){
			// When stopped, the tops sit at 20, 40, 60 and 80 percent of the height, so the bars
			// shrink from left to right. When running, each top is random, between 20 percent
			// above the view and 80 percent down.
			float height = getHeight() * (0.2f+0.2f * i);
			if(isRun){
				height = getHeight() * (mRandom.nextFloat() - 0.2f);
			}
			canvas.drawLine(startPos+horizionSpacing * i + width /2,height,startPos + horizionSpacing *i + width /2,getHeight(),mPaint);
		}

	}
}
