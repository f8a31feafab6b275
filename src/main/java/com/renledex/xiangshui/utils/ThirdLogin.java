/*
 * Logs the user in through a third-party account as a background task, then picks the next screen.
 * onPreExe notes the start time and may show a blocking loading dialog. doInBackground posts uid,
 * openId and nickname to the login endpoint. On status 0 it saves them, fills GlobalInfo and
 * preferences from the response, and makes more blocking requests for devices, scenes, sleep
 * reminders, descriptions and demo data. onPostExecute then works through mHandler: it either
 * shows an error toast or calls goWhere, which reads go2Where as the background step may have
 * changed it.
 */
package com.renledex.xiangshui.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.SynDataActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.db.ParseDescription;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.scenes.bean.SceneConfigBase;
import com.renledex.xiangshui.scenes.utils.OnlineMusicUtil;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Boolean that doInBackground returns is the value onPostExecute gets, and it chooses between
 * going on to the next screen and showing an error toast.
 */
public class ThirdLogin extends BaseTask<Void, Void, Boolean> {

    private String TAG = this.getClass().getSimpleName();

    /**
     * These three keys are written to the application's mSp preferences only after the server
     * answers with status 0, so they hold the last accepted third-party login.
     */
    public final static String KEY_THIRD_LOGIN_UID = "third_login_uid";
    public final static String KEY_THIRD_LOGIN_OPENID = "third_login_openId";
    public final static String KEY_THIRD_LOGIN_NICK_NAME = "third_login_nickname";

    public BaseNetActivity baseNetActivity;
    public LoadingDialog loadingDialog;
    public SharedPreferences loginPref;
    public ArrayList<User> members;
    /**
     * Screen selector read by goWhere: 1 opens the sync or main screen and 3 opens sex selection.
     * doInBackground sets it to 4 when more than one member comes back, and goWhere starts no
     * activity for 4.
     */
    public int go2Where;
    long startTime, endTime;
    /**
     * Set from the server's "msg" only when status is non-zero; if it stays empty, onPostExecute
     * shows the login_fail string instead.
     */
    String errMsg;
    public Handler mHandler;
    public MusicComparator musicComparator;
    /**
     * Stays -1 until a response is parsed, then holds the status of the most recent login reply.
     */
    int status = -1;

    String uid, openId, nickName;

    /**
     * Controls both creating the dialog in onPreExe and dismissing it in onPostExecute, so those
     * two steps stay paired.
     */
    public boolean showLoadingDialog;


    public ThirdLogin(BaseNetActivity baseNetActivity,
                      String uid, String openId, String nickName,
                      LoadingDialog loadingDialog,
                      SharedPreferences loginPref,
                      ArrayList<User> members,
                      int go2Where,
                      MusicComparator musicComparator,
                      Handler mHandler,
                      boolean showLoadingDialog) {
        super(baseNetActivity);
        this.uid = uid;
        this.openId = openId;
        this.nickName = nickName;
        this.loadingDialog = loadingDialog;
        this.baseNetActivity = baseNetActivity;
        this.loginPref = loginPref;
        this.members = members;
        this.go2Where = go2Where;
        this.musicComparator = musicComparator;
        this.mHandler = mHandler;

        this.showLoadingDialog = showLoadingDialog;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Dismisses whatever loadingDialog points to at that moment, which is the one made in
        // onPreExe if it ran with showLoadingDialog set.
        loadingDialog.dismiss();
    }

