/*
 * Lets the user edit five RGBW light colors, one per small circle, and save them to the light and
 * then to the server. Each circle's NoxLight lives in mapList, seeded from cached gesture info or
 * from SharedPreferences. Selecting a circle shows its own wheel and gradient view and makes
 * colorfulLightConfig point at that entry. Wheel angles and white-level heights are queued to a
 * per-gesture worker thread that sends live commands through the Nox manager. A Handler copies the
 * resulting RGB back to the views on the UI thread, and saving pushes the list to the device,
 * whose callback starts one upload per changed circle.
 */
package com.renledex.xiangshui.control.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.control.view.SmallCircleView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 设置彩灯颜色
 */
public class LightColorEditActivity extends BaseNetActivity implements GradientView.OnColorChangedListener, WheelMenu.WheelChangeListener {

    /**
     * 渐变圆1
     */
    @InjectView(R.id.lightset_gv_01)
    GradientView lightsetGv01;
    /**
     * 渐变圆2
     */
    @InjectView(R.id.lightset_gv_02)
    GradientView lightsetGv02;
    /**
     * 渐变圆3
     */
    @InjectView(R.id.lightset_gv_03)
    GradientView lightsetGv03;
    /**
     * 渐变圆4
     */
    @InjectView(R.id.lightset_gv_04)
    GradientView lightsetGv04;
    /**
     * 渐变圆5
     */
    @InjectView(R.id.lightset_gv_05)
    GradientView lightsetGv05;

    /**
     * Preference keys are built as circle name + TAG + one of these, e.g. SMALL_TYPE_FIRST + TAG +
     * circle_point_current_x. CURRENT follows every drag of the gradient marker. PRE is the
     * position copied when the circle was last shown, and discarding an edit restores it.
     */
    private static final String KEY_CURRENT_CIRCLE_PRE_X = "circle_point_pre_x";
    private static final String KEY_CURRENT_CIRCLE_PRE_Y = "circle_point_pre_y";
    private static final String KEY_CURRENT_CIRCLE_CURRENT_X = "circle_point_current_x";
    private static final String KEY_CURRENT_CIRCLE_CURRENT_Y = "circle_point_current_y";
    /**
     * The only message myHandler handles. Sending it from a worker thread moves the view update
     * onto the UI thread.
     */
    private static final int MSG_SET_COLOR = 0;

    /**
     * 渐变圆下大圆容器1
     */
    @InjectView(R.id.lightset_rl_container_01)
    RelativeLayout lightsetRlContainer01;
    /**
     * 渐变圆下大圆容器2
     */
    @InjectView(R.id.lightset_rl_container_02)
    RelativeLayout lightsetRlContainer02;
    /**
     * 渐变圆下大圆容器3
     */
    @InjectView(R.id.lightset_rl_container_03)
    RelativeLayout lightsetRlContainer03;
    /**
     * 渐变圆下大圆容器4
     */
    @InjectView(R.id.lightset_rl_container_04)
    RelativeLayout lightsetRlContainer04;
    /**
     * 渐变圆下大圆容器5
     */
    @InjectView(R.id.lightset_rl_container_05)
    RelativeLayout lightsetRlContainer05;
    /**
     * 设备信息
     */
    private Device mDevice;
    /**
     * 彩灯管理器
     */
    private INoxManager noxManager;
    /**
     * 5个小圆的类型，用于区分和储存各小圆的颜色与位置
     */
    public enum SMALLCIRCLETYPE {
        /**
         * The order here matches the types array and the 0–4 indices used by mRlList,
         * colorChagned, colors, list and colorsGestureList. Reordering the constants would pair
         * circles with the wrong data.
         */
        SMALL_TYPE_FIRST, SMALL_TYPE_SECEND, SMALL_TYPE_THIRD, SMALL_TYPE_FOURTH, SMALL_TYPE_LAST
    }

    /**
     * Passed to SleepUtil.setView on every connection state change. The status view handed back is
     * then filled in by initConnecting, initDisConnectView or initNetView.
     */
    @InjectView(R.id.lightset_top_set)
    FrameLayout mStatusContainer;

    /**
     * Screen density, set in initData. It multiplies the default marker position, e.g. density 2.0
     * gives (200 * 2 * 0.5, 200 * 2 - 24 * 2 * 0.5) = (200, 376).
     */
    float scale;

    /**
     * 指针图
     */
    @InjectView(R.id.wheelMenu_01)
    WheelMenu wheelMenu01;
    @InjectView(R.id.wheelMenu_02)
    WheelMenu wheelMenu02;
    @InjectView(R.id.wheelMenu_03)
    WheelMenu wheelMenu03;
    @InjectView(R.id.wheelMenu_04)
    WheelMenu wheelMenu04;
    @InjectView(R.id.wheelMenu_05)
    WheelMenu wheelMenu05;

    @InjectView(R.id.scv_color_1)
    SmallCircleView scvColor1;
    @InjectView(R.id.scv_color_2)
    SmallCircleView scvColor2;
    @InjectView(R.id.scv_color_3)
    SmallCircleView scvColor3;
    @InjectView(R.id.scv_color_4)
    SmallCircleView scvColor4;
    @InjectView(R.id.scv_color_5)
    SmallCircleView scvColor5;

