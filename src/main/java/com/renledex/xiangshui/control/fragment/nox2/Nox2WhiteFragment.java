/*
 * Rotating a wheel sets the color of a Nox light, measured from the angle saved last time. onBegin
 * starts a SendWhiteColorTask and onSelectionChange queues angles that moved more than one degree.
 * The task applies one angle per 50 ms through SleepUtil.setColor and saves r, g, b, w and the new
 * angle. onStop ends the task with a final angle under the same lock.
 */
package com.renledex.xiangshui.control.fragment.nox2;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class Nox2WhiteFragment extends ControlSettingBaseFragment implements
		View.OnClickListener {

	private RotateAnimation animation;
	@InjectView(R.id.wm_white_color_wheel)
	WheelMenu mWhiteWm;
	/**
	 * setParent must run before onCreateView; whiteLightConfig is taken from it there and stays
	 * null otherwise.
	 */
	private Nox2Fragment parentFragment;
	/**
	 * Updated only in stopTask, so during a drag onSelectionChange compares against where the last
	 * drag stopped, starting from 0.
	 */
	private float preColorAngle = 0;

	public NoxLight whiteLightConfig;

	/**
	 * Read in initUI and not changed afterwards, so every total sent is this start plus the drag
	 * angle.
	 */
	private float angle;

	SharedPreferences.Editor editor;

	private WheelMenu.WheelChangeListener whiteWmChangeListner = new WheelMenu.WheelChangeListener() {
		// Null until onBegin, so the other two callbacks rely on onBegin running first in each
		// drag.
		private SendWhiteColorTask  sendWhiteColorTask;
		@Override
		public void onSelectionChange(int selectedPosition, float mAngle, Point point) {
			// Truncation decides the threshold: from 0, an angle of 1.8 gives -1 and is not
			// queued, while 2.5 gives -2 and is queued.
			int Num =(int) (Math.abs(preColorAngle) - Math.abs(mAngle));
			if (Math.abs(Num) > 1) {
				sendWhiteColorTask.addValue((int) mAngle);
			}

			Log.e(TAG, "onSelectionChange==================" + mAngle);

		}

		@Override
		public void onBegin() {
			Log.e(TAG, "onBegin==================");
			sendWhiteColorTask = new SendWhiteColorTask();
			sendWhiteColorTask.start();
		}

		@Override
		public void onStop(int selectedPosition, float mAngle, Point point) {
			Log.e(TAG, "onStop===================" + mAngle);
			sendWhiteColorTask.stopTask((int)mAngle);
		}
	};



	public static final String VALUE_COLOR_RED = "white_color_red";
	public static final String VALUE_COLOR_GREEN = "white_color_green";
	public static final String VALUE_COLOR_R = "white_color_r";
	public static final String VALUE_COLOR_BLUE = "white_color_blue";
	public static final String VALUE_COLOR_W = "white_color_w";

	public void setParent(Nox2Fragment nox2Fragment) {
		parentFragment = nox2Fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View NoxWhiteFragment = inflater.inflate(
				R.layout.fragment_device_control_nox_white, null);
		ButterKnife.inject(this, NoxWhiteFragment);
		initData();
		initUI();
		return NoxWhiteFragment;
	}

	private void initUI() {

		animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200); // 设置动画持续周期
		animation.setRepeatCount(-1); // 设置重复次数
		animation.setInterpolator(new LinearInterpolator());

		// Rotates the wheel to the angle the task saved last time (default 0), so it lines up with
		// the stored color.
		angle = mSp.getFloat(VALUE_COLOR_R + (int) getDevice().deviceType, 0);
		Log.e(TAG, "取出angle===================" + angle);
		mWhiteWm.setDivCount(360);
		mWhiteWm.setWheelImage(R.drawable.device_yellow_white_circle);
		mWhiteWm.setRotation(angle);
		mWhiteWm.setWheelChangeListener(whiteWmChangeListner);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		editor = mSp.edit();
		initWhiteColorLightConfig();
	}

	private void initWhiteColorLightConfig() {
		if (parentFragment != null) {
			whiteLightConfig = parentFragment.whiteLightConfig;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	class SendWhiteColorTask extends Thread {
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		volatile boolean sendOver = false;
		byte[] mLock = new byte[0];

		/**
		 * After 100 ms it calls lightOpen once unless already stopped, then takes one queued angle
		 * every 50 ms; the check inside mLock stops it once stopTask holds the lock.
		 */
		@Override
		public void run() {
			SystemClock.sleep(100);
			if (!sendOver) {
				noxManager.lightOpen(whiteLightConfig);
			}

			while (true && !sendOver) {
				SystemClock.sleep(50);
				if (sendOver) {
					break;
				}

				Integer getangle = values.poll();
				if (getangle != null && !sendOver) {
					synchronized (mLock) {
						if (sendOver) {
							break;
						}
						// The start plus the drag angle, e.g. 300 + 90 = 390, which is passed on
						// as 390 % 360 = 30.
						float total = angle + getangle;
						SleepUtil.setColor(total % 360, 10, noxManager,
								whiteLightConfig);
						editor.putInt(VALUE_COLOR_RED + (int) getDevice().deviceType, whiteLightConfig.r);
						editor.putInt(VALUE_COLOR_GREEN+ (int) getDevice().deviceType, whiteLightConfig.g);
						editor.putInt(VALUE_COLOR_BLUE+ (int) getDevice().deviceType, whiteLightConfig.b);
						editor.putInt(VALUE_COLOR_W+ (int) getDevice().deviceType, whiteLightConfig.w);
						// Adding 360 before the modulo keeps the saved angle non-negative for
						// totals down to -360, e.g. -30 is saved as 330.
						editor.putFloat(VALUE_COLOR_R + (int) getDevice().deviceType, (total + 360) % 360);
						 editor.commit();
					}
				}

			}
		}

		/**
		 * One queued value is taken out, and stopAngle is applied if a value was still queued or
		 * it differs from the last stop angle.
		 * Here total % 360 keeps its sign, so -30 is saved as -30.
		 */
		public void stopTask(int stopAngle) {
			// The flag is raised before locking, so the loop takes no new angle while this call
			// waits for the one in progress.
			sendOver = true;
			synchronized (mLock) {
				Integer lastAngle = values.poll();
				if (lastAngle != null || stopAngle != preColorAngle) {
					float total = angle + stopAngle;
					preColorAngle = stopAngle;
					SleepUtil.setColor(total % 360, 10, noxManager,
							whiteLightConfig);
					editor.putInt(VALUE_COLOR_RED + (int) getDevice().deviceType, whiteLightConfig.r);
					editor.putInt(VALUE_COLOR_GREEN+ (int) getDevice().deviceType, whiteLightConfig.g);
					editor.putInt(VALUE_COLOR_BLUE+ (int) getDevice().deviceType, whiteLightConfig.b);
					editor.putInt(VALUE_COLOR_W+ (int) getDevice().deviceType, whiteLightConfig.w);
					editor.putFloat(VALUE_COLOR_R + (int) getDevice().deviceType, total % 360);
					editor.commit();
				}
			}
		}

		/**
		 * Called with wheel angles despite the parameter name; offer on this unbounded queue does
		 * not block the UI callback.
		 */
		public void addValue(int brightness) {
			values.offer(brightness);
		}
	}
}