    @Override
    protected void onPreExe() {
        startTime = System.currentTimeMillis();
        // The dialog passed to the constructor is replaced with a new one only when the activity
        // is alive and showLoadingDialog is true; otherwise the passed instance is kept.
        if (ActivityUtil.isActivityAlive(baseNetActivity)) {
            if (showLoadingDialog) {
                loadingDialog = new LoadingDialog(baseNetActivity);
                loadingDialog.setMessage(R.string.loding);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        String url = WebUrlConfig.URL_THIRD_PART_LOGIN;

        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("uid", uid);
        args.put("thirdPlatform", "100");
        // otherInfo goes as JSON object text whose only key is openId. The same args map is later
        // passed to SleepUtil.getUserAd.
        args.put("otherInfo", "{\"openId\":\"" + openId + "\"}");
        args.put("nickname", nickName);

        // 仅在服务器信息解析失败时重试
        for (int tryCount = 0; tryCount < 2; tryCount++) {
            // At most two passes. The continue after a failed parseServerInfo is the only way to
            // reach a second pass; any other non-success ends at the return false below. A second
            // pass repeats the request and all preference writes before that point.
            try {
                String res = NetUtils.post(url, args, false);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    status = json.optInt("status");
                    if (status == 0) {
                        SharedPreferences mSp = SleepaceApplication.getInstance().mSp;
                        SharedPreferences.Editor edit = mSp.edit();
                        // Credentials are committed before the rest of the reply is read, so they
                        // stay saved even if a later step returns false or throws.
                        edit.putString(KEY_THIRD_LOGIN_UID, uid);
                        edit.putString(KEY_THIRD_LOGIN_OPENID, openId);
                        edit.putString(KEY_THIRD_LOGIN_NICK_NAME, nickName);
                        edit.commit();

                        json = json.optJSONObject("data");
                        int unReadMessage = json.optInt("unReadMessage");
                        int unReadFriendRequest = json.optInt("unReadFriendRequest");
                        // goWhere reads this flag to send a first login to sex selection, unless
                        // more than one member was returned.
                        GlobalInfo.isFirstLogin = json.optBoolean("firstLogin");
                        // 解析跳转地址
                        JSONObject system = json.optJSONObject("system");
                        String sleepSystem = system.optString("sleepSystem");
                        String chunyu = system.optString("chunyu3.0");
                        String describe = system.optString("describe");
                        //睡眠计划
                        String strSleepPlan = system.optString("smplan");
                        String strXMLY = system.optString("xmly");
                        SleepUtil.SetGlobalInfos(sleepSystem, chunyu, strSleepPlan,strXMLY);
                        //是否有新好友请求
                        GlobalInfo.mHaveNewFriendRequest = unReadFriendRequest > 0;
                        GlobalInfo.mUnReadMessage = unReadMessage;
                        // If no version is stored yet, the bundled description version is the
                        // default. A different server value makes the description URL be saved
                        // again and the new version be stored, so this happens once per version
                        // change.
                        String localVersion = SleepaceApplication.getInstance().mSp.getString("newest_desc_version", ParseDescription.getInfo("version"));
                        if (!describe.equals(localVersion)) {
                            SleepUtil.reSaveDescURL();
                            SleepaceApplication.getInstance().mSp.edit().putString("newest_desc_version", describe).commit();
                        }
                        // edit2 is used again below for userInfo, members and platforms, and each
                        // put there has its own commit.
                        SharedPreferences.Editor edit2 = loginPref.edit();
                        edit2.commit();

                        try {
                            JSONObject serverInfo = json.getJSONObject("serverInfo");
                            boolean result = JsonParser.parseServerInfo(serverInfo);
                            if (!result) {
                                continue;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        try {
                            JSONObject systemObj = json.optJSONObject("system");
                            if (systemObj != null) {
                                // getString throws if adviceCommentVersion is absent, and parseInt
                                // throws on non-numeric text. Both are caught just below, so
                                // comment data is then not downloaded but login goes on.
                                String advice = systemObj.getString("adviceCommentVersion");
                                if (!TextUtils.isEmpty(advice)) {
                                    int adviceCommentVersion = Integer.parseInt(advice);
                                    AnalysisServer pt = new AnalysisServerImpi();
                                    pt.DownCommentDataFromServer(adviceCommentVersion);
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        // When this flag is set, the returned members fill the caller's list.
                        // Example: two members make len 2, so go2Where becomes 4 and no current
                        // user is set here. With one member, that member becomes the current user
                        // and is saved as userInfo.
                        boolean membersArgument = json.optBoolean("fistLogin2");
                        if (membersArgument) {
                            JSONArray jsMem = json.optJSONArray("members");
                            int len = jsMem.length();
                            for (int i = 0; i < len; i++) {
                                User mem = JsonParser.parseUserInfo(jsMem.getJSONObject(i));
                                members.add(mem);
                            }
                            if (len > 1) {
                                go2Where = 4;
                            } else {
                                User user = members.get(0);
                                GlobalInfo.setCurrentUser(user);
                                edit2.putString("userInfo", user.getJsonString());
                                edit2.commit();
                            }
                        } else {
                            // Normal path: the "user" object is saved as userInfo and becomes
                            // GlobalInfo's current user before the later steps that add to
                            // GlobalInfo.user.
                            JSONObject oj = json.optJSONObject("user");
                            edit2.putString("userInfo", oj.toString());
                            edit2.commit();
                            GlobalInfo.setCurrentUser(JsonParser.parseUserInfo(oj));
                            JSONObject userExt = json.optJSONObject("userExt");
                            int tempTemperatureType = 0x01;
                            if (userExt != null) {
                                // The default 0x01 is used only without userExt. The value is
                                // narrowed to a byte, so for example 257 would be stored as 1.
                                tempTemperatureType = (byte) userExt.optInt("temperatureType");
                            }
                            SPUtils.saveWithUserId("the_temperature_unit", tempTemperatureType);

                            JSONArray jfriends = json.optJSONArray("friends");
                            int fcount = jfriends == null ? 0 : jfriends.length();
                            if (fcount > 0)
                                SPUtils.saveWithUserId("friends", jfriends.toString());

                            // Cleared first so that a repeated login, or the second pass of the
                            // loop, does not add the same members twice. Every member parsed here
                            // gets userGroup 2.
                            GlobalInfo.members.clear();
                            JSONArray jmembers = json.optJSONArray("members");
                            int mcount = jmembers == null ? 0 : jmembers.length();
                            for (int i = 0; i < mcount; i++) {
                                User m = JsonParser.parseUserInfo(jmembers.getJSONObject(i));
                                m.userGroup = 2;
                                GlobalInfo.members.add(m);
                            }
                            if (mcount > 0)
                                edit2.putString("members", jmembers.toString()).commit();

                            JSONArray jPlatforms = json.optJSONArray("thirdPlatform");
                            int pcount = jPlatforms == null ? 0 : jPlatforms.length();
                            for (int i = 0; i < pcount; i++) {
                                User.ThirdPlatform platform = JsonParser.parsePlatform(jPlatforms.getJSONObject(i));
                                // Platforms are added to the user object set from "user" a few
                                // lines above.
                                GlobalInfo.user.platforms.add(platform);
                            }
                            if (pcount > 0) {
                                edit2.putString("platforms", jPlatforms.toString()).commit();
                            }

                            // The device list is fetched only on the normal path. A null reply
                            // skips device and gesture setup, but scene and sleep setup below
                            // still run.
                            String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null, false);
                            if (deviceRes != null) {
                                JSONObject json2 = new JSONObject(deviceRes);
                                int status2 = json2.optInt("status");
                                if (status2 == 0) {
                                    JSONArray jsonArr = json2.optJSONArray("data");
                                    String deviceInfo = "";
                                    if (jsonArr != null) {
                                        deviceInfo = jsonArr.toString();
                                    }
                                    SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                    JsonParser.parseDeviceInfo(deviceInfo, false);
                                    int deviceCount = GlobalInfo.user.getDevices().size();
                                    String tag;
                                    for (int i = 0; i < deviceCount; i++) {
                                        Device device = GlobalInfo.user.getDevices().get(i);
                                        // Only the three Nox types get a night-light config
                                        // request, one blocking post per device. Other device
                                        // types fall through the switch unchanged.
                                        switch (device.deviceType) {
                                            case DeviceType.NOX:
                                            case DeviceType.NOX2:
                                            case DeviceType.NOX2W:
                                                HashMap<String, Object> map = new HashMap<>();
                                                map.put("deviceId", device.deviceId);
                                                String smallLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, map);
                                                LogUtil.log(TAG + " bind ok device:" + device + ",config:" + smallLightConfig);
                                                ((Nox) device).smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);
                                                if (smallLightConfig == null) {
                                                    smallLightConfig = "";
                                                }
                                                tag = device.deviceId + "_key_small_light_config";
                                                SPUtils.saveWithUserId(tag, smallLightConfig);
                                                break;
                                        }
                                    }
                                    // Gesture settings are loaded only when the device list reply
                                    // had status 0.
                                    LoginUtils.getGestureSetting();
                                }
                            }
                            JsonParser.parseNoxInfo(userExt);

                            String json3 = NetUtils.post(WebUrlConfig.URL_COMPOSITE, null);
                            // A failed composite parse ends the whole login with false, even
                            // though credentials, user, members and device data are already saved
                            // above.
                            boolean isSuccess = SceneUtils.parseCompositeInfo(json3);
                            if (isSuccess == false) {
                                return false;
                            }
                            //助眠配置为喜马拉雅音乐时，获取曲目名称
                            SceneConfigBase configBase =  SceneUtils.getSceneSleepHelperConfig(100);
                            // Only a sleep helper config whose music source is the XMLY online
                            // library leads to a track-name lookup.
                            if (configBase != null && Music.isXMLYMusic(Music.MusicFrom.value2From((byte) configBase.getMusicFrom()))) {
                                StringBuilder trackIds = new StringBuilder();
                                // At most one id is added. When the sequence id is not positive
                                // the builder stays empty and no request is made.
                                if (configBase.getMusicSeqid() > 0) {
                                    trackIds.append(configBase.getMusicSeqid());
                                }
                                LogUtil.log(TAG + " login trackIds:" + trackIds);
                                if (!TextUtils.isEmpty(trackIds)) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("ids", trackIds.toString());
                                    // The request is asynchronous, so doInBackground goes on and
                                    // may return before the callback runs. The track name is saved
                                    // only when a callback arrives.
                                    CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
                                        @Override
                                        public void onSuccess(final BatchTrackList batchTrackList) {
                                            // Encodes the outcome for logging: -1 when the list is
                                            // null, -2 when its tracks are null, otherwise the
                                            // track count. Only a count above zero saves the first
                                            // track's name.
                                            int i = batchTrackList == null ? -1 : (batchTrackList.getTracks() == null ? -2 : batchTrackList.getTracks().size());
                                            LogUtil.log(TAG + " onSuccess batchTrackList size:" + i);
                                            if (i > 0) {
                                                Track track = batchTrackList.getTracks().get(0);
                                                OnlineMusicUtil.saveMusicName(track.getDataId(), track.getTrackTitle());
                                            }
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            LogUtil.log(TAG + " track onError i:" + i + ",s:" + s);
                                        }
                                    });
                                }
                            }

                            // A missing reply, a non-zero status or a missing remind object leaves
                            // the sleep reminder untouched; none of these fail the login.
                            String res3 = NetUtils.post(WebUrlConfig.URL_GET_SLEEP_CONFIG, null, false);
                            if (!TextUtils.isEmpty(res3)) {
                                json = new JSONObject(res3);
                                int status2 = json.optInt("status");
                                if (status2 == 0) {
                                    json = json.optJSONObject("data");
                                    JSONObject jsonRemind = json.optJSONObject("remind");
                                    if (jsonRemind != null) {
                                        GlobalInfo.sleepConfig.sleepRemind = JsonParser.parseSleepRemind(jsonRemind);

                                        // A positive weekday value means a repeating reminder,
                                        // which is always scheduled.
                                        if (GlobalInfo.sleepConfig.sleepRemind.getWeekday() > 0) {
                                            SleepRemindHelper.setRemind(baseNetActivity, GlobalInfo.sleepConfig.sleepRemind);
                                        } else {
                                            // One-off case: today's date at the start time. For
                                            // example, at 22:30 a start of 22:00 gives a past time
                                            // and nothing is scheduled, while 23:00 is scheduled.
                                            // The config is saved locally either way.
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.set(Calendar.HOUR_OF_DAY, GlobalInfo.sleepConfig.sleepRemind.startHour);
                                            calendar.set(Calendar.MINUTE, GlobalInfo.sleepConfig.sleepRemind.startMinute);
                                            if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                                                SleepRemindHelper.setRemind(baseNetActivity, GlobalInfo.sleepConfig.sleepRemind);
                                            }
                                        }
                                        SleepRemindHelper.saveConfig2Local(GlobalInfo.sleepConfig.sleepRemind);
                                    }
                                }
                            }
                        }

                        //获取简介
                        Map<String, Object> arg = new HashMap<String, Object>();
                        arg.put("channelId", "10200");
                        // The whole reply text is stored under url_interpretation, and only when
                        // status is 0 and the descriptions array has at least one item.
                        String mDescribUrl = NetUtils.post(WebUrlConfig.URL_DESCRIPTION, arg, false);
                        LogUtil.e(TAG, "------WebUrlConfig.URL_DESCRIPTION--------mDescribUrl:  " + mDescribUrl);
                        if (!TextUtils.isEmpty(mDescribUrl)) {
                            JSONObject jsonObject = new JSONObject(mDescribUrl);
                            int status1 = jsonObject.optInt("status");
                            if (status1 == 0) {
                                JSONObject jsonData = (JSONObject) jsonObject.opt("data");
                                if (jsonData != null) {
                                    JSONArray describeArray = jsonData.optJSONArray("descriptions");
                                    if (describeArray != null && describeArray.length() > 0) {
                                        SleepaceApplication.getInstance().mSp.edit().putString("url_interpretation", mDescribUrl).commit();
                                    }
                                }
                            }
                        }
                        SleepUtil.getUserAd(args);

                        // Current member id and sex are read from GlobalInfo.user after both
                        // branches, so on the members-flag path they come from whatever user
                        // GlobalInfo holds then.
                        SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
                        SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);

                        //获取demo数据
                        HistoryDataServer historyDataServer = new HistoryDataServer();
                        // Demo data is downloaded synchronously, so this also delays the result
                        // and keeps the loading dialog up until it ends.
                        historyDataServer.downloadDemoDataSync(GlobalInfo.user.getUserId());

                        return true;
                    } else {
                        // A non-zero status falls through to the return false below without
                        // retrying.
                        errMsg = json.optString("msg");
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // Any exception, including JSON errors from later steps, ends the task with false
                // right away instead of retrying.
                return false;
            }
            // Reached on an empty reply or a non-zero status, so only the continue above can start
            // a second pass.
            return false;
        }
        // Reached only when parseServerInfo failed on both passes.
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        endTime = System.currentTimeMillis();
        long diffTime = 0L;
        if (diffTime < 0) {
            diffTime = 0;
        }
        // The result is handled in a runnable posted with zero delay. It first checks the activity
        // is still alive, because the activity may have closed while the task ran.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtil.isActivityAlive(baseNetActivity))
                    return;
                if (showLoadingDialog)
                    loadingDialog.dismiss();
                if (result) {
                    if (GlobalInfo.user.getUserId() != 0) {
                        // Storing uid as the password is skipped when the current user id is 0.
                        GlobalInfo.user.password = uid;
                    }
                    // Marks in loginPref which login method succeeded; this is written only on
                    // success, before navigation.
                    loginPref.edit().putInt("THIRD_PART_LOGIN_KEY", 0x03).commit();
                    goWhere();
                } else {
                    // Falls back to the localized failure text when the server gave no message or
                    // the task failed before a reply was parsed.
                    if (TextUtils.isEmpty(errMsg))
                        errMsg = baseNetActivity.getString(R.string.login_fail);
                    Toast.makeText(baseNetActivity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }, diffTime);
    }

