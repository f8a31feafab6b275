/*
 * Runs a countdown on a button. start sets a deadline on the elapsedRealtime clock, which
 * wall-clock changes do not move, and posts a main-thread message. The handler re-posts itself
 * once per interval: each tick disables the button and shows the whole seconds left, and the end
 * restores the button text and enables it. cancel sets flags and drops pending messages under the
 * same lock the handler takes. getIsOver lets callers see whether a countdown is running.
 */
package com.renledex.xiangshui.splash.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Button;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.splash.activities.RegisterActivity;

public class TimeCountUtil{
    private final long mMillisInFuture;//总时间
    
    private final long mCountdownInterval;//间隔时间

    /**
     * Absolute end time on the elapsedRealtime clock, set by start.
     */
    private long mStopTimeInFuture;

    private static final int MSG = 1;
    
    private Activity mActivity;
    /**
     * Checked under the lock in the handler, so a message already taken from the queue after
     * cancel does nothing.
     */
    private boolean mCancelled=false;

    private Button mBtn;
    
    
    
    /**
     * True while idle. The RegisterActivity constructor lets the caller supply the starting state.
     */
    private boolean mIsOver = true;

    public TimeCountUtil(long millisInFuture, long countDownInterval) {
        this.mMillisInFuture=millisInFuture;
        this.mCountdownInterval =countDownInterval;
    }
    
    public TimeCountUtil(RegisterActivity registerActivity,
			int countDownTimeOut, int countDownInterval,
			Button mGetVerificationCodeButton, boolean mIsOver) {
		this(countDownTimeOut, countDownInterval);
		this.mActivity = registerActivity;
		this.mBtn = mGetVerificationCodeButton;
		this.mIsOver = mIsOver;
	}

	public final synchronized void cancel() {
		mCancelled = true;
		mIsOver = true;
		mHandler.removeMessages(MSG);
	}

	public final synchronized TimeCountUtil start() {
		mCancelled = false;
		mIsOver = false;
		// A zero or negative duration finishes at once, without any tick.
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
		return this;
	}

    public TimeCountUtil(Activity activity,long millisInFuture, long countDownInterval,Button b) {
        this(millisInFuture,countDownInterval);
        mActivity=activity;
        mBtn=b;
    }
    public void onTick(long millisUntilFinished){
        mBtn.setEnabled(false);
        // Integer division drops the remainder: 59,400 ms left shows "-59s".
        mBtn.setText("-"+millisUntilFinished/1000+"s");
        Spannable span = new SpannableString(mBtn.getText().toString()); 
        mBtn.setText(span);
    }
    public void onFinish(){
        // An exact class match, so only RegisterActivity itself gets the get-code text; any other
        // Activity shows the retry text.
        if(mActivity.getClass().equals(RegisterActivity.class)){
            mBtn.setText(mActivity.getString(R.string.register_get_code));
        }else{
            mBtn.setText(mActivity.getString(R.string.checkout_retry));
        }
        mIsOver = true;
        mBtn.setEnabled(true);
    }
    
    public boolean getIsOver() {
    	return mIsOver;
    }
    
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (TimeCountUtil.this) {
				if (mCancelled) {
					return;
				}

				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0)
						delay += mCountdownInterval;

					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
    };
    
}
