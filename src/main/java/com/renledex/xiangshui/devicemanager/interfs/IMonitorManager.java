package com.renledex.xiangshui.devicemanager.interfs;

import android.os.Handler;

import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.util.List;

/**
 * A sleep monitor (bed sensor, pillow, sleep dot, the phone, or a Nox relaying one): collection,
 * real-time and raw data, history download, power, automatic start and the alarms it keeps.
 * Results arrive as CallbackData types 10002-10011 (see CallbackData).
 */
public interface IMonitorManager extends IDeviceManager {

    void collectStatusGet();

    void collectStart();

    boolean collectStartSyn();

    void collectStop();

    boolean collectStopSyn();

    void realDataView();

    boolean realDataViewSyn();

    void realDataStopView();

    boolean realDataStopViewSyn();

    void startSeeRawData();

    void stopSeeRawData();

    void workModeGet();

    /**
     * Downloads the history between the two times (seconds) and reports progress on the handler:
     * what 0, arg1 records done, arg2 total; what 100 on failure.
     */
    void downHistory(int startTime, int endTime, Handler handler);

    void environmentDataGet();

    void powerGet();

    void setAutoStartAsy(AutoStartClock autoStart);

    void alarmAdd(SceneAlarmClock alarm);

    void alarmUpdate(SceneAlarmClock alarm);

    void alarmDelete(SceneAlarmClock alarm);

    void alarmReset(List<SceneAlarmClock> alarms);

    void alarmClear();
}
