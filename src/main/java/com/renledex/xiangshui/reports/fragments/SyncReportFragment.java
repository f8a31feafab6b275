/*
 * Shows a report's sync prompt. When its view is created, it stores a year-week or year-month key
 * as the parent's report date for report types 2 and 3, and picks the prompt text and size by the
 * kind of monitor manager. Tapping the score bar asks the report fragment given through
 * setmReportFragment to sync, passing a callback that records an error URL. Tapping the no-report
 * text opens a help page chosen by monitor device type. showErrorWebView later opens the recorded
 * error URL, so the parent must implement IReportData and setmReportFragment must be called before
 * the score bar is tapped.
 */
package com.renledex.xiangshui.reports.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.interfs.IReportData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;

public class SyncReportFragment extends BaseFragment {

	@InjectView(R.id.tv_sync)
	TextView tvSync;
	@InjectView(R.id.sb_score)
	ScoreBar sbScore;
	@InjectView(R.id.tv_no_report)
	TextView tvNoReport;
	private SyncCallback mSycnCallback;
	private ReportFragment mReportFragment;
	private String mSyncErrorUrl;

	interface SyncCallback {
		void onSyncError(String syncErrorUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_no_report, null);
		ButterKnife.inject(this, rootView);
		initUI();
		return rootView;
	}

	private void initUI() {
		// The cast throws ClassCastException when the parent fragment does not implement
		// IReportData.
		IReportData parentFragment = (IReportData) getParentFragment();
		Calendar calendar = TimeUtill.getCalendar(-100f);
		float timeZone = TimeUtill.getTimeZone();
		// Other report types leave the parent's report date unchanged.
		switch (parentFragment.getReportType()) {
			case 2:
				int year1 = calendar.get(Calendar.YEAR);
				int week = calendar.get(Calendar.WEEK_OF_YEAR);
				// Pair the week with the year it belongs to when the week crosses a year boundary.
				if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
					year1++;
				} else if (week > 50 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
					// A January day that the calendar counts in week 52 or 53 belongs to the
					// previous year's week; without this step the key would point almost a year
					// ahead.
					year1--;
				}
				// Encodes year*100+week, so year 2000 with week 3 gives 200003 and weeks sort in
				// order.
				int day = year1 * 100 + week;
				parentFragment.setReportDate(day, timeZone);
				break;
			case 3:
				int year2 = calendar.get(Calendar.YEAR);
				// 月份从零开始，加1得到1-12
				int month = calendar.get(Calendar.MONTH) + 1;
				// Same encoding for months, so month index 0 of year 2000 becomes 1 and gives
				// 200001.
				int month1 = year2 * 100 + month;
				parentFragment.setReportDate(month1, timeZone);
				break;
		}

		CentralManager manager = SceneUtils.getCenteralManager(mActivity, 100);
		if (manager.getMonitorManager() instanceof SleepDotManager) {
			tvSync.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.Title_2));
			tvSync.setText(R.string.tips_sync_button_report);
		} else {
			tvSync.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.Title_1));
			tvSync.setText(R.string.sync_report);
		}
		tvNoReport.setText(R.string.why_no_report);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@OnClick({R.id.sb_score, R.id.tv_no_report})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sb_score:
				// The callback is built on the first tap and reused afterwards; each sync error
				// overwrites the stored URL.
				if (mSycnCallback == null) {
					mSycnCallback = new SyncCallback() {

						@Override
						public void onSyncError(String syncErrorUrl) {
							tvNoReport.setText(R.string.why_no_report);
							mSyncErrorUrl = syncErrorUrl;
						}
					};
				}
				// mReportFragment must already be set, or this tap throws NullPointerException.
				mReportFragment.syncData(mSycnCallback);
				break;
			case R.id.tv_no_report:
				String url;
				// Any exception here, including a failed SceneSleep cast or device type lookup,
				// falls back to the generic page name.
				try {
					SceneSleep scene = (SceneSleep) SceneUtils.getScene(100);
					short deviceType = SceneUtils.getMonitorDeviceType(100);
					switch (deviceType) {
						case DeviceType.PHONE:
							url = "app_no_report";
							break;
						// Both Z1 and Z2 share one help page.
						case DeviceType.RESTON_Z1:
						case DeviceType.RESTON_Z2:
							url = "reston_no_report";
							break;
						case DeviceType.PILLOW:
							url = "pillow_no_report";
							break;
						case DeviceType.SLEEPDOT:
							url = "sleepdot_no_report";
							break;
						case DeviceType.SLEEPDOT2:
							url = "sleepdot2_no_report";
							break;
						case DeviceType.RESTON_Z400T:
							url = "restonz4_no_report";
							break;
						default:
							url = "non_no_report";
							break;
					}
				} catch (Exception e) {
					url = "non_no_report";
					e.printStackTrace();
				}
				// Every path above assigns url, so a page name always reaches getDescUrl.
				url = SleepUtil.getDescUrl(url);
				startWebviewActivity(url, false, false);
				break;
		}
	}

	/**
	 * Does nothing until a sync error has stored a URL, and the URL is kept afterwards, so later
	 * calls open the same page again.
	 */
	public void showErrorWebView() {
		if (mSyncErrorUrl != null) {
			startWebviewActivity(mSyncErrorUrl, true);
		}
	}

	public void setmReportFragment(ReportFragment mReportFragment) {
		this.mReportFragment = mReportFragment;
	}
}
