/*
 * Round download-progress button: draws a centred bitmap, a full ring behind it and an arc swept
 * clockwise from the top in proportion to progress out of max. The first DownloadButton XML
 * attribute picks the look: when it equals SleepActivity's simple name, a different bitmap, ring
 * colour and arc colour are used. setProgress clamps its input and posts a redraw, so progress can
 * be pushed from a worker thread.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.activitys.SleepActivity;

public class DownloadButton extends View {
	private static final String TAG = DownloadButton.class.getSimpleName();
	private Paint bgPaint;
	private Paint progressPaint;
	/**
	 * Stroke width in pixels, shared by the background ring and the progress arc.
	 */
	private float  roundWidth=3;
	private int progress=0;
	/**
	 * Nothing here changes max, so progress 0..100 maps to 0..360 degrees of arc.
	 */
	private int max = 100; // 默认的下载长度条
	private int progressColor;
	private Bitmap bg;
	private String from;
	private Context context;

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadButton);
        from = mTypedArray.getString(0);
        mTypedArray.recycle();
        // from is null when the attribute is missing; calling equals on the constant avoids a null
        // dereference and selects the default look.
        if (SleepActivity.class.getSimpleName().equals(from)) {
        	bg = BitmapFactory.decodeResource(getResources(), R.drawable.index_btn_music_download);
        	progressColor = context.getResources().getColor(R.color.COLOR_9_100);
		}else {
			 bg = BitmapFactory.decodeResource(getResources(), R.drawable.scene_btn_downloadmusic_nor);
			progressColor=context.getResources().getColor(R.color.COLOR_2);//设置圆环的颜色
		}
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(roundWidth);
		progressPaint.setColor(progressColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the bitmap using integer division, so an odd size difference leaves it one pixel
		// toward the top-left.
		int x = (this.getWidth() - bg.getWidth()) / 2;
		int y = (this.getHeight() - bg.getHeight()) / 2;
		Paint bitmappaint = new Paint();
		bitmappaint.setAntiAlias(true);
		canvas.drawBitmap(bg, x, y, bitmappaint);

		
		// The horizontal centre is used for both axes, so the ring assumes a square view. For
		// width 60: centre 30, radius 30 - 1.5 = 28.5, and the oval spans 1.5 to 56.5.
		int centre = getWidth()/2; //获取圆心的x坐标
		float radius =centre - roundWidth/2; //圆环的半径
		
		RectF oval = new RectF( centre - radius, centre - radius, centre + radius-2,centre + radius-2); //用于定义的圆弧的形状和大小的界限  
		
		if (SleepActivity.class.getSimpleName().equals(from)) {
			bgPaint.setColor(getResources().getColor(R.color.COLOR_9_20)); 
		}else {
			bgPaint.setColor(getResources().getColor(R.color.COLOR_5)); 
		}
		
        bgPaint.setStyle(Paint.Style.STROKE);  
        bgPaint.setStrokeWidth(roundWidth);  
  
        // With the numbers above, the ring is centred at (28.5, 28.5) with radius 26.5.
        canvas.drawCircle(radius, radius, radius -2, bgPaint); //画出圆环
		
		// A start angle of -90 is twelve o'clock; progress 25 of 100 gives 0.25 * 360 = 90
		// degrees, a quarter arc.
		canvas.drawArc(oval, -90, ((float)progress / (float)max) * 360,  false, progressPaint);  //根据进度画圆弧 
		 
		super.onDraw(canvas);
	}
	
	public synchronized int getProgress() {  
        return progress;  
    }  
      
    /**
     * Negative values are dropped and the old progress kept; values above max become max.
     * postInvalidate rather than invalidate lets this run off the UI thread, and synchronized
     * pairs it with getProgress.
     */
    public synchronized void setProgress(int progress) {  
        if (progress < 0) {  
            return;  
        }  
        if (progress > max) {  
            progress = max;  
        }  
        if (progress <= max) {  
            this.progress = progress;  
            postInvalidate();  
        }  
          
    } 
}
