/*
 * Groups up to three device roles (sleep aid, monitor, alarm) behind one shared manager and sends
 * each call to the manager that fills the role it concerns. getsInstance re-points the single
 * instance at the given devices on every call, and setDevices resolves one manager per role,
 * registering mRelay on each distinct one so their data and state come back out through this
 * manager's callbacks. A role with no manager, or one lacking the needed interface, answers
 * asynchronous calls with a STATUS_DISCONNECT CallbackData of the request's type; synchronous
 * calls return false. Scene start and stop run on the shared executor: sleep aid first, then the
 * monitor's blocking collection call. linkedManagers decides which sub-managers are connected,
 * disconnected and counted in the combined connection state.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IAlarmManager;
import com.renledex.xiangshui.devicemanager.interfs.ICentralManager;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.interfs.ISleepAidManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep scene's devices taken together: a sleep-aid, a monitor and an alarm device (any of
 * them may be the phone, or absent). Calls go to the manager of the role they concern; data and
 * state changes of the three managers are passed on to this manager's callbacks (the state with
 * the sub-manager that changed as the IDeviceManager argument).
 * <p>
 * sceneStart / sceneStop start and stop the sleep scene: the sleep aid (a Nox runs the scene
 * itself, the phone starts its sleep aid) and the monitor's collection; the result is reported
 * as 6000 / 6003 (by the Nox when it runs the scene).
 */
