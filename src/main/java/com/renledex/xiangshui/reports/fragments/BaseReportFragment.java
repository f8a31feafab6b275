/*
 * Base for report pages that keep a title time and time zone. Loaded data arrives through a
 * handler message with what 1, which calls updateUI. Report switches and title updates are passed
 * up to the host.
 */
package com.renledex.xiangshui.reports.fragments;

import android.os.Handler;
import android.os.Message;

import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.interfs.IReportData;

public abstract class BaseReportFragment extends BaseFragment {
	private int reportTitleTime;
	private float timezone;
	/**
	 * Created without a Looper, so it uses the Looper of the thread that constructs the fragment,
	 * and updateUI runs there. Any what code other than 1 is ignored.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				updateUI(msg.obj);
				break;

			}
		}

	};

	public void changeReport(int type) {
		IReportData con = (IReportData) getParentFragment();

		if (null == con) {
			con = (IReportData) getActivity();
		}
		con.setStarttime(getReportTitleTime());
		con.changeReport(type);
	}

	public abstract void findData();

	protected abstract void updateUI(Object obj);

	public int getReportTitleTime() {
		return reportTitleTime;
	}

	public void setReportTitleTime(int reportTitleTime, float timezone) {
		this.reportTitleTime = reportTitleTime;
		this.timezone = timezone;
	}

	/**
	 * 更新标题
	 */
	public void updateReportTitle() {
		// Assumes the parent fragment is a ReportFragment; any other parent fails the cast.
		ReportFragment parent = (ReportFragment) getParentFragment();
		parent.setReportDate(reportTitleTime, timezone);
	}
}