    /**
     * Cached gesture settings parsed in getColorInfos, left null when nothing was cached. save2Net
     * writes each circle's current value into it, and onHttpCallback re-caches it after each
     * successful upload.
     */
    Nox2Gesture mData;
    /**
     * One editor shared by initCircle, getHeight, sendColor and the marker restore loops. Each of
     * them commits after its puts.
     */
    private SharedPreferences.Editor editor;
    /**
     * Starting hue angle of each circle's loaded color, from SceneUtils.getAngle. It is applied as
     * the wheel's initial rotation and added to the wheel angle in sendColor.
     */
    private float angle_01, angle_02, angle_03, angle_04, angle_05;
    /**
     * A fresh worker is created and started for every white-level drag and every wheel drag. The
     * end callbacks stop the latest one.
     */
    private WhiteValueControlTask wControlTask;
    private SendColorControlTask ColorTask;
    /**
     * Server items for the five colors, reordered in getColorInfos so that index i belongs to
     * circle i. save2Net reads seqid, deviceId and deviceType from it.
     */
    private List<Nox2GestureItem> colorsGestureList;
    /**
     * Number of update requests save2Net posted. onHttpCallback finishes the screen when the
     * success count netCount reaches it.
     */
    private int size = 0;
    /**
     * settingItem name for each index, sorted together with list. save2Net sends it as the item to
     * update.
     */
    private String[] colors = new String[5];
    /**
     * Each entry holds the r, g, b, w strings of one circle from the cached gesture info. When it
     * has entries it takes priority over preference values in initBottomView, which then reads
     * indices 0 to 4.
     */
    private List<String[]> list = new ArrayList<String[]>();
    /**
     * Rebuilt on each save in circle order, cached as JSON and handed to gestureLightListSet.
     */
    private List<NoxLight> lights;
    /**
     * The color sent on every live command. After initBottomView and smallColor2Main it is the
     * selected circle's own map entry, not a copy, so the workers' writes to its w also change
     * mapList.
     */
    public NoxLight colorfulLightConfig = new NoxLight();

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters here. Views must be injected before initData adds containers and paints
        // the small circles, initData computes the angles that initViews applies, and initManager
        // needs mDevice from initData.
        setContentView(R.layout.activity_light_color_edit);
        ButterKnife.inject(this);
        initData();
        initViews();
        initManager();
    }

    /**
     * Registers the device callback under TAG. onPause removes it, so the two calls pair up across
     * each foreground period.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (noxManager != null)
            noxManager.registCallBack(callBack, TAG);
    }

    private void initViews() {
        // All five wheel and gradient pairs report to this activity. The callbacks do not say
        // which view fired, so they are routed by mCurrentCircle instead.
        wheelMenu01.setDivCount(360);
        wheelMenu01.setSelected(true);
        // The rate is half the density, e.g. 1.5 on a density-3.0 screen.
        lightsetGv01.setCenterRadusRate(scale / 2);//初始化大圆半径
        lightsetGv01.setOnColorChangedListener(this);
        wheelMenu01.setWheelChangeListener(this);

        wheelMenu02.setDivCount(360);
        wheelMenu02.setSelected(true);
        lightsetGv02.setCenterRadusRate(scale / 2);//初始化大圆半径
        lightsetGv02.setOnColorChangedListener(this);
        wheelMenu02.setWheelChangeListener(this);

        wheelMenu03.setDivCount(360);
        wheelMenu03.setSelected(true);
        lightsetGv03.setCenterRadusRate(scale / 2);//初始化大圆半径
        lightsetGv03.setOnColorChangedListener(this);
        wheelMenu03.setWheelChangeListener(this);

        wheelMenu04.setDivCount(360);
        wheelMenu04.setSelected(true);
        lightsetGv04.setCenterRadusRate(scale / 2);//初始化大圆半径
        lightsetGv04.setOnColorChangedListener(this);
        wheelMenu04.setWheelChangeListener(this);

        wheelMenu05.setDivCount(360);
        wheelMenu05.setSelected(true);
        lightsetGv05.setCenterRadusRate(scale / 2);//初始化大圆半径
        lightsetGv05.setOnColorChangedListener(this);
        wheelMenu05.setWheelChangeListener(this);
        // Each wheel starts rotated to the angle of its loaded color, so it opens at the stored
        // hue.
        wheelMenu01.setRotation(angle_01);
        wheelMenu02.setRotation(angle_02);
        wheelMenu03.setRotation(angle_03);
        wheelMenu04.setRotation(angle_04);
        wheelMenu05.setRotation(angle_05);
        // The first circle is shown on entry. isChangedOrNot is still false, so no light command
        // is sent yet.
        smallColor2Main(mCurrentCircle);
        scvColor1.CircleClick(true);
        scvColor2.CircleClick(false);
        scvColor3.CircleClick(false);
        scvColor4.CircleClick(false);
        scvColor5.CircleClick(false);

        // Save button. If any circle changed, it runs saveConfig, whose result arrives through
        // onDataCallback. Otherwise it sends the same preview(0, 0, 1) used on the other exits
        // without saving, then finishes.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                showLoading();
                if (isModify()) {
                    saveConfig();   //右上角存储按钮的逻辑
                } else {//未更改内容
                    if (noxManager != null)
                        noxManager.preview((byte) 0, (byte) 0, (byte) 1);
                    finish();
                }
            }
        });

        // The back arrow and the hardware back key share goBack, so both prompt about unsaved
        // changes.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                showLoading();
                goBack(); //返回按钮的逻辑
            }
        });
    }

    private void initData() {
        // 获取设备信息
        mDevice = GlobalInfo.user.getDevice((short) 12);
        // mDevice, fetched just above, must be present, because getColorInfos, saveConfig and the
        // callbacks read mDevice.deviceType directly.
        scale = getResources().getDisplayMetrics().density;
        // These collections must exist before getColorInfos and the five initBottomView calls fill
        // them.
        mapList = new HashMap<>();
        initMapList = new ArrayList<NoxLight>();
        lights = new ArrayList<NoxLight>();
        editor = mSp.edit();
        // Containers are added in circle order, so showViewVisiable can match index i of this list
        // with types[i].
        mRlList.add(lightsetRlContainer01);
        mRlList.add(lightsetRlContainer02);
        mRlList.add(lightsetRlContainer03);
        mRlList.add(lightsetRlContainer04);
        mRlList.add(lightsetRlContainer05);
        // Runs before initBottomView because the list it fills overrides the preference values.
        // Without cached info, list stays empty and preferences or their defaults are used.
        getColorInfos();
        // Each call fills one map entry, paints its small circle and sets its start angle. The
        // first call also makes that entry colorfulLightConfig.
        initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
        initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
        initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
        initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
        initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
        colorfulLightConfig.brightness = 100;

        // Spinner for the connecting state: one full turn about the view centre every 200 ms,
        // repeating forever at constant speed. initConnecting starts it.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
    }

    private Animation animation;

    /**
     * Builds one circle's NoxLight. With cached info, index 0–4 of list supplies r, g, b, w
     * strings such as {"255","0","0","0"}, parsed with Integer.valueOf, and a null entry keeps
     * 255, 0, 0, 0. Without cached info, preference keys such as SMALL_TYPE_FIRST +
     * light_color_edit_red are read, each circle with its own default.
     */
    private void initBottomView(SMALLCIRCLETYPE type) {
        int red = 255;
        int green = 0;
        int blue = 0;
        int w = 0;
        switch (type) {
            case SMALL_TYPE_FIRST:
                NoxLight noxLight_01 = new NoxLight();
                if (list != null && list.size() > 0) {
                    String[] color = list.get(0);
                    if (color != null) {
                        red = Integer.valueOf(color[0]);
                        green = Integer.valueOf(color[1]);
                        blue = Integer.valueOf(color[2]);
                        w = Integer.valueOf(color[3]);
                    }
                } else {
                    red = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_RED, 255);
                    green = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_GREEN, 0);
                    blue = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_BLUE, 0);
                    w = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_W, 0);
                }
                // The byte cast keeps the low 8 bits, so 255 is stored as -1. Readers undo this
                // with & 0xFF or byte2Int.
                noxLight_01.r = (byte) red;
                noxLight_01.g = (byte) green;
                noxLight_01.b = (byte) blue;
                noxLight_01.w = (byte) w;
                noxLight_01.brightness = 100;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FIRST, noxLight_01);
                int color_01 = Color.rgb(red, green, blue);
                scvColor1.setNewCenterColor(color_01);
                //设置指针
                angle_01 = SceneUtils.getAngle(noxLight_01, 1);
                // Only the first circle becomes colorfulLightConfig here, matching the default
                // mCurrentCircle.
                colorfulLightConfig = noxLight_01;
                // initMapList holds the same objects as mapList, in circle order.
                initMapList.add(noxLight_01);
                break;

            case SMALL_TYPE_SECEND:
                NoxLight noxLight_02 = new NoxLight();
                if (list != null && list.size() > 0) {
                    String[] color = list.get(1);
                    if (color != null) {
                        red = Integer.valueOf(color[0]);
                        green = Integer.valueOf(color[1]);
                        blue = Integer.valueOf(color[2]);
                        w = Integer.valueOf(color[3]);
                    }
                } else {
                    red = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_RED, 255);
                    green = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_GREEN, 100);
                    blue = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_BLUE, 0);
                    w = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_W, 0);
                }


                noxLight_02.r = (byte) red;
                noxLight_02.g = (byte) green;
                noxLight_02.b = (byte) blue;
                noxLight_02.w = (byte) w;
                noxLight_02.brightness = 100;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_SECEND, noxLight_02);
                int color_02 = Color.rgb(red, green, blue);
                scvColor2.setNewCenterColor(color_02);
                angle_02 = SceneUtils.getAngle(noxLight_02, 1);
                initMapList.add(noxLight_02);
                break;

            case SMALL_TYPE_THIRD:
                NoxLight noxLight_03 = new NoxLight();
                if (list != null && list.size() > 0) {
                    String[] color = list.get(2);
                    if (color != null) {
                        red = Integer.valueOf(color[0]);
                        green = Integer.valueOf(color[1]);
                        blue = Integer.valueOf(color[2]);
                        w = Integer.valueOf(color[3]);
                    }
                } else {
                    red = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_RED, 0);
                    green = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_GREEN, 255);
                    blue = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_BLUE, 255);
                    w = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_W, 0);
                }
                noxLight_03.r = (byte) red;
                noxLight_03.g = (byte) green;
                noxLight_03.b = (byte) blue;
                noxLight_03.w = (byte) w;
                noxLight_03.brightness = 100;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_THIRD, noxLight_03);
                int color_03 = Color.rgb(red, green, blue);
                scvColor3.setNewCenterColor(color_03);
                angle_03 = SceneUtils.getAngle(noxLight_03, 1);
                initMapList.add(noxLight_03);
                break;

            case SMALL_TYPE_FOURTH:
                NoxLight noxLight_04 = new NoxLight();
                if (list != null && list.size() > 0) {
                    String[] color = list.get(3);
                    if (color != null) {
                        red = Integer.valueOf(color[0]);
                        green = Integer.valueOf(color[1]);
                        blue = Integer.valueOf(color[2]);
                        w = Integer.valueOf(color[3]);
                    }
                } else {
                    red = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_RED, 0);
                    green = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_GREEN, 125);
                    blue = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_BLUE, 255);
                    w = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_W, 0);
                }
                noxLight_04.r = (byte) red;
                noxLight_04.g = (byte) green;
                noxLight_04.b = (byte) blue;
                noxLight_04.w = (byte) w;
                noxLight_04.brightness = 100;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, noxLight_04);
                int color_04 = Color.rgb(red, green, blue);
                scvColor4.setNewCenterColor(color_04);
                angle_04 = SceneUtils.getAngle(noxLight_04, 1);
                initMapList.add(noxLight_04);
                break;

            case SMALL_TYPE_LAST:
                NoxLight noxLight_05 = new NoxLight();
                if (list != null && list.size() > 0) {
                    String[] color = list.get(4);
                    if (color != null) {
                        red = Integer.valueOf(color[0]);
                        green = Integer.valueOf(color[1]);
                        blue = Integer.valueOf(color[2]);
                        w = Integer.valueOf(color[3]);
                    }
                } else {
                    red = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_RED, 155);
                    green = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_GREEN, 0);
                    blue = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_BLUE, 255);
                    w = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_W, 0);
                }
                noxLight_05.r = (byte) red;
                noxLight_05.g = (byte) green;
                noxLight_05.b = (byte) blue;
                noxLight_05.w = (byte) w;
                noxLight_05.brightness = 100;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_LAST, noxLight_05);
                int color_05 = Color.rgb(red, green, blue);
                scvColor5.setNewCenterColor(color_05);
                angle_05 = SceneUtils.getAngle(noxLight_05, 1);
                initMapList.add(noxLight_05);
                break;
        }
    }

    /**
     * Sets isChangedOrNot before smallColor2Main, so the chosen circle's color is sent to the
     * light. After each branch exactly one small circle is marked as selected.
     */
    @Override
    @OnClick({R.id.scv_color_1, R.id.scv_color_2, R.id.scv_color_3, R.id.scv_color_4, R.id.scv_color_5})
    public void onClick(View view) {
        isChangedOrNot = true;
        switch (view.getId()) {
            case R.id.scv_color_1:
                mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_FIRST;
                smallColor2Main(mCurrentCircle);
                scvColor1.CircleClick(true);
                scvColor2.CircleClick(false);
                scvColor3.CircleClick(false);
                scvColor4.CircleClick(false);
                scvColor5.CircleClick(false);
                break;

            case R.id.scv_color_2:
                mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_SECEND;
                smallColor2Main(mCurrentCircle);
                scvColor1.CircleClick(false);
                scvColor2.CircleClick(true);
                scvColor3.CircleClick(false);
                scvColor4.CircleClick(false);
                scvColor5.CircleClick(false);
                break;

            case R.id.scv_color_3:
                mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_THIRD;
                smallColor2Main(mCurrentCircle);
                scvColor1.CircleClick(false);
                scvColor2.CircleClick(false);
                scvColor3.CircleClick(true);
                scvColor4.CircleClick(false);
                scvColor5.CircleClick(false);
                break;

            case R.id.scv_color_4:
                mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_FOURTH;
                smallColor2Main(mCurrentCircle);
                scvColor1.CircleClick(false);
                scvColor2.CircleClick(false);
                scvColor3.CircleClick(false);
                scvColor4.CircleClick(true);
                scvColor5.CircleClick(false);
                break;

            case R.id.scv_color_5:
                mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_LAST;
                smallColor2Main(mCurrentCircle);
                scvColor1.CircleClick(false);
                scvColor2.CircleClick(false);
                scvColor3.CircleClick(false);
                scvColor4.CircleClick(false);
                scvColor5.CircleClick(true);
                break;

        }
    }

    /**
     * 根据点击设置主界面的颜色值
     */
    private void smallColor2Main(SMALLCIRCLETYPE type) {
        // Hides the other circles' containers before painting this one.
        showViewVisiable(type);
        NoxLight currentNoxLight = getCurrentNoxLight(type);
        // Stored bytes are signed, so each channel is masked back to 0–255; e.g. r = -1 becomes
        // 255.
        int color = Color.rgb(currentNoxLight.r & 0xFF, currentNoxLight.g & 0xFF, currentNoxLight.b & 0xFF);
        // From here on, the workers and callbacks modify this map entry directly through
        // colorfulLightConfig.
        colorfulLightConfig = currentNoxLight;
        // False only until the first click or edit, so the initial display from initViews sends
        // nothing.
        if (isChangedOrNot && noxManager != null)
            noxManager.lightOpen(colorfulLightConfig);
        switch (type) {
            case SMALL_TYPE_FIRST:
                // Each wheel's image is set lazily the first time its circle is shown, and the
                // flag keeps it from being set again.
                if (!showView_01) {//若是第一次显示
                    wheelMenu01.setWheelImage(R.drawable.device_colorful_circle);
                    showView_01 = true;
                }
                lightsetGv01.setNewCenterColor(color);
                break;

            case SMALL_TYPE_SECEND:
                if (!showView_02) {//若是第一次显示
                    wheelMenu02.setWheelImage(R.drawable.device_colorful_circle);
                    showView_02 = true;
                }
                lightsetGv02.setNewCenterColor(color);
                break;

            case SMALL_TYPE_THIRD:
                if (!showView_03) {//若是第一次显示
                    wheelMenu03.setWheelImage(R.drawable.device_colorful_circle);
                    showView_03 = true;
                }
                lightsetGv03.setNewCenterColor(color);
                break;

            case SMALL_TYPE_FOURTH:
                if (!showView_04) {//若是第一次显示
                    wheelMenu04.setWheelImage(R.drawable.device_colorful_circle);
                    showView_04 = true;
                }
                lightsetGv04.setNewCenterColor(color);
                break;

            case SMALL_TYPE_LAST:
                if (!showView_05) {//若是第一次显示
                    wheelMenu05.setWheelImage(R.drawable.device_colorful_circle);
                    showView_05 = true;
                }
                lightsetGv05.setNewCenterColor(color);
                break;

        }
        // Restores the gradient marker for the circle just selected.
        initCircle();
    }

    /**
     * Reads the selected circle's CURRENT marker position, falling back to (100, 188) × density,
     * and copies it into PRE as the point a discard returns to. It commits, then places the marker
     * on that circle's gradient view. Because PRE is refreshed on each selection, drags made
     * before a circle is reselected are kept on discard.
     */
    private void initCircle() {
        int x = mSp.getInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, (int) (200 * scale * 0.5));
        int y = mSp.getInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, (int) (200 * scale - 24 * scale * 0.5));
        editor.putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_PRE_X, x);
        editor.putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_PRE_Y, y);
        editor.commit();
        switch (mCurrentCircle) {
            case SMALL_TYPE_FIRST:
                lightsetGv01.setCircleLocation(x, y);
                break;

            case SMALL_TYPE_SECEND:
                lightsetGv02.setCircleLocation(x, y);
                break;

            case SMALL_TYPE_THIRD:
                lightsetGv03.setCircleLocation(x, y);
                break;

            case SMALL_TYPE_FOURTH:
                lightsetGv04.setCircleLocation(x, y);
                break;

            case SMALL_TYPE_LAST:
                lightsetGv05.setCircleLocation(x, y);
                break;
        }
    }

    /**
     * 显示设置的大圆各自的View
     */
    private void showViewVisiable(SMALLCIRCLETYPE type) {
        // Every container is hidden, then the one whose index matches type in types is shown. This
        // relies on mRlList and types sharing the same order and five entries.
        for (int i = 0; i < types.length; i++) {
            mRlList.get(i).setVisibility(View.GONE);
            if (type == types[i]) {
                mRlList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    private void initManager() {
        // Every use of noxManager is guarded against null. An already-connected manager is
        // reported straight through callBack, so the connected status shows without waiting for an
        // event.
        noxManager = (INoxManager) DeviceManager.getManager(LightColorEditActivity.this, mDevice);
        if (noxManager != null) {
            if (noxManager.isConnected()) {
                callBack.onStateChange(noxManager, TAG, CONNECTION_STATE.CONNECTED);
            } else {
                ConnectDevice();
            }
        }
    }

    /**
     * 将修改过的颜色上传到服务器
     */
    private void save2Net() {
        // Counters restart, so onHttpCallback compares successes against this save only. For each
        // circle the current "r,g,b,w" value is written into mData, and each changed circle gets
        // one update request with code 1024, counted in size.
        size = 0;
        netCount = 0;
        for (int i = 0; i < colorChagned.length; i++) {
            if (mData != null)
                mData.getColor().get(i).setSettingValue(getColorValue(i));
            if (colorChagned[i]) {
                String settingItem = colors[i];
                String color = getColorValue(i);
                HashMap<String, Object> params = new HashMap<>();
                if (colorsGestureList != null) {
                    // Index i of colorsGestureList is circle i because getColorInfos sorted it in
                    // the same order as colors and list.
                    int seqid = colorsGestureList.get(i).getSeqid();
                    String deviceId = colorsGestureList.get(i).getDeviceId();
                    int deviceType = colorsGestureList.get(i).getDeviceType();
                    // An empty deviceId ends the whole method, so later circles are neither
                    // written into mData nor posted.
                    if (TextUtils.isEmpty(deviceId)) {
                        return;
                    }
                    params.put("seqid", seqid);
                    params.put("deviceId", deviceId);
                    params.put("deviceType", deviceType);
                    params.put("settingItem", settingItem);
                    params.put("settingValue", color);
                    NetUtils.executPost(mContext, 1024, "/pro/config/device/setting/update", params, ResultCommon.class);
                    size++;
                }
            }
        }
    }

    /**
     * 取第i个小圆的颜色，格式为 "r,g,b,w"
     */
    private String getColorValue(int i) {
        // Maps index 0–4 to the circles in order and formats the map entry as unsigned values;
        // e.g. bytes (-1, 100, 0, -56) give "255,100,0,200".
        SMALLCIRCLETYPE returnType = null;
        switch (i) {
            case 0:
                returnType = SMALLCIRCLETYPE.SMALL_TYPE_FIRST;
                break;

            case 1:
                returnType = SMALLCIRCLETYPE.SMALL_TYPE_SECEND;
                break;

            case 2:
                returnType = SMALLCIRCLETYPE.SMALL_TYPE_THIRD;
                break;

            case 3:
                returnType = SMALLCIRCLETYPE.SMALL_TYPE_FOURTH;
                break;

            case 4:
                returnType = SMALLCIRCLETYPE.SMALL_TYPE_LAST;
                break;
        }
        NoxLight noxLight = mapList.get(returnType);
        return byte2Int(noxLight.r) + "," + byte2Int(noxLight.g) + "," + byte2Int(noxLight.b) + "," + byte2Int(noxLight.w);
    }

    /**
     * Converts a signed byte to 0–255: -56 + 256 = 200, while 100 stays 100. The result is the
     * same as b & 0xFF.
     */
    private int byte2Int(Byte b) {
        return b.byteValue() < 0 ? b.byteValue() + 256 : (int) b.byteValue();
    }

    private List<NoxLight> initMapList;
    /**
     * One entry per circle; saveConfig and getColorValue read the colors from here.
     */
    private Map<SMALLCIRCLETYPE, NoxLight> mapList;
    /**
     * Per-circle changed flag, set by getHeight and setCenterGvColor. isModify checks it, and
     * save2Net uploads only flagged circles.
     */
    private boolean[] colorChagned = {false, false, false, false, false};
    private SMALLCIRCLETYPE[] types = {SMALLCIRCLETYPE.SMALL_TYPE_FIRST, SMALLCIRCLETYPE.SMALL_TYPE_SECEND, SMALLCIRCLETYPE.SMALL_TYPE_THIRD, SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, SMALLCIRCLETYPE.SMALL_TYPE_LAST};
    private List<RelativeLayout> mRlList = new ArrayList<>();
    /**
     * The selected circle. It routes wheel, white-level and marker callbacks and prefixes their
     * preference keys.
     */
    private SMALLCIRCLETYPE mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_FIRST;

    /**
     * Suffixes for per-circle color preferences, prefixed by the circle name, e.g.
     * SMALL_TYPE_THIRD + light_color_edit_blue.
     */
    public static final String VALUE_COLOR_RED = "light_color_edit_red";
    public static final String VALUE_COLOR_GREEN = "light_color_edit_green";
    public static final String VALUE_COLOR_BLUE = "light_color_edit_blue";
    public static final String VALUE_COLOR_R = "light_color_edit_roate";
    public static final String VALUE_COLOR_W = "light_color_edit_w";
    //记录是否第一次点击设置了内容
    private boolean isChangedOrNot = false;
    /**
     * Set once smallColor2Main has loaded that circle's wheel image.
     */
    private boolean showView_01 = false;
    private boolean showView_02 = false;
    private boolean showView_03 = false;
    private boolean showView_04 = false;
    private boolean showView_05 = false;
    /**
     * Last angle sendColor handled, after wrapping negatives into 0–360. It is used for the step
     * threshold and by SendColorControlTask.stopTask.
     */
    private float preColorAngle = 0f;
    /**
     * Successful upload replies for the current save; reset on a failed reply.
     */
    private int netCount = 0;

    /**
     * Stores each marker position the gradient view reports as the selected circle's CURRENT
     * point. initCircle and the restore loops read it back.
     */
    @Override
    public void onColorChanged(int[] colorPoint) {
        mSp.edit().putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, colorPoint[0]).commit();
        mSp.edit().putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, colorPoint[1]).commit();
    }

    /**
     * Start of a white-level drag: sends the current color, then starts a new worker and queues
     * the starting height. getHeight and onEndGetHeight use wControlTask, so they expect this to
     * have run first.
     */
    @Override
    public void onBeginGetHeight(float h) {
        if (noxManager != null)
            noxManager.lightOpen(colorfulLightConfig);
        wControlTask = new WhiteValueControlTask();
        wControlTask.start();
        wControlTask.addValue((int) h);
    }

    /**
     * Stops the worker with the final height; stopTask sends that height itself when it differs.
     */
    @Override
    public void onEndGetHeight(float h) {
        wControlTask.stopTask((int) h);
    }

    /**
     * 白光值变化时，更新当前小圆的颜色
     */
    @Override
    public void getHeight(float h) {
        // Marks the change, queues the height for the worker and saves it as the circle's w
        // preference (circle name + light_color_edit_w, without TAG). colorfulLightConfig is the
        // selected map entry, so the RGB copy keeps the same values. The w cast stores, e.g., h =
        // 200.0 as byte -56, which reads back as 200.
        isChangedOrNot = true;
        wControlTask.addValue((int) h);
        editor.putInt(mCurrentCircle + VALUE_COLOR_W, (int) h).commit();
        switch (mCurrentCircle) {
            case SMALL_TYPE_FIRST:
                colorChagned[0] = true;
                NoxLight noxLight_01 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
                noxLight_01.r = colorfulLightConfig.r;
                noxLight_01.g = colorfulLightConfig.g;
                noxLight_01.b = colorfulLightConfig.b;
                noxLight_01.w = (byte) (int) h;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FIRST, noxLight_01);
                break;

            case SMALL_TYPE_SECEND:
                colorChagned[1] = true;
                NoxLight noxLight_02 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
                noxLight_02.r = colorfulLightConfig.r;
                noxLight_02.g = colorfulLightConfig.g;
                noxLight_02.b = colorfulLightConfig.b;
                noxLight_02.w = (byte) (int) h;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_SECEND, noxLight_02);
                break;

            case SMALL_TYPE_THIRD:
                colorChagned[2] = true;
                NoxLight noxLight_03 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
                noxLight_03.r = colorfulLightConfig.r;
                noxLight_03.g = colorfulLightConfig.g;
                noxLight_03.b = colorfulLightConfig.b;
                noxLight_03.w = (byte) (int) h;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_THIRD, noxLight_03);
                break;

            case SMALL_TYPE_FOURTH:
                colorChagned[3] = true;
                NoxLight noxLight_04 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
                noxLight_04.r = colorfulLightConfig.r;
                noxLight_04.g = colorfulLightConfig.g;
                noxLight_04.b = colorfulLightConfig.b;
                noxLight_04.w = (byte) (int) h;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, noxLight_04);
                break;

            case SMALL_TYPE_LAST:
                colorChagned[4] = true;
                NoxLight noxLight_05 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
                noxLight_05.r = colorfulLightConfig.r;
                noxLight_05.g = colorfulLightConfig.g;
                noxLight_05.b = colorfulLightConfig.b;
                noxLight_05.w = (byte) (int) h;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_LAST, noxLight_05);
                break;
        }
    }

    /**
     * Same as mapList.get(type) for each of the five types, returning null only if the map lacks
     * that entry.
     */
    private NoxLight getCurrentNoxLight(SMALLCIRCLETYPE type) {
        NoxLight noxLight = null;
        switch (type) {
            case SMALL_TYPE_FIRST:
                noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
                break;

            case SMALL_TYPE_SECEND:
                noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
                break;

            case SMALL_TYPE_THIRD:
                noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
                break;

            case SMALL_TYPE_FOURTH:
                noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
                break;

            case SMALL_TYPE_LAST:
                noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
                break;
        }
        return noxLight;
    }

    /**
     * 控制白灯的线程
     */
    public class WhiteValueControlTask extends Thread {
        /**
         * Queue of white values filled on the UI thread through addValue and drained by run. poll
         * does not block, so run keeps looping until stopTask sets sendOver.
         */
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        /**
         * volatile, so the loop sees the flag that stopTask sets from the UI thread.
         */
        volatile boolean sendOver = false;
        /**
         * A zero-length array used only as the lock that keeps a loop send and stopTask's final
         * send from overlapping.
         */
        byte[] mLock = new byte[0];

        /**
         * Sends the current color once, then writes each polled value into colorfulLightConfig.w
         * and sends it. The flag is rechecked inside the lock, so no loop send happens after
         * stopTask has taken the lock.
         */
        @Override
        public void run() {
            // 发送 打开灯 指令
            if (!sendOver && noxManager != null)
                noxManager.lightOpen(colorfulLightConfig);
            while (true) {
                if (!sendOver) {
                    if (!sendOver) {
                        Integer w = values.poll();
                        if (w != null) {
                            if (!sendOver) {
                                if (noxManager != null) {
                                    synchronized (mLock) {
                                        if (sendOver) break;
                                        int val = w;
                                        colorfulLightConfig.w = (byte) val;
                                        noxManager.lightOpen(colorfulLightConfig);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        }

        // 停止发送，若最终的w值与当前不同则再发送一次
        public void stopTask(int w) {
            // The flag is set before locking, so the loop stops at its next check. The byte field
            // is compared with the int: above 127 (200 is held as -56) they never match and the
            // last value is always re-sent, while for 0–127 it is sent only when it differs.
            sendOver = true;
            synchronized (mLock) {
                if (colorfulLightConfig.w != w) {
                    if (noxManager != null) {
                        colorfulLightConfig.w = (byte) w;
                        noxManager.lightOpen(colorfulLightConfig);
                    }
                }
            }
        }

        /**
         * offer does not block on this unbounded queue.
         */
        public void addValue(int value) {
            values.offer(value);
        }
    }

    /**
     * 发送颜色的线程
     */
    public class SendColorControlTask extends Thread {
        /**
         * Wheel angles queued by onSelectionChange. run takes at most one every 50 ms, so values
         * still queued when stopTask runs are dropped and only the final angle is handled.
         */
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        volatile boolean sendOver = false;
        byte[] mLock = new byte[0];

        /**
         * After a 100 ms start delay, each pass sleeps 50 ms, rechecks the flag and hands the
         * polled angle to sendColor under the lock.
         */
        @Override
        public void run() {
            SystemClock.sleep(100);
            while (true) {
                if (!sendOver) {
                    SystemClock.sleep(50);
                    if (sendOver)
                        break;
                    Integer angle = values.poll();
                    if (angle != null) {
                        if (!sendOver) {
                            synchronized (mLock) {
                                if (sendOver) break;
                                int val = angle;
                                //判断滚动的位移大于1时执行
                                sendColor(val);
                            }
                        }
                    }
                } else {
                    //stop...
                    break;
                }
            }
        }

        /**
         * Sets the flag before locking so run stops at its next check. It then sends the final
         * angle only if it differs from preColorAngle, the last angle sendColor saw; e.g. 250
         * against 250.0 is skipped.
         */
        public void stopTask(int angle) {
            sendOver = true;
            synchronized (mLock) {
                if (preColorAngle != angle) {
                    sendColor(angle);
                }
            }
        }

        public void addValue(int value) {
            values.offer(value);
        }

    }

    /**
     * Called during a wheel drag; ColorTask must already exist from onBegin.
     */
    @Override
    public void onSelectionChange(int selectedPosition, float angle, Point point) {
        ColorTask.addValue((int) angle);
    }

    /**
     * Starts a new sender for each wheel gesture; the current color is sent right after the thread
     * starts.
     */
    @Override
    public void onBegin() {
        ColorTask = new SendColorControlTask();
        ColorTask.start();
        if (noxManager != null) {
            noxManager.lightOpen(colorfulLightConfig);
        }
    }

    /**
     * Hands the final angle to stopTask, which may send it once more.
     */
    @Override
    public void onStop(int selectedPosition, float angle, Point point) {
        ColorTask.stopTask((int) angle);
    }


    /**
     * Runs on SendColorControlTask's thread. Negative angles wrap into 0–360: -90 becomes 270, and
     * -450 also becomes 270. The whole-degree difference of absolute values must exceed 1: with
     * preColorAngle 10, angle 11.5 gives -1 and is skipped, while 12 gives -2 and is sent.
     */
    private void sendColor(float angle) {
        if (angle < 0) {
            angle = 360 + (angle % 360);
        }
        int Num = (int) (Math.abs(preColorAngle) - Math.abs(angle));
        if (Math.abs(Num) > 1) {
            isChangedOrNot = true;
            // The wheel angle is relative to the circle's start angle; e.g. 300 + 100 = 400, sent
            // as 40.
            float currentAngle = getCurrentAngle(mCurrentCircle);
            int lastAngle = (int) (angle + currentAngle);
            // SleepUtil.setColor receives the hue, the manager and colorfulLightConfig; the lines
            // below read the RGB from colorfulLightConfig after this call.
            SleepUtil.setColor(lastAngle % 360, 99, noxManager, colorfulLightConfig);
            // View and map updates have to happen on the UI thread, so they are posted through
            // myHandler.
            myHandler.sendEmptyMessage(MSG_SET_COLOR);
            // Saved under circle name + suffix, the keys initBottomView reads when no gesture info
            // is cached.
            editor.putInt(mCurrentCircle + VALUE_COLOR_RED, colorfulLightConfig.r & 0xff);
            editor.putInt(mCurrentCircle + VALUE_COLOR_GREEN, colorfulLightConfig.g & 0xff);
            editor.putInt(mCurrentCircle + VALUE_COLOR_BLUE, colorfulLightConfig.b & 0xff);
            editor.putInt(mCurrentCircle + VALUE_COLOR_W, colorfulLightConfig.w & 0xff);
            editor.commit();
        }
        // Updated even when the step was skipped, so the next comparison is made against this
        // angle.
        preColorAngle = angle;
    }

    /**
     * Start angle of the given circle from initBottomView, or zero if no case matched.
     */
    private float getCurrentAngle(SMALLCIRCLETYPE mCurrentCircle) {
        float temAngle = 0;
        switch (mCurrentCircle) {
            case SMALL_TYPE_FIRST:
                temAngle = angle_01;
                break;

            case SMALL_TYPE_SECEND:
                temAngle = angle_02;
                break;

            case SMALL_TYPE_THIRD:
                temAngle = angle_03;
                break;

            case SMALL_TYPE_FOURTH:
                temAngle = angle_04;
                break;

            case SMALL_TYPE_LAST:
                temAngle = angle_05;
                break;

        }
        return temAngle;
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * UI thread's looper.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_COLOR:
                    setCenterGvColor();
                    break;
            }
        }
    };

    /**
     * Runs on the UI thread via MSG_SET_COLOR. It paints the new RGB on the selected gradient view
     * and small circle, writes it into the map entry and flags that circle as changed; w is left
     * as it was.
     */
    private void setCenterGvColor() {
        int r = colorfulLightConfig.r & 0xFF;
        int g = colorfulLightConfig.g & 0xFF;
        int b = colorfulLightConfig.b & 0xFF;
        int color = Color.rgb(r, g, b);
        switch (mCurrentCircle) {
            case SMALL_TYPE_FIRST:
                lightsetGv01.setNewCenterColor(color);
                break;

            case SMALL_TYPE_SECEND:
                lightsetGv02.setNewCenterColor(color);
                break;

            case SMALL_TYPE_THIRD:
                lightsetGv03.setNewCenterColor(color);
                break;

            case SMALL_TYPE_FOURTH:
                lightsetGv04.setNewCenterColor(color);
                break;

            case SMALL_TYPE_LAST:
                lightsetGv05.setNewCenterColor(color);
                break;

        }
        switch (mCurrentCircle) {
            case SMALL_TYPE_FIRST:
                scvColor1.setNewCenterColor(color);
                NoxLight noxLight_01 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
                noxLight_01.r = (byte) r;
                noxLight_01.g = (byte) g;
                noxLight_01.b = (byte) b;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FIRST, noxLight_01);
                colorChagned[0] = true;
                break;

            case SMALL_TYPE_SECEND:
                scvColor2.setNewCenterColor(color);
                NoxLight noxLight_02 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
                noxLight_02.r = (byte) r;
                noxLight_02.g = (byte) g;
                noxLight_02.b = (byte) b;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_SECEND, noxLight_02);
                colorChagned[1] = true;
                break;

            case SMALL_TYPE_THIRD:
                scvColor3.setNewCenterColor(color);
                NoxLight noxLight_03 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
                noxLight_03.r = (byte) r;
                noxLight_03.g = (byte) g;
                noxLight_03.b = (byte) b;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_THIRD, noxLight_03);
                colorChagned[2] = true;
                break;

            case SMALL_TYPE_FOURTH:
                scvColor4.setNewCenterColor(color);
                NoxLight noxLight_04 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
                noxLight_04.r = (byte) r;
                noxLight_04.g = (byte) g;
                noxLight_04.b = (byte) b;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, noxLight_04);
                colorChagned[3] = true;
                break;

            case SMALL_TYPE_LAST:
                scvColor5.setNewCenterColor(color);
                NoxLight noxLight_05 = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
                noxLight_05.r = (byte) r;
                noxLight_05.g = (byte) g;
                noxLight_05.b = (byte) b;
                mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_LAST, noxLight_05);
                colorChagned[4] = true;
                break;
        }
    }

    @Override
    protected void onHttpCallback(int code, BaseBean model) {
        // Only replies to the 1024 update requests count. Each success shows a tip, re-caches
        // mData and increments netCount, and when netCount equals size the light gets preview(0,
        // 1, 1) and the screen finishes, provided noxManager exists. A failure resets netCount,
        // sends preview(0, 0, 1) and shows the server message; a null result only hides the
        // loading view.
        if (code == 1024) {
            hideLoading();
            ResultCommon result = (ResultCommon) model;
            if (result != null) {
                if (result.getStatus() == 0) {
                    //保存成功
                    netCount++;
                    DialogUtil.showTips(mContext, getString(R.string.save_data_success));
                    if (netCount == size) {
                        if (noxManager != null) {
                            noxManager.preview((byte) 0, (byte) 1, (byte) 1);
                            //保存成功后直接返回
                            finish();
                        }
                    }
                    SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", new Gson().toJson(mData));
                } else {
                    //保存过程中出错
                    netCount = 0;
                    if (noxManager != null) {
                        noxManager.preview((byte) 0, (byte) 0, (byte) 1);
                    }
                    DialogUtil.showTips(mContext, result.getMsg());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the value of KeyEvent.KEYCODE_BACK. The event still goes on to the superclass after
        // goBack.
        final int KEYCODE_BACK = 4;
        if (keyCode == KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With changes, a dialog offers discard or save. Discard sends preview(0, 0, 1), restores
     * every circle's marker from PRE and finishes; save calls saveConfig. Without changes it sends
     * preview(0, 0, 1) and finishes. Only marker positions are restored; color preferences written
     * during the edit stay as saved.
     */
    private void goBack() {
        if (isModify()) {
            //保存提示
            DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    dialog.dismiss();
                    if (noxManager != null) {
                        noxManager.preview((byte) 0, (byte) 0, (byte) 1);
                    }
                    for (int i = 0; i < types.length; i++) {
                        // Puts every circle's position back to its PRE value. A circle with no PRE
                        // value falls back to (100, 188) × density.
                        int preX = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_X, (int) (200 * scale * 0.5));
                        int preY = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_Y, (int) (200 * scale - 24 * scale * 0.5));
                        editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, preX);
                        editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, preY);
                    }
                    editor.commit();
                    finish();
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    dialog.dismiss();
                    saveConfig();
                }
            });
        } else {
            //直接返回
            if (noxManager != null) {
                noxManager.preview((byte) 0, (byte) 0, (byte) 1);
            }
            finish();
        }
    }

    /**
     * 右上角存储按钮的逻辑
     */
    private void saveConfig() {
        // Offline, a dialog either restores the markers as goBack's discard does and finishes, or
        // calls saveConfig again, which shows the same dialog while still offline.
        if (!NetUtils.isNetworkConnected(mContext)) {
            DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    dialog.dismiss();
                    for (int i = 0; i < types.length; i++) {
                        int preX = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_X, (int) (200 * scale * 0.5));
                        int preY = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_Y, (int) (200 * scale - 24 * scale * 0.5));
                        editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, preX);
                        editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, preY);
                    }
                    editor.commit();
                    finish();
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    dialog.dismiss();
                    saveConfig();
                }
            });
        } else {
            // A NOX2W light is only saved over Wi-Fi whose SSID equals the one saved under
            // wifi_name12. A different SSID or mobile data shows a warning and returns without
            // sending.
            if (mDevice.deviceType == DeviceType.NOX2W) {
                String ssid = SPUtils.getWithUserId("wifi_name12", "");
                if (NetUtils.isWifiConnected(LightColorEditActivity.this)) {
                    if (!DialogUtil.getWifiSsid(LightColorEditActivity.this).equals(ssid)) {
                        hideLoading();
                        DialogUtil.showWarningTips(LightColorEditActivity.this, getString(R.string.noxw_different_wifi), getString(R.string.confirm));
                        return;
                    }
                } else if (NetUtils.getNetworkType(LightColorEditActivity.this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                    hideLoading();
                    DialogUtil.showNoWifiTips(LightColorEditActivity.this);
                    return;
                }
            }
            // Builds the list in circle order. mapList holds five entries, so the loop covers
            // cases 0 to 4.
            lights.clear();
            for (int i = 0; i < mapList.size(); i++) {
                NoxLight noxLight = null;
                switch (i) {
                    case 0:
                        noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
                        break;

                    case 1:
                        noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
                        break;

                    case 2:
                        noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
                        break;

                    case 3:
                        noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
                        break;

                    case 4:
                        noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
                        break;
                }

                lights.add(noxLight);
            }
            Gson gson = new Gson();
            String nox2WGestureCustomColor = gson.toJson(lights);
            // The list is cached as JSON before it is sent. The device reply arrives in
            // onDataCallback, which hides loading and, on success, starts save2Net.
            SPUtils.saveWithUserId("key_nox2w_gesture_custom_color", nox2WGestureCustomColor);
            if (noxManager != null) {
                noxManager.gestureLightListSet(lights);
            }
        }
    }

    /**
     * 判断是否更改了5个颜色的小圆中的任意一个
     */
    private boolean isModify() {
        // True when any circle's colorChagned flag is set; isChangedOrNot is not considered.
        boolean isChanged = false;
        for (int i = 0; i < colorChagned.length; i++) {
            if (colorChagned[i]) {
                isChanged = true;
                break;
            }
        }

        return isChanged;
    }

    /**
     * 设备连接状态及数据回调
     */
    private BaseCallback callBack = new BaseCallback() {
        // Does its work on the UI thread, and only NOX2W devices update the status bar. With
        // Wi-Fi: connecting or scanning shows view kind 2 with the spinner, connected sends
        // preview(1, 0, 0) and shows kind 0, and disconnected shows kind 1 with a retry. Without
        // Wi-Fi it shows kind 5; ConnectDevice uses the same mapping.
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDevice.deviceType == DeviceType.NOX2W) {
                        if (NetUtils.isWifiConnected(LightColorEditActivity.this)) {
                            if (state == CONNECTION_STATE.CONNECTING || state == CONNECTION_STATE.SCANNING) {
                                SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
                                    @Override
                                    public void ConnectStataus(View mConnectView) {
                                        initConnecting(mConnectView);
                                    }
                                });
                            } else if (state == CONNECTION_STATE.CONNECTED) {
                                if (noxManager != null) {
                                    noxManager.preview((byte) 1, (byte) 0, (byte) 0);
                                }
                                SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 0, new SleepUtil.ConnectStatusListener() {
                                    @Override
                                    public void ConnectStataus(View mConnectView) {

                                    }
                                });
                            } else if (state == CONNECTION_STATE.DISCONNECT) {
                                SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {
                                    @Override
                                    public void ConnectStataus(View mConnectView) {
                                        initDisConnectView(mConnectView);
                                    }
                                });
                            }
                        } else if (!NetUtils.isWifiConnected(LightColorEditActivity.this)) {
                            SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 5, new SleepUtil.ConnectStatusListener() {
                                @Override
                                public void ConnectStataus(View mConnectView) {
                                    initNetView(mConnectView);
                                }
                            });
                        }
                    }

                }
            });
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            // Only replies sent with this screen's TAG are handled. On success, type 7001 sets
            // colorfulLightConfig.lightFlag to 1.
            if (cd.getSender().equals(TAG)) {
                switch (cd.getType()) {
                    case 7001://light open
                    {
                        if (cd.isSuccess()) {
                            colorfulLightConfig.lightFlag = 1;
                        }
                    }
                    break;

                    // Type 7007 ends the device save: loading is hidden, and success starts the
                    // server upload. Failure offers leaving (finish plus preview(0, 0, 1)) or
                    // running saveConfig again.
                    case 7007: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                        if (cd.isSuccess()) {
                            //保存到服务器
                            save2Net();
                        } else {
                            //灯没连接或处于异常状态
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.showSaveAndNetDialog(LightColorEditActivity.this, getString(R.string.sleep_scene_connect_noxw_fail), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        @Override
                                        public void leftButton(CommonDialog dialog) {//退出该页面
                                            super.leftButton(dialog);
                                            finish();
                                            if (noxManager != null)
                                                noxManager.preview((byte) 0, (byte) 0, (byte) 1);
                                        }

                                        @Override
                                        public void rightButton(CommonDialog dialog) {
                                            super.rightButton(dialog);
                                            saveConfig();
                                        }
                                    });
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }

    };

    /**
     * is connecting
     */
    public void initConnecting(View mConnectView) {
        // Shows the loading image and spins it with the endless rotation built in initData.
        ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
        ivRefresh.setImageResource(R.drawable.device_loading);
        ivRefresh.startAnimation(animation);
    }

    /**
     * 设置未连接情况 and 设置无显示
     */
    private void initDisConnectView(View mConnectView) {
        // Disconnected bar: hides the start button and shows the not-connected text with the
        // product name. The refresh icon calls ConnectDevice, and tapping the bar itself opens a
        // help page in WebViewActivity.
        mConnectView.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) mConnectView.findViewById(R.id.tv_connect_status);
        mTv.setText(String.format(getString(R.string.not_connect), getString(R.string.nox2w_pname)));
        ImageView mIv = (ImageView) mConnectView.findViewById(R.id.iv_right_refresh);
        mIv.setImageResource(R.drawable.device_btn_refresh_nor);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectDevice();
            }
        });
        mConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LightColorEditActivity.this, WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2w_connect_fail"));
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
            }
        });
    }

    /**
     * No-Wi-Fi bar: shows the Wi-Fi-off text, with the start button and refresh icon hidden.
     */
    private void initNetView(View mConnectView) {
        mConnectView.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) mConnectView.findViewById(R.id.tv_connect_status);
        mTv.setText(R.string.wifi_off);
        ImageView mIv = (ImageView) mConnectView.findViewById(R.id.iv_right_refresh);
        mIv.setVisibility(View.GONE);
    }

    /**
     * For NOX2W, shows the status bar for the manager's present state. It then asks the manager to
     * connect whatever that state is.
     */
    public void ConnectDevice() {
        if (mDevice.deviceType == DeviceType.NOX2W) {
            if (NetUtils.isWifiConnected(LightColorEditActivity.this)) {
                if (noxManager != null) {
                    if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING || noxManager.getConnectionState() == CONNECTION_STATE.SCANNING) {
                        SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View mConnectView) {
                                initConnecting(mConnectView);
                            }
                        });
                    } else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 0, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View mConnectView) {

                            }
                        });
                    } else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                        SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View mConnectView) {
                                initDisConnectView(mConnectView);
                            }
                        });
                    }
                }
            } else if (!NetUtils.isWifiConnected(LightColorEditActivity.this)) {
                SleepUtil.setView(LightColorEditActivity.this, mStatusContainer, 5, new SleepUtil.ConnectStatusListener() {
                    @Override
                    public void ConnectStataus(View mConnectView) {
                        initNetView(mConnectView);
                    }
                });
            }
        }
        if (noxManager != null)
            noxManager.connectDevice();
    }

    /**
     * Loads cached gesture JSON for this device type. When present, each color item's settingValue
     * is split on commas into temList, and its settingItem is stored in colors. The text after the
     * first r in each name is the sort key, e.g. "ar2" splits into "a" and "2" and gives 2. All
     * four structures are sorted by that key, then list and colorsGestureList are rebuilt in that
     * order.
     */
    private void getColorInfos() {
        Gson gson = new Gson();
        String infosStr = SPUtils.getWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", "");
        if (!TextUtils.isEmpty(infosStr)) {
            mData = gson.fromJson(infosStr, Nox2Gesture.class);
        }

        LogUtil.logTemp(TAG + "手势控制信息:" + infosStr);
        if (mData != null) {
            Map<Integer, String[]> temList = new HashMap<Integer, String[]>();
            colorsGestureList = mData.getColor();
            if (colorsGestureList != null && colorsGestureList.size() > 0) {
                for (int i = 0; i < colorsGestureList.size(); i++) {
                    String[] colorSplit = colorsGestureList.get(i).getSettingValue().split(",");
                    temList.put(i, colorSplit);
                    colors[i] = colorsGestureList.get(i).getSettingItem();
                }
            }
            int[] temRs = new int[5];
            // All five names are parsed, so the cached info is expected to hold five color items.
            for (int i = 0; i < colors.length; i++) {
                int size = Integer.parseInt(colors[i].split("r")[1]);
                temRs[i] = size;
            }

            //temp集合
            Nox2GestureItem[] tempColorsGestureList = new Nox2GestureItem[5];
            for (int i = 0; i < colorsGestureList.size(); i++) {
                tempColorsGestureList[i] = colorsGestureList.get(i);
            }
            sort(temRs, colors, temList, tempColorsGestureList);
            // Refilled in sorted order, so that index i of colorsGestureList, list and colors all
            // describe circle i.
            colorsGestureList.clear();
            for (int i = 0; i < temList.size(); i++) {
                list.add(temList.get(i));
                LogUtil.d("temRs       " + temRs[i]);
                LogUtil.d("colors       " + colors[i]);
                String[] strings = temList.get(i);
                LogUtil.d(i + "    0    " + strings[0]);
                LogUtil.d(i + "     1    " + strings[1]);
                LogUtil.d(i + "     2    " + strings[2]);
                LogUtil.d("*****************************");
                colorsGestureList.add(tempColorsGestureList[i]);
            }
        }
    }

    /**
     * 从小到大排序
     */
    public void sort(int[] temRs, String[] colors, Map<Integer, String[]> temList, Nox2GestureItem[] tempColorsGestureList) {
        // Ascending bubble sort on temRs, making the same swap in colors, temList and the item
        // array so all four stay aligned. E.g. keys [3, 1, 2, 5, 4] end as [1, 2, 3, 4, 5], with
        // the item for key 1 at index 0. The strict > leaves equal keys in their original order.
        for (int i = 0; i < temRs.length - 1; i++) {
            for (int j = 0; j < temRs.length - 1 - i; j++) {
                if (temRs[j] > temRs[j + 1]) {
                    //交换position
                    int temp = temRs[j];
                    temRs[j] = temRs[j + 1];
                    temRs[j + 1] = temp;
                    //交换colors_position
                    String temStr = colors[j];
                    colors[j] = colors[j + 1];
                    colors[j + 1] = temStr;
                    //交换数值
                    String[] temSpit_1 = temList.get(j);
                    String[] temSpit_2 = temList.get(j + 1);
                    temList.put(j, temSpit_2);
                    temList.put(j + 1, temSpit_1);
                    //交换temp
                    Nox2GestureItem tempNox2Gesture = tempColorsGestureList[j];
                    tempColorsGestureList[j] = tempColorsGestureList[j + 1];
                    tempColorsGestureList[j + 1] = tempNox2Gesture;
                }
            }
        }
    }


    /**
     * Removes the callback registered in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (noxManager != null)
            noxManager.unRegistCallBack(callBack);
    }

    /**
     * ButterKnife.reset clears every injected field through the injector. The wheel, gradient and
     * container fields are then set to null here as well, the content is swapped for the null_view
     * layout, and a garbage collection is requested.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        wheelMenu01 = null;
        lightsetGv01 = null;
        lightsetRlContainer01 = null;
        wheelMenu02 = null;
        lightsetGv02 = null;
        lightsetRlContainer02 = null;
        wheelMenu03 = null;
        lightsetGv03 = null;
        lightsetRlContainer03 = null;
        wheelMenu04 = null;
        lightsetGv04 = null;
        lightsetRlContainer04 = null;
        wheelMenu05 = null;
        lightsetGv05 = null;
        lightsetRlContainer05 = null;
        setContentView(R.layout.null_view);
        System.gc();
    }
}
