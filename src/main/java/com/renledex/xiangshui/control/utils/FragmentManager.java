package com.renledex.xiangshui.control.utils;

import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.fragment.nox1.NoxFragment;
import com.renledex.xiangshui.control.fragment.nox2.Nox2Fragment;
import com.renledex.xiangshui.control.fragment.reston.RestOnFragment;
import com.renledex.xiangshui.control.fragment.sleepdot.SleepDotFragment;
import com.renledex.xiangshui.devicemanager.DeviceType;

/**
 * Makes the control page of a device type: Nox (2) the Nox page, Nox2 (11) and Nox2W (12) the
 * Nox2 page, RestOn (1, 9), RestOn Z4 (22) and the pillow (3) the RestOn page, SleepDot (10, 16)
 * the SleepDot page. Each call gives a new fragment; an unknown type gives null.
 */
public class FragmentManager {

    private static final FragmentManager INSTANCE = new FragmentManager();

    private FragmentManager() {
    }

    public static FragmentManager getInstance() {
        return INSTANCE;
    }

    public ControlSettingBaseFragment getFragmentByDeviceType(short deviceType) {
        switch (deviceType) {
            case DeviceType.NOX:
                return new NoxFragment();
            case DeviceType.NOX2:
            case DeviceType.NOX2W:
                return new Nox2Fragment();
            case DeviceType.RESTON_Z1:
            case DeviceType.PILLOW:
            case DeviceType.RESTON_Z2:
            case DeviceType.RESTON_Z400T:
                return new RestOnFragment();
            case DeviceType.SLEEPDOT:
            case DeviceType.SLEEPDOT2:
                return new SleepDotFragment();
            default:
                return null;
        }
    }
}
