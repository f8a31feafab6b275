package com.renledex.xiangshui.control.utils;

import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.fragment.nox1.NoxFragment;
import com.renledex.xiangshui.control.fragment.nox2.Nox2Fragment;
import com.renledex.xiangshui.control.fragment.reston.RestOnFragment;
import com.renledex.xiangshui.control.fragment.sleepdot.SleepDotFragment;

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
            case 2:
                return new NoxFragment();
            case 11:
            case 12:
                return new Nox2Fragment();
            case 1:
            case 3:
            case 9:
            case 22:
                return new RestOnFragment();
            case 10:
            case 16:
                return new SleepDotFragment();
            default:
                return null;
        }
    }
}
