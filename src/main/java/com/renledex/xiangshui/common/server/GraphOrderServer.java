/*
 * Stores and reads a user-chosen order of graph ids, written as a comma-separated string in the
 * private preferences file "orderSP". Each subclass supplies its own key (orderName) and a default
 * order through getDefaultGraph. getOrder returns the stored string or the joined default,
 * getOrderData parses that string into bytes, and saveOrder writes a new string back. The byte
 * constants are the graph ids that can appear in the order.
 */
package com.renledex.xiangshui.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 图形排序抽象父类
 **/

public abstract class GraphOrderServer {

    public static final byte AvgSleepTime = 1;//平均睡眠时长
    public static final byte GoSleepTime = 2;//入睡时间
    public static final byte AvgAsleepTime = 3;//平均入睡时长
    public static final byte AvgWakeUp = 4;//平均起夜
    public static final byte AvgHeartRate = 5;//平均心率
    public static final byte AvgBreathRate = 6;//平均呼吸率
    public static final byte WakeTimes = 7;//清醒次数
    public static final byte LeaveBedTimes = 8;//离床次数

    /**
     * Subclass simple name, also returned by toString.
     */
    public String TAG = getClass().getSimpleName();
    private String SPNAME = "orderSP";
    private String orderName;
    public abstract byte[] getDefaultGraph();

    private SharedPreferences orderSP;
    public GraphOrderServer(Context context, String orderName){
        orderSP =context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        this.orderName = orderName;
    }


    /**
     * 保存顺序
     * @param order
     */
    public void saveOrder(String order){
        SharedPreferences.Editor editor = orderSP.edit();
        editor.putString(orderName, order);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /***
     * 返回顺序
     * @return
     */
    public byte[] getOrderData(){
        String order = getOrder();
        return getOrderData(order);
    }

    /**
     * 返回顺序
     * @param order
     * @return
     */
    public byte[] getOrderData(String order){
        // Returns null for an empty or null string. split drops trailing empty pieces. An empty
        // piece between commas leaves a 0 byte, so "3,,5" becomes [3, 0, 5], and a non-numeric
        // piece throws NumberFormatException.
        byte[] orders =null;
        if(!TextUtils.isEmpty(order)){
            String[] strs = order.split(",");
            if(strs!=null&&strs.length>0){
                orders = new byte[strs.length];
                for(int i=0;i<strs.length;i++){
                    if(!TextUtils.isEmpty(strs[i]))
                        orders[i]= Byte.parseByte(strs[i]);
                }
            }
        }
        return orders;

    }

    /**
     * The default joins the ids with commas and no trailing comma, for example {1, 2, 3} becomes
     * "1,2,3". It is used only when nothing is stored under orderName.
     */
    public String getOrder(){
        StringBuilder sb = new StringBuilder();
        byte[] graphs = getDefaultGraph();
        int len = graphs.length;
        for(int i = 0 ;i < len ;i ++){
            sb.append(graphs[i]);
            if(i != len -1)
                sb.append(",");
        }
        return orderSP.getString(orderName,sb.toString());
    }
    @Override
    public String toString() {
        return TAG;
    }
}
