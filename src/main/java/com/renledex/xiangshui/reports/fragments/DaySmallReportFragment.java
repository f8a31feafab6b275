/*
 * Shows one day's short report in a summary area and a chart column. A background thread loads the
 * day's DataBean and turns it into chart items in a configured order. The base handler's what-1
 * message then brings the bean back so updateUI can fill the summary and charts. The worker reads
 * reportGraphs, so the view must exist before findData runs, and the chart list is swapped in just
 * before the message is sent.
 */
package com.renledex.xiangshui.reports.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.server.DayServer;
import com.renledex.xiangshui.common.server.impl.DayGrphOrderServerImpi;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.util.DayReportGraphs;
import com.renledex.xiangshui.reports.view.DaySummaryView;
import com.renledex.xiangshui.utils.TraceLog;

import java.util.ArrayList;
import java.util.List;

public class DaySmallReportFragment extends BaseReportFragment {
	private View body;
	private DaySummaryView summView;
	private DataBean dataBean;
	private DayReportGraphs reportGraphs;

	private LinearLayout layoutCharts;
	
	private ScrollView scrollView;

	private List<DayReportGraphs.GraphItemBean> findDataBean = new ArrayList<DayReportGraphs.GraphItemBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With a non-null root and no attach flag, inflate attaches the layout to the new
		// LinearLayout and returns that wrapper, so v is the wrapper and not the layout root.
		View v = inflater
				.inflate(R.layout.fragment_afternoon, new LinearLayout(
						getActivity()));
		findView(v);
		// Built after findView because it needs layoutCharts. It is also built before findData
		// because the worker thread calls getGraphBean on it.
		reportGraphs = new DayReportGraphs(getActivity(), layoutCharts);

		int starttime = getReportTitleTime();
		// Loads at once only if a title time was set before the view was made; otherwise findData
		// must be called later.
		if (starttime > 0) {
			findData();
		}
		return v;
	}

	@Override
	public void findData() {
		findData(getReportTitleTime(), SleepaceApplication.getInstance()
				.getCurrentUserMemberID());
	}

	@Override
	protected void updateUI(Object obj) {
		dataBean = (DataBean) obj;
		updateView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isAdded() && !isVisibleToUser) {
			body.setVisibility(View.GONE);
		}
	}

	private void findView(View v) {
		body = v.findViewById(R.id.layout_body);
		summView = (DaySummaryView) v.findViewById(R.id.view_afternoon);
		layoutCharts = (LinearLayout) v.findViewById(R.id.layout_charts);
		scrollView = (ScrollView) v.findViewById(R.id.scrollView);
	}

	private void updateView() {
		body.setVisibility(View.VISIBLE);
		summView.setSummary(dataBean.getSumm());
		// findDataBean here is the list the worker stored just before posting this bean, so the
		// summary and charts come from the same load. getSumm must not be null.
		reportGraphs.setDataAndNotify(findDataBean,  dataBean.getSumm().getSource());
	}

	private void findData(final int startTime, final int memberId) {

		if (startTime != 0) {
			new Thread() {
				@Override
				public void run() {
					super.run();

					// The load fills a list and a bean of its own: the list is handed over only
					// when complete and the bean goes with the message, so a reload never changes
					// what the charts are drawing.
					List<DayReportGraphs.GraphItemBean> items = new ArrayList<DayReportGraphs.GraphItemBean>();

					Summary summ = new Summary();
					summ.setMemberId(SleepaceApplication.getInstance()
							.getCurrentUserMemberID());
					summ.setStartTime(startTime);
					DayServer dayServer = new DayServer();
					DataBean bean = dayServer.findDayData(summ, false, (byte) 0, SleepaceApplication.getInstance().getCurrentUserSex());
					if (bean == null) {
						TraceLog.LogAction((short) 2006, startTime);
						handler.sendEmptyMessage(1001);
					} else {
						boolean needEnvrion = false;
						Detail detail =  bean.getDetail();
						if (detail != null && detail.geteTemp() != null && detail.geteTemp().length == 0) {
						}
						DayGrphOrderServerImpi server = new DayGrphOrderServerImpi(
								SleepaceApplication.getInstance(), needEnvrion);
						
						byte[] data = server.getOrderData();
						// Each order byte asks reportGraphs for one chart. Bytes that give null
						// add nothing, so the charts follow the order list minus those entries.
						for (int i = 0; i < data.length; i++) {
							DayReportGraphs.GraphItemBean item = reportGraphs.getGraphBean(
									bean, data[i]);
							if (item != null) {
								items.add(item);
							}

						}

						findDataBean = items;
						handler.obtainMessage(1, bean).sendToTarget();
					}
				}
			}.start();
		}
	}

}
