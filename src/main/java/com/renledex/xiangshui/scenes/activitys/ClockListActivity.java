/*
 * Shows the scene's alarm clocks in a list, lets the user switch each one on or off, and opens
 * screens to add or edit alarms. On resume a background task reloads the alarms into mAlarms. It
 * then drops phone alarms when a scene helper type is set, turns off expired one-time alarms and
 * rebuilds ClockAdapter. Toggling a switch saves the old state in mIsOpen and the clock in
 * mCurrentAlarmClock, then asks that device's alarm manager to update it, connecting first if
 * needed. mCallback handles the result, either finishing locally or posting the alarm to the
 * server through EditAlarmHttp. A receiver rebuilds the list when connectivity or Bluetooth state
 * changes, because rows are locked while the network or Bluetooth they need is unavailable.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IAlarmManager;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟列表
 */
public class ClockListActivity extends BaseNetActivity {

	/**
	 * This extra tells AddClockActivity whether to open in add mode (VALUE_ADD_WAY) or edit mode
	 * (VALUE_EDIT_WAY); edit mode also sends "alarmid".
	 */
	public static final String KEY_JUMPWAY = "GO_2_OTHER_ACTIVITY";
	public static final int VALUE_ADD_WAY = 0;
	public static final int VALUE_EDIT_WAY = 1;

	/**
	 * This extra carries the deviceId of the device the new or edited alarm belongs to.
	 */
	public static final String DEVICE_ID = "device_id";

	/**
	 * This is the source list for the screen. GetClockTask replaces it and removePhoneAlarmIfNeed
	 * filters it in place. ClockAdapter copies it, so removals only show after a new adapter is
	 * built, while isOpen edits on the shared clock objects show on notifyDataSetChanged.
	 */
	private List<SceneAlarmClock> mAlarms;

	private ClockAdapter mAlarmAdapter;

	@InjectView(R.id.clock_list_head_view)
	HeaderView mHeadView;
	@InjectView(R.id.clock_list_lv)
	ListView mList;
	@InjectView(R.id.iv_add)
	ImageView ivAdd;
	@InjectView(R.id.no_alarm)
	RelativeLayout rlNoAlarm;

	// 有闹钟的设备信息
	private List<Short> mSleepHelperDevicesType;
	/**
	 * These are the device types shown in the picker dialog, in sorted order. HelperItemListener
	 * indexes this by clicked row, so showMenu must fill it before the dialog shows.
	 */
	private List<Short> mSortDevicesType;
	// 情景环境闹钟
	private short mSleepSceneHelperType;// 只有情景才会有

	/**
	 * This starts from the "alarm_tips_no_notice_again" preference and is set true once the phone
	 * tip shows, so this screen shows the tip at most once.
	 */
	private boolean noticeTips;

	/**
	 * This is the manager for the device of the alarm last toggled; initAlarmManager replaces it
	 * on every toggle.
	 */
	private IAlarmManager mIAlarmManager;

	/**
	 * This holds the clock's isOpen from before the toggle, so editAlarmFail and
	 * editAlarmConnectFail can put it back.
	 */
	private int mIsOpen;// 0关闭或者其他值，不是1，就是关闭；1，就是打开
	/**
	 * The toggle sets this when the device was not connected. mCallback clears it on CONNECTED
	 * after sending the update, or on DISCONNECT after reporting failure, so a later connection
	 * does not resend.
	 */
	private boolean mConnectedUpdateAlarm;// connect结束之后是否进行update闹钟
	/**
	 * This is the clock whose switch changed last; mCallback, editAlarmFail and EditAlarmHttp all
	 * read it.
	 */
	private SceneAlarmClock mCurrentAlarmClock;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	
	@Override
	public void init(Bundle savedInstanceState) {
		// The layout must be set and views injected before initView and initEvent use mHeadView,
		// mList and ivAdd. initData runs first because the adapter is built from mAlarms.
		setContentView(R.layout.activity_clock_list);
		ButterKnife.inject(this);

		initData();
		initView();
		initEvent();

		// The receiver is registered here and unregistered in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(myNetReceiver, myIntentFilter); // 注册
	}

