/*
 * Lets the user pick a white tone for a Nox light by turning a wheel. Each turn starts a
 * SendWhiteColorTask thread: the wheel listener queues angles, and the thread applies the newest
 * one every 50 ms by passing the saved base angle plus the offset to SleepUtil.setColor, which
 * fills whiteLightConfig. It then stores red, green, blue, white and the resulting angle per
 * device type. The config comes from the parent, so setParent must be called before the view is
 * created.
 */
package com.renledex.xiangshui.control.fragment.nox1;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

public class Nox1WhiteFragment extends ControlSettingBaseFragment implements View.OnClickListener {
    /**
     * Despite its name this key holds the saved wheel angle as a float; red is kept under
     * VALUE_COLOR_RED.
     */
    public static final String VALUE_COLOR_R = "nox1_white_color_r";
    public static final String VALUE_COLOR_GREEN = "nox1_white_color_green";
    public static final String VALUE_COLOR_BLUE = "nox1_white_color_blue";
    public static final String VALUE_COLOR_RED = "nox1_white_color_red";
    public static final String VALUE_COLOR_W = "nox1_white_color_w";
    @InjectView(R.id.wm_white_color_wheel)
    WheelMenu mWhiteWm;
    private RotateAnimation animation;
    private float angle;
    /**
     * Set only from the parent in initWhiteColorLightConfig and shared with it.
     */
    public NoxLight whiteLightConfig;
    SharedPreferences.Editor editor;
    /**
     * Angle of the last stop, updated only in stopTask; turns within one degree of it are not
     * queued.
     */
    private float preColorAngle = 0f;
    private NoxFragment parentFragment;

    public void setParent(NoxFragment noxFragment) {
        parentFragment = noxFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View NoxWhiteFragment = inflater.inflate(R.layout.fragment_device_control_nox_white, null);
        ButterKnife.inject(this, NoxWhiteFragment);
        initData();
        initUI();
        return NoxWhiteFragment;
    }


    private void initUI() {
        // 设置旋转动画
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());

        mWhiteWm.setDivCount(360);
        mWhiteWm.setWheelImage(R.drawable.device_yellow_white_circle);
        mWhiteWm.setWheelChangeListener(whiteWmChangeListner);
        mWhiteWm.setRotation(angle);
    }

    /**
     * The config is taken from the parent before the saved angle is read; angle defaults to 0 when
     * nothing is stored for this device type.
     */
    private void initData() {
        initWhiteColorLightConfig();
        angle = mSp.getFloat(VALUE_COLOR_R + (int) mDevice.deviceType, 0f);
        editor = mSp.edit();
    }

    private void initWhiteColorLightConfig() {
        if (parentFragment != null) {
            whiteLightConfig = parentFragment.whiteLightConfig;
        }
    }



    /**
     * One task per gesture: onBegin starts it, onSelectionChange queues angles, and onStop applies
     * the final one and ends it.
     */
    private WheelMenu.WheelChangeListener whiteWmChangeListner = new WheelMenu.WheelChangeListener() {
        private SendWhiteColorTask sendWhiteColorTask;
        @Override
        public void onSelectionChange(int selectedPosition, float mAngle, Point point) {
            // Truncated magnitudes are compared: with a stop angle of 40, 41.5 gives 1 and is
            // skipped, while 43 gives 3 and is queued.
            int Num = (int) (Math.abs(preColorAngle) - Math.abs(mAngle));
            if (Math.abs(Num) > 1) {
                sendWhiteColorTask.addValue((int)mAngle);
            }
        }

        @Override
        public void onBegin() {
            Log.e(TAG, "onBegin==================");
            sendWhiteColorTask = new SendWhiteColorTask();
            sendWhiteColorTask.start();
        }

        @Override
        public void onStop(int selectedPosition, float mAngle, Point point) {
            Log.e(TAG, "onStop===================");
            sendWhiteColorTask.stopTask((int)mAngle);
        }
    };

    private void ConnectDevice() {
        noxManager.connectDevice();
    }


    /**
     * Needs noxManager from setDevice; reconnects when the screen returns and the device is
     * disconnected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!noxManager.isConnected()) {
            ConnectDevice();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }


    /**
     * Per-gesture thread. stopTask sets the volatile flag before taking mLock, and the loop
     * rechecks the flag inside the lock, so the loop never applies a value after the final one.
     */
    class SendWhiteColorTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        volatile boolean sendOver = false;
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // Waits 100 ms, then switches the light on once with the current config unless the
            // gesture already ended.
            SystemClock.sleep(100);
            if (!sendOver) {
                noxManager.lightOpen(whiteLightConfig);
            }
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver) {
                    break;
                }
                Integer getangle = values.poll();
                if (getangle != null && !sendOver) {
                    synchronized (mLock) {
                        if (sendOver) break;
                        // The gesture angle is an offset from the angle loaded in initData: base
                        // 300 and offset 90 give 390, passed on as 30.
                        float total = angle + getangle;
                        SleepUtil.setColor(total%360, 10, noxManager, whiteLightConfig);
                        editor.putInt(VALUE_COLOR_RED + (int) mDevice.deviceType, whiteLightConfig.r);
                        editor.putInt(VALUE_COLOR_GREEN + (int) mDevice.deviceType, whiteLightConfig.g);
                        editor.putInt(VALUE_COLOR_BLUE + (int) mDevice.deviceType, whiteLightConfig.b);
                        editor.putInt(VALUE_COLOR_W + (int) mDevice.deviceType, whiteLightConfig.w);
                        // Adding 360 before the modulo keeps totals above -360 positive, so -30 is
                        // saved as 330.
                        editor.putFloat(VALUE_COLOR_R + (int) mDevice.deviceType, (total + 360) % 360);
                        editor.commit();
                    }
                }
            }
        }

        /**
         * Runs on the thread that delivers onStop; the flag is set first so the loop takes no
         * further values.
         */
        public void stopTask(final int stopAngle) {
            sendOver = true;
            synchronized (mLock) {
                // The final angle is applied if a value was still queued or the stop angle differs
                // from the last stop angle. Otherwise the last value sent by the loop stands.
                Integer lastAngle = values.poll();
                if (lastAngle != null || stopAngle != preColorAngle) {
                    float total = angle + stopAngle;
                    preColorAngle = stopAngle;
                    SleepUtil.setColor(total%360, 10, noxManager, whiteLightConfig);
                    editor.putInt(VALUE_COLOR_RED + (int) mDevice.deviceType, whiteLightConfig.r);
                    editor.putInt(VALUE_COLOR_GREEN + (int) mDevice.deviceType, whiteLightConfig.g);
                    editor.putInt(VALUE_COLOR_BLUE + (int) mDevice.deviceType, whiteLightConfig.b);
                    editor.putInt(VALUE_COLOR_W + (int) mDevice.deviceType, whiteLightConfig.w);
                    editor.putFloat(VALUE_COLOR_R + (int) mDevice.deviceType, total%360);
                    editor.commit();
                }
            }
        }

        /**
         * Clearing before offering keeps only the newest angle, so the loop skips intermediate
         * angles instead of replaying them.
         */
        public void addValue(int brightness) {
            values.clear();
            values.offer(brightness);
        }


    }
}
