/*
 * Uploads the phone's time zone only when it differs from the value last stored through
 * SleepDataRemarkDao. The new value is stored before the request is made, so a failed upload is
 * not repeated until the zone changes again.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;

import com.renledex.xiangshui.common.bean.TimeZoneUploadResultBean;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;

public class UpLoadTimeZoneUtls {
    public static final String UPLOAD_TIME_ZONE_URL = "/pro/account/timezone";
    public static final int UPLOAD_TIME_ZONE_REQUEST_CODE = 0x3;
    private static final String TAG="UpLoadTimeZoneUtls";
    public void uploadTimeZone(Context context){
	    SleepDataRemarkDao sleepDataRemarkDao = new SleepDataRemarkDao();
	    float oldTimeZone = sleepDataRemarkDao.getPhoneTimeZone();
	    if(oldTimeZone != TimeUtill.getTimeZone()){
	        sleepDataRemarkDao.setPhoneTimeZone(TimeUtill.getTimeZone());
	        // The reply is parsed into TimeZoneUploadResultBean and delivered under request code
	        // 3.
	        NetUtils.executPost(context,UPLOAD_TIME_ZONE_REQUEST_CODE, UPLOAD_TIME_ZONE_URL, null, TimeZoneUploadResultBean.class, false);
        }
    }
   

}
