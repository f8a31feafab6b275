/*
 * Runs a firmware upgrade for the device passed in the intent and shows progress, failure or
 * success on one screen. init reads the device and its target VersionInfo, registers a callback
 * with the device manager and starts UpdateTask. On a background thread the task reconnects, sends
 * the update command, paces a 0–99 progress bar and finally checks the reported version.
 * isUpgradeOver is cleared when the task starts and set again by the failure or success view, and
 * goBack refuses to leave while it is false. The tag on the OK button records which view is
 * showing, so a press either confirms or retries.
 */
package com.renledex.xiangshui.common.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devices.activitys.SearchBleDeviceActivity;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

public class Nox2WUpgradeActivity extends BaseActivity{
	public static final String EXTRA_DEVICE="extra_device";
	@InjectView(R.id.iv_fail) ImageView mIvFail;
	@InjectView(R.id.cv_progress) ScoreBar mCvProgress;
	@InjectView(R.id.tv_progress_title) TextView mTvProgressTitle;
	@InjectView(R.id.tv_progress_msg) TextView mTvProgressMsg;
	@InjectView(R.id.tv_see_fail_reason) TextView mTvSeeFailReason;
	@InjectView(R.id.btn_ok) Button mBtnOk;
	@InjectView(R.id.btn_next_time) Button mBtnNextTime;

	/**
	 * Only one task runs at a time: startUpdate cancels any previous one, and a reported send
	 * failure cancels it and sets it to null.
	 */
	private UpdateTask mUpdateTask;
	private VersionInfo mUpdateVer;
	private Nox2WManager mManager;
	private Device mDevice;
	
