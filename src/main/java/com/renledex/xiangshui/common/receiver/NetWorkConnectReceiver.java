/*
 * Turns every broadcast it receives into a NETWORKCONNECTED broadcast whose connectedInfos extra
 * says whether mobile data or Wi-Fi is connected.
 */
package com.renledex.xiangshui.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renledex.xiangshui.utils.LogUtil;

public class NetWorkConnectReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent arg1) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		Intent broad = new Intent("NETWORKCONNECTED");
		LogUtil.e("wl", "-----onReceive----mobileInfo:  "+mobileInfo);
		LogUtil.e("wl", "-----onReceive----wifiInfo:  "+wifiInfo);
		// Mobile is checked first, then Wi-Fi; either one connected gives true, and a null
		// NetworkInfo for a type counts as not connected. Exactly one broadcast is sent per call,
		// whatever the incoming action.
		if(mobileInfo != null && mobileInfo.isConnected()){
			broad.putExtra("connectedInfos", true);
			context.sendBroadcast(broad);
		}else if(wifiInfo != null && wifiInfo.isConnected()){
			broad.putExtra("connectedInfos", true);
			context.sendBroadcast(broad);
		}else {
			broad.putExtra("connectedInfos", false);
			context.sendBroadcast(broad);
		}
	}

}
