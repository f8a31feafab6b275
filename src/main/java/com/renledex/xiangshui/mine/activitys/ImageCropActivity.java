/*
 * Decodes the image at the path extra with a power-of-two downsample and hands that bitmap to the
 * nested CropView. CropView fits the bitmap centred in the view and lets the user drag a square
 * frame that stays inside the image. When the header's right button is pressed, save maps the
 * frame back to bitmap pixels and writes that square, scaled to 300 by 300, as a JPEG. The
 * activity owns the bitmap and recycles it in onDestroy; CropView only holds a reference to it.
 * Every path through save ends with finish, and RESULT_OK is set only when no step threw.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：显示传入的图片（"path"，绝对路径），用户拖动正方形裁剪框，保存时把框内部分
 * 存为外部存储根目录下的 JPEG，并以相对外部存储的路径（如 "/avatar_crop.jpg"）作为 "result" 返回。
 */
public class ImageCropActivity extends BaseActivity {

    /**
     * Callers put the source file's absolute path under EXTRA_PATH and read back, under
     * EXTRA_RESULT, the saved file's path relative to external storage.
     */
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_RESULT = "result";

    /** 裁剪结果文件名（外部存储根目录下） */
    private static final String CROP_FILE_NAME = "avatar_crop.jpg";
    /** 解码时图片的最大边长 */
    private static final int MAX_DECODE_SIZE = 1024;
    /** 输出头像边长 */
    private static final int OUTPUT_SIZE = 300;

