/*
 * Shows an image clipped to a circle and loads it from a URL through Picasso, with the view acting
 * as its own Picasso Target. setPicUrl starts the request. Picasso then calls onPrepareLoad with
 * any placeholder, and onBitmapLoaded or onBitmapFailed with the result, each setting the
 * ImageView's content. onDraw clips the canvas to the largest circle inside the padding before
 * ImageView draws.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * The album disc of the player: the cover image, cut to a circle, over the disc background. It is
 * its own Picasso target; a failed load (or a direct call of onBitmapFailed) shows the given
 * drawable.
 */
public class DiscView extends ImageView implements Target {

    private final Path clipPath = new Path();

    public DiscView(Context context) {
        super(context);
    }

    public DiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPicUrl(String url) {
        // The cast picks the into(Target) overload; without it the call would resolve to
        // into(ImageView), since this class is both.
        Picasso.with(getContext()).load(url).into((Target) this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // With no error drawable, the image shown before the failure stays in place.
        if (errorDrawable != null) {
            setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            setImageDrawable(placeHolderDrawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // When padding leaves no area, the image is drawn unclipped.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The circle is centred in the padded box with radius of half the shorter side; 200x160
        // content gives radius 80.
        clipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Restoring to this count keeps the clip from affecting anything drawn after the image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