	/**
	 * getItemViewType and getView consult shouldIntercept, which depends on network and Bluetooth
	 * state. Rebuilding the adapter here re-decides which rows are locked.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				// The list is rebuilt whether or not a network is active.
				removePhoneAlarmIfNeed();
				mAlarmAdapter = new ClockAdapter(mAlarms);
				mList.setAdapter(mAlarmAdapter);
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra reads as 0. Only the final ON and OFF states rebuild the list,
				// so the TURNING_ON and TURNING_OFF steps are ignored.
				final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				if (blueState == BluetoothAdapter.STATE_ON || blueState == BluetoothAdapter.STATE_OFF) {
					removePhoneAlarmIfNeed();
					mAlarmAdapter = new ClockAdapter(mAlarms);
					mList.setAdapter(mAlarmAdapter);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The reload runs in the background. Meanwhile the button and the one-time alarm check
		// work on the data already held, and GetClockTask repeats the check after reloading.
		new GetClockTask().execute();
		updateAddAlarmButton();
		checkInvalidOnceAlarm();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The callback is unregistered from the previous manager first, so only the current device
	 * reports to mCallback. If getManager returns null, no callback is registered.
	 */
	private void initAlarmManager(Device device) {
		unInitAlarmManager();
		mIAlarmManager = (IAlarmManager) DeviceManager.getManager(this, device);
		if (mIAlarmManager != null) {
			mIAlarmManager.registCallBack(mCallback, TAG);
		}
	}

	private void unInitAlarmManager() {
		if (mIAlarmManager != null) {
			mIAlarmManager.unRegistCallBack(mCallback);
		}
	}

	private void initData() {
		noticeTips = mSp.getBoolean("alarm_tips_no_notice_again", false);

		mAlarms = SceneUtils.getAllAlarms();
		mSleepHelperDevicesType = SceneUtils.getAllSleepHelperDeviceType();
		// Any value other than -1 makes removePhoneAlarmIfNeed drop phone alarms.
		mSleepSceneHelperType = SceneUtils.getSleepHelpDeviceType(100);
		removePhoneAlarmIfNeed();
	}
	
