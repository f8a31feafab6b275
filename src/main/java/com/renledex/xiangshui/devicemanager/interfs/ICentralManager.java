package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.devicemanager.SleepSceneConfig;

/**
 * The scene's aggregate of a monitor, a sleep-aid and an alarm device.
 */
public interface ICentralManager extends IDeviceManager {

    IMonitorManager getMonitorManager();

    ISleepAidManager getSleepAidManager();

    IAlarmManager getAlarmManager();

    /** Sends the sleep scene's config to the sleep-aid device. */
    void sceneSleepConfigSet(SleepSceneConfig sleepSceneConfig);
}
