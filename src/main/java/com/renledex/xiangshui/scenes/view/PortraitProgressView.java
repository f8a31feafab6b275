/*
 * Draws a cover image clipped to a circle, with a ring around it that fills clockwise from the top
 * in proportion to progress over max. reset loads a new cover, sets a new max and zeroes progress;
 * setProgress then advances the arc. MusicBarView calls reset each time it shows a track, passing
 * the track duration as max. The circle's centre and radius are both half the view's width, so the
 * view is laid out for a square size.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PortraitProgressView extends View {

    private Paint mPaint;

    private int max = 100; //进度条最大值
    private int progress; // 当前进度

    private int progressCircleWidth = 15; // 进度条宽度
    private int progressCircleColor = 0xff0000ff; // 进度条颜色
    private int progressCircleBgColor = 0xffffffff; // 进度条背景色

    private Bitmap mPortrait;

    /**
     * Sweep of the progress arc in degrees, recomputed in onDraw.
     */
    private float angle;

    public PortraitProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PortraitProgressView);
        max = typedArray.getInteger(0, max);
        progress = typedArray.getInteger(1, 0);
        progressCircleWidth = (int) typedArray.getDimension(2, progressCircleWidth);
        progressCircleColor = typedArray.getColor(3, progressCircleColor);
        progressCircleBgColor = typedArray.getColor(4, progressCircleBgColor);
        //实例化后必须回收
        typedArray.recycle();
        init();
    }

    public PortraitProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPaint = new Paint();
        //设置抗锯齿
        mPaint.setAntiAlias(true);
        // Starting with no cover keeps the portrait empty until a caller passes one.
        reset(null, max);
    }

    public void reset(String portrait, int max) {
        // A null portrait keeps the current cover and only resets max and progress.
        if (portrait != null) {
            if (portrait.startsWith("http://") || portrait.startsWith("https://")) {
                // Web URLs load asynchronously through Picasso, and the cover appears in a later
                // redraw once the bitmap arrives; a failed load keeps the previous cover.
                Picasso.with(getContext()).load(portrait).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (bitmap != null) {
                            mPortrait = bitmap;
                            invalidate();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            } else {
                // Any other string is read as a local file path on the calling thread; if decoding
                // fails, the cover becomes null and no image is drawn.
                mPortrait = BitmapFactory.decodeFile(portrait);
            }
        }
        this.max = max;
        progress = 0;
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        int centre = getWidth() / 2; //获取圆心的x坐标
        int radius = getWidth() / 2; //圆环的半径
        Path path = new Path();
        path.addCircle(radius, radius, radius, Path.Direction.CW);
        // The clip keeps the image inside the circle, and it also cuts off the outer half of the
        // ring stroke, which is centred on the circle's edge.
        canvas.clipPath(path);
        if (mPortrait != null) {
            Rect ImgSrcRect = new Rect(0, 0, mPortrait.getWidth(), mPortrait.getHeight());
            Rect ImgDestRect = new Rect(0, 0, getWidth(), getHeight());
            // The whole bitmap is scaled to the view bounds without keeping its aspect ratio.
            canvas.drawBitmap(mPortrait, ImgSrcRect, ImgDestRect, mPaint);
        }
        mPaint.setColor(progressCircleBgColor); //设置圆环的颜色
        mPaint.setStrokeWidth(progressCircleWidth); //设置圆环的宽度
        mPaint.setStyle(Paint.Style.STROKE); //设置空心
        canvas.drawCircle(centre, centre, radius, mPaint); //画出圆环
        mPaint.setColor(progressCircleColor);
        if (max != 0) {
            // Integer math: progress 30 of max 120 gives 90 degrees, and full progress the whole
            // ring. With max 0, the previous angle is kept. progress * 360 overflows int above
            // 5,965,232.
            angle = progress * 360 / max;
        }
        RectF oval = new RectF(0, 0, getWidth(), getHeight());
        // Start angle 270 is twelve o'clock, and the sweep runs clockwise.
        canvas.drawArc(oval, 270, angle, false, mPaint); //画圆弧
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Unlike setProgress, this setter and the width and color setters do not redraw; the new
        // values appear at the next draw.
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgressCircleWidth() {
        return progressCircleWidth;
    }

    public void setProgressCircleWidth(int progressCircleWidth) {
        this.progressCircleWidth = progressCircleWidth;
    }

    public int getProgressCircleColor() {
        return progressCircleColor;
    }

    public void setProgressCircleColor(int progressCircleColor) {
        this.progressCircleColor = progressCircleColor;
    }
}