public class CentralManager extends DeviceManager implements ICentralManager, IMonitorManager, ISleepAidManager,
        IAlarmManager {

    /**
     * Created lazily by getsInstance and cleared by release only when it is still this object, so
     * the next getsInstance after a logout builds a fresh instance.
     */
    private static CentralManager sInstance;

    /**
     * Role devices exactly as last passed to getsInstance; they may be null and are not cleared by
     * release.
     */
    private Device mSleepAidDevice;
    private Device mMonitorDevice;
    private Device mAlarmDevice;
    /**
     * Managers resolved from the role devices; null when the device is missing. One manager may
     * fill several roles, which managers() collapses to a single entry.
     */
    private DeviceManager mSleepAidManager;
    private DeviceManager mMonitorManager;
    private DeviceManager mAlarmManager;
    /**
     * Set by musicStart and the setter only; stopping music leaves it in place, and release clears
     * it.
     */
    private Music mCurSleepAidAlbumMusic;
    /**
     * Read through getCurSleepConfig, which reloads it from SceneUtils whenever it is null, such
     * as after release or after a null config was stored.
     */
    private SleepSceneConfig mCurSleepConfig;

    /** Receives everything from the sub-managers (a null sender passes every filter). */
    private final BaseCallback mRelay = new BaseCallback() {
        @Override
        public String getSender() {
            return null;
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            // Goes through this class's dataCallback override, so a successful 6003 sent by a Nox
            // also clears the scene status before screens see it.
            dataCallback(cd);
        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            // The sub-manager's own sender is dropped and this manager's sender used, while the
            // sub-manager itself stays the IDeviceManager argument.
            relayState(deviceManager, state);
        }
    };

    /**
     * Only getsInstance creates the object; devices and managers are filled by setDevices right
     * after.
     */
    private CentralManager(Context context) {
        mContext = context;
    }

    /**
     * Every call replaces the context and all three role devices, even on an existing instance, so
     * the last caller's devices win. Being static synchronized, it shares the class lock with
     * release.
     */
    public static synchronized CentralManager getsInstance(Context context, Device sleepAidDevice, Device monitorDevice,
                                                           Device alarmDevice) {
        if (sInstance == null) {
            sInstance = new CentralManager(context);
        }
        sInstance.mContext = context;
        sInstance.setDevices(sleepAidDevice, monitorDevice, alarmDevice);
        return sInstance;
    }

    /**
     * The base-class device field is set to the monitor, so base code reading it sees the monitor
     * device.
     */
    private synchronized void setDevices(Device sleepAid, Device monitor, Device alarm) {
        mSleepAidDevice = sleepAid;
        mMonitorDevice = monitor;
        mAlarmDevice = alarm;
        device = monitor;
        DeviceManager sa = managerOf(sleepAid);
        DeviceManager mo = managerOf(monitor);
        DeviceManager al = managerOf(alarm);
        // Callbacks are rewired only when some role's manager changed. The relay is first removed
        // from every old distinct manager and then added to every new one, so a manager that left
        // all roles stops forwarding and one kept in a role ends up registered again.
        if (sa != mSleepAidManager || mo != mMonitorManager || al != mAlarmManager) {
            for (DeviceManager m : managers()) {
                m.unRegistCallBack(mRelay);
            }
            mSleepAidManager = sa;
            mMonitorManager = mo;
            mAlarmManager = al;
            for (DeviceManager m : managers()) {
                // Keeps the sub-manager's own sender (screens registered on it directly filter on it).
                m.registCallBack(mRelay, m.getSender() != null ? m.getSender() : sender);
            }
        }
        // Runs on every call, even when no manager changed, so a Nox sleep aid always holds the
        // current monitor device.
        if (mSleepAidManager instanceof INoxManager) {
            ((INoxManager) mSleepAidManager).setMonitorDevice(monitor);
        }
    }

    /**
     * A missing device maps to no manager, which makes every call for that role fall back to
     * noDevice or to false.
     */
    private DeviceManager managerOf(Device d) {
        if (isDeviceNull(d)) {
            return null;
        }
        return DeviceManager.getManager(mContext, d);
    }

    /** The distinct managers of the three roles. */
    private List<DeviceManager> managers() {
        // Order is sleep aid, monitor, alarm, and a manager already in the list is skipped.
        // Example: the phone as both sleep aid and alarm gives a single entry, so it is
        // registered, released and asked once.
        List<DeviceManager> list = new ArrayList<DeviceManager>(3);
        for (DeviceManager m : new DeviceManager[]{mSleepAidManager, mMonitorManager, mAlarmManager}) {
            if (m != null && !list.contains(m)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The managers that need a link (all but the phone). */
    private List<DeviceManager> linkedManagers() {
        // Starts from managers(), so duplicates are already gone. AppManager is skipped because it
        // needs no link, and only the first BLE manager in role order is kept.
        List<DeviceManager> list = new ArrayList<DeviceManager>(3);
        boolean bleTaken = false;
        for (DeviceManager m : managers()) {
            if (m instanceof AppManager) {
                continue;
            }
            // One BLE link at a time: the first BLE device in role order holds it.
            if (m instanceof BleManager && !(m instanceof Nox2WManager && m.mConnectType == ConnectType.TCP)) {
                if (bleTaken) {
                    continue;
                }
                bleTaken = true;
            }
            list.add(m);
        }
        return list;
    }

    /**
     * Re-emits a sub-manager's state with this manager's sender and the sub-manager as source.
     */
    private void relayState(IDeviceManager from, CONNECTION_STATE state) {
        onStateChangeCallBack(from, sender, state);
    }

    // ------------------------------------------------------------------ roles

    @Override
    public ISleepAidManager getSleepAidManager() {
        // The cast is guarded, so a role filled by a manager without the interface counts as
        // absent here and in every routing method below.
        return mSleepAidManager instanceof ISleepAidManager ? (ISleepAidManager) mSleepAidManager : null;
    }

    @Override
    public IMonitorManager getMonitorManager() {
        return mMonitorManager instanceof IMonitorManager ? (IMonitorManager) mMonitorManager : null;
    }

    @Override
    public IAlarmManager getAlarmManager() {
        return mAlarmManager instanceof IAlarmManager ? (IAlarmManager) mAlarmManager : null;
    }

    /**
     * Non-null only when the sleep-aid manager implements INoxManager; this decides whether the
     * scene runs on the device or along the phone path.
     */
    private INoxManager nox() {
        return mSleepAidManager instanceof INoxManager ? (INoxManager) mSleepAidManager : null;
    }

    public Device getSleepAidDevice() {
        return mSleepAidDevice;
    }

    public Device getMonitorDevice() {
        return mMonitorDevice;
    }

    public Device getAlarmDevice() {
        return mAlarmDevice;
    }

    /** Type of the monitor device (-1 the phone, 20000 none). */
    @Override
    public short getDeviceType() {
        // Reads the monitor device only; the sleep-aid and alarm devices play no part.
        return mMonitorDevice == null ? 20000 : mMonitorDevice.deviceType;
    }

    public Music getCurSleepAidAlbumMusic() {
        return mCurSleepAidAlbumMusic;
    }

    public void setCurSleepAidAlbumMusic(Music music) {
        this.mCurSleepAidAlbumMusic = music;
    }

    public SleepSceneConfig getCurSleepConfig() {
        if (mCurSleepConfig == null) {
            mCurSleepConfig = SceneUtils.getSleepSceneConfig();
        }
        return mCurSleepConfig;
    }

    /** Sleep-aid music plays on the phone when the phone is the sleep-aid device (or there is none). */
    public boolean isMusicPhonePlay() {
        return mSleepAidManager == null || mSleepAidManager instanceof AppManager;
    }

    @Override
    public boolean hasNewVersion() {
        // True as soon as any one distinct sub-manager reports a new version; false when there are
        // none.
        for (DeviceManager m : managers()) {
            if (m.hasNewVersion()) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ link and callbacks

    @Override
    public synchronized void registCallBack(BaseCallback callBack, String sender) {
        // Besides registering the callback, the screen's sender is pushed to every sub-manager, so
        // CallbackData they build carries it; mRelay itself is registered separately in
        // setDevices.
        super.registCallBack(callBack, sender);
        for (DeviceManager m : managers()) {
            m.setSender(sender);
        }
    }

    @Override
    public void setSender(String sender) {
        super.setSender(sender);
        for (DeviceManager m : managers()) {
            m.setSender(sender);
        }
    }

    @Override
    public void connectDevice() {
        // With no manager needing a link, such as phone-only or no devices, CONNECTED is reported
        // at once with this manager as source. Otherwise only managers not yet connected are
        // asked, and their results arrive one by one through mRelay.
        List<DeviceManager> linked = linkedManagers();
        if (linked.isEmpty()) {
            onStateChangeCallBack(this, sender, CONNECTION_STATE.CONNECTED);
            return;
        }
        for (DeviceManager m : linked) {
            if (!m.isConnected()) {
                m.connectDevice();
            }
        }
    }

    @Override
    public void disconnect() {
        // Only linked managers are disconnected; the phone and any BLE manager skipped by
        // linkedManagers are left alone.
        for (DeviceManager m : linkedManagers()) {
            m.disconnect();
        }
    }

    /**
     * CONNECTED when every device that needs a link has it, CONNECTING while one is being
     * connected, DISCONNECT otherwise.
     */
    @Override
    public CONNECTION_STATE getConnectionState() {
        // Example: one linked manager CONNECTED and another SCANNING gives CONNECTING; CONNECTED
        // plus DISCONNECT gives DISCONNECT. An empty linked list gives CONNECTED, matching
        // connectDevice.
        boolean connecting = false;
        boolean all = true;
        for (DeviceManager m : linkedManagers()) {
            CONNECTION_STATE s = m.getConnectionState();
            if (s != CONNECTION_STATE.CONNECTED) {
                all = false;
                if (s == CONNECTION_STATE.CONNECTING || s == CONNECTION_STATE.SCANNING) {
                    connecting = true;
                }
            }
        }
        if (all) {
            return CONNECTION_STATE.CONNECTED;
        }
        return connecting ? CONNECTION_STATE.CONNECTING : CONNECTION_STATE.DISCONNECT;
    }

    @Override
    public boolean isConnected() {
        return getConnectionState() == CONNECTION_STATE.CONNECTED;
    }

    /** Releases the devices' managers (logout). */
    @Override
    public void release() {
        // Holds the same class lock as getsInstance, so the instance cannot be handed out halfway
        // through release. The relay is removed before each release, so nothing the released
        // manager emits reaches these callbacks.
        synchronized (CentralManager.class) {
            for (DeviceManager m : managers()) {
                m.unRegistCallBack(mRelay);
                m.release();
            }
            mSleepAidManager = null;
            mMonitorManager = null;
            mAlarmManager = null;
            mCurSleepAidAlbumMusic = null;
            mCurSleepConfig = null;
            mCallbacks.clear();
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * A scene stopped (6003, from the phone path or from a Nox) is no longer running: the status is
     * cleared before the screens get the result, as they read it while handling 6003.
     */
    @Override
    protected void dataCallback(CallbackData cd) {
        if (cd != null && cd.getType() == CallbackData.TYPE_SCENE_STOP && cd.isSuccess()) {
            GlobalInfo.setSceneStatus(false);
        }
        super.dataCallback(cd);
    }

    /**
     * Builds a result with this manager's sender and sends it through dataCallback, so the 6003
     * scene-status hook applies to local results too.
     */
    private void post(int type, int status, Object result) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setType(type);
        cd.setStatus(status);
        cd.setResult(result);
        dataCallback(cd);
    }

    /**
     * Reports the request type as not connected, with no result, when its role has no manager.
     */
    private void noDevice(int type) {
        post(type, CallbackData.STATUS_DISCONNECT, null);
    }

    // ------------------------------------------------------------------ scene

    /**
     * Sends the sleep scene's config to the sleep-aid device (6012). The phone as sleep aid takes
     * it at once, and its smart stop and duration are kept on the server with the scene.
     */
    public void sceneConfigSet(final SleepSceneConfig config) {
        // The config is kept even when null. Paths: a Nox gets it and reports 6012 itself; the
        // phone applies it at once and then uploads it on the executor, reporting the upload's
        // outcome; any other case reports 6012 success without sending anything.
        mCurSleepConfig = config;
        INoxManager nox = nox();
        if (nox != null) {
            nox.sceneConfigSet(config);
        } else if (mSleepAidManager instanceof AppManager && config != null) {
            ((AppManager) mSleepAidManager).resetSleepAidConfig(config, true);
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SceneConfigMobile mobile = new SceneConfigMobile();
                    // Starts from the stored sleep-scene helper config and overrides only the
                    // smart-stop flag and aid duration before uploading.
                    mobile.copy(SceneUtils.getSceneSleepHelperConfig(SceneUtils.SCENE_ID_SLEEP));
                    mobile.setSmartStopFlag(config.sleepAidSmartFlag);
                    mobile.setAidingTime(config.sleepAidCountTime);
                    boolean ok = SceneUtils.configMobile(mobile);
                    post(6012, ok ? CallbackData.STATUS_SUCCESS : CallbackData.STATUS_FAILED, ok);
                }
            });
        } else {
            post(6012, CallbackData.STATUS_SUCCESS, true);
        }
    }

    @Override
    public void sceneSleepConfigSet(SleepSceneConfig config) {
        // Same routing as sceneConfigSet, but without the server upload and without any 6012
        // result.
        mCurSleepConfig = config;
        INoxManager nox = nox();
        if (nox != null) {
            nox.sceneSleepConfigSet(config);
        } else if (mSleepAidManager instanceof AppManager && config != null) {
            ((AppManager) mSleepAidManager).resetSleepAidConfig(config, true);
        }
    }

    /**
     * Starts the scene: a Nox sleep aid runs it (and reports 6000); otherwise the phone's sleep
     * aid is started and 6000 is reported here. The monitor then starts collecting.
     */
    public void sceneStart(final int sceneId, final boolean isAutoGeneral, final SleepSceneConfig config) {
        // The config is stored before the executor runs. On the phone path ok stays true whatever
        // sleepAidStart does; on the Nox path it is the Nox's synchronous scene-start result.
        mCurSleepConfig = config;
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                INoxManager nox = nox();
                if (nox != null) {
                    ok = nox.sceneStartSyn(sceneId, isAutoGeneral, config);
                } else if (mSleepAidManager instanceof ISleepAidManager && config != null) {
                    ((ISleepAidManager) mSleepAidManager).sleepAidStart(config);
                }
                IMonitorManager monitor = getMonitorManager();
                // The monitor is started only after a successful sleep aid start, and never when
                // it is the Nox object itself. Example: a failed Nox scene start skips collection,
                // and no 6000 is posted here either.
                if (ok && monitor != null && monitor != nox) {
                    ok = monitor.collectStartSyn();
                }
                LogUtil.log(TAG + " sceneStart sceneId:" + sceneId + ",ok:" + ok);
                // A Nox reports 6000 itself, so posting here as well would give screens two
                // results.
                if (nox == null) {
                    post(6000, ok ? CallbackData.STATUS_SUCCESS : CallbackData.STATUS_FAILED, sceneId);
                }
            }
        });
    }

    /** Stops the scene: the Nox's scene (it reports 6003) or the phone's sleep aid, and the collection. */
    public void sceneStop(final int sceneId) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike sceneStart, collection is stopped whatever the sleep-aid stop did.
                // sleepAidStop(false) stops at once instead of fading out.
                INoxManager nox = nox();
                if (nox != null) {
                    nox.sceneStop(sceneId);
                } else if (mSleepAidManager instanceof ISleepAidManager) {
                    ((ISleepAidManager) mSleepAidManager).sleepAidStop(false);
                }
                boolean ok = true;
                IMonitorManager monitor = getMonitorManager();
                if (monitor != null && monitor != nox) {
                    ok = monitor.collectStopSyn();
                }
                // Only the phone path posts 6003; through dataCallback a success also clears the
                // scene status.
                if (nox == null) {
                    post(6003, ok ? CallbackData.STATUS_SUCCESS : CallbackData.STATUS_FAILED, sceneId);
                }
            }
        });
    }

    public void queryDeviceLine(String deviceId, short deviceType) {
        // Without a Nox sleep aid nothing is sent and no callback follows.
        INoxManager nox = nox();
        if (nox != null) {
            nox.queryDeviceLine(deviceId, deviceType);
        }
    }

    // ------------------------------------------------------------------ monitor

    @Override
    public void collectStatusGet() {
        // Each monitor call forwards when a monitor manager exists; otherwise noDevice reports its
        // own type, and each synchronous variant returns false.
        IMonitorManager m = getMonitorManager();
        if (m != null) m.collectStatusGet(); else noDevice(10002);
    }

    @Override
    public void collectStart() {
        IMonitorManager m = getMonitorManager();
        if (m != null) m.collectStart(); else noDevice(10003);
    }

    @Override
    public boolean collectStartSyn() {
        IMonitorManager m = getMonitorManager();
        return m != null && m.collectStartSyn();
    }

    @Override
    public void collectStop() {
        IMonitorManager m = getMonitorManager();
        if (m != null) m.collectStop(); else noDevice(10004);
    }

    @Override
    public boolean collectStopSyn() {
        IMonitorManager m = getMonitorManager();
        return m != null && m.collectStopSyn();
    }

    @Override
    public void realDataView() {
        IMonitorManager m = getMonitorManager();
        if (m != null) m.realDataView(); else noDevice(10005);
    }

    @Override
    public boolean realDataViewSyn() {
        IMonitorManager m = getMonitorManager();
        return m != null && m.realDataViewSyn();
    }

    @Override
    public void realDataStopView() {
        IMonitorManager m = getMonitorManager();
        if (m != null) m.realDataStopView(); else noDevice(10006);
    }

    @Override
    public boolean realDataStopViewSyn() {
        IMonitorManager m = getMonitorManager();
        return m != null && m.realDataStopViewSyn();
    }

    @Override
    public void startSeeRawData() {
        IMonitorManager m = getMonitorManager();
        if (m != null) m.startSeeRawData(); else noDevice(10010);
    }

    @Override
    public void stopSeeRawData() {
        IMonitorManager m = getMonitorManager();
        // No callback is sent when there is no monitor.
        if (m != null) m.stopSeeRawData();
    }

    /** The work mode is the sleep-aid Nox's; without one the monitor's. */
    @Override
    public void workModeGet() {
        // When neither a Nox nor a monitor exists, nothing is reported.
        INoxManager nox = nox();
        if (nox != null) {
            nox.workModeGet();
            return;
        }
        IMonitorManager m = getMonitorManager();
        if (m != null) m.workModeGet();
    }

    @Override
    public void downHistory(int startTime, int endTime, Handler handler) {
        IMonitorManager m = getMonitorManager();
        if (m != null) {
            m.downHistory(startTime, endTime, handler);
        } else if (handler != null) {
            // Without a monitor the caller's handler still gets an empty message with what 100, so
            // a waiting screen is not left hanging.
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    public void environmentDataGet() {
        IMonitorManager m = getMonitorManager();
        if (m != null) m.environmentDataGet(); else noDevice(10011);
    }

    @Override
    public void powerGet() {
        IMonitorManager m = getMonitorManager();
        if (m != null) m.powerGet(); else noDevice(10007);
    }

    @Override
    public void setAutoStartAsy(AutoStartClock autoStart) {
        IMonitorManager m = getMonitorManager();
        // Dropped silently when there is no monitor.
        if (m != null) m.setAutoStartAsy(autoStart);
    }

    // ------------------------------------------------------------------ alarms

    @Override
    public void alarmGet() {
        // Each alarm call reports its own type when no alarm manager exists. Both alarmUpdate
        // forms use 5002, while alarmReset and alarmClear use 10009.
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmGet(); else noDevice(5000);
    }

    @Override
    public void alarmAdd(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmAdd(alarm); else noDevice(5001);
    }

    @Override
    public void alarmUpdate(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmUpdate(alarm); else noDevice(5002);
    }

    @Override
    public void alarmUpdate(List<SceneAlarmClock> alarms) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmUpdate(alarms); else noDevice(5002);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> alarms) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmReset(alarms); else noDevice(10009);
    }

    @Override
    public void alarmDelete(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmDelete(alarm); else noDevice(5003);
    }

    @Override
    public void alarmClear() {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmClear(); else noDevice(10009);
    }

    @Override
    public void alarmStart(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmStart(alarm); else noDevice(5004);
    }

    @Override
    public void alarmStop(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmStop(alarm); else noDevice(5005);
    }

    @Override
    public void alarmPreview(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmPreview(alarm); else noDevice(5006);
    }

    @Override
    public void alarmStopPreview() {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmStopPreview(); else noDevice(5007);
    }

    @Override
    public void alarmEnable(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmEnable(alarm); else noDevice(5008);
    }

    @Override
    public void alarmDiable(SceneAlarmClock alarm) {
        IAlarmManager m = getAlarmManager();
        if (m != null) m.alarmDiable(alarm); else noDevice(5009);
    }

    // ------------------------------------------------------------------ sleep aid and music

    @Override
    public void sleepAidStart(SleepSceneConfig config) {
        // Sleep-aid calls report 8000 to 8004 when no sleep-aid manager exists;
        // sleepAidIsSmartStop returns false instead.
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.sleepAidStart(config); else noDevice(8001);
    }

    @Override
    public void sleepAidStop(boolean isSlowlyStop) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.sleepAidStop(isSlowlyStop); else noDevice(8002);
    }

    @Override
    public void sleepAidPause() {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.sleepAidPause(); else noDevice(8003);
    }

    @Override
    public void sleepAidResume() {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.sleepAidResume(); else noDevice(8004);
    }

    @Override
    public void sleepAidIsRunning() {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.sleepAidIsRunning(); else noDevice(8000);
    }

    @Override
    public boolean sleepAidIsSmartStop() {
        ISleepAidManager m = getSleepAidManager();
        return m != null && m.sleepAidIsSmartStop();
    }

    @Override
    public void sleepAidControl(byte lightControl, byte musicControl) {
        ISleepAidManager m = getSleepAidManager();
        // With no sleep aid this reports 8001, the same type as sleepAidStart.
        if (m != null) m.sleepAidControl(lightControl, musicControl); else noDevice(8001);
    }

    @Override
    public void musicStart(Music music) {
        if (music != null) {
            // the music started becomes the one the music bars and the sleep screen show (an alarm
            // ringtone too: MainActivity treats an ALARM one as no album music)
            mCurSleepAidAlbumMusic = music;
        }
        // The album music has already been updated above, even when the call ends in a 9001
        // not-connected result.
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicStart(music); else noDevice(9001);
    }

    @Override
    public void musicStop(Music music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicStop(music); else noDevice(9002);
    }

    @Override
    public void musicStop(Music music, boolean needCallback) {
        ISleepAidManager m = getSleepAidManager();
        // With no sleep aid nothing is reported, whatever needCallback asks for.
        if (m != null) m.musicStop(music, needCallback);
    }

    @Override
    public void musicPause(Music music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicPause(music); else noDevice(9005);
    }

    @Override
    public void musicDownload(SleepMusic music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicDownload(music); else noDevice(9004);
    }

    @Override
    public void musicVolumeSet(Music music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicVolumeSet(music); else noDevice(9003);
    }

    /** type null = any music */
    @Override
    public boolean musicIsPlaying(Music.MusicType type) {
        // False when there is no sleep aid, the same answer as when nothing is playing.
        ISleepAidManager m = getSleepAidManager();
        return m != null && m.musicIsPlaying(type);
    }

    @Override
    public void musicListSet(Music music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicListSet(music); else noDevice(9007);
    }

    @Override
    public void musicPlayNext() {
        ISleepAidManager m = getSleepAidManager();
        // Next, previous and delete are dropped silently when there is no sleep aid.
        if (m != null) m.musicPlayNext();
    }

    @Override
    public void musicPlayPre() {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicPlayPre();
    }

    @Override
    public void musicDelete(Music music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicDelete(music);
    }

    @Override
    public void musicPlayModeSet(Music music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicPlayModeSet(music); else noDevice(9008);
    }

    @Override
    public void musicPlayStateGet() {
        ISleepAidManager m = getSleepAidManager();
        // Play state and seek report 9010 and 9011 when no sleep aid exists.
        if (m != null) m.musicPlayStateGet(); else noDevice(9010);
    }

    @Override
    public void musicSeekTo(Music music) {
        ISleepAidManager m = getSleepAidManager();
        if (m != null) m.musicSeekTo(music); else noDevice(9011);
    }
}
