/*
 * Shows the user's history sleep reports as pages in a pager, with day, week and month views, and
 * syncs new history from the paired device. changeReport picks the type and starts a background
 * thread that loads summaries or week/month keys. The thread posts the result to handler, which
 * builds DayAdapter or WeekOrMonthAdapter. onPageSelected then sets the date label and the arrow
 * icons and tells the page fragment which report to load. A sync goes through syncData and
 * downloadHistory, then a connect reported to mCallback if needed, then MSG_WHAT_START_DOWNLOAD on
 * mHandler, whose what 0 and 100 cases end the sync. isSyncingData is true for the whole flow.
 */
package com.renledex.xiangshui.reports.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.interfs.IReportData;
import com.renledex.xiangshui.common.server.WeekServer;
import com.renledex.xiangshui.common.views.CustomViewPager;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.reports.view.DateDialog;
import com.renledex.xiangshui.reports.view.ReportTypeDialog;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.GuideDialogUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 历史睡眠报告
 */
public class ReportFragment extends BaseFragment implements IReportData {

	@InjectView(R.id.header)
	RelativeLayout headerView;
	
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	
	@InjectView(R.id.iv_sys_data)
	ImageView ivSysData;
	
	@InjectView(R.id.iv_calendar)
	ImageView ivCalendar;
	
	@InjectView(R.id.iv_pre)
	ImageView ivPre;
	
	@InjectView(R.id.tv_date)
	TextView tvDate;
	
	@InjectView(R.id.iv_next)
	ImageView ivNext;
	
	@InjectView(R.id.viewpage)
	CustomViewPager viewPager;

	private ReportTypeDialog reportTypeDialog;
	private DateDialog dateDialog;
	
	private FragmentStatePagerAdapter adapter;
	
	/**
	 * 传递过来指定的起始时间
	 */
	private int starttime;
	
	/**
	 * -1 means no type shown yet; 1 is day, 2 is week and 3 is month, as changeReport and both
	 * adapters read it.
	 */
	private int reportType = -1;
	
	/** 按天时显示的summary数据 */
	private List<Summary> summs;
	
	/** 按周和按月时显示的起始时间 */
	private List<Integer> list;
	
	/**
	 * Start time of the visible day report less six hours; DateDialog opens on it.
	 */
	private int curVisibleReportStarttime;
	/**
	 * Message codes for mHandler, kept apart from 0 and 100, which mHandler treats as download
	 * progress and download error.
	 */
	private static final int MSG_WHAT_START_DOWNLOAD = 71000;
	private static final int MSG_WHAT_DISCONNECTED = 71001;

	/**
	 * True from syncData until the sync ends. It blocks a second sync and makes mCallback ignore
	 * state changes made outside a sync.
	 */
	private boolean isSyncingData;
    
    CentralManager mManager;
    // 数据同步结果回调
    private SyncReportFragment.SyncCallback mSyncCallback;
    
    /**
     * Registered on mManager. When downloadHistory had to connect first, the CONNECTED state
     * arriving here starts the download through mHandler.
     */
    private BaseCallback mCallback = new BaseCallback() {
		@Override
		public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
			BaseActivity main = (BaseActivity) getActivity();
			// Drops events once the fragment is detached, the activity is gone, or no sync is
			// running.
			if (!isAdded() || !ActivityUtil.isActivityAlive(main) || !isSyncingData) {
				return;
			}
	    	switch (state) {
	    	case CONNECTED:
	    		mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
				break;
			case DISCONNECT:
				mHandler.sendEmptyMessage(MSG_WHAT_DISCONNECTED);
			default:
				break;
			}
		}
		
