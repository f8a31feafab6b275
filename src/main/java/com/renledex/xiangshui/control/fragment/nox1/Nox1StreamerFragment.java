/*
 * Prepares a fixed light config for the Nox streamer screen, with light mode 2, flag 0 and
 * brightness 100, and reconnects the device whenever the screen resumes. The config is public and
 * is not sent to the device by this class; setDevice must have set noxManager before onResume
 * runs.
 */
package com.renledex.xiangshui.control.fragment.nox1;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

public class Nox1StreamerFragment extends ControlSettingBaseFragment {


    /**
     * Filled by initConfig during onCreateView, so its values are set only once the view has been
     * created.
     */
    public NoxLight streamerLightConfig = new NoxLight();
    private RotateAnimation animation;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View NoxStreamer = inflater.inflate(R.layout.fragment_device_control_nox_streamer, null);
        ButterKnife.inject(this, NoxStreamer);
        initData();
        initUI();
        return NoxStreamer;
    }


    private void initData() {
        initConfig();
    }


    private void initConfig() {
        streamerLightConfig.lightMode = 2;
        streamerLightConfig.lightFlag = 0;
        streamerLightConfig.brightness = 100;
    }

    private void initUI() {
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks the manager to connect each time the screen returns while the device is
        // disconnected.
        if (!noxManager.isConnected()) {
            ConnectDevice();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void ConnectDevice() {
        noxManager.connectDevice();
    }
}
