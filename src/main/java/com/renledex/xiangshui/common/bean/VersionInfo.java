/*
 * Holds current and newest version data for a device and decides whether an update applies.
 * Version codes are compared as floats, and the ext strings are split on semicolons to grade an
 * update as 1, 2 or 3. The networked hasNewVersion posts a device query and then takes the newest
 * code from GlobalInfo's entry for the reported device type.
 */
package com.renledex.xiangshui.common.bean;

import android.text.TextUtils;

import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息实体类
 */
public class VersionInfo extends BaseBean {

	public float curVerCode;
	public String curVerName;
	public float newVerCode;
	public String newVerName;
	public String updateInfo;
	public String fileUrl;
	public int updateType;
	public short deviceType;//设备类型
	public int fileLen;//文件大小
	public long crcBin;
	public long crcDes;

	public String curExt;
	public String newExt;

	public VersionInfo(){}

	public VersionInfo(short deviceType){
		this.deviceType = deviceType;
	}
	
	public void clear() {
		curVerCode = 0;
		curVerName = null;
		newVerCode = 0;
		newVerName = null;
		updateInfo = null;
		fileUrl = null;
		// clear sets updateType and deviceType to -1 rather than 0, and leaves fileLen, curExt and
		// newExt unchanged.
		updateType = -1;
		crcBin = 0;
		crcDes = 0;
		deviceType = -1;
	}

	public byte getExtUpdateType(){
		int type = 3;
		if(TextUtils.isEmpty(newExt) || TextUtils.isEmpty(curExt)){
			LogUtil.logE(TAG+"   小版本号是空的，当前小版本："+curExt+"   最新小版本："+newExt+"默认返回3");
			return (byte) type;
		}
		String[] newArr = newExt.split(";");
		String[] curArr = curExt.split(";");
		// Example: a current 1;2;3 against a new 1;4;3 share the third part but differ in the
		// second, giving 2; a new 1;2;3 gives 1. A different third part, or any part count other
		// than three, keeps 3.
		if (!(newArr.length != 3 || curArr.length != 3)) {//以分号为间隔的三段版本号
			if(newArr[2].equals(curArr[2])){//大版本号一致，是小版本更新
				if(!newArr[1].equals(curArr[1])){//第二段不一致，说明需要升级引导
					type = 2;
				} else {
					type = 1;
				}
			}
		} else {
			LogUtil.logE(TAG+"   小版本号格式错误，当前小版本："+curExt+"   最新小版本："+newExt);
		}
		return (byte) type;
	}

	public boolean hasNewVersion() {
		// A current code of 0 or below, such as after clear, never reports an update.
		return curVerCode > 0 && newVerCode > curVerCode;
	}
	
	public boolean hasNewVersion(float curRecVer) {
		return curRecVer > 0 && newVerCode > curRecVer;
	}

	
	/**
	 * 检测是否有新版本
	 * 此方法请求网络，必须在子线程调用
	 * @param macAddr
	 * @param recUsage
	 * @param curRecVer
	 */
	public int hasNewVersion(String macAddr, int recUsage, float curRecVer) {
		int hasNew = -1;
		// The check uses the thread's name, so a background thread that happens to be named main
		// also throws.
		if ("main".equals(Thread.currentThread().getName())) {
			throw new RuntimeException("这个方法涉及请求网络，只能在子线程内调用");
		} else {
			try{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("deviceId", macAddr);
				map.put("deviceType", recUsage);
				String data = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_NEW_VERSION, map);
				if (data != null) {
					JSONObject dataObj = new JSONObject(data);
					if(dataObj.optInt("status") == 0){
						JSONObject verObj = dataObj.optJSONObject("data").optJSONObject("deviceVersion");
						JsonParser.parseVersionInfo(verObj);
						if (verObj != null) {
							// After the parser call, the code is read back from GlobalInfo's entry
							// for devType rather than directly from verObj.
							newVerCode = GlobalInfo.getDeviceVersion((short) verObj.optInt("devType")).newVerCode;
						}
					}
					// Reached even when status is not 0, in which case it compares against
					// whatever newVerCode already held. The method returns -1 only when post
					// returned null or JSON parsing failed.
					hasNew = curRecVer > 0 && newVerCode > curRecVer?1:0;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return hasNew;
	}
	
	@Override
	public String toString() {
		return "curV:" + curVerCode + ",newV:" + newVerCode + ",uT:" + updateType + ",dT:" + deviceType + ",fileLen:" + fileLen + ",fileUrl:" + fileUrl;
	}
	
	
}