		@Override
		public void onDataCallback(CallbackData callbackData) {
			BaseActivity main = (BaseActivity) getActivity();
			if (!isAdded() || !ActivityUtil.isActivityAlive(main)) {
				return;
			}
			
		}
	};
	
	/**
	 * Runs the sync steps on the main thread: starting the download, progress (what 0) and error
	 * (what 100) messages posted back through the handler given to downHistory, and a lost
	 * connection.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseActivity main = (BaseActivity) getActivity();
			if (!isAdded() || !ActivityUtil.isActivityAlive(main)) {
				return;
			}
			switch (msg.what) {
			// Download error: ends the sync, shows a tip and passes to syncError a help URL chosen
			// by the monitor manager type; for other types url stays null.
			case 100: {
				hideLoading();
				isSyncingData = false;
				LogUtil.logE(TAG + "同步报告出错");
				DialogUtil.showTips(mActivity, R.string.no_new_report);
				String url = null;
				if (mManager.getMonitorManager() instanceof SleepDotManager) {
					url = SleepUtil.getDescUrl("sleepdot_no_report");
					if (mManager.getDeviceType() == DeviceType.SLEEPDOT) {
						url = SleepUtil.getDescUrl("sleepdot_no_report");
					} else if (mManager.getDeviceType() == DeviceType.SLEEPDOT2) {
						url = SleepUtil.getDescUrl("sleepdot2_no_report");
					}
				} else if (mManager.getMonitorManager() instanceof RestonManager) {
					if (SceneUtils.hasRestOn()) {
						url = SleepUtil.getDescUrl("reston_no_report");
					} else {
						url = SleepUtil.getDescUrl("pillow_no_report");
					}
				} else if (mManager.getMonitorManager() instanceof AppManager) {
					url = SleepUtil.getDescUrl("app_no_report");
				}
				syncError(url);
				break;	
			}

			case 0: {// 数据同步回调
				LogUtil.logTemp(TAG + "同步报告:" + msg.arg1 + "---总数：" + msg.arg2);
				// arg1 is the progress and arg2 the total; the sync is over once arg1 reaches
				// arg2. A total of 0xFFFF goes to syncError, 0 means nothing new, and any other
				// total reloads the day list so the new reports appear.
				if (msg.arg1 >= msg.arg2) {
					hideLoading();
					isSyncingData = false;
					if (msg.arg2 == 0xFFFF) {
						String url = SleepUtil.getDescUrl("non_no_report");
						syncError(url);
					} else if (msg.arg2 == 0) {
						DialogUtil.showTips(mActivity, R.string.no_new_report);
					} else {
						findDayData(SleepaceApplication.getInstance().getCurrentUserMemberID());
						LogUtil.logTemp(TAG + "同步报告成功，去查找数据:" + msg.arg2);
					}
				}
				break;
			}
			case MSG_WHAT_START_DOWNLOAD:
				// Downloads from the start time stored for the user up to now, both in seconds
				// since the epoch. A Nox manager serving as sleep-aid or alarm manager downloads
				// in place of the central manager.
				SleepDataRemarkDao dao = new SleepDataRemarkDao();
				int startTime = dao.getSleepData(GlobalInfo.user.getUserId());
				int endTime = (int) (System.currentTimeMillis() / 1000);
				if (mManager.getSleepAidManager() instanceof NoxManager
						|| mManager.getAlarmManager() instanceof NoxManager) {
					NoxManager noxManager = (NoxManager) (mManager.getSleepAidManager() instanceof NoxManager ? mManager.getSleepAidManager() : mManager.getAlarmManager());
					noxManager.downHistory(startTime, endTime, mHandler, NoxManager.HistoryUpdateStatus.STATUS_FINISH);
				} else {
					mManager.downHistory(startTime, endTime, mHandler);
				}
				LogUtil.logE(TAG + "同步报告开始");
				break;
			// 连接中断
			case MSG_WHAT_DISCONNECTED:
				// Connection lost: ends the sync and shows a connect-fail dialog for the device
				// type in use.
				hideLoading();
				isSyncingData = false;
				if (mManager.getSleepAidManager() instanceof NoxManager) {
					DialogUtil.showConnectFailDialg(2, mActivity);
				} else if (mManager.getMonitorManager() instanceof RestonManager) {
					DialogUtil.showConnectFailDialg(SceneUtils.getMonitorDeviceType(100), main);
				} else if (mManager.getMonitorManager() instanceof SleepDotManager) {
					SceneBase mSleepScene = SceneUtils.getScene(100);
					Device mMonitorDevice = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
					DialogUtil.showConnectFailDialg(mMonitorDevice.deviceType, mActivity);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_reports, null);
		ButterKnife.inject(this, view);
		initUI();
		return view;
	}
	
	
	/**
	 * 初始化视图
	 */
	private void initUI() {
		// If a type was set before the view existed (through setCurrentType), reportType is reset
		// to -1 so changeReport sees a change and loads it; otherwise day is the default. E.g.
		// reportType 2 gives tempType 2 and reportType -1, so changeReport(2) loads weeks.
		int tempType = this.reportType;
		//设置一个不可能的值，使得下一步能进入到changeReport方法里
		if (tempType == -1) {
			tempType = 1;
		} else {
			this.reportType = -1;
		}
		changeReport(tempType);
	}
	
	/**
	 * 这里传递一个值是为了从其他界面跳转过来能自动到某一天的报告
	 */
	@Override
	public void setStarttime(int starttime) {
		// handler reads this when the day list loads and opens the page whose summary has this
		// start time; the week and month views set it back to 0.
		this.starttime = starttime;
	}

	@OnClick({R.id.tv_title, R.id.iv_calendar, R.id.iv_pre, R.id.iv_next, R.id.iv_sys_data})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//标题点击，点击后弹出下拉框，选中后刷新对应的报告
		case R.id.tv_title:
			Drawable ic = getResources().getDrawable(R.drawable.report_nav_btn_dropup);
			//设置标题旁边的指示图标
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ic, null);
			// The dialog is built once, placed just below the header (the header's window y plus
			// its height), then reused with the current type marked.
			if (reportTypeDialog == null) {
				int[] loc = new int[2];
				headerView.getLocationInWindow(loc);
				//算出标题头的高度值，计算对话框的出现的位置
				int yPos = loc[1] + headerView.getHeight();
				reportTypeDialog = new ReportTypeDialog(getActivity(), yPos);
				reportTypeDialog.setReportTypeChangedListener(reportTypeChangedListener);
				reportTypeDialog.setOnDismissListener(dismissListener);
			}
			reportTypeDialog.show(reportType);
			break;
			
		//选择日期
		case R.id.iv_calendar:
			int[] loc = new int[2];
			viewPager.getLocationInWindow(loc);
			// A new DateDialog each time, placed at the pager's top and opened on the visible
			// report's date.
			dateDialog = new DateDialog(getActivity(), loc[1], curVisibleReportStarttime);
			dateDialog.setDateSelectListener(dateSelectListener);
			dateDialog.show();
			break;
		
		
		/**
		 * 点击前一个
		 * 刷新对应的数据
		 */
		case R.id.iv_pre:
			LogUtil.showMsg(TAG + " pre----------");
			if (adapter == null) {
				return;
			}
			// One page back; from the first page idx is -1 and nothing moves.
			int idx = viewPager.getCurrentItem() - 1;
			if (idx < 0) {
				return;
			}
			viewPager.setCurrentItem(idx, true);
			break;
			
		case R.id.iv_next:
			LogUtil.showMsg(TAG + " next----------");
			if (adapter == null) {
				return;
			}
			// Stops at the last page: with 4 pages and item 3 shown, idx 4 is not below count and
			// returns.
			int count = adapter.getCount();
			idx = viewPager.getCurrentItem() + 1;
			if (idx >= count) {
				return;
			}
			viewPager.setCurrentItem(idx, true);
			break;

		case R.id.iv_sys_data:
			// A manual sync passes no callback, so syncError forwards nothing for it.
			syncData(null);
			break;    
		default:
			break;
		}
	}
	
    /**
     * Starts a sync unless one is running. It fetches the central manager, registers mCallback,
     * then stops with a tip when no monitor is chosen, asks to turn on Bluetooth for a BLE
     * monitor, asks for confirmation while a sleep scene runs, or else downloads.
     */
    protected void syncData(SyncReportFragment.SyncCallback mManagerCallback) {
		if (!isSyncingData) {
			mSyncCallback = mManagerCallback;
			mManager = SceneUtils.getCenteralManager(mActivity, 100);
			mManager.registCallBack(mCallback, MainActivity.class.getSimpleName());
			isSyncingData = true;
			if (mManager.getMonitorManager() == null) {
				DialogUtil.showTips(mActivity, R.string.to_choose_monitor_device_first);
				isSyncingData = false;
			} else if (mManager.getMonitorManager() instanceof BleManager && !BluetoothUtil.isBluetoothEnabled()) {
				Intent enabler = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
				startActivityForResult(enabler, 2457);
				isSyncingData = false;
			} else if (GlobalInfo.getSceneStatus()) {
				DialogBean bean = new DialogBean();
				bean.setContent(getString(R.string.sleep_scene_is_running_sync_history));
				// Cleared while the dialog waits, so a cancel leaves no sync flagged; onConfirm
				// sets it again before downloading.
				isSyncingData = false;
				DialogUtil.showAlertDialog(getActivity(), bean, new DialogUtil.AlertDialogListener() {
					@Override
					public void onConfirm() {
						isSyncingData = true;
						downloadHistory();
					}
				});
			} else {
				downloadHistory();
			}
		}
    }

    /**
     * Uses a Nox manager when one serves as sleep-aid or alarm manager, else the monitor manager.
     * If it is already connected the download starts at once; otherwise connectDevice is called
     * and mCallback's CONNECTED state starts it. The loading view is shown in both cases and
     * hidden by mHandler when the sync ends.
     */
    private void downloadHistory() {
		// 如果夜磐是header，就由夜磐来同步Sensor数据
		if (mManager.getSleepAidManager() instanceof NoxManager
				|| mManager.getAlarmManager() instanceof NoxManager) {
			// Without a network the Nox path ends the sync before the loading view is shown.
			if (!NetUtils.isNetWork(mActivity)) {
				isSyncingData = false;
				return;
			}
			NoxManager manager = (NoxManager)(mManager.getSleepAidManager() instanceof NoxManager ? mManager.getSleepAidManager() : mManager.getAlarmManager());
			if (manager.isConnected()) {
				mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
			} else {
				manager.connectDevice();
			}
		} else {
			if (mManager.getMonitorManager().isConnected()) {
				mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
			} else {
				mManager.getMonitorManager().connectDevice();
			}
		}
		showLoading();
	} 

    
    
    /**
     * mSyncCallback is null for a manual sync, so an error is then only shown in this fragment.
     */
    private void syncError(String url) {
        if (mSyncCallback != null) {
        	mSyncCallback.onSyncError(url);
        }
    }
    
	private ReportTypeDialog.ReportTypeChangedListener reportTypeChangedListener = new ReportTypeDialog.ReportTypeChangedListener() {
		
		@Override
		public void onTypeChanged(int type) {
			changeReport(type);
		}
	};
	
	
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			//恢复标题旁边的指示图标的朝向
			Drawable ic = getResources().getDrawable(R.drawable.report_nav_btn_dropdown);
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ic, null);
		}
	};
	
	@Override
	public void changeReport(int reportType) {
		// Only a real change reloads, and choosing the same type again does nothing; this is why
		// initUI resets reportType first.
		if (this.reportType != reportType) {
			this.reportType = reportType;
			switch (reportType) {
			//表示显示按天的报告
			case 1:
				tvTitle.setText(R.string.ReportDayTitle);
				ivCalendar.setVisibility(View.VISIBLE);
				ivSysData.setVisibility(View.VISIBLE);
				findDayData(SleepaceApplication.getInstance().getCurrentUserMemberID());
				break;
				
			//表示显示按周的报告
			case 2:
				// A target start time applies only to day reports, so it is dropped.
				this.starttime = 0;
				tvTitle.setText(R.string.ReportWeekTitle);
				// The calendar and sync buttons are day-only.
				ivCalendar.setVisibility(View.GONE);
				ivSysData.setVisibility(View.GONE);
				findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), true);
				break;
				
			case 3:
				this.starttime = 0;
				tvTitle.setText(R.string.ReportMonthTitle);
				ivCalendar.setVisibility(View.GONE);
				ivSysData.setVisibility(View.GONE);
				findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), false);
				break;
			default:
				break;
			}
		}
	}

	
	@Override
	public void setReportDate(int reportTitleTime, float timezone) {
		LogUtil.log(TAG + " setReportDate type:" + this.reportType + ",zone:" + timezone + ",reportTitleTime:" + reportTitleTime + ",date:" + StringUtil.DATE_FORMAT.format(new Date(reportTitleTime * 1000L)));
		// Day times are shifted back six hours (21600 s) before formatting, which undoes the six
		// hours added for the sync page in onPageSelected; the demo timestamp shows the demo label
		// instead.
		if (this.reportType == 1) {
			// 演示数据的时间戳
			if (reportTitleTime == 973955349) {
				tvDate.setText(R.string.demo_data);
			} else {
				tvDate.setText(TimeUtill.getDayDate(reportTitleTime - 6 * 3600, timezone));
			}
		} else if (this.reportType == 2) {
			Calendar calendar = TimeUtill.getCalendar(-100.0F);
			calendar.clear();
			calendar.setTimeInMillis(973955349 * 1000L);
			// Week and month keys are compared with a calendar year after dividing by 100, so a
			// key whose year part equals the demo timestamp's year shows the demo label.
			if (calendar.get(Calendar.YEAR) == reportTitleTime / 100) {
				tvDate.setText(R.string.demo_data);
			} else {
				tvDate.setText(TimeUtill.getWeekDate(getActivity(),reportTitleTime));
			}
		} else if (this.reportType == 3) {
			Calendar calendar = TimeUtill.getCalendar(-100.0F);
			calendar.clear();
			calendar.setTimeInMillis(973955349 * 1000L);
			if (calendar.get(Calendar.YEAR) == reportTitleTime / 100) {
				tvDate.setText(R.string.demo_data);
			} else {
				tvDate.setText(TimeUtill.getMonthDate(getActivity(),reportTitleTime));
			}
		}
	}


	@Override
	public int getReportType() {
		return reportType;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the injected views so nothing keeps them after the view is gone.
		ButterKnife.reset(this);
		LogUtil.showMsg(TAG + " onDestroyView------------");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The device callback is registered only while resumed; mManager stays null until the
		// first sync.
		if (mManager != null) {
			mManager.registCallBack(mCallback, MainActivity.class.getSimpleName());
		}
		regiseterObserver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mManager != null) {
            mManager.unRegistCallBack(mCallback);
        }
		unRegisterOberser();
	}
	
	private void regiseterObserver(){
	}
	
	private void unRegisterOberser(){
		this.getActivity().getContentResolver().unregisterContentObserver(mSummaryObserver);
		
	}

	
	/**
	 * 读取某个用户的所有Summary数据，按天显示
	 * 
	 * @param memberId
	 */
	private void findDayData(final int memberId) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				SummaryDao summDao = new SummaryDao();
				// Reads the database off the main thread and posts the list with arg1 1, the day
				// type, so handler can drop it if the type changed meanwhile.
				List<Summary> summs = summDao.getAllSummary(memberId, true);
				int size = (summs == null ? 0 : summs.size());
				String log = TAG + " findData memId:" + memberId + ",size:" + size;
				LogUtil.showMsg(log);
				handler.obtainMessage(1, 1, 0, summs).sendToTarget();
			}
		}.start();
	}

	
	/**
	 * 获取某个用户的有记录的所有周或月数据
	 * @param memberId
	 * @param isWeek
	 */
	private void findWeekOrMonthData(final int memberId,final boolean isWeek) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				WeekServer server = new WeekServer();
				List obj = server.queryExitDataOfDate(memberId, isWeek, true);
				LogUtil.showMsg(TAG + " findWeekOrMonthData mid:" + memberId + ",isweek:" + isWeek + ",obj:" + obj);
				// arg1 is 2 for weeks and 3 for months, matching reportType values.
				handler.obtainMessage(1, isWeek ? 2 : 3, 0, obj).sendToTarget();
			}
			
		}.start();
		
	}
	
	public void setCurrentType(int type){
		reportType = type;
	}

	/**
	 * Receives the loaded lists on the main thread and rebuilds the pager with a new adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseActivity main = (BaseActivity) getActivity();
			if (!ActivityUtil.isActivityAlive(main)) {
				return;
			}
			switch (msg.what) {
			case 1:
				// A list loaded for a type that is no longer shown is ignored.
				if (msg.arg1 != reportType) {
					break;
				}
				if(reportType==1){
					//按天
					summs = (List<Summary>) msg.obj;
					adapter = new DayAdapter(getChildFragmentManager());
					// Removed before being added so the listener is attached only once after each
					// rebuild.
					viewPager.removeOnPageChangeListener(onPageChange);
					viewPager.addOnPageChangeListener(onPageChange);
					viewPager.setAdapter(adapter);
					int count = adapter.getCount();
					// Day pages are the summaries followed by one sync page, so count-2 is the
					// newest summary. E.g. 3 summaries give count 4, idx 2 and the sync page at 3;
					// no summaries give count 1 and idx -1, clamped to 0.
					int idx = count-2;
					if (starttime>0) {
						// With a start time passed in, its summary's page opens instead; i stays
						// below count-1, so the sync page is never searched.
						for (int i = 0; i < count-1; i++) {
							if (summs.get(i).getStartTime() == starttime) {
								idx = i;
								break;
							}
						}
					}
					if (idx < 0) {
						idx = 0;
					}
                    viewPager.setCurrentItem(idx, true);
					// 如果只有一条记录或没有进行到滑动监听器直接调用一下,updatePreNextIcon和setReportDate.
					if (count == 2 || count==3) {
						if (idx == 0) {
							onPageChange.onPageSelected(idx);
						}
					}
                    hideLoading();
                    // A reload after a sync ends the sync here.
                    isSyncingData = false;
					LogUtil.showMsg(TAG + " handle day count:" + adapter.getCount() + ",starttime:" + starttime + ",idex:" + idx);
				}else {
					//按周或月
					list = (List<Integer>) msg.obj;
					adapter = new WeekOrMonthAdapter(getChildFragmentManager());
					viewPager.removeOnPageChangeListener(onPageChange);
					viewPager.addOnPageChangeListener(onPageChange);
					viewPager.setAdapter(adapter);
					// Week and month views open on the last key in the list.
					viewPager.setCurrentItem(adapter.getCount()-1, true);
					LogUtil.showMsg(TAG + " handler weekOrMonth count:" + adapter.getCount());
				}
				break;
			default:
				break;
			}
		}
	};
	
	private DateDialog.DateSelectListener dateSelectListener = new DateDialog.DateSelectListener() {
		/**
		 * 选择日期后，寻找列表中对应的时间，并显示出其中的报告。
		 */
		@Override
		public void onDateSelected(int starttime) {
			// Opens the summary whose start time matches the chosen date; with no match the page
			// stays.
			int size = (summs == null ? 0 : summs.size());
			for (int i = 0; i < size; i++) {
				if (summs.get(i).getStartTime() == starttime) {
					LogUtil.showMsg(TAG + " select idx:" + i);
					viewPager.setCurrentItem(i, true);
					break;
				}
			}
		}
		
		/**
		 * 返回今天的报告
		 */
		@Override
		public void backToday() {
			// In the day view the last page is the sync page.
			viewPager.setCurrentItem(adapter.getCount()-1, true);
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			BaseActivity main = (BaseActivity) getActivity();
			if (!isAdded() || !ActivityUtil.isActivityAlive(main)) {
				return;
			}
			updatePreNextIcon(position, adapter.getCount());
			if (reportType == 1) {
				int count = adapter.getCount();
				// 滑动到同步页时显示当前日期
				if (position == count - 1) { 
					Calendar calendar = TimeUtill
							.getCalendar(-100.0F);
					float timezone = TimeUtill.getTimeZone();
					// Current time plus six hours, because setReportDate takes six hours off day
					// times.
					int starttime = (int) (calendar.getTimeInMillis() / 1000) + 6 * 3600;
					setReportDate(starttime, timezone);
				} else {
					Summary summ = summs.get(position);
					setReportDate(summ.getStartTime(), summ.getTimezone());
					// instantiateItem returns the fragment the adapter already holds for this
					// position, which gets the report time; findData runs now only if it is
					// attached.
					BaseReportFragment fragment = (BaseReportFragment) adapter.instantiateItem(viewPager, position);
					fragment.setReportTitleTime(summ.getStartTime(), summ.getTimezone());
					// Stored less six hours for DateDialog.
					curVisibleReportStarttime = summ.getStartTime() - 6 * 3600;
					if (fragment.isAdded()){
						fragment.findData();
					}
				}
			} else {
				// With no keys the only page is NoReportFragment, so nothing is set.
				int size = list == null ? 0 : list.size();
				if (size > 0) {
					Integer starttime = list.get(position);
					setReportDate(starttime, 0);
					BaseReportFragment fragment = (BaseReportFragment) adapter.instantiateItem(viewPager, position);
					fragment.setReportTitleTime(starttime, 0);
					if (fragment.isAdded()){
						fragment.findData();
					}
				}
			}

			// 夜间睡眠报告时显示引导
			if (summs != null && position < summs.size()) {
				boolean isNight = SleepUtil.judgeNight(summs.get(position).getDuration());
				if (isNight) {
					showGuideDialog();
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Reloads the list for the current type when the observed content changes; it was built with
	 * mHandler, so onChange runs on that handler's thread.
	 */
	private class SummaryObserver extends ContentObserver {

		/**
		 * Creates a content observer.
		 * 
		 * @param handler
		 *            The handler to run {@link #onChange} on, or null if none.
		 */
		public SummaryObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			switch (reportType) {
			case 1:
				findDayData(SleepaceApplication.getInstance().getCurrentUserMemberID());
				break;
			case 2:
				findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), true);
				break;	
			case 3:
				findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(),false);
				break;
			default:
				break;
			}
		}
	}

	private SummaryObserver mSummaryObserver = new SummaryObserver(mHandler);
	
	/**
	 * 判断是否为第一个或最后一个，设置viewpager的前一个后后一个的显示状态
	 * 
	 * @param position
	 * @param size
	 */
	private void updatePreNextIcon(int position, int size) {
		// The back arrow changes only when there are several pages; with size 1 it keeps its state
		// and the next arrow is hidden. E.g. position 0 and size 3 hide back and show next.
		if (size > 1) {
			if (position <= 0) {
				ivPre.setVisibility(View.INVISIBLE);
			} else {
				ivPre.setVisibility(View.VISIBLE);
			}
		}
		if (position >= size - 1) {
			ivNext.setVisibility(View.INVISIBLE);
		} else if (position < size) {
			ivNext.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 按天时采用的Adapter
	 * 
	 */
	private class DayAdapter extends FragmentStatePagerAdapter {

		public DayAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// The last page is always the sync page. When it is the only page no page change
			// fires, so the arrows and today's date are set here. Every other position shows the
			// summary at that index, with the night or short-sleep layout chosen by its duration.
			if (position == getCount() - 1) {
				if (getCount() == 1) {
					updatePreNextIcon(position,getCount());
					Calendar calendar = TimeUtill .getCalendar(-100.0F);
					float timezone = TimeUtill.getTimeZone();
					int starttime = (int) (calendar.getTimeInMillis() / 1000) + 6 * 3600;
					setReportDate(starttime, timezone);
				}
				SyncReportFragment sync = new SyncReportFragment();
				sync.setmReportFragment(ReportFragment.this);
				fragment = sync;
			} else {
				Summary summ = summs.get(position);
				LogUtil.e(TAG, "判断睡眠记录是否为夜睡眠模式：" + SleepUtil.judgeNight(summ.getDuration()));
				if (SleepUtil.judgeNight(summ.getDuration())){ // 夜模式
					fragment = new DayNightReportFragment();
				} else {
					fragment = new DaySmallReportFragment();
				}
			}
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page when the adapter changes.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// One page per summary plus the sync page, or only the sync page when there are none.
			return isNoData() ? 1 : summs.size() + 1;
		}

		private boolean isNoData() {
			return summs == null || summs.size() == 0;
		}
	}
	
	
	/**
	 * 按周或按月
	 * 
	 */
	private class WeekOrMonthAdapter extends FragmentStatePagerAdapter {

		public WeekOrMonthAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// An empty list gives one NoReportFragment page. With a single key no page change
			// fires, so the date, the arrows and the page's time are set here; otherwise
			// onPageSelected does it.
			if (isNoData()) {
				updatePreNextIcon(position,getCount());
				fragment = new NoReportFragment();
			} else {
				BaseReportFragment frag;
				if (reportType == 2) {
					frag = new WeekReportFragment();
				} else {
					frag = new MonthReportFragment();
				}
				if (getCount() == 1) {
					updatePreNextIcon(position,getCount());
					Integer starttime = list.get(0);
					setReportDate(starttime, 0);
					frag.setReportTitleTime(starttime, 0);
				}
				fragment = frag;
			}
			
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			
			// One placeholder page when empty, else one page per key.
			return isNoData() ? 1 : list.size();
		}

		private boolean isNoData() {
			return list == null || list.size() == 0;
		}
	}
	
	/**
	 * 显示Guide图标
	 */
	private void showGuideDialog() {
		// Shows up to three guides in a row, each only once, and each only after the previous one
		// is touched. Each flag is saved as false before its guide is shown, so a chain cut short
		// does not start again. The isAdded checks stop a guide from showing after the fragment is
		// detached.
		boolean isFirstInDayReport = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT, true);
		if (isFirstInDayReport) {
			GuideDialogUtils guideDialog = new GuideDialogUtils(mActivity, new GuideDialogUtils.Callback() {
				
				@Override
				public void OnTouchCallback() {
					mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT, false).commit();
					
					boolean isFirstInMoreReport = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT, true);
					if (isFirstInMoreReport) {
						GuideDialogUtils guideDialog = new GuideDialogUtils(mActivity, new GuideDialogUtils.Callback() {
							
							@Override
							public void OnTouchCallback() {
								mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT, false).commit();
								
								boolean isFirstInTitle = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE, true);
								if (isFirstInTitle) {
									GuideDialogUtils guideDialog = new GuideDialogUtils(mActivity, new GuideDialogUtils.Callback() {
										
										@Override
										public void OnTouchCallback() {
											mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE, false).commit();
										}
									});
									// The last guide is raised by half the screen height less 200
									// pixels.
									int height = mActivity.getWindowManager().getDefaultDisplay().getHeight() / 2;
									mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE, false).commit();
									if (isAdded()) {
										guideDialog.showDialog(mActivity, 0, -(height-200), mActivity.getResources().getString(R.string.guide_app_10), R.drawable.device_pic_guideline_up, 2);
									}
								}
							}
						});
						mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT, false).commit();
						if (isAdded()) {
							guideDialog.showDialog(mActivity, 0, mActivity.getWindowManager().getDefaultDisplay().getHeight() / 2, mActivity.getResources().getString(R.string.guide_app_5), R.drawable.device_pic_guide_kneading, 2);
						}
						
					}
				}
			});
			
			mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT, false).commit();
			if (isAdded()) {
				guideDialog.showDialog(mActivity, 0, 0, mActivity.getResources().getString(R.string.guide_app_4), R.drawable.device_pic_guideline_up, 2);
			}
			
		}
	}

}
