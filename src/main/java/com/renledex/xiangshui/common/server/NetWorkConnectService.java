/*
 * Keeps a NetWorkConnectReceiver registered for connectivity-change broadcasts for as long as the
 * service exists, registering it in onCreate and unregistering it in onDestroy. It also stores a
 * connection flag taken from each start intent and gives bound clients the service instance
 * through its binder.
 */
package com.renledex.xiangshui.common.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.renledex.xiangshui.common.receiver.NetWorkConnectReceiver;

public class NetWorkConnectService extends Service {
	private NetWorkConnectReceiver myReceiver;
	private boolean connect;
	private MyBinder mBinder=new MyBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Do nothing ......
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		// Do nothing ......
	}
	
	@Override
	public void onCreate() {
		IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		myReceiver = new NetWorkConnectReceiver();
		registerReceiver(myReceiver, mFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent or a missing extra both count as not connected.
		connect = intent != null && intent.getBooleanExtra("NETWORKCONNECTED", false);
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, which happens once per service instance.
		unregisterReceiver(myReceiver);
	}
	public class MyBinder extends Binder{
		public NetWorkConnectService getService(){
			return NetWorkConnectService.this;
		}
	}
	
}
