/*
 * Serves as the shared base for the per-type device managers. The static factory maps a Device's
 * type to the matching subclass singleton and binds the caller's Context and Device to it.
 * Listeners are held through soft references in one list and guarded by the instance lock.
 * Registration, data dispatch and state dispatch each filter them by a sender string shared across
 * the manager. Static regex checks sort device ID strings into numeric type codes. The alarm
 * helpers post scene alarms to the server through NetUtils and mirror them in the local list kept
 * by AlarmUtils.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.text.TextUtils;

import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.ResultCommonListData;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备访问功能入口类
 *
 */
public abstract class DeviceManager implements IDeviceManager {
    /**
     * One cached pool is shared by every manager instance, because the field is static; it creates
     * threads on demand and reuses idle ones.
     */
    public static ExecutorService sTheadExecutor = Executors.newCachedThreadPool();// 线程
    /**
     * 扫描或者连接超时时间毫秒
     */
    protected static final int DEFAULT_WAIT_DEVICE_TIMEOUT = 5000;
    // 注册的回调
    protected final ArrayList<SoftReference<BaseCallback>> mCallbacks = new ArrayList<SoftReference<BaseCallback>>();
    /**
     * Holds the runtime subclass's simple name, not "DeviceManager", so equals and hashCode below
     * compare managers by concrete class.
     */
    public String TAG = getClass().getSimpleName();
    public Context mContext;
    /**
     * Defaults to BLE until a subclass or caller changes it.
     */
    public ConnectType mConnectType = ConnectType.BLE;
    /**
     * Only one sender is kept per manager and every registCallBack overwrites it; both dispatch
     * methods filter listeners against this value.
     */
    protected String sender;
    protected Device device;
    /**
     * Starts as DISCONNECT; in this code only the onStateChangeCallBack overloads change it.
     */
    protected CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;

    // 获取统一的设备管理器，供项目代码调用，不同设备可共用的接口的功能
    public synchronized static DeviceManager getManager(Context context, Device device) {
        // Stays null for a null device or for any type the switch does not list, so callers must
        // null-check the result.
        DeviceManager deviceManager = null;
        // 执行参数校验，没有校验出错时进行处理
        if (device == null) {
            return deviceManager;
        }
        // Some types share one manager: RESTON_Z1 and RESTON_Z2 use RestonManager, and SLEEPDOT
        // and SLEEPDOT2 use SleepDotManager.
        switch (device.deviceType) {
            case DeviceType.NOX:
                deviceManager = NoxManager.getInstance(context);
                break;
            case DeviceType.NOX2:
                deviceManager = Nox2BManager.getInstance(context);
                break;
            case DeviceType.NOX2W:
                deviceManager = Nox2WManager.getInstance(context);
                break;
            case DeviceType.RESTON_Z1:
            case DeviceType.RESTON_Z2:
                deviceManager = RestonManager.getInstance(context);
                break;
            case DeviceType.RESTON_Z400T:
                deviceManager = RestonZ4Manager.getInstance(context);
                break;
            case DeviceType.PILLOW:
                deviceManager = PillowManager.getInstance(context);
                break;
            case DeviceType.SLEEPDOT:
            case DeviceType.SLEEPDOT2:
                deviceManager = SleepDotManager.getInstance(context);
                break;
            case DeviceType.PHONE:
                deviceManager = AppManager.getInstance(context);
                break;
        }
        if (deviceManager != null) {
            // The subclasses are reached through getInstance, so the Context from the most recent
            // call replaces any earlier one.
            deviceManager.mContext = context;
            // The given device is stored when the manager holds none or holds one of another
            // type. Otherwise the existing Device object is kept.
            if (deviceManager.device == null) {
                deviceManager.device = device;
            } else if (deviceManager.device.deviceType != device.deviceType) {
                // The current link is closed before the Device is swapped, so the manager is not
                // left connected to a device of the old type.
                deviceManager.disconnect();
                deviceManager.device = device;
            }
            // Writes the requested type into whichever Device object is kept; when the kept object
            // already has that type the value does not change.
            deviceManager.device.deviceType = device.deviceType;
        }
        return deviceManager;
    }

    public static CentralManager getCentralManager(Context context, Device sleepAidDevice, Device monitorDevice,
            Device alarmDevice) {
        // Delegates to CentralManager, passing the sleep-aid, monitor and alarm devices unchanged.
        return CentralManager.getsInstance(context, sleepAidDevice, monitorDevice, alarmDevice);
    }

