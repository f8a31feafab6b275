package com.renledex.xiangshui.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays a list of drawable frames once in an ImageView, each frame for the same time, and tells
 * a listener when it starts and after the last frame.
 */
public class MyAnimation {

    /** Told when the frames start and when the last one has been shown. */
    public interface AnimationLister {
        void onAnimationStart();

        void onAnimationStop();
    }

    private final ImageView mImageView;
    private final int[] mFrames;
    private final int mDuration;
    private final AnimationLister mLister;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mIndex;
    private boolean mRunning;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mIndex++;
            if (mIndex >= mFrames.length) {
                mRunning = false;
                if (mLister != null) {
                    mLister.onAnimationStop();
                }
                return;
            }
            mImageView.setImageResource(mFrames[mIndex]);
            mHandler.postDelayed(this, mDuration);
        }
    };

    /**
     * @param imageView where the frames are shown
     * @param frameRes  drawable ids of the frames, in order
     * @param duration  milliseconds each frame stays
     * @param start     start playing at once
     * @param lister    told about start and end, may be null
     */
    public MyAnimation(ImageView imageView, int[] frameRes, int duration, boolean start, AnimationLister lister) {
        mImageView = imageView;
        mFrames = frameRes;
        mDuration = duration;
        mLister = lister;
        if (start) {
            start();
        } else if (mFrames != null && mFrames.length > 0) {
            mImageView.setImageResource(mFrames[0]);
        }
    }

    /** Plays the frames from the first one. */
    public void start() {
        if (mFrames == null || mFrames.length == 0) {
            return;
        }
        mHandler.removeCallbacks(mNextFrame);
        mIndex = 0;
        mRunning = true;
        mImageView.setImageResource(mFrames[0]);
        if (mLister != null) {
            mLister.onAnimationStart();
        }
        mHandler.postDelayed(mNextFrame, mDuration);
    }

    /** Stops on the frame shown now, without telling the listener. */
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mNextFrame);
    }
}
