/*
 * Month report variant of GraphOrderServer, with its own name and default order.
 */
package com.renledex.xiangshui.common.server.impl;

import android.content.Context;

import com.renledex.xiangshui.common.server.GraphOrderServer;

/**
 * 月报告图形排序
 */
public class MonthGraphOrderServerImpi extends GraphOrderServer
{
    public MonthGraphOrderServerImpi(Context context)
    {
        // The name passed up differs from the week variant's "WeekOrderName"; the default sequence
        // below is the same as the week one.
        super(context, "MonthOrderName");
    }

    @Override
    public byte[] getDefaultGraph()
    {
        // The default order lists all eight month graphs, 1 to 8.
        return new byte[]{AvgSleepTime, GoSleepTime, AvgAsleepTime, AvgWakeUp, AvgHeartRate, AvgBreathRate, WakeTimes, LeaveBedTimes};
    }

}
