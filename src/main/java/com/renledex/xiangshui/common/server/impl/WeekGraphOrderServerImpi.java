/*
 * Week report variant of GraphOrderServer, with its own name and default order.
 */
package com.renledex.xiangshui.common.server.impl;

import android.content.Context;

import com.renledex.xiangshui.common.server.GraphOrderServer;

/**
 * 周报告图形排序
 */
public class WeekGraphOrderServerImpi extends GraphOrderServer
{
    public WeekGraphOrderServerImpi(Context context)
    {
        // The name passed up differs from the month variant's "MonthOrderName"; the default
        // sequence below is the same as the month one.
        super(context, "WeekOrderName");
    }

    @Override
    public byte[] getDefaultGraph()
    {
        // The default order lists all eight week graphs, 1 to 8.
        return new byte[]{AvgSleepTime, GoSleepTime, AvgAsleepTime, AvgWakeUp, AvgHeartRate, AvgBreathRate, WakeTimes, LeaveBedTimes};
    }

}
