/*
 * Shows four cyclic number wheels for a start time and an end time, preset from the intent, and
 * returns the wheel positions when the header's right button is pressed. init runs initData,
 * findView and initUI in that order, because the wheels need both the values and the views before
 * they can be set. save is the only place that sets a result, so leaving by any other way returns
 * no times.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.utils.LogUtil;

/**
 * 选择开始、结束时间。
 * 传入 "startHour"、"startMinute"、"endHour"、"endMinute"（byte）及提示 "tips"，
 * 保存时以同样的四个 byte 返回（RESULT_OK）。
 */
public class SelectStartEndTimeActivity extends BaseActivity {

    public static final String EXTRA_START_HOUR = "startHour";
    public static final String EXTRA_START_MINUTE = "startMinute";
    public static final String EXTRA_END_HOUR = "endHour";
    public static final String EXTRA_END_MINUTE = "endMinute";
    public static final String EXTRA_TIPS = "tips";

    private TextView tvTips;
    private WheelView wvStartHour;
    private WheelView wvStartMinute;
    private WheelView wvEndHour;
    private WheelView wvEndMinute;

    private byte startHour;
    private byte startMinute;
    private byte endHour;
    private byte endMinute;
    private String tips;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_startend_time);
        // The inherited header field must be assigned before initUI, which wires its right button
        // only when it is not null.
        mHeaderView = (HeaderView) findViewById(R.id.header);
        initData();
        findView();
        initUI();
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras read as 0, so an absent time starts the wheels at 00:00.
        startHour = intent.getByteExtra(EXTRA_START_HOUR, (byte) 0);
        startMinute = intent.getByteExtra(EXTRA_START_MINUTE, (byte) 0);
        endHour = intent.getByteExtra(EXTRA_END_HOUR, (byte) 0);
        endMinute = intent.getByteExtra(EXTRA_END_MINUTE, (byte) 0);
        tips = intent.getStringExtra(EXTRA_TIPS);
        LogUtil.log(TAG + " initData start:" + startHour + ":" + startMinute + ",end:" + endHour + ":" + endMinute);
    }

    private void findView() {
        tvTips = (TextView) findViewById(R.id.tv_select_time_tips);
        wvStartHour = (WheelView) findViewById(R.id.wv_start_hour);
        wvStartMinute = (WheelView) findViewById(R.id.wv_start_minute);
        wvEndHour = (WheelView) findViewById(R.id.wv_end_hour);
        wvEndMinute = (WheelView) findViewById(R.id.wv_end_minute);
    }

    private void initUI() {
        // An empty or missing tip hides its text view rather than showing a blank line.
        if (TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setText(tips);
        }
        initWheel(wvStartHour, 23, startHour);
        initWheel(wvStartMinute, 59, startMinute);
        initWheel(wvEndHour, 23, endHour);
        initWheel(wvEndMinute, 59, endMinute);

        if (mHeaderView != null) {
            mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
                @Override
                public void onRightClick(View v) {
                    save();
                }
            });
        }
    }

    /**
     * Items run from 0 to max, so an item's index equals the number it shows; cyclic lets 59
     * scroll on to 0. An out-of-range value such as an hour of 24, or a negative byte, falls back
     * to 0.
     */
    private void initWheel(WheelView wheel, int max, int value) {
        wheel.setAdapter(new NumericWheelAdapter(0, max));
        wheel.setCyclic(true);
        if (value < 0 || value > max) {
            value = 0;
        }
        wheel.setCurrentItem(value);
    }

    private void save() {
        Intent data = new Intent();
        // Indexes 0..23 and 0..59 fit in a byte unchanged, matching the byte extras read in
        // initData.
        data.putExtra(EXTRA_START_HOUR, (byte) wvStartHour.getCurrentItem());
        data.putExtra(EXTRA_START_MINUTE, (byte) wvStartMinute.getCurrentItem());
        data.putExtra(EXTRA_END_HOUR, (byte) wvEndHour.getCurrentItem());
        data.putExtra(EXTRA_END_MINUTE, (byte) wvEndMinute.getCurrentItem());
        // finish follows setResult, so the caller receives these four values.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
