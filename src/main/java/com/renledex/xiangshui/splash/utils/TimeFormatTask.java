/*
 * Background thread that sends the chosen time format to the server when it differs from the one
 * stored locally. The local value is recorded only once a non-null reply comes back, and any
 * exception is printed and ignored.
 */
package com.renledex.xiangshui.splash.utils;

import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

public class TimeFormatTask extends Thread{
    private String TAG = TimeFormatTask.class.getSimpleName();
    private int timeFormat;

    public TimeFormatTask(int timeFormat){
    	this.timeFormat = timeFormat;
    }
    
    @Override
    public void run() {
    	super.run();
    	SleepDataRemarkDao sleepDataRemarkDao = new SleepDataRemarkDao();
    	// Nothing is sent when the stored format already matches.
    	if(sleepDataRemarkDao.getTimeFormt()!= timeFormat){
    		// Written only after the request returns, so a later run with the same format will
    		// resend it if the request did not go through.
            try{
                HashMap<String, Object> parmas = new HashMap<String, Object>();
                // The format is sent as a string.
                parmas.put("timeType", String.valueOf(timeFormat));
                String result = NetUtils.post(WebUrlConfig.URL_EDIT_USER_EXT_INFO, parmas, false);
                LogUtil.showMsg(TAG+" timeFormat task res:"+result);
                // Any non-null reply counts as success, whatever its content.
                if(result != null){
                    sleepDataRemarkDao.setTimeFormat(timeFormat);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
    	}
    }
}