    protected boolean login() {
        // The base version reports failure; a subclass can override this protected method.
        return false;
    }

    /**
     * 设备是否已连接
     *
     * @return
     */
    @Override
    public boolean isConnected() {
        // Only CONNECTED counts, so every other state, including intermediate ones, reads as not
        // connected.
        return getConnectionState() == CONNECTION_STATE.CONNECTED;
    }

    public boolean checkCallbackDataStatus(CallbackData cd, int msgType) {
        // Because && short-circuits, a null or unsuccessful CallbackData is rejected before
        // getType is called.
        return checkCallbackDataStatus(cd) && cd.getType() == msgType;
    }

    public boolean checkCallbackDataStatus(CallbackData cd) {
        return cd != null && cd.isSuccess();
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        return mConnectionState;
    }

    public short getDeviceType() {
        // Precondition: device must be set; managers returned by getManager always have one.
        return device.deviceType;
    }

    /**
     * Returns -1 for null or unmatched IDs. The prefixes tested below are distinct, so at most one
     * check can match. For example, "Z2-ABCDE12345" fails the Nox checks and the Z1 check, then
     * matches the Z2 check and yields 9.
     */
    public short getDeviceTypeById(String deviceId) {
        short deviceType = -1;
        if (checkNox1(deviceId)) {
            deviceType = 2;
        } else if (checkNox2(deviceId)) {
            deviceType = 11;
        } else if (checkRestOnZ1(deviceId)) {
            deviceType = 1;
        } else if (checkRestOnZ2(deviceId)) {
            deviceType = 9;
        } else if (checkPillowID(deviceId)) {
            deviceType = 3;
        } else if (checkSleepDot2ID(deviceId)) {
            deviceType = 16;
        } else if (checkSleepDotID(deviceId)) {
            deviceType = 10;
        } else if (checkNox2w(deviceId)) {
            deviceType = 12;
        } else if (checkRestOnZ400T(deviceId)) {
            deviceType = 22;
        }
        return deviceType;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * 注册回调
     *
     * @param callBack
     */
    @Override
    public synchronized void registCallBack(BaseCallback callBack, final String sender) {
        // A null callback is ignored entirely, and the shared sender is left unchanged.
        if (callBack != null) {
            // The manager-wide sender is overwritten by each registration, so the last
            // registrant's sender drives the filtering done by the dispatch methods.
            setSender(sender);
            callBack.setSender(sender);
            SoftReference<BaseCallback> reference = new SoftReference<BaseCallback>(callBack);
            // This pass drops three kinds of entry: cleared references, an older sender-less
            // listener when the new one is also sender-less, and the same instance registered
            // earlier. That last case moves a re-registered callback to the end with its new
            // sender.
            for (Iterator<SoftReference<BaseCallback>> iterator = mCallbacks.iterator(); iterator.hasNext(); ) {
                SoftReference<BaseCallback> childCallback = iterator.next();
                // 如果不存在，那就移除
                if (childCallback.get() == null) {
                    iterator.remove();
                } else {
                    // 双方都没有sender时移除旧回调
                    if (childCallback.get().getSender() == null && sender == null) {
                        iterator.remove();
                    } else {
                        if (callBack == childCallback.get()) {
                            iterator.remove();
                        }
                    }
                }
            }
            // Appending keeps the list in registration order, which is the order the dispatch
            // methods use to notify.
            mCallbacks.add(reference);
        }
    }

    /**
     * 注销回调
     *
     * @param callBack
     */
    @Override
    public synchronized void unRegistCallBack(BaseCallback callBack) {
        if (callBack != null) {
            int count = 0;
            for (Iterator<SoftReference<BaseCallback>> iterator = mCallbacks.iterator(); iterator.hasNext(); ) {
                SoftReference<BaseCallback> childCallback = iterator.next();
                // Every entry whose referent equals callBack is removed. Cleared references stay
                // in the list until a later registration or data dispatch prunes them.
                if (callBack.equals(childCallback.get())) {
                    iterator.remove();
                    count++;
                }
            }
        }
    }

    protected synchronized void dataCallback(CallbackData callbackData) {
        // Data arriving with device type 0 is stamped with this manager's device type; a nonzero
        // type is left as sent.
        if (callbackData != null && device != null && callbackData.getDeviceType() == 0) {
            callbackData.setDeviceType(device.deviceType);
        }
        if (mCallbacks.size() > 0) {
            for (Iterator<SoftReference<BaseCallback>> iterator = mCallbacks.iterator(); iterator.hasNext(); ) {
                BaseCallback callback = iterator.next().get();
                // 如果不存在，那就移除
                if (callback == null) {
                    // Cleared soft references are pruned while iterating, through the iterator so
                    // the loop stays valid.
                    iterator.remove();
                } else {
                    // Delivers the data when the listener has no sender, when the manager has no
                    // sender, or when the listener's sender equals the data's sender. Example:
                    // with manager sender "A" and a listener registered with "B", data sent by "B"
                    // is delivered and data sent by "A" is skipped.
                    if (callback.getSender() == null || sender == null
                            || callback.getSender().equals(callbackData.getSender())) {
                        callback.onDataCallback(callbackData);
                    }
                }
            }
        }

    }

    protected synchronized void onStateChangeCallBack(CONNECTION_STATE state) {
        // The state is stored before any listener runs, so isConnected() called from inside
        // onStateChange already sees the new state.
        this.mConnectionState = state;
        if (mCallbacks.size() > 0) {
            for (SoftReference<BaseCallback> callback : mCallbacks) {
                // Since && binds tighter than ||, this reads as (live and empty sender) or
                // (manager sender null) or (live and sender equals the manager's sender). When the
                // manager sender is null a cleared reference also passes, which is why the call
                // below checks get() again.
                if (callback.get() != null && TextUtils.isEmpty(callback.get().getSender()) || sender == null
                        || callback.get() != null && callback.get().getSender() != null
                                && callback.get().getSender().equals(sender)) {
                    // The global flag updates sit inside the loop, so they run once for each
                    // matching listener rather than once for each state change.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (SceneUtils.hasNox2() || SceneUtils.hasNox2W()) {
                            if (this instanceof INoxManager) {
                                GlobalInfo.setsSleepHelperDeviceLineState(1);
                            }
                        }
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        LogUtil.logTemp(TAG + " 设备掉线了");
                        // On a Nox manager's disconnect, the sleep-helper line state is set to 0.
                        // If the scene's sleep-aid type is NOX or NOX2W and a monitoring device or
                        // sleep dot is also present, the scene status is set to stopped.
                        if (SceneUtils.hasNox() && this instanceof INoxManager) {
                            GlobalInfo.setsSleepHelperDeviceLineState(0);
                            short sleepAideDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                            switch (sleepAideDeviceType) {
                                case DeviceType.NOX:
                                case DeviceType.NOX2W:
                                    // 助眠设备断开时，如果有监测设备或标点，就设置当前场景状态为停止
                                    if (SceneUtils.hasHeartBreathDevice() || SceneUtils.hasSleepDot()) {
                                        GlobalInfo.setSceneStatus(false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (SceneUtils.hasHeartBreathDevice()) {
                            GlobalInfo.isMonitorDeviceWorking = false;
                        }
                    }
                    if (callback.get() != null) {
                        // Listeners always receive this manager and the manager's own sender, not
                        // the sender they registered with.
                        callback.get().onStateChange(this, sender, state);
                    }

                }
            }
        }
    }

    protected synchronized void onStateChangeCallBack(IDeviceManager deviceManager, String sender,
            CONNECTION_STATE state) {
        // Unlike the one-argument overload, this variant filters on the sender passed in, reports
        // the given deviceManager to listeners and changes no global flags; on CONNECTED it only
        // logs.
        this.mConnectionState = state;
        if (mCallbacks.size() > 0) {
            for (SoftReference<BaseCallback> callback : mCallbacks) {
                if (callback.get() != null && TextUtils.isEmpty(callback.get().getSender()) || sender == null
                        || callback.get() != null && callback.get().getSender() != null
                                && callback.get().getSender().equals(sender)) {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        LogUtil.logTemp(
                                TAG + " 设备连接成功, deviceManager:" + deviceManager + ",sender:" + sender);
                    }
                    if (callback.get() != null) {
                        callback.get().onStateChange(deviceManager, sender, state);
                    }
                }
            }
        }
    }

    public enum ConnectType {
        /**
         * Identifies the transport in use; BLE is the default set on mConnectType.
         */
        BLE, TCP
    }

    public boolean isDeviceNull(Device device) {
        // A missing device and a device whose type is DeviceType.NULL are treated the same way.
        return (device == null || device.deviceType == DeviceType.NULL);
    }

    public static boolean checkRestOnZ1(String deviceId) {
        if (deviceId == null) {
            return false;
        } else {
            // The pattern is compiled on each call. A match needs "Z1-" followed by exactly 10
            // letters or digits, 13 characters in all, for example "Z1-AB12CD34EF".
            Pattern p = Pattern.compile("^(Z1-)[0-9a-zA-Z]{10}$");
            Matcher m = p.matcher(deviceId);
            return m.matches();
        }
    }

    public static boolean checkRestOnZ2(String deviceId) {
        if (deviceId == null) {
            return false;
        } else {
            // Same layout as Z1 with prefix "Z2-": 13 characters in all.
            Pattern p = Pattern.compile("^(Z2-)[0-9a-zA-Z]{10}$");
            Matcher m = p.matcher(deviceId);
            return m.matches();
        }
    }

    public static boolean checkRestOnZ400T(String deviceId) {
        if (deviceId == null) {
            return false;
        } else {
            // After "Z4" come 11 characters drawn from letters, digits and hyphens, so a hyphen
            // may appear anywhere in them; 13 characters in all.
            Pattern p = Pattern.compile("^(Z4)[-0-9a-zA-Z]{11}$");
            Matcher m = p.matcher(deviceId);
            return m.matches();
        }
    }

    public static boolean checkRestOn(String deviceId) {
        if (deviceId == null) {
            return false;
        } else {
            // Accepts any of "Z1-" through "Z9-" plus 10 letters or digits, so every ID that
            // passes the Z1 or Z2 check also passes this one.
            Pattern p = Pattern.compile("^(Z[1-9]-)[0-9a-zA-Z]{10}$");
            Matcher m = p.matcher(deviceId);
            return m.matches();
        }
    }

    /**
     * 检测心悦枕ID是否正确
     *
     * @param deviceId
     * @return
     */
    public static boolean checkPillowID(String deviceId) {

        if (deviceId == null) {
            return false;
        } else {
            // "P" followed by 12 characters drawn from letters, digits and hyphens, 13 in all.
            String rex = "^(P)[-0-9a-zA-Z]{12}$";
            Pattern p = Pattern.compile(rex);
            Matcher m = p.matcher(deviceId);
            boolean dateSf = m.matches();

            return dateSf;
        }
    }

    /**
     * 检测标点ID是否正确
     *
     * @param deviceId
     * @return
     */
    public static boolean checkSleepDotID(String deviceId) {

        if (deviceId == null) {
            return false;
        } else {
            // One of "B1-" through "B9-" plus 10 letters or digits; a second-generation ID such as
            // "B5012..." has no hyphen after its digit and does not match.
            String rex = "^(B[1-9]-)[0-9a-zA-Z]{10}$";
            Pattern p = Pattern.compile(rex);
            Matcher m = p.matcher(deviceId);
            boolean dateSf = m.matches();

            return dateSf;
        }
    }

    /**
     * 检测标点二代ID是否正确
     *
     * @param deviceId
     * @return
     */
    public static boolean checkSleepDot2ID(String deviceId) {

        if (deviceId == null) {
            return false;
        } else {
            // A fixed prefix "B5012" followed by exactly 8 letters or digits, 13 characters in
            // all.
            String rex = "^(B5012)[0-9a-zA-Z]{8}$";
            Pattern p = Pattern.compile(rex);
            Matcher m = p.matcher(deviceId);
            boolean dateSf = m.matches();

            return dateSf;
        }
    }

    public static boolean checkNox1(String deviceId) {

        if (deviceId == null) {
            return false;
        } else {
            // "N1-" followed by exactly 10 letters or digits.
            String rex = "^(N1-)[0-9a-zA-Z]{10}$";
            Pattern p = Pattern.compile(rex);
            Matcher m = p.matcher(deviceId);
            boolean dateSf = m.matches();

            return dateSf;
        }
    }

    public static boolean checkNox2(String deviceId) {

        if (deviceId == null) {
            return false;
        } else {
            // The fixed prefix "SN-21" followed by exactly 9 letters or digits, 14 characters in
            // all.
            String rex = "^(SN-21)[0-9a-zA-Z]{9}$";
            Pattern p = Pattern.compile(rex);
            Matcher m = p.matcher(deviceId);
            boolean dateSf = m.matches();

            return dateSf;
        }
    }

    public static boolean checkNox2w(String deviceId) {

        if (deviceId == null) {
            return false;
        } else {
            // The fixed prefix "SN22", without a hyphen, followed by exactly 9 letters or digits,
            // 13 characters in all.
            String rex = "^(SN22)[0-9a-zA-Z]{9}$";
            Pattern p = Pattern.compile(rex);
            Matcher m = p.matcher(deviceId);
            boolean dateSf = m.matches();

            return dateSf;
        }
    }

    public static boolean checkNox(String deviceId) {
        // Covers only the Nox1 and Nox2 formats; an ID that passes checkNox2w alone returns false
        // here.
        if (checkNox1(deviceId) || checkNox2(deviceId)) {
            return true;
        }
        return false;
    }

    public abstract boolean hasNewVersion();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Managers of different runtime classes are never equal, even if their TAG values match.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceManager that = (DeviceManager) o;

        // TAG is a public, non-final field, so reassigning it changes both equality and the hash.
        return TAG != null ? TAG.equals(that.TAG) : that.TAG == null;

    }

    @Override
    public int hashCode() {
        // Uses the same TAG field as equals, so equal managers get equal hashes.
        return TAG != null ? TAG.hashCode() : 0;
    }

    @Override
    public String getSender() {
        return sender;
    }

    @Override
    public void setSender(String sender) {
        // This is the same field that registCallBack overwrites, so a call here also changes which
        // listeners the dispatch methods reach.
        this.sender = sender;
    }

    /**
     * 添加闹钟在server
     *
     * @param alarm
     * @return 添加成功时返回server返回的闹钟，否则返回原闹钟
     */
    protected SceneAlarmClock alarmAddHttp(SceneAlarmClock alarm) {
        // Unlike the update request, no seqid is sent here; the other alarm fields are copied into
        // the request.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sceneId", alarm.getSceneId());
        params.put("deviceId", alarm.getDeviceId());
        params.put("deviceType", alarm.getDeviceType());

        params.put("hour", alarm.getHour());
        params.put("minute", alarm.getMinute());
        params.put("weekday", alarm.getWeekday());

        params.put("cycle", alarm.getCycle());
        params.put("lazy", alarm.getLazy());

        params.put("volum", alarm.getVolum());
        params.put("lightIntensity", alarm.getLightIntensity());
        params.put("oscillatorFlag", alarm.getOscillatorFlag());
        params.put("musicSeqid", alarm.getMusicSeqid());

        params.put("isOpen", alarm.getIsOpen());
        params.put("smartFlag", alarm.getSmartFlag());
        params.put("smartOffset", alarm.getSmartOffset());
        // When there is no network, no request is made and the caller gets its own alarm back
        // unchanged.
        if (NetUtils.isNetWork(mContext)) {
            ResultCommonListData<SceneAlarmClock> resultCommon = NetUtils.post(
                    WebUrlConfig.URL_SCENE_ALARM_ADD, params, new ResultCommonListData<SceneAlarmClock>().getClass());// 保存闹钟有返回值

            if (resultCommon != null) {
                // Status 0 counts as success. The first element of the returned data then replaces
                // the alarm; if the data is empty or null, the original is kept.
                boolean result = resultCommon.getStatus() == 0;
                if (!result) {
                    LogUtil.logE(resultCommon.getMsg());
                } else {
                    if (resultCommon.getData() != null && resultCommon.getData().size() > 0) {
                        alarm = resultCommon.getData().get(0);
                    }
                }
            } else {
                LogUtil.logE("添加闹钟返回是空的");
            }
        }
        return alarm;
    }

    /**
     * 更新server闹钟信息
     *
     * @param alarm
     * @return true成功，false失败
     */
    protected boolean alarmUpdateHttp(SceneAlarmClock alarm) {
        // Stays false when offline, when the response is null, or when the status is nonzero.
        boolean result = false;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("seqid", alarm.getSeqid());
        params.put("sceneId", alarm.getSceneId());

        params.put("deviceId", alarm.getDeviceId());
        params.put("deviceType", alarm.getDeviceType());

        params.put("hour", alarm.getHour());
        params.put("minute", alarm.getMinute());
        params.put("weekday", alarm.getWeekday());

        params.put("cycle", alarm.getCycle());
        params.put("lazy", alarm.getLazy());

        params.put("volum", alarm.getVolum());
        params.put("lightIntensity", alarm.getLightIntensity());
        params.put("oscillatorFlag", alarm.getOscillatorFlag());
        params.put("musicSeqid", alarm.getMusicSeqid());

        params.put("isOpen", alarm.getIsOpen());
        params.put("smartFlag", alarm.getSmartFlag());
        params.put("smartOffset", alarm.getSmartOffset());
        // Besides the add fields, the update also sends seqid, musicChannel and musicFrom; the
        // last two are read directly as fields.
        params.put("musicChannel", alarm.musicChannel);
        params.put("musicFrom", alarm.musicFrom);

        if (NetUtils.isNetWork(mContext)) {
            ResultCommon resultCommon = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE, params,
                    ResultCommon.class);// 保存闹钟无返回值
            if (resultCommon != null) {
                result = resultCommon.getStatus() == 0;
                if (!result) {
                    LogUtil.logE(resultCommon.getMsg());
                }
            } else {
                LogUtil.logE("升级闹钟返回是空的");
            }
        }
        return result;
    }

