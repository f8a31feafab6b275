/*
 * Decides whether to show an upgrade prompt for one of the user's devices, and fetches the latest
 * app and device version data from the server. checkUpdate(BaseActivity, short) first checks for a
 * network and the shared GlobalInfo.mClickedCloseUpdate flag. It then reads the per-user ignored
 * version from context.mSp and routes Nox and Nox2W types to updateNoxPro and updateNoxPro2; other
 * BLE types get an inline dialog. Each path that shows an UpgradeDialog sets mClickedCloseUpdate,
 * and the dialog's listener either starts an upgrade activity with request code 1015 or records
 * the offered version as ignored. CheckUpdateTask fills GlobalInfo.appVerInfo and the device
 * versions that these checks read, so the checks only reflect server data after it has completed.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.Nox2WUpgradeActivity;
import com.renledex.xiangshui.common.activitys.NoxUpgradeActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUpdateUtil {
    private static final String TAG = CheckUpdateUtil.class.getSimpleName();

    /**
     * Starts the version fetch off the main thread; cb receives 0 after a successful parse and
     * 0x100 on any failure or cancellation.
     */
    public static void checkUpdate(final SleepCallBack cb, final Context context) {
        new CheckUpdateTask(cb, context).execute();
    }

    /**
     * Returns true only when an upgrade dialog was actually shown. The ignored-version key is the
     * user id and device type joined as text, e.g. user 42 and type 3 give "423". When nothing was
     * ignored, 0f is read, so any new version passes the comparison until the user ignores one.
     */
    public static boolean checkUpdate(final BaseActivity context, final short deviceType) {
        // While the flag is true, every call returns false here without looking at versions.
        if (NetUtils.isNetworkConnected(context) && !GlobalInfo.mClickedCloseUpdate) {
            final Device device = GlobalInfo.user.getDevice(deviceType);
            boolean isUpdate = false;
            VersionInfo versionInfo = GlobalInfo.getDeviceVersion(deviceType);
            float ignorVer = context.mSp.getFloat("" + GlobalInfo.user.getUserId() + deviceType, 0f);
            if (deviceType == DeviceType.NOX) {
                isUpdate = updateNoxPro(versionInfo, ignorVer, context, device);
            } else if (deviceType == DeviceType.NOX2W) {
                isUpdate = updateNoxPro2(versionInfo, ignorVer, context, device);
            } else if (DeviceType.isBleDevice(deviceType)) {
                // Plain BLE devices also need Bluetooth to be on. The newVerCode != ignorVer test
                // skips an ignored version: ignorVer 25 suppresses newVerCode 25, but a later 26
                // prompts again.
                if (BluetoothUtil.isBluetoothEnabled() && versionInfo.hasNewVersion() && versionInfo.newVerCode != ignorVer) {
                    // the monitor device of a Nox scene is upgraded through the Nox
                    if (SceneUtils.hasNox() && (SceneUtils.getMonitorDeviceType(100) == deviceType)) {
                    } else {
                        // Reached only when the device is not the monitor of a scene that has a
                        // Nox; in that other case nothing is shown and isUpdate stays false.
                        UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                            @Override
                            public void onUpgrade() {
                                Intent intent = new Intent(context, UpgradeActivity.class);
                                intent.putExtra("device", device);
                                context.startActivityForResult(intent, 1015);
                            }

                            @Override
                            public void onIgnor() {
                                // Stores the version currently offered so that later checks skip
                                // it. The value is reread from GlobalInfo at click time rather
                                // than captured when the dialog opened.
                                context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + deviceType,
                                        GlobalInfo.getDeviceVersion(deviceType).newVerCode).commit();
                            }

                            @Override
                            public void onClose() {
                            }
                        };
                        UpgradeDialog upgradeDialog = new UpgradeDialog(context, deviceType);
                        upgradeDialog.setOperationListener(listener);
                        upgradeDialog.show();
                        GlobalInfo.mClickedCloseUpdate = true;
                        isUpdate = true;
                    }
                }
            }
            return isUpdate;
        }
        return false;
    }

    /**
     * Unlike updateNoxPro, the Nox2W connection state is only logged and never blocks the prompt.
     * When SceneUtils.hasDevice(100, ...) holds and the scene's monitor is a RESTON or SLEEPDOT
     * type with its own pending upgrade under the conditions below, no dialog is shown and false
     * is returned. Otherwise a dialog is shown and true is returned.
     */
    public static boolean updateNoxPro2(VersionInfo versionInfo, float ignorVer, final BaseActivity context, final Device device) {
        if (versionInfo.hasNewVersion() && versionInfo.newVerCode != ignorVer) {
            // The cast relies on getManager returning a Nox2WManager for this device; here the
            // manager is used only for the log line.
            final Nox2WManager nox2WManager = (Nox2WManager) DeviceManager.getManager(context, device);
            LogUtil.log(TAG + " checkUpdateNox nox isConnect:" + nox2WManager.isConnected());
            if (SceneUtils.hasDevice(100, device.deviceType)) {
                Device bleDevice = null;
                short deviceType = SceneUtils.getMonitorDeviceType(100);
                if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2
                        || deviceType == DeviceType.SLEEPDOT
                        || deviceType == DeviceType.SLEEPDOT2) {
                    VersionInfo bleVer = GlobalInfo.getDeviceVersion(deviceType);
                    if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2) {
                        // A RESTON monitor counts only while GlobalInfo.getSceneStatus() is false.
                        if (bleVer.hasNewVersion() && !GlobalInfo.getSceneStatus()) {
                            bleDevice = GlobalInfo.user.getDevice(deviceType);
                        }
                    } else if (deviceType == DeviceType.SLEEPDOT
                            || deviceType == DeviceType.SLEEPDOT2) {
                        // A SLEEPDOT monitor counts only while isInSleepdotRange is false for the
                        // user's device of that type.
                        if (bleVer.hasNewVersion() && !SceneUtils.isInSleepdotRange(GlobalInfo.user.getDevice(deviceType))) {
                            bleDevice = GlobalInfo.user.getDevice(deviceType);
                        }
                    }
                }

                // A non-null bleDevice means the monitor has its own pending upgrade, so execution
                // falls through to return false without a dialog.
                if (bleDevice != null) {
                } else {
                    UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                        @Override
                        public void onUpgrade() {
                            Intent intent = new Intent(context, Nox2WUpgradeActivity.class);
                            intent.putExtra("extra_device", device);
                            // The scene path adds extra_from with this class's simple name; the
                            // non-scene path below sends only extra_device.
                            intent.putExtra("extra_from", CheckUpdateUtil.class.getSimpleName());
                            context.startActivityForResult(intent, 1015);
                        }

                        @Override
                        public void onIgnor() {
                            context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                    GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                        }

                        @Override
                        public void onClose() {
                        }
                    };
                    UpgradeDialog upgradeDialog = new UpgradeDialog(context, device.deviceType);
                    upgradeDialog.setOperationListener(listener);
                    upgradeDialog.show();
                    GlobalInfo.mClickedCloseUpdate = true;
                    return true;
                }
            } else {
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        Intent intent = new Intent(context, Nox2WUpgradeActivity.class);
                        intent.putExtra("extra_device", device);
                        context.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {
                    }
                };
                UpgradeDialog upgradeDialog = new UpgradeDialog(context, device.deviceType);
                upgradeDialog.setOperationListener(listener);
                upgradeDialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without a dialog when the Nox is disconnected or not online. On the scene path
     * a dialog is always shown; monitorDevice only decides whether a RESTON or SLEEPDOT monitor is
     * passed to NoxUpgradeActivity as the bleDevice extra.
     */
    public static boolean updateNoxPro(VersionInfo versionInfo, float ignorVer, final BaseActivity context, final Device device) {
        if (versionInfo.hasNewVersion() && versionInfo.newVerCode != ignorVer) {
            final NoxManager noxManager = (NoxManager) DeviceManager.getManager(context, device);
            LogUtil.log(TAG + " checkUpdateNox nox isConnect:" + noxManager.isConnected() + ",noxOnlie:" + noxManager.isNoxOnline() + ",bleOnline:" + noxManager.isBleOnline());
            if (!noxManager.isConnected() || !noxManager.isNoxOnline()) {
                return false;
            }
            if (SceneUtils.hasDevice(100, device.deviceType)) {
                Device monitorDevice = null;
                short deviceType = SceneUtils.getMonitorDeviceType(100);
                if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2
                        || deviceType == DeviceType.SLEEPDOT
                        || deviceType == DeviceType.SLEEPDOT2) {
                    VersionInfo bleVer = GlobalInfo.getDeviceVersion(deviceType);
                    LogUtil.log(TAG + " updateNoxPro bleVer:" + bleVer + ",inRange:" + SceneUtils.isInSleepdotRange(monitorDevice) + ",bleOnline:" + noxManager.isBleOnline());
                    if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2) {
                        // Here the monitor must also be online through the Nox (isBleOnline), a
                        // condition updateNoxPro2 does not check.
                        if (bleVer.hasNewVersion() && !GlobalInfo.getSceneStatus() && noxManager.isBleOnline() ) {
                            monitorDevice = GlobalInfo.user.getDevice(deviceType);
                        }
                    } else if (deviceType == DeviceType.SLEEPDOT
                            || deviceType == DeviceType.SLEEPDOT2) {
                        if (bleVer.hasNewVersion() && !SceneUtils.isInSleepdotRange(GlobalInfo.user.getDevice(deviceType)) && noxManager.isBleOnline() ) {
                            monitorDevice = GlobalInfo.user.getDevice(deviceType);
                        }
                    }
                }
                if (monitorDevice != null && !noxManager.isBleOnline()) {
                }
                // Copied to a final local because the anonymous listener can capture only
                // effectively final variables, and monitorDevice is reassigned above.
                final Device bleDevice = monitorDevice;
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        Intent intent = new Intent(context, NoxUpgradeActivity.class);
                        // bleDevice is null when the monitor type did not match or its conditions
                        // failed; in that case the extra is left out.
                        if (bleDevice != null) {
                            intent.putExtra("bleDevice", bleDevice);
                        }
                        intent.putExtra("extra_from", CheckUpdateUtil.class.getSimpleName());
                        intent.putExtra("noxDevice", device);
                        context.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {
                    }
                };
                UpgradeDialog upgradeDialog = new UpgradeDialog(context, device.deviceType);
                upgradeDialog.setOperationListener(listener);
                upgradeDialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            } else {
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        // Outside a scene, only the Nox itself is passed, without extra_from.
                        Intent intent = new Intent(context, NoxUpgradeActivity.class);
                        intent.putExtra("noxDevice", device);
                        context.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {
                    }
                };
                UpgradeDialog upgradeDialog = new UpgradeDialog(context, device.deviceType);
                upgradeDialog.setOperationListener(listener);
                upgradeDialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            }

        }
        return false;
    }



    /**
     * True when the type has a new version and either it is not the monitor type of scene 100, or
     * the scene's sleep-help type is neither 2 nor 12. E.g. a matching monitor with sleep-help
     * type 2 gives false, while a non-matching monitor gives true whatever the sleep-help type.
     */
    public static boolean showUpdateTips(short deviceType) {
        VersionInfo ver = GlobalInfo.getDeviceVersion(deviceType);
        return (ver.hasNewVersion()
                && (SceneUtils.getMonitorDeviceType(100) != deviceType
                    || (SceneUtils.getSleepHelpDeviceType(100) != 2 
                    && SceneUtils.getSleepHelpDeviceType(100) != 12)));
    }
    
    /**
     * Same shape as showUpdateTips, but a matching monitor is excluded when the sleep-help type is
     * 2 or the alarm type is 2. E.g. monitor matches, sleep-help 5 and alarm 2 give false.
     */
    public static boolean hasNewVersion(short deviceType) {
    	VersionInfo ver = GlobalInfo.getDeviceVersion(deviceType);
    	return (ver.hasNewVersion() 
                && (SceneUtils.getMonitorDeviceType(100) != deviceType
                    || (SceneUtils.getSleepHelpDeviceType(100) != 2
                    && SceneUtils.getAlarmDeviceType(100) != 2)));
    }

    /**
     * Background fetch of app and device version info; a true result means the server answered
     * with status 0 and the payload was parsed.
     */
    private static final class CheckUpdateTask extends BaseTask<Void, Void, Boolean> {
        private SleepCallBack cb;

        CheckUpdateTask(SleepCallBack cb, Context context) {
            super(context);
            this.cb = cb;
        }

        @Override
        protected void onPreExe() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returning false here still reaches onPostExecute, so cb receives 0x100 when there is
            // no network.
            if (!NetUtils.isNetworkConnected(SleepaceApplication.getInstance())) {
                return false;
            }
            String result;
            HashMap<String, Object> args = new HashMap<String, Object>();
            String language = "zh-cn";
            if (TextUtils.isEmpty(language)) {
                LanguageUtil.restartAppWhenLanguageChange(SleepaceApplication.getInstance());
            }
            args.put("lang", language);
            args.put("platform", "1");
            // The current version code is cast to int and sent as text.
            args.put("appVer", String.valueOf((int) GlobalInfo.appVerInfo.curVerCode));
            args.put("status", String.valueOf(3));
            args.put("channelId", "10200");
            try {
                result = NetUtils.post(WebUrlConfig.URL_CHECK_UPDATE, args, false);
                LogUtil.e(TAG, "-------doInBackground--------res:  " + result);
                if (null != result) {
                    // Any exception from the request or from parsing is caught below and ends in
                    // false. This includes a missing data object, which makes the optJSONObject
                    // call on data throw.
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status") == 0) {
                        JSONObject data = json.optJSONObject("data");
                        JSONObject appVer = data.optJSONObject("newestApp");
                        // Without newestApp, the previous app fields keep their values, but
                        // updateType is still overwritten.
                        if (appVer != null) {
                            GlobalInfo.appVerInfo.newVerCode = appVer.optInt("appVerCode");
                            GlobalInfo.appVerInfo.newVerName = appVer.optString("appVerName");
                            GlobalInfo.appVerInfo.updateInfo = appVer.optString("descr");
                            GlobalInfo.appVerInfo.fileUrl = appVer.optString("url");
                            GlobalInfo.appVerInfo.fileLen = appVer.optInt("fileLen");
                        }
                        GlobalInfo.appVerInfo.updateType = data.optInt("upgradeType");
                        JSONArray ja = data.optJSONArray("deviceVersions");
                        if (null != ja) {
                            ja.length();
                        }
                        JsonParser.parseVersionInfoArray(ja);
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Maps the outcome to a callback code with an empty message: 0 for success, 0x100 for
            // failure.
            if (cb != null) cb.sleepCallBack(result ? 0 : 0x100, "");
        }

        @Override
        public void onCancel() {
            super.onCancel();
            // A cancelled task reports the same code as a failed fetch.
            if (cb != null) cb.sleepCallBack(0x100, "");
        }
    }
}
