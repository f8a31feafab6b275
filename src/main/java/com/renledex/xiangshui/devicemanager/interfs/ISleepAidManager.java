package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.devicemanager.SleepSceneConfig;

/**
 * The device that helps the user fall asleep (music and light). Results arrive as CallbackData
 * types 8000-8004 and the music types of IMusicManager.
 */
public interface ISleepAidManager extends IMusicManager {

    void sleepAidStart(SleepSceneConfig sleepSceneConfig);

    /**
     * @param isSlowlyStop fade out instead of stopping at once
     */
    void sleepAidStop(boolean isSlowlyStop);

    void sleepAidPause();

    void sleepAidResume();

    void sleepAidIsRunning();

    boolean sleepAidIsSmartStop();

    void sleepAidControl(byte lightControl, byte musicControl);
}
