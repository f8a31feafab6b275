/*
 * Converts a RestonPacket real-time report into one RealTimeBean per row of samples. Each value in
 * a row is matched by column index to the packet's descriptor list, whose type code picks the
 * setter. After each row, the device state is set from the monitor device type looked up for 100.
 */
package com.renledex.xiangshui.scenes.utils;

import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;

import java.util.ArrayList;

public class RestOnUtil {
    public static ArrayList<RealTimeBean> parseRealData(RestonPacket.MsgRealUpReport msg) {
        ArrayList<RealTimeBean> list = new ArrayList<RealTimeBean>(msg.values.length);
        // Column x of each row uses descs[x], so no row may be longer than the descriptor list.
        for(int vs[] : msg.values){
            RealTimeBean realTimeValue = new RealTimeBean();
            for(int x=0;x<vs.length;x++){
                // Type codes not listed are ignored. Rates and status keep the low 8 bits and the
                // flag and raw values keep the low 16. For example, 0x1234 becomes 0x34 as a rate
                // but stays 0x1234 as a raw value.
                switch (msg.desc.descs[x].type) {
                    case 0:
                        realTimeValue.setBreathRate((byte) (vs[x] & 0xFF));
                        break;
                    case 1:
                        realTimeValue.setHeartRate((short) (vs[x] & 0xFF));
                        break;
                    case 2:
                        realTimeValue.setStatus((byte) (vs[x] & 0xFF));
                        break;
                    case 5:
                        realTimeValue.setSleepFlag(vs[x] & 0xFFFF);
                        break;
                    case 6:
                        realTimeValue.setWakeFlag(vs[x] & 0xFFFF);
                        break;
                    case 48:
                        realTimeValue.setRaw(vs[x] & 0xFFFF);
                        break;
                    case 49:
                        realTimeValue.setBreathRaw(vs[x] & 0xFFFF);
                        break;
                    case 50:
                        realTimeValue.setHeartRaw(vs[x] & 0xFFFF);
                        break;
                }
            }
            realTimeValue.setDeviceState(SceneUtils.getMonitorDeviceType(100));
            list.add(realTimeValue);
        }
       return list;
    }
}
