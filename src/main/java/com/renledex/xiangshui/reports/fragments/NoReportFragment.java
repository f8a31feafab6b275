/*
 * Shown when a report has no data: on creation it finds the IReportData host and sets that host's
 * report date to the present, in the encoding for its report type.
 */
package com.renledex.xiangshui.reports.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.interfs.IReportData;
import com.renledex.xiangshui.reports.activitys.FriendReportActivity;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;

public class NoReportFragment extends BaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_no_report, null);
        ButterKnife.inject(this, view);
        initUI();
        return view;
    }

    private void initUI() {
        Activity activity = getActivity();
        IReportData reportData;
        // FriendReportActivity is itself the host; in any other activity the parent fragment must
        // implement IReportData.
        if (activity instanceof FriendReportActivity) {
            reportData = (IReportData) activity;
        } else {
            reportData = (IReportData) getParentFragment();
        }
        Calendar calendar = TimeUtill.getCalendar(-100);
        float timezone = TimeUtill.getTimeZone();
        // 1: 日报告, 2: 周报告, 3: 月报告
        switch (reportData.getReportType()) {
            case 1:
                // Daily reports take the current time in seconds.
                int starttime = (int) (calendar.getTimeInMillis() / 1000L);
                reportData.setReportDate(starttime, timezone);
                break;
            case 2:
                int year = calendar.get(Calendar.YEAR);
                int week = calendar.get(Calendar.WEEK_OF_YEAR);
                // WEEK_OF_YEAR can belong to the neighbouring year: week 1 in December counts for
                // the next year and a week above 50 in January for the previous one; the result is
                // encoded as year*100+week.
                if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    year++;
                } else if (week > 50 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                    year--;
                }
                starttime = year * 100 + week;
                reportData.setReportDate(starttime, timezone);
                break;
            case 3:
                year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                // Encoded as year*100+month, the value MonthReportFragment splits with /100 and
                // %100.
                starttime = year * 100 + month;
                reportData.setReportDate(starttime, timezone);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views injected in onCreateView.
        ButterKnife.reset(this);
    }
}
