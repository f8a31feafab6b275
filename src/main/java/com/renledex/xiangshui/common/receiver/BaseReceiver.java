/*
 * Base broadcast receiver that gives subclasses an intent for opening the app from a broadcast.
 */
package com.renledex.xiangshui.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.SleepUtil;

public abstract class BaseReceiver extends BroadcastReceiver {
	
	/**
	 * Returns SplashActivity when auto-login is off (it defaults to on) or the saved account or
	 * password is empty. Otherwise it returns MainActivity if the app is running, else
	 * SplashActivity. It never returns null.
	 */
	public Intent getStartAppIntent(Context context) {
		SharedPreferences sp = SleepaceApplication.getInstance().mSp;
		Intent jumpIntent = null;
		boolean autoLogin = sp.getBoolean("autoLogin", true);
		String account = sp.getString("account", "");
		String password = sp.getString("password", "");
		if(!autoLogin || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
			jumpIntent = new Intent(context, SplashActivity.class);
		} else {
			if (SleepUtil.isAppRunning(context)) {
				jumpIntent = new Intent(context, MainActivity.class);
			}else {
				jumpIntent = new Intent(context, SplashActivity.class);
			}
		}
		// NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP removes the
		// activities above an existing instance.
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return jumpIntent;
	}

}
