/*
 * Full-screen guide overlay with two tips, one for sleep aid and one for the smart clock. Each tip
 * is a text and image pair that starts hidden. Callers show or hide tips through setShowVisible,
 * but a tip already marked confirmed in shared preferences keeps its state. A touch anywhere
 * closes the overlay and marks each fully shown tip as confirmed, so later calls skip it. Whenever
 * nothing is visible, the dialog closes itself and clears the static instance.
 */
package com.renledex.xiangshui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

public class SceneGuideDialog extends Dialog implements DialogInterface.OnDismissListener {
	private String TAG;
	public SharedPreferences mSp;
	public static String SceneGuideDialogShowSleepHelper = "SceneGuideDialogShowSleepHelper";
	public static String SceneGuideDialogShowClock = "SceneGuideDialogShowClock";
	private View parent;
	private int startX;
	private boolean canTouch = true;
	private int width, height;
	/**
	 * Shared static handle to the dialog; both setShowVisible and onTouchEvent set it to null when
	 * the dialog goes away.
	 */
	public static SceneGuideDialog sceneGuideDialog;
	ImageView image_aid_sleeping_tips, image_set_smart_clock;
	TextView tv_aid_sleeping_tips, tv_set_smart_clock;
	
	private SceneGuideDialog(Context context, int theme) {
		super(context, theme);
		TAG = getClass().getSimpleName();
	}
	
	/**
	 * Public entry point: it applies the full-screen style and caches the screen size in pixels,
	 * which DissmissTask uses for its slide distance and layout bounds.
	 */
	public SceneGuideDialog(Context context) {
		this(context, R.style.Dialog_FullScreen);
		mSp = SleepaceApplication.getInstance().mSp;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_scene_guide);
		// The back key cannot close the dialog; the only exits are a touch or every tip becoming
		// hidden.
		setCancelable(false);
		parent = findViewById(R.id.parent);
		tv_aid_sleeping_tips = (TextView) findViewById(R.id.tv_aid_sleeping_tips);
		image_aid_sleeping_tips = (ImageView) findViewById(R.id.image_aid_sleeping_tips);
		tv_set_smart_clock = (TextView) findViewById(R.id.tv_set_smart_clock);
		image_set_smart_clock = (ImageView) findViewById(R.id.image_set_smart_clock);
		
		// All four views start invisible, so nothing shows until setShowVisible asks for it, and a
		// tip that is never requested stays hidden.
		tv_aid_sleeping_tips.setVisibility(View.INVISIBLE);
		image_aid_sleeping_tips.setVisibility(View.INVISIBLE);
		tv_set_smart_clock.setVisibility(View.INVISIBLE);
		image_set_smart_clock.setVisibility(View.INVISIBLE);
	}
	
	/** @param flag 1：显示助眠提示 3：隐藏助眠提示 2：显示闹钟提示 4：隐藏闹钟提示（仅在该提示尚未被确认过时生效） */
	public void setShowVisible(int flag) {
		LogUtil.e(TAG, "----setShowVisible----flag: " + flag);
		if (flag == 1 || flag == 3) {
			// Once this tip has been confirmed the flag does nothing, so the tip's visibility is
			// left unchanged.
			if (!mSp.getBoolean(SceneGuideDialog.SceneGuideDialogShowSleepHelper, false)) {
				if (flag == 1) {
					tv_aid_sleeping_tips.setVisibility(View.VISIBLE);
					image_aid_sleeping_tips.setVisibility(View.VISIBLE);
				} else {
					tv_aid_sleeping_tips.setVisibility(View.INVISIBLE);
					image_aid_sleeping_tips.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (flag == 2 || flag == 4) {
			if (!mSp.getBoolean(SceneGuideDialog.SceneGuideDialogShowClock, false)) {
				if (flag == 2) {
					tv_set_smart_clock.setVisibility(View.VISIBLE);
					image_set_smart_clock.setVisibility(View.VISIBLE);
				} else {
					tv_set_smart_clock.setVisibility(View.INVISIBLE);
					image_set_smart_clock.setVisibility(View.INVISIBLE);
				}
			}
		}
		// This check runs after every call, whatever the flag. For example, flag 3 while the clock
		// tip is hidden leaves nothing visible, so the dialog closes; a flag such as 0 on a
		// freshly created dialog closes it too.
		if (tv_aid_sleeping_tips.getVisibility() != View.VISIBLE && image_aid_sleeping_tips.getVisibility() != View.VISIBLE
				&& tv_set_smart_clock.getVisibility() != View.VISIBLE && image_set_smart_clock.getVisibility() != View.VISIBLE) {
			/*等下不用显示的时候直接清空该对象*/
			sceneGuideDialog = null;
			dismiss();
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		LogUtil.e(TAG, "-----onTouchEvent-----");
		// Any touch closes the dialog and is consumed by returning true; visibility is read
		// afterwards, so the tips shown at the moment of the touch are the ones recorded.
		dismiss();
		sceneGuideDialog = null;
		if (tv_aid_sleeping_tips.getVisibility() == View.VISIBLE && image_aid_sleeping_tips.getVisibility() == View.VISIBLE) {
			// commit writes synchronously, so the confirmation is stored before the next
			// setShowVisible check; a tip only counts when both its text and its image are
			// visible.
			mSp.edit().putBoolean(SceneGuideDialog.SceneGuideDialogShowSleepHelper, true).commit();
		}
		if (tv_set_smart_clock.getVisibility() == View.VISIBLE && image_set_smart_clock.getVisibility() == View.VISIBLE) {
			mSp.edit().putBoolean(SceneGuideDialog.SceneGuideDialogShowClock, true).commit();
		}
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.e(TAG, "-----onDismiss-----");
	}
	
	/**
	 * Slides the parent view to the right in timed steps until it reaches the screen width, then
	 * closes the dialog.
	 */
	class DissmissTask extends AsyncTask<Void, Integer, Void> {
		int x = 0;
		int duration = 300;
		int sleep = 10;
		float speed;
		
		DissmissTask(int x) {
			this.x = x;
			// Pixels per step, chosen so the slide lasts about duration ms: with width 1080 and x
			// 0, 1080 / 300 * 10 = 36, giving about 30 steps of 10 ms.
			this.speed = (float) (width - x) / duration * sleep;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			while (x < width) {
				// The compound assignment truncates the float sum to int on each step.
				x += speed;
				SystemClock.sleep(sleep);
				publishProgress(x);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread and reads the field x, which may already be ahead of the
			// published value; layout moves the view directly, without a new layout pass.
			parent.layout(x, 0, x + width, height);
			if (x >= width) {
				dismiss();
			}
		}
	}
}
