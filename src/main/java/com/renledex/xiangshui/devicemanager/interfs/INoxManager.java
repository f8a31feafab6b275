package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SceneConfig;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A Nox sleep-aid light and speaker (Nox over the cloud socket, Nox2 over BLE, Nox2W over Wi-Fi):
 * sleep aid, alarms and, when it relays a monitor, monitoring; plus lights, scenes and gestures.
 */
public interface INoxManager extends ISleepAidManager, IAlarmManager, IMonitorManager {

    /**
     * @param operation 0 exit preview, otherwise enter
     */
    void preview(byte operation, byte exitFlag, byte rebootFlag);

    void lightOpen(NoxLight light);

    void lightClose(NoxLight light);

    void lightBrightness(NoxLight light);

    void lightColorSet(NoxLight light);

    void lightNightSet(NoxLight light);

    CallbackData lightNightSetSync(NoxLight light);

    void gestureLightListSet(List<NoxLight> lights);

    void gestureAlbumListSet(List<Music> albums);

    void gestureAlbumListGet();

    void gestrureSet(List<Nox2GestureItem> nox2GestureItems);

    void lightSoundTutorialSet(String host);

    void queryDeviceLine(String deviceId, short deviceType);

    void sceneConfigSet(SceneConfig config);

    void sceneConfigSet(ArrayList<SceneConfig> configs);

    CallbackData sceneConfigSetSync(SceneConfig config);

    void sceneStart(int sceneSeqId, boolean isAutoGeneral, SceneConfig config);

    boolean sceneStartSyn(int sceneSeqId, boolean isAutoGeneral, SceneConfig config);

    void sceneStop(int sceneSeqId);

    void scenePause(long sceneSeqId);

    void sceneResume(long sceneSeqId);

    void sceneDelete(int sceneSeqId);

    void sceneSleepConfigSet(SleepSceneConfig sleepSceneConfig);

    void sceneLightingConfigSet(NoxLightingSceneConfig config);

    void setMonitorDevice(Device monitorDevice);

    /**
     * @param open play the phone's music through the device over Bluetooth
     */
    void bluthoothPlayModeControl(boolean open);

    /**
     * Firmware download progress 0..100, -1 when unknown.
     */
    int updateStatusGet();
}