	/**
	 * These tags are stored on mBtnOk so onClick can tell which of the three views is showing.
	 */
	private final String TAG_UPDATING="updating";
	private final String TAG_UPDATE_SUCCESS="update_success";
	private final String TAG_UPDATE_FAILED="updating_failed";
	private Handler mHandler = new Handler();
	private BaseCallback mCallback=new BaseCallback() {
		@Override
        public void onStateChange(IDeviceManager manager,String deviceAddress,CONNECTION_STATE connectionState) {
			LogUtil.logE(TAG + "  连接状态回调："+connectionState);
        }
		
		@Override
		public void onDataCallback(CallbackData callbackData) {
			// Only type-81 callbacks are acted on, and only a failure changes anything.
			if(callbackData.getType()==81){
				if(callbackData.isSuccess()){
					LogUtil.logTemp(TAG + "   发送升级信息成功");
				}else{
					LogUtil.logTemp(TAG + "   发送升级信息失败");
					// Posted through mHandler because it touches the views and the task. A
					// cancelled AsyncTask skips onPostExecute, so the failure view must be shown
					// here. The null check stops a second failure report from acting twice.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mUpdateTask!=null){
								mUpdateTask.cancel(true);
								mUpdateTask = null;
								showUpdateFailed();
							}
						}
					});
				}
			}
		}
    };

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_upgrade);
		ButterKnife.inject(this);
		mDevice = (Device) getIntent().getSerializableExtra(EXTRA_DEVICE);
		// Without a device neither the target version nor the manager can be found, so the screen
		// cannot start.
		if(mDevice==null){throw new RuntimeException(TAG+"   传入设备为空，无法初始化");}

		mUpdateVer=GlobalInfo.getDeviceVersion(mDevice.deviceType);
		// The cast requires the manager for this device to be a Nox2WManager; any other type
		// throws ClassCastException.
		mManager = (Nox2WManager) DeviceManager.getManager(mContext, mDevice);
		mManager.registCallBack(mCallback,TAG);
		startUpdate();
	}
	
	/**
	 * 开始升级
	 */
	private void startUpdate() {
		LogUtil.logTemp(TAG + "   开始升级");
		showUpdating();
		if(mUpdateTask!=null){mUpdateTask.cancel(true);}
		mUpdateTask = new UpdateTask();
		// Uses the thread pool so the long sleeps in doInBackground do not queue behind other
		// AsyncTasks on the default serial executor.
		mUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back is always consumed here; goBack decides whether to leave or show a tip.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			isHandled=true;
		}else{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
	
	@Override
	@OnClick({R.id.tv_see_fail_reason,R.id.btn_ok,R.id.btn_next_time})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_see_fail_reason:SleepUtil.deviceConnFailReasonH5(this, (short)12);break;
			case R.id.btn_next_time:
				// If the device was added during registration, next time goes to the main screen
				// and resets the stored origin to the default, so later flows take the device-list
				// path.
				if(mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_register")){
					BindResultDialog.goMainActivity(Nox2WUpgradeActivity.this);
					mSp.edit().putString("add_device_from_key", "add_device_from_add_device_list").apply();
				}else{
					if(SearchBleDeviceActivity.class.getSimpleName().equals(mFrom)){
						BindResultDialog.goDeviceActivity(Nox2WUpgradeActivity.this, true);
					}else{
						finish();
					}
				}
				break;
			case R.id.btn_ok:
				// While updating, the tag is TAG_UPDATING and neither branch runs.
				if(TAG_UPDATE_SUCCESS.equals(v.getTag())){
					// When the screen was opened from the update check, confirming only closes it.
					if(CheckUpdateUtil.class.getSimpleName().equals(mFrom)){
						finish();
						return;
					}
					if(mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")){
						BindResultDialog.goDeviceActivity(Nox2WUpgradeActivity.this,true);
					}else{
						BindResultDialog.goMainActivity(this);
					}
				}else if(TAG_UPDATE_FAILED.equals(v.getTag())){
					startUpdate();
				}
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops callbacks and the background task so neither keeps acting on this closed screen.
		mManager.unRegistCallBack(mCallback);
		if(mUpdateTask!=null){
			mUpdateTask.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		mManager.registCallBack(mCallback, TAG);
		super.onResume();
	}
	
	/**
	 * 显示准备升级界面
	 */
	private void showUpdating() {
		mIvFail.setVisibility(View.GONE);
		mTvSeeFailReason.setVisibility(View.GONE);
		mBtnNextTime.setVisibility(View.GONE);
		mBtnOk.setVisibility(View.GONE);
		mBtnOk.setTag(TAG_UPDATING);
		mCvProgress.setVisibility(View.VISIBLE);
		String title=getString(R.string.upgrade_,getString(R.string.nox2w_pname));
		mTvProgressTitle.setText(title);
		mTvProgressMsg.setText(R.string.noxw_firmware_updating_detail);
	}
	
	/**
	 * 显示升级失败信息
	 */
	private void showUpdateFailed() {
		mCvProgress.setVisibility(View.GONE);
		mIvFail.setVisibility(View.VISIBLE);
		mIvFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
		mTvSeeFailReason.setVisibility(View.VISIBLE);
		mBtnNextTime.setVisibility(View.VISIBLE);
		mBtnOk.setVisibility(View.VISIBLE);
		mBtnOk.setText(R.string.retry);
		mBtnOk.setTag(TAG_UPDATE_FAILED);
		String title=getString(R.string.dev_upgrade_fail_,getString(R.string.nox2w_pname));
		String failReason=getString(R.string.err_dev_upgrade_fail_,getString(R.string.nox2w_pname));
		mTvProgressTitle.setText(title);
		mTvProgressMsg.setText(failReason);
		isUpgradeOver=true;
	}
	
	/**
	 * 显示升级成功界面
	 */
	private void showUpdateOk() {
		mCvProgress.setVisibility(View.GONE);
		mIvFail.setVisibility(View.VISIBLE);
		mIvFail.setImageResource(R.drawable.device_icon_upgrade_success);
		mTvSeeFailReason.setVisibility(View.GONE);
		mBtnNextTime.setVisibility(View.GONE);
		mBtnOk.setVisibility(View.VISIBLE);
		mBtnOk.setText(R.string.confirm);
		mBtnOk.setTag(TAG_UPDATE_SUCCESS);
		String title=getString(R.string.dev_upgrade_success_,getString(R.string.nox2w_pname));
		mTvProgressTitle.setText(title);
		mTvProgressMsg.setText("");
		isUpgradeOver=true;
	}

	/**
	 * Starts true, but onPreExecute clears it before each task runs, so back is blocked for the
	 * whole upgrade.
	 */
	private boolean isUpgradeOver=true;
	
	
	private void goBack() {
		if (isUpgradeOver) {
			String addDeviceFrom = mSp.getString("add_device_from_key","add_device_from_add_device_list");
			LogUtil.eThrowable(TAG, "goBack================== addDeviceFrom:" + addDeviceFrom);
			if (addDeviceFrom.equals("add_device_from_add_device_list")) {
				BindResultDialog.goDeviceActivity(Nox2WUpgradeActivity.this,true);
			} else {
				BindResultDialog.goMainActivity(Nox2WUpgradeActivity.this);
			}
			finish();
		} else {
			DialogUtil.showTips(mContext, R.string.upgrading_not_exit);
		}
	}

	/**升级任务
	 */
	class UpdateTask extends AsyncTask<Void, Integer, Boolean>{
		/**
		 * Shared by all phases. Each phase continues from where the previous one stopped, so the
		 * bar only rises from 0 toward 99.
		 */
		private int progress;
		private int timeout = 1000*200; 
		private int timeStep = 200;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.logE(TAG+"  onPreExecute:"+progress);
			progress=0;
			isUpgradeOver=false;
		}
	
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isUpdate;
			try {
				LogUtil.logTemp(TAG + "   发送升级指令,设备是否连接："+mManager.isConnected());
				
				// Read before anything else, so a null mUpdateVer fails straight into the catch
				// block below.
				byte extUpdateType=mUpdateVer.getExtUpdateType();
				
				// If not connected, stops any pending connection, waits one second and reconnects.
				// The loop then polls every two seconds while progress is below 15, about 30 s at
				// most.
				if(!mManager.isConnected()){
					mManager.connectStop();
					publishProgress(progress++);
					SystemClock.sleep(1000);
					mManager.connectDevice();
				}
				while(progress<15 && !isCancelled()){
					if(mManager.isConnected()){break;}
					publishProgress(progress++);
					SystemClock.sleep(2000);
				}
				
				// A cancelled task (a failure reported, or a retry started) sends nothing more.
				if(isCancelled()){return false;}
				LogUtil.logTemp(TAG + "   发送升级指令，旧版本："+mManager.getVersionCode()+"   新版本："+mUpdateVer.newVerCode+"   小版本号："+extUpdateType+"   升级路径："+mUpdateVer.fileUrl);
				// Sends the update with the device's current version, the target version, the
				// update type and the file URL.
				mManager.updateFireware(mManager.getVersionCode(), mUpdateVer.newVerCode,extUpdateType, mUpdateVer.fileUrl);
				// The update type sets how long the device is given: type 3 gets 310 s, type 2
				// gets 160 s, and any other type gets 100 s.
				if(extUpdateType==3)
					timeout = 1000*310;
				else if(extUpdateType==2)
					timeout = 1000*160;
				else
					timeout = 1000*100;
				// Each step is one hundredth of the timeout, so the paced phases below stretch in
				// proportion. For example, type 2 gives 160000/100 = 1600 ms per step.
				timeStep = timeout/100;
				SystemClock.sleep(200);

				if(extUpdateType==3){
					// The device's own report sets the progress, so the wait is also bounded by
					// the update type's timeout.
					long downloadEnd = SystemClock.elapsedRealtime() + timeout;
					while(progress<30 && SystemClock.elapsedRealtime() < downloadEnd && !isCancelled()){
						if(!mManager.isConnected()){
							break;
						}
						int updateProgress = mManager.updateStatusGet();
						LogUtil.logTemp(TAG + "   固件下载进度："+updateProgress);
						// Maps the device's download report onto the 0–30 range of the bar; a
						// report of 50 gives 15. Until the report is positive, the bar creeps up
						// by one each pass.
						int calcProgress = (int) (updateProgress*0.3f);
						if(calcProgress<=0){
							progress++;
						}else{
							progress=calcProgress;
							SystemClock.sleep(500);
						}
						// toProgress fills the bar in 20 ms steps up to the value and leaves
						// progress one past it.
						toProgress(progress);
					}
				}else{
					// Other types give no download report, so the bar simply advances through 30
					// at timeStep pace.
					wait2progress(30);
				}
				
				if(isCancelled()){return false;}
				// Drops the link, then waits eleven more steps (progress up to progress+10) before
				// any reconnect attempt.
				mManager.disconnect();
				
				wait2progress(progress+10);

				// 等待设备重启：每三步重新发起一次连接，连上或 WiFi 断开即停止
				while(progress<99 && !isCancelled()){
					publishProgress(progress++);
					// Without WiFi the loop stops, and the result below depends on the connection
					// as it stands.
					if(!NetUtils.isWifiConnected(mContext)){
						break;
					}
					// progress has already been incremented. On every value divisible by 3 a
					// reconnect is issued; on the other two steps the code only checks whether the
					// link is back.
					if(progress%3==0){
						mManager.connectDevice();
					}else{
						if(mManager.isConnected()){
							break;
						}
					}
					SystemClock.sleep(timeStep);
				}
				isUpdate = mManager.isConnected();
				// Success needs both a connection and the exact target version; a connected device
				// still reporting the old version counts as failure.
				isUpdate = isUpdate && mManager.getVersionCode()==mUpdateVer.newVerCode;
				if(isUpdate){toProgress(99);}
				LogUtil.logTemp(TAG+"  升级结果，是否连接："+mManager.isConnected()+"   设备升级后版本："+mManager.getVersionCode()+"   需要升级的版本："+mUpdateVer.newVerCode);
			} catch (Exception e) {
				// Any exception from the manager or the version info ends the upgrade as failed.
				e.printStackTrace();
				LogUtil.logTemp(TAG+"  升级过程异常："+e.getMessage());
				isUpdate=false;
			}
			return isUpdate;
		}
		
		/**
		 * 按照既定时间步长执行，直至执行到指定进度
		 */
		private void wait2progress(int allProgress){
			// The bound is inclusive: from 0, wait2progress(30) publishes 0 to 30, which is 31
			// steps of timeStep each.
			while(progress<=allProgress && !isCancelled()){
				publishProgress(progress++);
				SystemClock.sleep(timeStep);
			}
		}
		
		/**
		 * 按照 固定时间步长执行，直至执行到指定进度
		 */
		private void toProgress(int pro){
			while(progress<=pro && !isCancelled()){
				publishProgress(progress++);
				SystemClock.sleep(20);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			LogUtil.logTemp(TAG+"   升级进度："+progress);
			// Shows the value passed to publishProgress, which is the value before the increment;
			// the logged field may already be one higher.
			mCvProgress.setProgress(values[0]);
		}
		@Override
		protected void onPostExecute(Boolean isUpdateOk) {
			LogUtil.logTemp(TAG+"   升级结果："+isUpdateOk);
			if(isUpdateOk){
				showUpdateOk();
			}else{
				showUpdateFailed();
			}
		}
		
	}

}
