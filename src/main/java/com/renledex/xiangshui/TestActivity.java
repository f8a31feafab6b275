/*
 * Test screen that shows a button which runs the native sleep-dot routine and logs the result, and
 * logs the track list when the HTTP callback reports a recommended-track response. DeviceAdapter
 * would show one text row per device id held in mDevices.
 */
package com.renledex.xiangshui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;
import com.renledex.xiangshui.scenes.music.MusicCommon;
import com.renledex.xiangshui.scenes.music.MusicDataCallback;
import com.renledex.xiangshui.scenes.view.MusicBarView;
import com.renledex.xiangshui.utils.LogUtil;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;

import java.util.ArrayList;

public class TestActivity extends BaseNetActivity {
	ArrayList<BleDevice> mDevices = new ArrayList<BleDevice>(); 
	SleepDotManager mManger;
	
	@InjectView(R.id.test_lv)ListView lv_devices;
	@InjectView(R.id.test_hello)Button btn_hello;
	@InjectView(R.id.test_musicbar)MusicBarView mbv;
	

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_test);
		// Must follow setContentView, since injection looks up views in the layout just set.
		ButterKnife.inject(this);
		
		btn_hello.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testSleepDot();
			}
		});
	}
	
	
	
	@Override
	protected void onHttpCallback(int action, BaseBean model) {
		switch (action) {
		// Only action 10000 is handled; it hides the loading indicator and passes the model to the
		// track callback, and every other action is ignored.
		case 10000:
			hideLoading();
			MusicCommon.recommednTrackCallBack(model, new MusicDataCallback(){
				@Override
				public void onError(String arg1) {
				}
				@Override
				public void onSuccess(Object arg0) {
					BatchTrackList tracks = (BatchTrackList)arg0;
					if(tracks != null) {
						// Logs the track count and then the list itself.
						LogUtil.logE(tracks.getTracks().size()+"---"+tracks.getTracks());
					} else {
						LogUtil.logE(TAG + "音乐列表这就是空的");
					}
				}});
			break;

		default:
			break;
		}
	}
	
	public void testSleepDot() {
		LogUtil.logE("");
		char[] fquetion = new char[]{};
		char[] fquetion2 = new char[]{};
		char[] fquetion3 = new char[]{};
		
		// Calls the native sleepdot routine with three empty input arrays and logs what it
		// returns.
		SleepDotAlgorithmOut out = AlgorithmUtils.sleepdot(2, fquetion, fquetion2, fquetion3, 4);
		LogUtil.logE(out);
		
	}

	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for each row and convertView is not reused; each row shows
			// the device's id.
			TextView tv = new TextView(mContext);
			tv.setText(mDevices.get(position).deviceId);
			return tv;
		}
	}
	
	@Override
	public void onClick(View v) {

	}
}
