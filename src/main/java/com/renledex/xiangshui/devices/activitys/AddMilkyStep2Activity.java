/*
 * Shows the step that asks the user to wake a sleep dot before the Bluetooth search, with title
 * and tips built from the product name of the "deviceType" extra. The red-light link opens the
 * matching description page in WebViewActivity. Next starts SearchBleDeviceActivity with all
 * incoming extras. ButterKnife is injected in init and reset in onDestroy, so those two calls stay
 * paired.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.utils.SleepUtil;

public class AddMilkyStep2Activity extends BaseActivity {
    private TextView tvTips;
    private ImageView ivPic;
    private Button btnNext;
    private TextView tvRedLightFlash;

    /**
     * Stored as an int though read from a short extra; it is -1 when the extra is missing.
     */
    private int mDeviceType;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvRedLightFlash = (TextView) findViewById(R.id.tv_red_light_flash);
    }

    public void initListener() {
        btnNext.setOnClickListener(this);
        tvRedLightFlash.setOnClickListener(this);
    }

    public void initUI() {
        mDeviceType = getIntent().getShortExtra("deviceType", (short) -1);
        btnNext.setText(R.string.next_step);
        String pName = SleepUtil.getDeviceTypeName(mDeviceType);
        // Only SLEEPDOT2 gets its own wake picture; every other type, including -1, shows the
        // first sleep dot picture.
        if (mDeviceType == DeviceType.SLEEPDOT2) {
            ivPic.setImageResource(R.drawable.device_pic_dot2_wakedot2);
        } else {
            ivPic.setImageResource(R.drawable.device_pic_dot_wakedot);
        }
        mHeaderView.setTitle(getString(R.string.wake_pillow_buckle, pName));
        tvTips.setText(getString(R.string.tips_wake_pillow_buckle, pName));
        SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_dot_wakedot);

        // Unlike the previous screen, the red-light link is shown for every device type here.
        tvRedLightFlash.setVisibility(View.VISIBLE);
        tvRedLightFlash.setText(R.string.red_light_flash);
    }

    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            go2SeachBleDevice();
        } else if (v == tvRedLightFlash) {
            // The sleepdot page is the default, so any type other than SLEEPDOT2 opens it.
            String redled = SleepUtil.getDescUrl("sleepdot_redled");
            if (mDeviceType == DeviceType.SLEEPDOT) {
                redled = SleepUtil.getDescUrl("sleepdot_redled");
            } else if (mDeviceType == DeviceType.SLEEPDOT2) {
                redled = SleepUtil.getDescUrl("sleepdot2_redled");
            }
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_url", redled);
            intent.putExtra("extra_describe_url", true);
            startActivity(intent);
        }
    }

    /**
     * All incoming extras are forwarded so the search screen gets the same deviceType.
     */
    private void go2SeachBleDevice() {
        Intent intent = new Intent(mContext, SearchBleDeviceActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity4I(intent);
    }

}
