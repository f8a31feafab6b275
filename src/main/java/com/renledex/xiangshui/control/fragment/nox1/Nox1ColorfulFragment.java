/*
 * Controls a Nox light's color from two gestures: turning the color wheel sets the hue and
 * dragging on the gradient view sets the white channel. Each gesture starts a worker thread that
 * polls values queued by the UI callbacks and sends them through noxManager.lightOpen. Hue changes
 * go back through myHander, so changeColor updates the views on that handler's thread. Red, green,
 * blue and white are saved per device type. setParent and setDevice must be called before the view
 * is created and resumed.
 */
package com.renledex.xiangshui.control.fragment.nox1;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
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
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class Nox1ColorfulFragment extends ControlSettingBaseFragment implements GradientView.OnColorChangedListener, View.OnClickListener, WheelMenu.WheelChangeListener {

    /**
     * Replaced by the parent's object when setParent was called, so every change made here also
     * changes the parent's config.
     */
    public NoxLight colorfulLightConfig = new NoxLight();
    private static final int MSG_SEND_ANGLE = 0X0005;
    private static final int STATUS_NET_UNCONNECT = 0x0004;
    @InjectView(R.id.wm_nox_color_wheel)
    WheelMenu wmColorful;
    @InjectView(R.id.nox_gv)
    GradientView noxGv;
    private RotateAnimation animation;
    int x, y;
    private float scale;
    /**
     * Wheel rotation derived from the starting config; gesture angles are offsets that changeColor
     * adds to it.
     */
    private float angle;
    private int lastProgress;

    SharedPreferences.Editor editor;
    private int color_r;
    private int color_g;
    private int color_b;
    private int color_w;
    public static final String VALUE_COLOR_RED = "colorful_color_red";//存储颜色值
    public static final String VALUE_COLOR_GREEN = "colorful_color_green";
    public static final String VALUE_COLOR_BLUE = "colorful_color_blue";
    public static final String VALUE_COLOR_W = "colorful_color_w";
    private SendColorControlTask ColorTask;
    WhiteValueControlTask wControlTask;
    /**
     * Angle last passed to sendColor, after negative angles are moved into 0..360; used to drop
     * changes of about one degree.
     */
    private float preColorAngle = 0f;


    private NoxFragment parentFragment;

    public void setParent(NoxFragment noxFragment) {
        parentFragment = noxFragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are injected first because initUI configures them, and initData runs before initUI
        // because initUI reads x, y and the config it loads.
        View NoxColorfulFragment = inflater.inflate(R.layout.fragment_device_control_nox_colorful, null);
        ButterKnife.inject(this, NoxColorfulFragment);
        initData();
        initUI();
        return NoxColorfulFragment;
    }


    /**
     * The isAdded check drops messages that a worker posts after the fragment was detached.
     */
    private void changeColor(float totleAngle) {
        if (isAdded()) {
            // The offset is added to the base angle, truncated and wrapped: angle 300 plus 90
            // gives 390 and hue 30.
            int totlaAngle = (int)(angle + totleAngle);
            SleepUtil.setColor((totlaAngle) % 360, 99, noxManager, colorfulLightConfig);
            // Masking keeps the low 8 bits, so a value of -56 reaches Color.rgb as 200.
            int r = colorfulLightConfig.r & 0xff;
            int g = colorfulLightConfig.g & 0xff;
            int b = colorfulLightConfig.b & 0xff;
            int color = Color.rgb(r, g, b);
            noxGv.setNewCenterColor(color);
            editor.putInt(VALUE_COLOR_RED + (int) getDevice().deviceType, colorfulLightConfig.r);
            editor.putInt(VALUE_COLOR_GREEN + (int) getDevice().deviceType, colorfulLightConfig.g);
            editor.putInt(VALUE_COLOR_BLUE + (int) getDevice().deviceType, colorfulLightConfig.b);
            editor.commit();
        }

    }

    private void initUI() {
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        angle = SceneUtils.getAngle(colorfulLightConfig, 1);
        wmColorful.setDivCount(360);
        wmColorful.setWheelImage(R.drawable.device_colorful_circle);
        wmColorful.setSelected(true);
        wmColorful.setRotation(angle);
        wmColorful.setWheelChangeListener(this);
        scale = getResources().getDisplayMetrics().density;

        float a = scale / 2;
        noxGv.setCenterRadusRate(a);
        noxGv.setOnColorChangedListener(this);
        int r = colorfulLightConfig.r & 0xff;
        int g = colorfulLightConfig.g & 0xff;
        int b = colorfulLightConfig.b & 0xff;
        int color = Color.rgb(r, g, b);
        noxGv.setNewCenterColor(color);
        noxGv.setCircleLocation(x, y);

    }

    private void initData() {
        editor = mSp.edit();
        scale = getResources().getDisplayMetrics().density;
        // Defaults apply until onColorChanged has saved a position: at density 2 the circle starts
        // at 200, 48.
        x = mSp.getInt(TAG + "circle_point_x", (int) (200 * scale * 0.5));
        y = mSp.getInt(TAG + "circle_point_y", (int) (24 * scale));
        initColorfulConfig();
        if (!NetUtils.isNetworkConnected(getActivity())) {
            myHander.sendEmptyMessage(STATUS_NET_UNCONNECT);
        }
    }

    private void initColorfulConfig() {
        if (parentFragment != null) {
            colorfulLightConfig = parentFragment.colorfulLightConfig;
        }
    }


    /**
     * Bound to the looper of the thread that constructs the fragment; worker threads post hue
     * changes here instead of touching views themselves.
     */
    private Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_ANGLE:
                    float totleAngle = (Float) msg.obj;
                    changeColor(totleAngle);
                    break;
            }
        }
    };


    @Override
    public void onColorChanged(int[] colorPoint) {
        mSp.edit().putInt(TAG + "circle_point_x", colorPoint[0]).commit();
        mSp.edit().putInt(TAG + "circle_point_y", colorPoint[1]).commit();
    }

    @Override
    public void onBeginGetHeight(float y) {
        // Each drag gets a new task, and the first height is queued at once so the drag's starting
        // value is sent.
        wControlTask = new WhiteValueControlTask();
        wControlTask.start();
        wControlTask.addValue((int) y);
    }

    @Override
    public void onEndGetHeight(float y) {
        wControlTask.stopTask((int) y);
    }


    @Override
    public void getHeight(float y) {

        // Reloads the color last saved by changeColor into the shared config, so white updates go
        // out with that color; 255, 100, 0 apply until a color is saved.
        color_r = mSp.getInt(VALUE_COLOR_RED + (int) getDevice().deviceType, 255);
        color_g = mSp.getInt(VALUE_COLOR_GREEN + (int) getDevice().deviceType, 100);
        color_b = mSp.getInt(VALUE_COLOR_BLUE + (int) getDevice().deviceType, 0);
        color_w = mSp.getInt(VALUE_COLOR_W + (int) getDevice().deviceType, 64);
        colorfulLightConfig.r = (byte) color_r ;
        colorfulLightConfig.g = (byte) color_g ;
        colorfulLightConfig.b = (byte) color_b ;
        wControlTask.addValue((int) y);

    }


    /**
     * Queues the wheel angle for the task started in onBegin, which takes at most one value per 50
     * ms tick.
     */
    @Override
    public void onSelectionChange(int selectedPosition, float mAngle, Point point) {
        //获取角度
        ColorTask.addValue((int) mAngle);
    }

    /**
     * Runs on the color task's thread; negative angles move into 0..360, so -30 and -390 both
     * become 330, while angles above 360 are left to changeColor's modulo.
     */
    private void sendColor(float totleAngle){
        if (totleAngle < 0) {
            totleAngle = 360 + (totleAngle%360);
        }
        // Truncated magnitudes are compared: from 10 to 11.5 gives 1 and nothing is sent, from 10
        // to 13 gives 3 and a message is posted.
        int Num = (int) (Math.abs(preColorAngle) - Math.abs(totleAngle));
        if (Math.abs(Num) > 1) {
            myHander.obtainMessage(MSG_SEND_ANGLE, totleAngle).sendToTarget();
        }
        preColorAngle = totleAngle;
    }

    @Override
    public void onBegin() {
        noxManager.lightOpen(colorfulLightConfig);
        ColorTask = new SendColorControlTask();
        ColorTask.start();
    }

    @Override
    public void onStop(int selectedPosition, float mAngle, Point point) {
        ColorTask.stopTask((int) mAngle);
    }

    public void ConnectDevice() {
        noxManager.connectDevice();
    }


    /**
     * Per-drag thread applying white values. stopTask sets the volatile flag before taking mLock,
     * and the loop rechecks the flag inside that lock, so no queued value is applied after the
     * final one.
     */
    public class WhiteValueControlTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        volatile boolean sendOver = false;
        byte[] mLock = new byte[0];
        @Override
        public void run() {
            // Waits 200 ms, then switches the light on once unless the drag already ended.
            SystemClock.sleep(200);
            if (!sendOver){
                noxManager.lightOpen(colorfulLightConfig);
            }

            while (!sendOver){
                SystemClock.sleep(100);
                if (sendOver){
                    break;
                }
                Integer w = values.poll();
                if (w != null && !sendOver){
                    synchronized (mLock){
                        if (sendOver) break;
                        int val = w;
                        // The cast keeps the low 8 bits, so a height of 200 is stored in the
                        // config as -56, the byte 0xC8.
                        colorfulLightConfig.w = (byte) val;
                        editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType, colorfulLightConfig.w).commit();
                        noxManager.lightOpen(colorfulLightConfig);
                    }
                }
            }

        }


        /**
         * Setting the flag first stops the loop taking more values; the final value is written and
         * sent only when it differs from the config.
         */
        public void stopTask(int w) {
            sendOver = true;
            synchronized (mLock){
                if (colorfulLightConfig.w != w) {
                    colorfulLightConfig.w = (byte) w;
                    editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType, colorfulLightConfig.w).commit();
                    noxManager.lightOpen(colorfulLightConfig);
                }
            }
        }

        public void addValue(int brightness) {
            values.offer(brightness);
        }
    }


    /**
     * Same pattern as WhiteValueControlTask for the wheel, with a 100 ms start delay and a 50 ms
     * poll; sendColor runs under mLock so the loop and stopTask never run it at once.
     */
    public class SendColorControlTask extends Thread{
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        volatile boolean sendOver = false;
        byte[] mLock = new byte[0];
        @Override
        public void run() {
            SystemClock.sleep(100);
            if (!sendOver){
            }
            while (!sendOver){
                SystemClock.sleep(50);
                if (sendOver){
                    break;
                }
                Integer angle = values.poll();
                if (angle != null && !sendOver){
                    synchronized (mLock){
                        if (sendOver) break;
                        int val = angle;
                        sendColor(val);
                    }
                }
            }
        }

        /**
         * Sends the release angle unless it equals the last angle sent; sendColor still applies
         * its own one-degree filter.
         */
        public void stopTask(final int angle) {
            sendOver = true;
            synchronized (mLock){
                if (preColorAngle != angle){
                    sendColor(angle);
                }
            }
        }

        public void addValue(int angle) {
            values.offer(angle);
        }
    }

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

}
