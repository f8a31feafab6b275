/*
 * Shows a welcome screen with two buttons that both open MainActivity; they differ only in a
 * boolean extra, and the add button also saves a preference first. After launching, the screen
 * asks mApp to pop every activity except GuideActivity and then finishes itself. The back key also
 * opens MainActivity.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;

public class GuideActivity extends BaseActivity {

    @InjectView(R.id.tv_welcome)
    TextView tvWelcome;
    @InjectView(R.id.btn_ignor)
    Button btIgnor;
    @InjectView(R.id.btn_add)
    Button btAdd;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_guide);
        ButterKnife.inject(this);
        initUI();
    }

    private void initUI() {
        // welcome_sleepace is used as a format string whose placeholder receives company_name.
        String welComeInfos = String.format(getString(R.string.welcome_sleepace), getString(R.string.company_name));
        tvWelcome.setText(welComeInfos);
        btIgnor.setOnClickListener(this);
        btAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The buttons are told apart by reference. Both paths set extra_from to TAG and differ
        // only in the go_to_device flag.
        if (v == btIgnor) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_from", TAG);
            intent.putExtra(SP_KEY_SHOULD_GO_TO_DEVICE, false);
        } else if (v == btAdd) {
            // The add path first stores add_device_from_register under add_device_from_key. commit
            // writes synchronously, so the value is saved before MainActivity starts.
            mSp.edit().putString("add_device_from_key", "add_device_from_register").commit();
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_from", TAG);
            intent.putExtra(SP_KEY_SHOULD_GO_TO_DEVICE, true);
        }
        // Steps run in this order: launch through the base helper startActivity4I, then clear the
        // other activities, then finish this one.
        startActivity4I(intent);
        mApp.popAllActivityExceptOne(GuideActivity.class);// 用户第一次进入app，界面调转到主界面，销毁所有的splash界面
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the injected views through GuideActivity$$ViewInjector.reset.
        ButterKnife.reset(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens MainActivity without the extras the buttons add, then finishes this
            // screen. false is returned for every key, and super is not called for any key.
            case KeyEvent.KEYCODE_BACK:
                startActivity(MainActivity.class);
                finish();
                break;
        }
        return false;
    }
    /**
     * Used here only as the intent extra key for the boolean passed to MainActivity.
     */
    public static final String SP_KEY_SHOULD_GO_TO_DEVICE = "go_to_device";
}
