/*
 * Handles login-side work. It validates typed credentials and shows a toast for the first problem
 * found. It rebuilds the signed-in session from values cached in SharedPreferences when offline.
 * It strips the phone prefix from an account for display, and pulls per-device settings and music
 * lists from the server into local storage. SocketHandler is a main-thread Handler whose subclass
 * supplies the Activity used to show a connecting dialog or to ask for Bluetooth to be turned on.
 * The server helpers use NetUtils.post, which returns the reply text, so the caller waits for each
 * reply in turn.
 */
package com.renledex.xiangshui.splash.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.devices.bean.ResultNox2Gesture;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils{
    public static final int THIRD_PART_LOGIN_WAY = 0x03;
    /**
     * Has the same value as THIRD_PART_LOGIN_WAY, but it does not clash with any request code in
     * RegisterUtils (0x01, 0x02, 0x05 to 0x08).
     */
    public static final int LOGIN_REQUEST_CODE = 0x03;
    public static final String THIRD_PART_LOGIN_KEY = "THIRD_PART_LOGIN_KEY"; 

    /**
     * Message what value that SocketHandler treats as a Bluetooth-off report: it closes the dialog
     * and asks the system to enable Bluetooth.
     */
    public static final int ERR_BLUETOOTH_NOT_OPEN = 0x300;
    
    private static final int MSG_START_CONNECT = 0x200;

    private static final String TAG = "LoginUtils";
    
    /**
     * Subclasses must implement getActivity. Both message cases use it, and the start-connect case
     * uses it with no null check, so it must return a live Activity whenever showDialog is true.
     */
    public static abstract class SocketHandler extends Handler{
        private boolean showDialog;
        /**
         * Created only on MSG_START_CONNECT with showDialog set, so it stays null otherwise, hence
         * the null check before dismissing.
         */
        private LoadingDialog connectDialog;

        public SocketHandler(boolean showDialog){
            this.showDialog = showDialog;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case MSG_START_CONNECT:
                if(showDialog){
                    connectDialog = new LoadingDialog(getActivity());
                    // The dialog cannot be closed by back or an outside touch. Within this class
                    // only the Bluetooth-error branch dismisses it.
                    connectDialog.setCancelable(false);
                    connectDialog.setCanceledOnTouchOutside(false);
                     connectDialog.setMessage(R.string.connecting);
                     connectDialog.show();
                }
                break;
            case ERR_BLUETOOTH_NOT_OPEN:
                if(connectDialog != null && connectDialog.isShowing()){
                    connectDialog.dismiss();
                }
                // With no Activity, the enable request is skipped and nothing else reports the
                // error.
                if(getActivity() != null){
                    Intent enabler = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The user's answer comes back to that Activity's onActivityResult under
                    // request code 2457.
                    getActivity().startActivityForResult(enabler, 2457);
                }
                break;
            }
        }
        
        public abstract Activity getActivity();
    }

    public static boolean checkLoginArgs(Context context, String account, String pwd){
        // Checks run in a fixed order and stop at the first failure, which gets its toast. For
        // example, account "abc" with password "12345" fails the email/phone check, and the
        // password is never looked at.
        boolean checkSuccess = false;
        if(TextUtils.isEmpty(account)){
            Toast.makeText(context, context.getString(R.string.account_empty), Toast.LENGTH_SHORT).show();
        }else if(!CheckInvalidUtils.checkEmail(account) && !CheckInvalidUtils.checkPhoneNumber(account)){
            Toast.makeText(context, context.getString(R.string.account_type_erro), Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(pwd)){
            Toast.makeText(context, context.getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
        }else if(pwd.length()<6){//checkout the length of password
            Toast.makeText(context, context.getString(R.string.login_password_too_short), Toast.LENGTH_SHORT).show();
        }else{
        	checkSuccess = true;
        }
        return checkSuccess;
    }
    
    /**
     * Does nothing when the application instance is null. Otherwise it restores the user first and
     * the rest only if that worked, since every later step reads GlobalInfo.user.
     */
    public static void loginOffLine(){
    	if(SleepaceApplication.getInstance()!=null){
	    	SharedPreferences preferences = SleepaceApplication.getInstance().mSp;
	    	// Missing keys read as "", which the checks below treat as no cached data.
	    	String userInfo = preferences.getString("userInfo", "");
	    	String members = preferences.getString("members", "");
	    	String platforms = preferences.getString("platforms", "");
	    	boolean res = true;
	    	try {
	    		if(!TextUtils.isEmpty(userInfo)){
		    		JSONObject jUserInfo = new JSONObject(userInfo);
		    		User user = JsonParser.parseUserInfo(jUserInfo);
		    		// The stored user JSON does not include the password, so it is read from its
		    		// own preference key.
		    		user.password = preferences.getString("password", "");
		    		GlobalInfo.setCurrentUser(user);
		    		// Must come after setCurrentUser because it reads the user just placed in
		    		// GlobalInfo.
		    		SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
		    		SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
		    	}else{
		    		res = false;
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
				res = false;
			}
		    LogUtil.showMsg("LoginUtils loginOffLine---------res:"+res+",userInfo:"+userInfo);
		    if(res){
		    	// One try covers every remaining step, so a failure stops all later steps but
		    	// keeps what was already parsed. For example, with no "system" entry, new
		    	// JSONObject("") throws: scenes are restored but album info is not.
		    	try {
		    		if(!TextUtils.isEmpty(members)){
			    		JSONArray jMembers = new JSONArray(members);
			    		JsonParser.parseMembers(jMembers);
			    	}
			    	if(!TextUtils.isEmpty(platforms)){
			    		JSONArray jPlatforms = new JSONArray(platforms);
			    		JsonParser.parsePlatforms(jPlatforms);
			    	}
			    	// Read through SPUtils.getWithUserId, so the stored value belongs to the
			    	// current user.
			    	String deviceInfos = SPUtils.getWithUserId("deviceInfo", "");
			    	JsonParser.parseDeviceInfo(deviceInfos, true);
			    	int size = GlobalInfo.user.getDeviceCount();
			    	for(int i=0;i<size;i++){
			    		Device device = GlobalInfo.user.getDevices().get(i);
			    		switch(device.deviceType){
			    		case DeviceType.NOX:
			    		case DeviceType.NOX2:
			    		case DeviceType.NOX2W:
		                	// Small-light settings are cached per device. Device id "A1" gives the
		                	// key "A1_key_small_light_config".
		                	String key = device.deviceId+"_key_small_light_config";
		                	String smallLightConfig= SPUtils.getWithUserId(key, "");
		                	// The cast relies on every NOX, NOX2 and NOX2W device being a Nox
		                	// instance.
		                	Nox nox = (Nox)device;
		                	nox.smallLight = JsonParser.parseNoxLightConfig(smallLightConfig);
			            	break;
			    		}
			    	}
			    	// Scenes are read from the plain preferences under "scene_" plus the user id,
			    	// not through SPUtils.
			    	String scenes = preferences.getString("scene_"+GlobalInfo.user.getUserId(), "");
			    	SceneUtils.parseSceneInfos(scenes);
			    	
			    	JSONObject jSystems = new JSONObject(preferences.getString("system", ""));
			    	// optString gives "" for any missing key, so absent entries reach SleepUtil as
			    	// empty strings.
			    	String sleepSystem = jSystems.optString("sleepSystem");
			    	String chunyu = jSystems.optString("chunyu3.0");
			    	String strSleepPlan = jSystems.optString("smplan");
			    	String strXMLY = jSystems.optString("xmly");
			    	SleepUtil.SetGlobalInfos(sleepSystem, chunyu, strSleepPlan, strXMLY);

			    	// 用户专辑信息的材料
			    	SceneSleep sleepAidScene = (SceneSleep)SceneUtils.getScene(100);
			    	// If scene 100 is missing or not a SceneSleep, the exception goes to the catch
			    	// below and only album parsing is skipped, because this is the last step.
			    	String jAlbumInfos = SPUtils.getWithUserId("user_album_list_" + sleepAidScene.getSleepAidDeviceType(), "");
			    	JsonParser.parseAlbumInfo(jAlbumInfos);

				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
    	}
    }
    
    public static void initDeviceServer(){
    }
    
    /**
     * remove the "+86 " phone prefix of account
     * @param account
     * @return
     */
    public static String removePrefix(String account){
    	String showAccount = account;
    	// PHONE_PREFIX is four characters, so substring(4) removes it when the account starts with
    	// it: "+86 123" becomes "123".
    	if(account.contains(RegisterUtils.PHONE_PREFIX)){
    		showAccount = showAccount.substring(4);
    	}
    	return showAccount;
    }

	/**
	 * 获取nox2手势设置，并保存本地
	 */
	public static void getGestureSetting(){
		// Expects GlobalInfo.user to be set. Only NOX2 devices are queried, one blocking request
		// each, in list order.
		for (Device device: GlobalInfo.user.getDevices()) {
			if(device != null && device.deviceType == DeviceType.NOX2){
				HashMap<String, Object> parmas = new HashMap<>();
				parmas.put("deviceId", device.deviceId);
				parmas.put("deviceType", device.deviceType);
				String result = NetUtils.post("/pro/config/device/setting/info/v2", parmas);
				Log.e("LoginUtils", "getGestureSetting================== result = "+result);
				if(!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					ResultNox2Gesture resultNox2Gesture = gson.fromJson(result, ResultNox2Gesture.class);
					// A reply is saved only when its status is 0 and it has a data block. Any
					// other reply, or an empty one, leaves the earlier stored settings in place.
					if (resultNox2Gesture.getStatus() == 0 && resultNox2Gesture.getData() != null) {
						Nox2Gesture gestures = resultNox2Gesture.getData();
						// The key is built from the user and the device type, not the device id.
						SPUtils.saveWithUserIdAndDeviceType(device.deviceType,
								"sp_key_gesture_info", gson.toJson(gestures));
						Log.e("LoginUtils", "getGestureSetting================== gestures = " + gestures);
					}
				}
			}
		}
	}

	private static Nox2GestureItem parseOneGesture(JSONObject jGesture) {
		Nox2GestureItem gesture = new Nox2GestureItem();
		Gson gson = new Gson();
		// Writes the JSONObject back to text and lets Gson map its fields, replacing the empty
		// item created above.
		gesture = gson.fromJson(jGesture.toString(),Nox2GestureItem.class);
		return gesture;
	}

	/**
	 * 获取系统所有睡眠唤醒，闹钟音乐，并保存本地
	 */
	public static void getSleepAidAndAlarmMusic(long musicVersion, short deviceType,
												HashMap<String, Object> parmas,
												SharedPreferences preferences, String lan){
		// Clears the caller's map and reuses it, so any entries the caller put there are lost.
		parmas.clear();
		parmas.put("musicVersion", musicVersion);
		parmas.put("deviceType", deviceType);
		String musicInfos = NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, parmas);
		ArrayList<SleepMusic> musicList = JsonParser.parseMusic(Music.MusicType.SCENE, musicInfos);
		// Stores only when parsing gave at least one track. An empty or failed reply keeps the
		// earlier cached list and version.
		if(musicList!=null && musicList.size()>0){
			try {
				JSONObject jMusicObj = new JSONObject(musicInfos);
				JSONObject jDataObj = jMusicObj.optJSONObject("data");
				// Replaces the passed-in version with the server's. If the JSON parse fails, the
				// version that was passed in is stored instead.
				musicVersion = jDataObj.optLong("musicVersion");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Keys combine device type and language: type 1 with lan "en" gives
			// "musicVersion_1_en" and "music_1_en". commit writes each one synchronously.
			preferences.edit().putLong("musicVersion" + "_" +
					deviceType + "_" + lan, musicVersion).commit();
			preferences.edit().putString("music"+ "_" +
					deviceType + "_" + lan, musicInfos).commit();
		}
	}
}
