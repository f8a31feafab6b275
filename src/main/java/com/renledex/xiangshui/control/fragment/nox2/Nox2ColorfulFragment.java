/*
 * Drives a Nox light from two touch controls: a wheel whose rotation picks a hue, and a gradient
 * view whose height callbacks set the white value w. Each drag's begin callback starts a worker
 * thread, the move callbacks queue samples, and the worker applies one sample per tick. The stop
 * callback ends the worker and applies the final sample under the same lock. Hue results go
 * through myHander, which recolors the gradient center and saves r, g and b; white values are
 * saved and sent from the worker itself. Saved values live in mSp under keys ending in the device
 * type.
 */
package com.renledex.xiangshui.control.fragment.nox2;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class Nox2ColorfulFragment extends ControlSettingBaseFragment implements
		GradientView.OnColorChangedListener, View.OnClickListener, WheelMenu.WheelChangeListener {

	private static final int STATUS_CONNECTED = 1;
	private static final int STATUS_DISCONNECTED = 2;
	private static final int STATUS_CONNECTING = 3;
	private static final int STATUS_BLE_UNCONNECT = 4;

	private static final int MSG_SEND_ANGLE = 5;
	private static final int MSG_WORK_MODE = 6;
	private static final int MSG_CHECKBOX_CHANGED = 7;
	private static final int MSG_LIGHT_ONOFF = 8;
	private static final int STATUS_WIFI_UNCONNECT = 9;
	/**
	 * setParent must be called before onCreateView, because initColorfulConfig takes
	 * colorfulLightConfig from it there and leaves it null otherwise.
	 */
	private Nox2Fragment parentFragment;
	private RotateAnimation animation;
	@InjectView(R.id.wm_nox_color_wheel)
	WheelMenu wmColorful;
	@InjectView(R.id.nox_gv)
	GradientView noxGv;
	private int lastProgress;
	public NoxLight colorfulLightConfig;
	public static final String VALUE_COLOR_RED = "colorful_color_red";
	public static final String VALUE_COLOR_GREEN = "colorful_color_green";
	public static final String VALUE_COLOR_BLUE = "colorful_color_blue";
	public static final String VALUE_COLOR_W = "colorful_color_w";
	private float angle;
	private int color_r;
	private int color_g;
	private int color_b;
	private int color_w;
	private float preColorAngle = 0;

	public void setParent(Nox2Fragment nox2Fragment) {
		parentFragment = nox2Fragment;
	}

	private float scale;
	int x;
	int y;

	SharedPreferences.Editor editor;
	WhiteValueControlTask wControlTask;

	/**
	 * Built with the default constructor, so messages run on the looper of the thread that creates
	 * the fragment; sendColor posts here from the worker so that changeColor can update noxGv.
	 */
	private Handler myHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_ANGLE:
				float totleAngle = (Float) msg.obj;
				changeColor(totleAngle);
				break;
			}
		}
	};

	/**
	 * Adds the drag angle to the starting rotation, truncates the sum to int and wraps it with %
	 * 360, e.g. 300 + 90 gives 30. After SleepUtil.setColor gets that hue and the config, the r, g
	 * and b read back from the config become the gradient center color and are saved.
	 */
	private void changeColor(float totleAngle) {
		int totlaAngle = (int) (angle + totleAngle);
		SleepUtil
				.setColor(totlaAngle % 360, 99, noxManager, colorfulLightConfig);
		int r = colorfulLightConfig.r & 0xff;
		int g = colorfulLightConfig.g & 0xff;
		int b = colorfulLightConfig.b & 0xff;
		int color = Color.rgb(r, g, b);
		noxGv.setNewCenterColor(color);

		editor.putInt(VALUE_COLOR_RED + (int) getDevice().deviceType,
				colorfulLightConfig.r);
		editor.putInt(VALUE_COLOR_GREEN + (int) getDevice().deviceType,
				colorfulLightConfig.g);
		editor.putInt(VALUE_COLOR_BLUE + (int) getDevice().deviceType,
				colorfulLightConfig.b);
		editor.commit();

	}

	private SendColorControlTask ColorTask;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View NoxColorfulFragment = inflater.inflate(
				R.layout.fragment_device_control_nox_colorful, null);
		ButterKnife.inject(this, NoxColorfulFragment);
		initData();
		initUI();
		return NoxColorfulFragment;
	}

	private void initUI() {

		animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200); // 设置动画持续周期
		animation.setRepeatCount(-1); // 设置重复次数
		animation.setInterpolator(new LinearInterpolator());
		angle = SceneUtils.getAngle(colorfulLightConfig, 1);
		preColorAngle = angle;

		wmColorful.setDivCount(360);
		wmColorful.setWheelImage(R.drawable.device_colorful_circle);
		wmColorful.setSelected(true);
		wmColorful.setRotation(angle);
		wmColorful.setWheelChangeListener(this);

		noxGv.setCenterRadusRate(scale / 2f);
		noxGv.setOnColorChangedListener(this);
		int r = colorfulLightConfig.r & 0xff;
		int g = colorfulLightConfig.g & 0xff;
		int b = colorfulLightConfig.b & 0xff;
		int color = Color.rgb(r, g, b);
		noxGv.setNewCenterColor(color);
		noxGv.setCircleLocation(x, y);

	}

	private void initData() {
		ConnectDevice();
		editor = mSp.edit();

		// Density turns dp into pixels for the default circle point: x defaults to 100 dp and y to
		// 287.58 plus 5 dp, so with density 2 they come to 200 and 297 after the int cast.
		scale = this.getResources().getDisplayMetrics().density;
		// 取出圆心初始位置
		x = mSp.getInt(TAG + "circle_point_x", (int) (200 * scale * 0.5));
		y = mSp.getInt(TAG + "circle_point_y", (int) (287.58 + 5 * scale));
		initColorfulConfig();
	}

	private void initColorfulConfig() {
		if (parentFragment != null) {
			colorfulLightConfig = parentFragment.colorfulLightConfig;
		}

	}

	@Override
	public void onColorChanged(int[] color) {
		mSp.edit().putInt(TAG + "circle_point_x", color[0]).commit();
		mSp.edit().putInt(TAG + "circle_point_y", color[1]).commit();
	}

	/**
	 * Starts a new white worker for each drag and queues the starting height; preW keeps that
	 * start so getHeight can skip small moves.
	 */
	@Override
	public void onBeginGetHeight(float y) {
		Log.e(TAG, "onBeginGetHeight=========== y:" + y);
		wControlTask = new WhiteValueControlTask();
		wControlTask.start();
		wControlTask.addValue((int) y);
		preW = (int) y;
	}

	@Override
	public void onEndGetHeight(float y) {
		Log.e(TAG, "onEndGetHeight=========== y:" + y);
		wControlTask.stopTask((int) y);
		preW = 0;
	}

	private int preW;

	@Override
	public void getHeight(float y) {

		Log.e(TAG, "getHeight=========== y:" + y);
		// r, g and b are reloaded from storage before each sample (defaults 255, 100, 0), so the
		// worker sends them together with the new w.
		color_r = mSp.getInt(VALUE_COLOR_RED + (int) getDevice().deviceType, 0xff);
		color_g = mSp.getInt(VALUE_COLOR_GREEN + (int) getDevice().deviceType, 100);
		color_b = mSp.getInt(VALUE_COLOR_BLUE + (int) getDevice().deviceType, 0);
		color_w = mSp.getInt(VALUE_COLOR_W + (int) getDevice().deviceType, 64);
		colorfulLightConfig.r = (byte) color_r;
		colorfulLightConfig.g = (byte) color_g;
		colorfulLightConfig.b = (byte) color_b;
		Log.e(TAG, "getHeight=========== Math.abs(preW - y):" + Math.abs(preW - y));
		
		// preW holds only the drag's starting height, so a sample is queued when it is more than 5
		// from that start, e.g. with a start of 40, 46 is queued and 44 is not.
		if (Math.abs(preW - y) > 5) {
			wControlTask.addValue((int) y);
		}
		editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType,colorfulLightConfig.w).commit();
	}

	@Override
	public void onSelectionChange(int selectedPosition, float mAngle, Point point) {
		ColorTask.addValue((int)mAngle);
	}

	private void sendColor(float totleAngle) {
		// Negative angles are moved into range: -30 gives -30 + 360 = 330, and -400 gives -40 +
		// 360 = 320.
		if (totleAngle < 0) {
			totleAngle = (totleAngle % 360) + 360;
		}
		// Magnitudes are compared and the difference is truncated: from 100, a sample of 103 gives
		// -3 and is posted, while 101.5 gives -1 and is dropped; preColorAngle is updated either
		// way.
		int Num =(int) (Math.abs(preColorAngle) - Math.abs(totleAngle));
		if (Math.abs(Num) > 1) {
			myHander.obtainMessage(MSG_SEND_ANGLE, totleAngle).sendToTarget();
		}
		preColorAngle = totleAngle;
	}

	/**
	 * Hue worker: after a 100 ms delay it polls the queue every 50 ms and passes each angle to
	 * sendColor, so samples are handled in order, one per tick.
	 */
	public class SendColorControlTask extends Thread {
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		/**
		 * Volatile so the loop sees the flag set by stopTask; it is checked again inside mLock so
		 * nothing is sent once stopTask holds the lock.
		 */
		volatile boolean sendOver = false;
		byte[] mLock = new byte[0];

		@Override
		public void run() {
			SystemClock.sleep(100);
			if (!sendOver) {
			}

			while (true && !sendOver) {

				SystemClock.sleep(50);
				if (sendOver) {
					break;
				}

				Integer angle = values.poll();
				if (angle != null && !sendOver) {
					synchronized (mLock) {
						if (sendOver) {
							return;
						}
						sendColor(angle);
					}
				}

			}
		}

		/**
		 * Sets the flag before taking mLock, so it waits for any sample in progress. Queued
		 * samples are dropped, and the stop angle is sent only if it differs from preColorAngle.
		 */
		public void stopTask(int angle) {
			sendOver = true;
			synchronized (mLock) {
				if (preColorAngle != angle) {
					sendColor(angle);
				}
			}
		}

		public void addValue(int angle) {
			values.offer(angle);
		}
	}

	@Override
	public void onBegin() {
		ColorTask = new SendColorControlTask();
		ColorTask.start();
		noxManager.lightOpen(colorfulLightConfig);
	}
	
	@Override
	public void onStop(int selectedPosition, float mAngle, Point point) {
		ColorTask.stopTask((int)mAngle);
	}
	
	/**
	 * White worker: waits 200 ms and calls lightOpen once, then every 200 ms takes one queued
	 * height, stores it in w as a byte, saves it and calls lightOpen again.
	 */
	public class WhiteValueControlTask extends Thread {
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		volatile boolean sendOver = false;
		byte[] mLock = new byte[0];

		@Override
		public void run() {
			SystemClock.sleep(200);
			if (!sendOver) {
				noxManager.lightOpen(colorfulLightConfig);
			}

			while (true && !sendOver) {
				SystemClock.sleep(200);
				if (sendOver) {
					break;
				}

				Integer w = values.poll();
				if (w != null && !sendOver) {
					synchronized (mLock) {
						if (sendOver) {
							return;
						}
						int val = w;
						colorfulLightConfig.w = (byte) val;
						editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType,
								colorfulLightConfig.w).commit();
						noxManager.lightOpen(colorfulLightConfig);
					}
				}

			}
		}

		/**
		 * Like the hue task, it raises the flag before locking, then applies the final height only
		 * when it differs from the current w.
		 */
		public void stopTask(int w) {
			sendOver = true;
			synchronized (mLock) {
				if (colorfulLightConfig.w != w) {
					colorfulLightConfig.w = (byte) w;
					editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType,
							colorfulLightConfig.w).commit();
					noxManager.lightOpen(colorfulLightConfig);
				}
			}
		}

		public void addValue(int brightness) {
			values.offer(brightness);
		}
	}

	public void ConnectDevice() {
		noxManager.connectDevice();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}
}