    /**
     * 获取server所有闹钟列表
     *
     * @return
     */
    protected List<SceneAlarmClock> alarmGetHttp() {
        // Returns null when offline or when the response is null, which the caller can tell apart
        // from an empty list sent by the server.
        List<SceneAlarmClock> list = null;
        if (NetUtils.isNetWork(mContext)) {
            ResultCommonListData<SceneAlarmClock> resultCommon = NetUtils
                    .post(WebUrlConfig.URL_SCENE_ALARM_GET, null,
                            new ResultCommonListData<SceneAlarmClock>().getClass());// 获取闹钟
            if (resultCommon != null) {
                list = resultCommon.getData();
            }
        }
        return list;
    }

    /**
     * 删除server闹钟
     *
     * @param alarm
     * @return
     */
    protected boolean alarmDeleteHttp(SceneAlarmClock alarm) {
        boolean result = false;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only seqid is sent, so the server side identifies the alarm to delete by that value
        // alone.
        params.put("seqid", alarm.getSeqid());
        if (NetUtils.isNetWork(mContext)) {
            ResultCommon resultCommon = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_DEL, params,
                    ResultCommon.class);// 删除闹钟无返回值
            if (resultCommon != null) {
                result = resultCommon.getStatus() == 0;
                if (!result) {
                    LogUtil.logE(resultCommon.getMsg());
                }
            } else {
                LogUtil.logE("删除闹钟返回是空的");
            }
        }
        return result;
    }

    /**
     * 添加闹钟到本地APP闹钟列表
     *
     * @param alarm
     * @return
     */
    protected boolean alarmAddLocal(SceneAlarmClock alarm) {
        boolean result = false;
        // The whole local list is read, extended and written back; a duplicate seqid makes the
        // method return false without writing.
        List<SceneAlarmClock> alarms = AlarmUtils.alarmGetLocal();
        if (!containsAlarm(alarms, alarm)) {
            alarms.add(alarm);
            result = AlarmUtils.alarmInitLocal(alarms);
        } else {
            LogUtil.logE("重复闹钟不添加");
        }
        return result;
    }

    public static boolean containsAlarm(List<SceneAlarmClock> alarms, SceneAlarmClock alarm) {
        boolean result = false;
        // Returns false for an empty list; the list itself must not be null.
        for (SceneAlarmClock sceneAlarmClock : alarms) {
            // Alarms count as matching when their getSeqid() values compare equal with ==; no
            // other fields are compared.
            if (sceneAlarmClock.getSeqid() == alarm.getSeqid()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 删除本地闹钟列表中存在的闹钟
     *
     * @param alarm
     * @return
     */
    protected boolean alarmDeleteLocal(SceneAlarmClock alarm) {
        boolean result = false;
        List<SceneAlarmClock> alarms = AlarmUtils.alarmGetLocal();
        // An alarm whose seqid is not in the local list leaves the list untouched and returns
        // false.
        if (containsAlarm(alarms, alarm)) {
            alarms.remove(alarm);
            // The result is whatever alarmInitLocal reports after the list is written back.
            result = AlarmUtils.alarmInitLocal(alarms);
        } else {
            LogUtil.logE("删除闹钟失败，未找到闹钟");
        }
        return result;
    }
}