	/**
	 * 如果有情景，则去除手机闹钟
	 */
	private void removePhoneAlarmIfNeed(){
		// This edits mAlarms in place through the iterator, which allows removal during the loop.
		// For example, [PHONE, NOX] becomes [NOX] when a scene type is set, and stays unchanged
		// when it is -1. Callers rebuild the adapter afterwards.
		if (mSleepSceneHelperType != -1) {			
			Iterator<SceneAlarmClock> iterator = mAlarms.iterator();
			while (iterator.hasNext()) {
				SceneAlarmClock clock = iterator.next();
				short deviceType = clock.deviceType;
				if (deviceType == DeviceType.PHONE) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 设置闹钟失败兼容处理
	 */
	private void editAlarmFail() {
		// The work is posted with runOnUiThread so this can be called from onStateChange as well
		// as from onPostExecute.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				DialogUtil.showConnectFailDialg(mCurrentAlarmClock.deviceType, ClockListActivity.this);

				// 还是设置为原来的
				mCurrentAlarmClock.isOpen = mIsOpen;
				// The adapter holds the same clock objects, so redrawing is enough to move the
				// switch back to the restored value.
				if (mAlarmAdapter != null) {
					mAlarmAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Only NOX2 restores isOpen; for NOX only the dialog is shown, and other types get just
	 * hideLoading.
	 */
	private void editAlarmConnectFail() {
		hideLoading();
		if (mCurrentAlarmClock.deviceType == DeviceType.NOX2) {
			mCurrentAlarmClock.isOpen = mIsOpen;
			DialogUtil.showConnectFailDialg(11, mContext);
		} else if (mCurrentAlarmClock.deviceType == DeviceType.NOX) {
			DialogUtil.showConnectFailDialg(2, mContext);
		}
	}

	/* 设备回调处理类 */
	private BaseCallback mCallback = new BaseCallback() {

		@Override
		public void onStateChange(IDeviceManager deviceManager, String macaddr, CONNECTION_STATE state) {
			// This sends the update that the toggle deferred while the device was connecting.
			if (state == CONNECTION_STATE.CONNECTED && mConnectedUpdateAlarm) {
				if (mIAlarmManager != null) {
					mIAlarmManager.alarmUpdate(mCurrentAlarmClock);

				}
				mConnectedUpdateAlarm = false;
			}

			// A disconnect with an update still pending counts as failure, so the switch is
			// restored and the dialog shown.
			if (state == CONNECTION_STATE.DISCONNECT) {
				if (mConnectedUpdateAlarm) {
					mConnectedUpdateAlarm = false;
					editAlarmFail();
				}
			}
		}

		// PHONE and NOX finish once the device answers; every other type also posts the alarm to
		// the server. For example, NOX2W returns true and leads to EditAlarmHttp.
		private boolean needHttp(int deviceType) {
			boolean needHttp = true;

			switch (deviceType) {
			case DeviceType.PHONE:// 手机
			case DeviceType.NOX:
				needHttp = false;
				break;
			default:
				break;
			}
			return needHttp;
		}

		@Override
		public void onDataCallback(final CallbackData callbackData) {
			Log.e(TAG, "onDataCallback=============== callbackData.getType = " + callbackData.getType());

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Only callback type 5002 is handled; any other type is ignored.
					switch (callbackData.getType()) {
					// 操作响应
					case 5002:
						if (callbackData.isSuccess()) {
							// A phone alarm saved while the scene is active marks the phone alarm
							// valid and sets GlobalInfo.mStart.
							if (mCurrentAlarmClock.deviceType == DeviceType.PHONE && GlobalInfo.getSceneStatus()) {
								GlobalInfo.setPhoneAlarmValid(true);
								GlobalInfo.mStart = true;
							}
							
							short deviceType = mCurrentAlarmClock.deviceType;
							if (!needHttp(deviceType)) {
								hideLoading();
								DialogUtil.showTips(ClockListActivity.this, getString(R.string.save_data_success));
								// 保存下，在情景中，手机闹钟才标记为true，自己的闹钟，要手动打开
								AlarmUtils.alarmInitLocal(User.getSceneConfigAlarmArrayList());
							} else {
								// Server types go on to EditAlarmHttp, which hides loading and
								// shows success or failure itself.
								if (mCurrentAlarmClock != null) {
									new EditAlarmHttp().execute();
								}
							}
						}else{
							// A failed device response restores the switch through editAlarmFail.
							editAlarmFail();
						}
						break;
					}
				}
			});

		}
		// 回调结束
	};

	private AdapterView.OnItemClickListener mClockItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			// Position i indexes mAlarms directly; it lines up with the rows because every adapter
			// is built from mAlarms after filtering.
			SceneAlarmClock sceneAlarmClock = mAlarms.get(i);
			// Phone alarms open PhoneEditClockActivity with no extras. Others open
			// AddClockActivity in edit mode with the alarm's seqid and device id.
			if (sceneAlarmClock.deviceType == DeviceType.PHONE) {
				startActivity(PhoneEditClockActivity.class);
			} else {
				Intent intent = new Intent(ClockListActivity.this, AddClockActivity.class);
				intent.putExtra("alarmid", sceneAlarmClock.getSeqid());
				intent.putExtra(ClockListActivity.KEY_JUMPWAY, VALUE_EDIT_WAY);
				intent.putExtra(ClockListActivity.DEVICE_ID, sceneAlarmClock.deviceId);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.inject(this);
	}

	private void initEvent() {
		mList.setOnItemClickListener(mClockItemClick);
		ivAdd.setOnClickListener(this);
	}

	/**
	 * This turns off one-time alarms that are still on but no longer valid. The change is made in
	 * memory first, then sent to the server through UpdateClocksTask. For example, a once alarm
	 * with isOpen 1 that fails isValidForOnceAlarm becomes 0 and is posted, while one already at 0
	 * is skipped. An empty result still starts the task, which then posts nothing.
	 */
	private void checkInvalidOnceAlarm() {
		ArrayList<SceneAlarmClock> results = new ArrayList<SceneAlarmClock>();

		for (SceneAlarmClock sceneAlarmClock : mAlarms) {
			if (sceneAlarmClock.isOnceAlarm() && !sceneAlarmClock.isValidForOnceAlarm(mSp)) {
				if (sceneAlarmClock.isOpen == 1) {
					sceneAlarmClock.isOpen = 0;
					results.add(sceneAlarmClock);
				}
			}
		}

		Log.e(TAG, "checkInvalidOnceAlarm========================= results = " + results);

		new UpdateClocksTask(results).execute();
	}

	/**
	 * The add button is hidden when no device type can hold alarms.
	 */
	private void updateAddAlarmButton() {
		if (mSleepHelperDevicesType.size() <= 0) {
			ivAdd.setVisibility(View.GONE);
		} else {
			ivAdd.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {

		mAlarmAdapter = new ClockAdapter(mAlarms);
		mList.setAdapter(mAlarmAdapter);

		mHeadView.setTitle(getString(R.string.alarm));
		mHeadView.setLeftListener(new HeaderView.onClickLeftListener() {
			@Override
			public void onLeftClick(View view) {
				finish();
			}
		});

		// The empty-state view shows when mAlarms is null or empty.
		if(mAlarms!=null&&mAlarms.size()>0){
			rlNoAlarm.setVisibility(View.GONE);
		}else {
			rlNoAlarm.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// ivAdd uses the activity as its listener, registered in initEvent.
		case R.id.iv_add:
			addClock();
			break;
		}
	}

	private void addClock() {
		// 1. 先取出本场景下的所有闹钟设备表
		// 2. 如果有一个设备有闹钟，直接进入
		// 3. 如果条数为2以上，则跳对话框进行选择
		// 4. 用户选定闹钟后，去本场景的闹钟功能
		if (mSleepHelperDevicesType.isEmpty()) {
			LogUtil.e(TAG, "addAlarm=============== case 1, no sleephelper device");
		} else if (mSleepHelperDevicesType.size() == 1) {
			LogUtil.e(TAG, "addAlarm=============== case 2, one sleephelper device");
			// At 5 or more alarms for that type, the max-count tip shows instead. At 4, the add
			// screen opens in add mode for that device's id.
			if (SceneUtils.getAlarmCountByType(mSleepHelperDevicesType.get(0)) >= 5) {
				DialogUtil.showTips(this, R.string.max_count_per_device);
			} else {
				Intent intent = new Intent(this, AddClockActivity.class);
				intent.putExtra(ClockListActivity.KEY_JUMPWAY, VALUE_ADD_WAY);
				intent.putExtra(ClockListActivity.DEVICE_ID, SceneUtils.getDevice(mSleepHelperDevicesType.get(0)).deviceId);
				startActivity(intent);
			}
		} else {
			LogUtil.e(TAG, "addAlarm=============== case 3, two or more sleephelper device");
			// With two or more types, the user picks a device in a bottom dialog.
			showMenu();
		}
	}

	// 网络或蓝牙不可用时拦截开关操作
	private boolean shouldIntercept(SceneAlarmClock mAlarm) {
		// Any one condition locks the row: no network for any device, Bluetooth off for NOX2, or a
		// mobile network for NOX2W. For example, a NOX2 alarm on Wi‑Fi with Bluetooth off returns
		// true.
		boolean intercept = false;

		if (!NetUtils.isNetworkConnected(this)) {
			intercept = true;
		}

		if (!BluetoothUtil.isBluetoothEnabled() && mAlarm.deviceType == DeviceType.NOX2) {
			intercept = true;
		}
		
		if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE && mAlarm.deviceType == DeviceType.NOX2W) {
			intercept = true;
		}

		return intercept;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the callback and the receiver that were registered during the activity's
		// life.
		unInitAlarmManager();
		if(myNetReceiver!=null){
			unregisterReceiver(myNetReceiver);
		}
	}

	@Override
	protected void onHttpCallback(int which, BaseBean model) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2457 is the request code of the Bluetooth enable request sent from a locked NOX2 row.
		// Results for any other request code hide the loading indicator.
		if (requestCode == 2457) {
			if ((SleepUtil.isSamsungNote3() && resultCode == 0) || (resultCode == RESULT_OK)) {
			}
		}else{
			hideLoading();
		}
	}

	/**
	 * Loads the alarm data in the background. Only a true result from getClockInfos makes the
	 * screen re-read the alarms.
	 */
	private class GetClockTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			// The activity may have closed during the load, so views are touched only while it is
			// alive.
			if (ActivityUtil.isActivityAlive(ClockListActivity.this)) {
				hideLoading();
				if (aBoolean) {
					mAlarms = SceneUtils.getAllAlarms();
					removePhoneAlarmIfNeed();
					// One-time alarms are expired before the adapter is built, so their switches
					// already show off.
					checkInvalidOnceAlarm();
					
					mAlarmAdapter = new ClockAdapter(mAlarms);
					mList.setAdapter(mAlarmAdapter);
					mSleepHelperDevicesType = SceneUtils.getAllSleepHelperDeviceType();
					removePhoneAlarmIfNeed();
					updateAddAlarmButton();
					if(mAlarms!=null&&mAlarms.size()>0){
						rlNoAlarm.setVisibility(View.GONE);
					}else {
						rlNoAlarm.setVisibility(View.VISIBLE);
					}

					// The device side is reset with the final, filtered alarm list.
					CentralManager centralManager = SceneUtils.getCenteralManager(mContext, 100);
					centralManager.alarmReset(mAlarms);
				}
			}

		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			return SceneUtils.getClockInfos();
		}
	}

