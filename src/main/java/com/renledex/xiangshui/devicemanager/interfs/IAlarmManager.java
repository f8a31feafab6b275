/*
 * Declares the alarm commands a scene device must accept: reading, adding, updating one or many,
 * resetting, deleting or clearing alarms, starting and stopping one, previewing, and enabling or
 * disabling it. Every method returns void, so outcomes arrive only through callbacks.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.util.List;

/**
 * The device that rings the scene's alarms. Results arrive as CallbackData types 5000-5009.
 */
public interface IAlarmManager extends IDeviceManager {

    void alarmGet();

    void alarmAdd(SceneAlarmClock alarm);

    void alarmUpdate(SceneAlarmClock alarm);

    void alarmUpdate(List<SceneAlarmClock> alarms);

    void alarmReset(List<SceneAlarmClock> alarms);

    void alarmDelete(SceneAlarmClock alarm);

    void alarmClear();

    void alarmStart(SceneAlarmClock alarm);

    void alarmStop(SceneAlarmClock alarm);

    void alarmPreview(SceneAlarmClock alarm);

    void alarmStopPreview();

    void alarmEnable(SceneAlarmClock alarm);

    void alarmDiable(SceneAlarmClock alarm);
}