    private CropView mCropView;
    private Bitmap mBitmap;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_crop_view);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // mBitmap stays null when no path was given or the file could not be decoded, and save
        // then fails with the tip.
        mBitmap = decode(path);
        LogUtil.log(TAG + " init path:" + path + ",bitmap:" + mBitmap);

        FrameLayout container = (FrameLayout) findViewById(R.id.fl_crop_container);
        mCropView = new CropView(this);
        // The view has no size yet, so setBitmap leaves its rects empty and the real layout
        // happens in onSizeChanged.
        mCropView.setBitmap(mBitmap);
        container.addView(mCropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (mHeaderView != null) {
            mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
                @Override
                public void onRightClick(View v) {
                    save();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The CropView draws this same bitmap, so it is recycled only here, when the activity and
        // its view go away together.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the bounds pass reads no size, both values are -1, the loop never runs and the sample
        // stays 1.
        int size = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubling keeps the sample a power of two; for a 4000 by 3000 image, size / sample goes
        // 4000, 2000, 1000, so the sample is 4 and the result is about 1000 by 750.
        while (size / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        // Fresh options leave inJustDecodeBounds false, so this pass returns real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        Rect src = mCropView.getCropRect();
        // With no bitmap or an empty rect, the activity shows the failure tip and ends as
        // cancelled without writing a file.
        if (mBitmap == null || src == null || src.width() <= 0 || src.height() <= 0) {
            DialogUtil.showTips(this, R.string.screens_crop_fail);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FileOutputStream out = null;
        try {
            Bitmap cropped = Bitmap.createBitmap(OUTPUT_SIZE, OUTPUT_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            // Drawing src into the fixed 300 by 300 target scales the crop with filtering; a
            // 600-pixel square is halved, a 200-pixel one enlarged.
            canvas.drawBitmap(mBitmap, src, new Rect(0, 0, OUTPUT_SIZE, OUTPUT_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
            // The name is fixed, so each save overwrites the previous crop.
            File file = new File(Environment.getExternalStorageDirectory(), CROP_FILE_NAME);
            out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            cropped.recycle();
            Intent data = new Intent();
            // The result is relative to external storage, not the absolute path that was just
            // written.
            data.putExtra(EXTRA_RESULT, "/" + CROP_FILE_NAME);
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            LogUtil.log(TAG + " save fail:" + e);
            DialogUtil.showTips(this, R.string.screens_crop_fail);
            setResult(RESULT_CANCELED);
        } finally {
            // The stream is closed after both success and failure; an error on close is ignored
            // and leaves the result already set.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 显示图片（居中缩放）和一个可拖动的正方形裁剪框
     */
    private static class CropView extends View {

        private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mShadePaint = new Paint();
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * This is the activity's bitmap; while it is null the view draws nothing and getCropRect
         * returns null.
         */
        private Bitmap mBitmap;
        // 图片在视图中的显示区域
        private final RectF mImageRect = new RectF();
        // 裁剪框（视图坐标）
        private final RectF mFrame = new RectF();
        /**
         * The last touch position, so each move shifts the frame by the delta since the previous
         * event rather than since the down.
         */
        private float mLastX;
        private float mLastY;

        CropView(Context context) {
            super(context);
            mShadePaint.setColor(Color.argb(0x99, 0, 0, 0));
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStyle(Paint.Style.STROKE);
            // The 2dp stroke is converted to pixels with the screen density, for example 6 pixels
            // at density 3.
            mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            // Before the first layout, getWidth and getHeight are 0, so layoutImage clears both
            // rects until onSizeChanged arrives.
            layoutImage(getWidth(), getHeight());
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Each size change recomputes the fit and recentres the frame, which discards any
            // earlier drag.
            layoutImage(w, h);
        }

        private void layoutImage(int w, int h) {
            if (mBitmap == null || w <= 0 || h <= 0) {
                mImageRect.setEmpty();
                mFrame.setEmpty();
                return;
            }
            // The smaller ratio is used so the whole bitmap fits. For example, a 1080 by 1500 view
            // and a 1000 by 750 bitmap give scale 1.08, an image of 1080 by 810 at top 345, and a
            // centred frame 648 pixels wide.
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            float iw = mBitmap.getWidth() * scale;
            float ih = mBitmap.getHeight() * scale;
            float left = (w - iw) / 2;
            float top = (h - ih) / 2;
            mImageRect.set(left, top, left + iw, top + ih);
            float side = Math.min(iw, ih) * 0.8f;
            float cx = mImageRect.centerX();
            float cy = mImageRect.centerY();
            mFrame.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
        }

        /**
         * 裁剪框对应的图片区域（图片像素坐标）
         */
        Rect getCropRect() {
            // Without a layout there is no frame to map, so the largest centred square is used
            // instead; 1000 by 750 gives left 125, top 0, side 750.
            if (mBitmap == null || mImageRect.isEmpty()) {
                if (mBitmap == null) {
                    return null;
                }
                int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
                int left = (mBitmap.getWidth() - side) / 2;
                int top = (mBitmap.getHeight() - side) / 2;
                return new Rect(left, top, left + side, top + side);
            }
            // One factor serves both axes because the fit keeps the aspect ratio. With the example
            // above it is 1000 / 1080, so a frame at 216, 426 with side 648 maps to left 200, top
            // 75, side 600.
            float scale = mBitmap.getWidth() / mImageRect.width();
            int left = Math.round((mFrame.left - mImageRect.left) * scale);
            int top = Math.round((mFrame.top - mImageRect.top) * scale);
            int side = Math.round(mFrame.width() * scale);
            // Clamping stops rounding from pushing the square past the bitmap's right or bottom
            // edge.
            left = Math.max(0, Math.min(left, mBitmap.getWidth() - side));
            top = Math.max(0, Math.min(top, mBitmap.getHeight() - side));
            return new Rect(left, top, left + side, top + side);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning true on down is what makes the view receive the move events that
                // follow.
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // After the delta is taken it is clamped to the gaps at the image edges: a
                    // frame 216 pixels from the left edge, dragged by -300, moves only -216 and
                    // ends flush with that edge.
                    float dx = event.getX() - mLastX;
                    float dy = event.getY() - mLastY;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    // 裁剪框不超出图片
                    dx = Math.max(mImageRect.left - mFrame.left, Math.min(dx, mImageRect.right - mFrame.right));
                    dy = Math.max(mImageRect.top - mFrame.top, Math.min(dy, mImageRect.bottom - mFrame.bottom));
                    mFrame.offset(dx, dy);
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap == null || mImageRect.isEmpty()) {
                return;
            }
            // The bitmap is stretched into mImageRect, the same rect getCropRect maps from, so the
            // area shown and the area saved match.
            canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
            // 框外加暗
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrame.top, mShadePaint);
            // The top and bottom bands span the full image width, while the side bands cover only
            // the frame's height, so no area is darkened twice.
            canvas.drawRect(mImageRect.left, mFrame.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
            canvas.drawRect(mImageRect.left, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
            canvas.drawRect(mFrame.right, mFrame.top, mImageRect.right, mFrame.bottom, mShadePaint);
            canvas.drawRect(mFrame, mFramePaint);
        }
    }
}
