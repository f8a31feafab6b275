/*
 * Produces a rounded-corner copy of a bitmap in two passes on a fresh ARGB_8888 canvas. First an
 * opaque mask shape is painted, then the source is drawn with SRC_IN so it survives only where the
 * mask is.
 */
package com.renledex.xiangshui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rounds chosen corners of a bitmap.
 */
public class BitmapFillet {

    /** Which corners get rounded. */
    public enum ImageCutType {
        ALL, TOP, LEFT, RIGHT, BOTTOM
    }

    /** A copy of the bitmap with the corners of the given side rounded by radius pixels. */
    public static Bitmap fillet(ImageCutType type, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The mask starts as a rectangle with all four corners rounded.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // Square off the corners that stay sharp.
        switch (type) {
            case TOP:
                // Filling the bottom strip squares the lower corners again. For example, with
                // w=100, h=80 and radius=10 it fills y 70 to 80, leaving only the top corners
                // round.
                canvas.drawRect(0, h - radius, w, h, paint);
                break;
            case BOTTOM:
                canvas.drawRect(0, 0, w, radius, paint);
                break;
            case LEFT:
                canvas.drawRect(w - radius, 0, w, h, paint);
                break;
            case RIGHT:
                canvas.drawRect(0, 0, radius, h, paint);
                break;
            case ALL:
            default:
                break;
        }
        // SRC_IN takes the mask's alpha for each source pixel, so everything outside the shape
        // stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