    private void goWhere() {
        // Order matters: a first-login flag sends the user to sex selection, but never overrides
        // 4, which marks a multi-member result.
        if (go2Where != 4) {
            if (GlobalInfo.isFirstLogin) {
                go2Where = 3;
            }
        }

        // The value is copied into a final local so the posted runnable uses the target chosen at
        // this moment.
        final int where = go2Where;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (where == 1) {
                    // Sync screen when online and the activity's count is non-zero, and this
                    // activity finishes. Otherwise MainActivity opens without calling finish. In
                    // both cases the activity is popped from the application's stack.
                    if (NetUtils.isNetworkConnected(baseNetActivity) && baseNetActivity.count != 0) {
                        Intent intent = new Intent(baseNetActivity, SynDataActivity.class);
                        baseNetActivity.startActivity(intent);
                        baseNetActivity.finish();
                    } else {
                        Intent intent = new Intent(baseNetActivity, MainActivity.class);
                        baseNetActivity.startActivity(intent);
                    }
                    SleepaceApplication.getInstance().popActivity(baseNetActivity);
                } else if (where == 3) {
                    // The extra tells SexSelectActivity it was opened after registration, and this
                    // activity is finished and popped so back navigation does not return to login.
                    Intent intent = new Intent(baseNetActivity, SexSelectActivity.class);
                    intent.putExtra("extra_from", "RegisterActivity");
                    baseNetActivity.startActivity(intent);
                    baseNetActivity.finish();
                    SleepaceApplication.getInstance().popActivity(baseNetActivity);
                }
            }
        }, 0);
    }

}
