/*
 * Holds the device a control screen works on, resolves a Nox light manager for it, and carries an
 * optional back-click callback for subclasses. setDevice must run before any subclass uses
 * noxManager, which it sets only for NOX, NOX2 and NOX2W devices.
 */
package com.renledex.xiangshui.control.fragment;

import android.app.Activity;

import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;

public class ControlSettingBaseFragment extends BaseFragment {

    protected Device mDevice;
    public INoxManager noxManager;
    public Device getDevice() {
        return mDevice;
    }

    /**
     * For any other device type noxManager is left as it was, so subclasses that call it expect
     * one of the three Nox types.
     */
    public void setDevice(Activity activity,Device device) {
        mDevice = device;
        if (mDevice.deviceType == DeviceType.NOX || mDevice.deviceType == DeviceType.NOX2 || mDevice.deviceType == DeviceType.NOX2W) {
            noxManager = (INoxManager) DeviceManager.getManager(activity, mDevice);
        }
    }

    protected OnBackClickLister onBackClickLister;

    public OnBackClickLister getOnBackClickLister() {
        return onBackClickLister;
    }

    public void setOnBackClickLister(OnBackClickLister onBackClickLister) {
        this.onBackClickLister = onBackClickLister;
    }

    public interface OnBackClickLister {
        void onBackClick();
    }
}
