/*
 * Day-view order server stored under the key "DayOrderName"; it supplies a fixed default graph
 * order and, when the constructor flag is false, parses a fixed order string instead of the saved
 * one.
 */
package com.renledex.xiangshui.common.server.impl;

import android.content.Context;

import com.renledex.xiangshui.common.server.GraphOrderServer;

public class DayGrphOrderServerImpi extends GraphOrderServer
{
    private boolean needEvrion;
    
    public DayGrphOrderServerImpi(Context context, boolean needEvrion)
    {
        super(context, "DayOrderName");
        this.needEvrion = needEvrion;
    }

    @Override
    public byte[] getDefaultGraph()
    {
        return new byte[]{1, 2, 3, 4, 5, 6, 7};
    }

    @Override
    public byte[] getOrderData()
    {
        String str = getOrder();
        if (!needEvrion)
        {
            str = "1,2,3";
        }
        return getOrderData(str);
    }

}