	/**
	 * Posts every field of mCurrentAlarmClock to the scene alarm update URL. It succeeds only when
	 * the response parses as JSON with status 0. An empty or unparsable response returns false,
	 * and editAlarmFail then restores the switch.
	 */
	private class EditAlarmHttp extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			hideLoading();
			if (aBoolean) {
				DialogUtil.showTips(ClockListActivity.this, getString(R.string.save_data_success));

				// 保存下，在情景中，手机闹钟才标记为true，自己的闹钟，要手动打开
				AlarmUtils.alarmInitLocal(User.getSceneConfigAlarmArrayList());

				mAlarmAdapter = new ClockAdapter(mAlarms);
				mList.setAdapter(mAlarmAdapter);
				
			}else{
				editAlarmFail();
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			HashMap<String, Object> args = new HashMap<String, Object>();

			args.put("musicFrom", mCurrentAlarmClock.musicFrom.value);
			args.put("seqid", mCurrentAlarmClock.getSeqid());
			// sceneId is sent as 100, the same value passed to getSleepHelpDeviceType and
			// getCenteralManager.
			args.put("sceneId", 100);
			args.put("deviceId", mCurrentAlarmClock.getDeviceId());
			args.put("deviceType", mCurrentAlarmClock.getDeviceType());
			args.put("hour", mCurrentAlarmClock.getHour());
			args.put("minute", mCurrentAlarmClock.getMinute());
			args.put("weekday", mCurrentAlarmClock.getWeekday());
			args.put("cycle", mCurrentAlarmClock.getCycle());
			args.put("lazy", mCurrentAlarmClock.getLazy());
			args.put("volum", mCurrentAlarmClock.getVolum());
			args.put("lightIntensity", mCurrentAlarmClock.getLightIntensity());
			args.put("oscillatorFlag", mCurrentAlarmClock.getOscillatorFlag());
			args.put("musicSeqid", mCurrentAlarmClock.getMusicSeqid());
			args.put("isOpen", mCurrentAlarmClock.getIsOpen());
			args.put("smartFlag", mCurrentAlarmClock.getSmartFlag());
			args.put("smartOffset", mCurrentAlarmClock.getSmartOffset());

			String result = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE, args);

