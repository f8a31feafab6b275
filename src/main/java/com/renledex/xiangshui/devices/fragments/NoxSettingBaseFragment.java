/*
 * Base of the Nox setting fragments: takes the device from its arguments in onCreate and lets the
 * host and subclasses read it through getDevice.
 */
package com.renledex.xiangshui.devices.fragments;

import android.os.Bundle;

import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.devicemanager.Device;

/**
 * Nox 设置页面的基类：持有被设置的设备（由宿主通过参数 "extra_device" 传入）
 */
public class NoxSettingBaseFragment extends BaseFragment {

    public static final String EXTRA_DEVICE = "extra_device";

    protected Device mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A device already set is kept, and an argument that is not a Device is skipped, leaving
        // mDevice null.
        if (mDevice == null && args != null && args.getSerializable(EXTRA_DEVICE) instanceof Device) {
            mDevice = (Device) args.getSerializable(EXTRA_DEVICE);
        }
        // Called last, so mDevice is already set when the base class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    public Device getDevice() {
        return mDevice;
    }
}
