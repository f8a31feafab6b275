/*
 * Shows the first setup screen for adding a Bluetooth device, with a title, scrolling tips and a
 * picture chosen from the "deviceType" short extra. Tapping the red-light link opens a
 * WebViewActivity on a description page for that device family. Tapping Next moves on and passes
 * every extra of the incoming intent along: sleep dot types go to AddMilkyStep2Activity first, and
 * all other types go straight to SearchBleDeviceActivity. init inflates the layout and then finds
 * views, wires listeners and fills content in that order, because initUI writes into the views
 * found earlier.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;

public class AddBleDeviceActivity extends BaseActivity {
    private TextView tvTips;
    /**
     * Link to the red light explanation, hidden for the NOX2 and NOX2W types.
     */
    private TextView tvRedLightFlash;
    private ImageView ivPic;
    private Button btnNext;

    /**
     * Read from the launching intent in initUI, and used again by onClick to pick both the
     * description page and the Next target.
     */
    private short deviceType;
    private String pageTitle;
    private String msgTitle;
    private String msgContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // activity_device is the same layout AddMilkyStep2Activity uses.
        setContentView(R.layout.activity_device);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        // mHeaderView is the header field inherited from BaseActivity; it must be found here
        // before initUI sets its title.
        mHeaderView = (HeaderView) findViewById(R.id.header);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvRedLightFlash = (TextView) findViewById(R.id.tv_red_light_flash);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnNext = (Button) findViewById(R.id.btn_next);

        // Scrolling lets tips longer than the text view be read in full.
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void initListener() {
        // The activity is the click listener for both views, and onClick tells them apart by
        // reference.
        tvRedLightFlash.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    public void initUI() {
        btnNext.setText(R.string.next_step);
        // A missing extra reads as -1, and any type no branch below names falls through to the
        // final branch.
        deviceType = getIntent().getShortExtra("deviceType", (short) -1);
        // NOX2W and NOX2 show the same tips and picture and differ only in product name. Both hide
        // the red-light link.
        if (deviceType == DeviceType.NOX2W) {
            mHeaderView.setTitle(getString(R.string.add_device_, getString(R.string.nox2w_pname)));
            tvTips.setText(R.string.tips_add_nox2);
            tvRedLightFlash.setVisibility(View.GONE);
            ivPic.setImageResource(R.drawable.device_pic_nox2_addnox2);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_nox2_addnox2);
        } else if (deviceType == DeviceType.NOX2) {
            mHeaderView.setTitle(getString(R.string.add_device_, getString(R.string.nox2)));
            tvTips.setText(R.string.tips_add_nox2);
            tvRedLightFlash.setVisibility(View.GONE);
            ivPic.setImageResource(R.drawable.device_pic_nox2_addnox2);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_nox2_addnox2);
        } else if (deviceType == DeviceType.SLEEPDOT) {
            mHeaderView.setTitle(getString(R.string.install_device_, getString(R.string.sleepdot_pname)));
            tvTips.setText(R.string.tips_install_pillow_buckle);
            tvRedLightFlash.setVisibility(View.VISIBLE);
            tvRedLightFlash.setText(R.string.red_light_flash);
            ivPic.setImageResource(R.drawable.device_pic_dot_installdot);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_dot_installdot);

            pageTitle = getString(R.string.sleepdot_red_light_flash);
            msgTitle = pageTitle;
            msgContent = getString(R.string.red_light_flash_desc);
        } else if (deviceType == DeviceType.SLEEPDOT2) {
            mHeaderView.setTitle(getString(R.string.install_device_, getString(R.string.device_sleepdot2)));
            tvTips.setText(R.string.tips_install_pillow_buckle);
            tvRedLightFlash.setVisibility(View.VISIBLE);
            tvRedLightFlash.setText(R.string.red_light_flash);
            ivPic.setImageResource(R.drawable.device_pic_dot2_installdot2);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_dot2_installdot2);

            pageTitle = getString(R.string.sleepdot_red_light_flash);
            msgTitle = pageTitle;
            msgContent = getString(R.string.red_light_flash_desc);
        } else if (deviceType == DeviceType.PILLOW) {
            mHeaderView.setTitle(getString(R.string.install_device_, StringUtil.stringNameReplace(R.string.pillow_name2, 200)));
            tvTips.setText(R.string.pillow_install_detail);
            tvRedLightFlash.setVisibility(View.VISIBLE);
            tvRedLightFlash.setText(R.string.red_light_flash);
            ivPic.setImageResource(R.drawable.device_pic_install_xiangshuipillow);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_install_xiangshuipillow);
            pageTitle = getString(R.string.red_light_flash);
            msgTitle = pageTitle;
            msgContent = getString(R.string.red_light_flash_desc);
        } else if (DeviceType.RESTON_Z400T == deviceType) {
            mHeaderView.setTitle(getString(R.string.install_device_, StringUtil.stringNameReplace(R.string.restonz4_name1, 500)));
            tvTips.setText(StringUtil.stringNameReplace(R.string.install_reston_tips, 500));
            tvRedLightFlash.setVisibility(View.VISIBLE);
            tvRedLightFlash.setText(R.string.red_light_flash);
            ivPic.setImageResource(R.drawable.device_pic_install_reston_z400t);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_install_reston_z400t);
            pageTitle = getString(R.string.red_light_flash);
            msgTitle = pageTitle;
            msgContent = getString(R.string.red_light_flash_desc);
        } else {
            mHeaderView.setTitle(getString(R.string.install_device_, StringUtil.stringNameReplace(R.string.reston, 100)));
            tvTips.setText(StringUtil.stringNameReplace(R.string.install_reston_tips, 100));
            tvRedLightFlash.setVisibility(View.VISIBLE);
            tvRedLightFlash.setText(R.string.red_light_flash);
            ivPic.setImageResource(R.drawable.device_pic_reston_install_reston);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.device_pic_reston_install_reston);
            pageTitle = getString(R.string.red_light_flash);
            msgTitle = pageTitle;
            msgContent = getString(R.string.red_light_flash_desc);
        }
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v == tvRedLightFlash) {
            // Taps on the link do nothing for NOX2. SLEEPDOT, SLEEPDOT2 and PILLOW each open their
            // own page, while RESTON_Z400T and any other type open the reston page. Every page
            // goes to WebViewActivity with extra_url set and extra_describe_url true.
            if (deviceType != DeviceType.NOX2) {
                if (deviceType == DeviceType.SLEEPDOT) {
                    String redled = SleepUtil.getDescUrl("sleepdot_redled");
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("extra_url", redled);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                } else if (deviceType == DeviceType.SLEEPDOT2) {
                    String redled = SleepUtil.getDescUrl("sleepdot2_redled");
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("extra_url", redled);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                } else if (deviceType == DeviceType.PILLOW) {
                    String redled = SleepUtil.getDescUrl("pillow_redled");
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("extra_url", redled);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                } else {
                    String redled = SleepUtil.getDescUrl("reston_redled");
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("extra_url", redled);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                }
            }
        } else if (v == btnNext) {
            // Sleep dot types need the extra wake step before searching. Copying the incoming
            // extras lets the next screen read the same deviceType.
            if (DeviceType.isSleepDot(deviceType)) {
                Intent intent = new Intent(mContext, AddMilkyStep2Activity.class);
                intent.putExtras(getIntent().getExtras());
                startActivity4I(intent);
            } else {
                go2SeachBleDevice();
            }
        }

    }

    /**
     * Forwards all incoming extras so the search screen sees the same deviceType and any other
     * setup data.
     */
    private void go2SeachBleDevice() {
        Intent intent = new Intent(mContext, SearchBleDeviceActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity4I(intent);
    }

}