			Boolean b = null;
			if (TextUtils.isEmpty(result)) {
				b = false;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					// For example, {"status":0} gives true and {"status":1} gives false.
					b = status == 0;
				} catch (JSONException e) {
					b = false;
					e.printStackTrace();
				}
			}

			return b;
		}
	}

	/**
	 * Posts each clock in its own request, one after another. The map is reused, but every put
	 * overwrites the same keys, so each post carries only the current clock's values. Responses
	 * are only logged.
	 */
	private class UpdateClocksTask extends AsyncTask<Void, Void, Boolean> {

		private ArrayList<SceneAlarmClock> alarmClocks;

		public UpdateClocksTask(ArrayList<SceneAlarmClock> alarmClocks) {
			this.alarmClocks = alarmClocks;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			HashMap<String, Object> args = new HashMap<String, Object>();
			for (SceneAlarmClock sceneAlarmClock : alarmClocks) {
				args.put("seqid", sceneAlarmClock.getSeqid());
				args.put("sceneId", 100);
				args.put("deviceId", sceneAlarmClock.getDeviceId());
				args.put("deviceType", sceneAlarmClock.getDeviceType());
				args.put("hour", sceneAlarmClock.getHour());
				args.put("minute", sceneAlarmClock.getMinute());
				args.put("weekday", sceneAlarmClock.getWeekday());
				args.put("cycle", sceneAlarmClock.getCycle());
				args.put("lazy", sceneAlarmClock.getLazy());
				args.put("volum", sceneAlarmClock.getVolum());
				args.put("lightIntensity", sceneAlarmClock.getLightIntensity());
				args.put("oscillatorFlag", sceneAlarmClock.getOscillatorFlag());
				args.put("musicSeqid", sceneAlarmClock.getMusicSeqid());
				args.put("isOpen", sceneAlarmClock.getIsOpen());
				args.put("smartFlag", sceneAlarmClock.getSmartFlag());
				args.put("smartOffset", sceneAlarmClock.getSmartOffset());

				String result = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE, args);
				Log.e(TAG, "UpdateClocksTask========= result = " + result);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
		}
	}

	// ===============adapter================
	class ClockAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		/**
		 * This is the adapter's own copy, and it is never null. Its clock objects are shared with
		 * mAlarms.
		 */
		private List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();

		ClockAdapter(List<SceneAlarmClock> list) {
			inflater = LayoutInflater.from(mContext);
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public SceneAlarmClock getItem(int i) {
			// getItem returns null only when the list is empty.
			return getCount() > 0 ? list.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Locked and unlocked rows are separate view types, so ListView never hands a locked row,
		 * with its event-eating touch listener, to an unlocked position.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int i) {
			return shouldIntercept(getItem(i)) ? 1 : 0;
		}

		private class ViewHolder {
			ImageView tvDeviceTypeName;
			TextView tvTime;
			TextView tvApm;
			TextView tvSelected;
			SlipButton sbEnable;
			TextView tvSmartMark;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ClockAdapter.ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_clock_item, null);
				holder = new ClockAdapter.ViewHolder();

				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvApm = (TextView) convertView.findViewById(R.id.time_unit);
				holder.tvSelected = (TextView) convertView.findViewById(R.id.tv_selected);
				holder.tvDeviceTypeName = (ImageView) convertView.findViewById(R.id.iv_device_type);
				holder.tvSmartMark = (TextView) convertView.findViewById(R.id.tv_smartclock_mark);
				holder.sbEnable = (SlipButton) convertView.findViewById(R.id.sb_switch);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SceneAlarmClock clock = getItem(position);

			// In 24-hour mode both hour and minute go through StringUtil.DF_2 and the AM/PM label
			// is hidden. Otherwise the hour comes from getHour12 and isAM picks the label.
			if (TimeUtill.HourIs24()) {
				holder.tvTime.setText(StringUtil.DF_2.format(clock.startHour) + ":" + StringUtil.DF_2.format(clock.startMinute));
				holder.tvApm.setVisibility(View.GONE);
			} else {
				int hour12 = TimeUtill.getHour12(clock.startHour);
				holder.tvTime.setText(hour12 + ":" + StringUtil.DF_2.format(clock.startMinute));
				holder.tvApm.setVisibility(View.VISIBLE);
				if (TimeUtill.isAM(clock.startHour, clock.startMinute)) {
					holder.tvApm.setText(R.string.am);
				} else {
					holder.tvApm.setText(R.string.pm);
				}
			}
			holder.tvSelected.setText(clock.getSelectDay(mContext));
			// Phone alarms always show the everyday label, replacing the selected days.
			if (clock.deviceType == DeviceType.PHONE) {
				holder.tvSelected.setText(getString(R.string.evertyday));
			}
			holder.sbEnable.setChecked(clock.isOpen == 1);
			if(clock.smartFlag==1){
				holder.tvSmartMark.setText(getString(R.string.smart_clock1));
				holder.tvSmartMark.setVisibility(View.VISIBLE);
			}else{
				holder.tvSmartMark.setVisibility(View.GONE);
			}
			
			holder.tvDeviceTypeName.setImageResource(SleepUtil.getClockDeviceIcon(clock.deviceType));

			// On a locked row the touch listener returns true for every event, so the switch
			// cannot move. On ACTION_UP it shows why: a network tip, a no‑Wi‑Fi tip for NOX2W, or
			// a Bluetooth enable request for NOX2. The early return leaves no change listener
			// attached.
			if (shouldIntercept(clock)) {
				holder.sbEnable.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {
						if(motionEvent.getAction()==MotionEvent.ACTION_UP){
							if(!NetUtils.isNetworkConnected(ClockListActivity.this)){
								DialogUtil.showTips(ClockListActivity.this.mContext,R.string.net_failed_try_layter);
							}
							if(NetUtils.getNetworkType(ClockListActivity.this)==NetUtils.NetworkType.NETTYPE_MOBILE&&clock.deviceType ==DeviceType.NOX2W){
								DialogUtil.showNoWifiTips(mContext);
							}
							if (!BluetoothUtil.isBluetoothEnabled() && clock.deviceType == DeviceType.NOX2) {
								Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enabler, 2457);
							}
						}
						return true;
					}
				});
				return convertView;
			}

			holder.sbEnable.SetOnChangedListener(new SlipButton.OnCheckChangedListener() {
				@Override
				public void onCheckChanged(SlipButton sb,boolean checkState) {
					LogUtil.e(TAG, "--------onCheckChanged----------checkState:  " + checkState);
					
					if (clock.deviceType == DeviceType.PHONE) {
						if(!noticeTips){
							noticeTips = true;
							PhoneEditClockActivity.showTips(ClockListActivity.this);
						}
					}
					// When checkNox2WSsid returns true, nothing is sent. Redrawing from the
					// unchanged isOpen moves the switch back.
					if (clock.deviceType == DeviceType.NOX2W && Nox2WManager.checkNox2WSsid(ClockListActivity.this)) {
						notifyDataSetChanged();
						hideLoading();
					} else {
						// For example, a clock at 0 switched on gives tmp 1. mIsOpen keeps 0 and
						// isOpen becomes 1, so a later failure restores 0. If tmp already equals
						// isOpen, nothing happens.
						byte tmp = (byte) (checkState ? 1 : 0);
						mIsOpen = clock.isOpen;
						if (clock.isOpen != tmp) {
							// 本地开关
							clock.isOpen = tmp;
							mCurrentAlarmClock = clock;
							// 判断设备是否连接
							initAlarmManager(SceneUtils.getDevice(mCurrentAlarmClock.getDeviceType()));
							if (mIAlarmManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
								mIAlarmManager.alarmUpdate(clock);
							} else {
								mIAlarmManager.connectDevice();
								mConnectedUpdateAlarm = true;
							}
							// Loading stays visible until mCallback, EditAlarmHttp or a failure
							// path hides it.
							showLoading();
						}
					}
				}
			});

			return convertView;
		}
	}
	
	// 选择有闹钟的设备
	private void showMenu() {
		// 可用设备信息
		ArrayList<Device> allDevices = SceneUtils.getAllSleepHelperDevices();
		// 去掉手机和空信息
		removePhoneAndNull(allDevices);
		// 排序
		ArrayList<Device> sortDevices = SceneUtils.sort2(allDevices);

		// The picker lists sleep helper devices minus PHONE and NULL, sorted by sort2. This list
		// and the adapter data are the same object, so dialog row i maps to
		// mSortDevicesType.get(i).
		mSortDevicesType = new ArrayList<Short>();
		for (int i = 0; i < sortDevices.size(); ++i) {
			Device device = sortDevices.get(i);
			short deviceType = device.deviceType;
			mSortDevicesType.add(deviceType);
		}

		adatper.setData(mSortDevicesType);
		// 显示对话框
		float mWidth = 1.0F;
		// The dialog is full width (1.0F) and appears at the bottom with its animation style. Its
		// bottom button is hidden in setView.
		CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.view_show_clocklist_helper_list, mWidth);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.common_dialog_style);

		dialog.setMethod(new CommonDialog.Method() {
			@Override
			public void setView(CommonDialog dialog, View view) {

				ListView lv = (ListView) view.findViewById(R.id.lv_clock_list_helper);
				lv.setAdapter(adatper);
				lv.setOnItemClickListener(new HelperItemListener(dialog));

				((Button) view.findViewById(R.id.bt_bottom)).setVisibility(View.GONE);
			}
		});

		dialog.show();
	}

	// 去掉手机和无效设备
	private void removePhoneAndNull(ArrayList<Device> allDevices) {
		// Removes PHONE and NULL devices from the caller's list in place.
		Iterator<Device> iterator = allDevices.iterator();
		while (iterator.hasNext()) {
			Device sleepHelperDevice = iterator.next();
			if (sleepHelperDevice.deviceType == DeviceType.PHONE || sleepHelperDevice.deviceType == DeviceType.NULL) {
				iterator.remove();
			}
		}
	}
	
	// ==============
	HelperItemAdatper adatper = new HelperItemAdatper();

	/**
	 * Shows device type names for the picker. One instance is reused each time the dialog opens,
	 * and showMenu refreshes its data through setData.
	 */
	private class HelperItemAdatper extends BaseAdapter {

		private List<Short> mSleepHelperDevicesType;

		public void setData(List<Short> sleepHelperDevicesType) {
			mSleepHelperDevicesType = sleepHelperDevicesType;
		}

		@Override
		public int getCount() {
			// The count is 0 for null or empty data.
			return mSleepHelperDevicesType == null ? 0 : (mSleepHelperDevicesType.size() > 0 ? mSleepHelperDevicesType.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return mSleepHelperDevicesType.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.view_show_clocklist_helper_item, null);
				holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_clocklist_helper_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final short deviceType = mSleepHelperDevicesType.get(position).shortValue();
			holder.tvDeviceName.setText(SleepUtil.getDeviceTypeName(deviceType));

			return convertView;
		}

		class ViewHolder {
			TextView tvDeviceName;
		}
	}

	// 选择后的回调事件
	private class HelperItemListener implements AdapterView.OnItemClickListener {

		/**
		 * The dialog is dismissed only when the add screen opens. At the limit it stays open under
		 * the tip.
		 */
		private CommonDialog commonDialog;

		public HelperItemListener(CommonDialog commonDialog) {
			this.commonDialog = commonDialog;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			short deviceType = mSortDevicesType.get(i).shortValue();
			int alarmCount = SceneUtils.getAlarmCountByType(deviceType);
			// For example, a type with 5 alarms shows the tip; with 3, the dialog closes and
			// AddClockActivity opens in add mode.
			if (alarmCount == 5) {
				DialogUtil.showTips(ClockListActivity.this, R.string.max_count_per_device);
			} else {
				if (commonDialog != null) {
					commonDialog.dismiss();
				}

				Intent intent = new Intent(ClockListActivity.this, AddClockActivity.class);
				intent.putExtra(ClockListActivity.KEY_JUMPWAY, VALUE_ADD_WAY);
				intent.putExtra(ClockListActivity.DEVICE_ID, SceneUtils.getDevice(deviceType).deviceId);
				startActivity(intent);
			}
		}
	}
}
