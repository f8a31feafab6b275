/*
 * Singleton Reston manager that changes only how history is downloaded. For devices whose material
 * is 3 it requests history with an explicit field layout; for all others it uses the parent's
 * request.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;

public class RestonZ4Manager extends RestonManager {
    private static RestonZ4Manager sManager;

    protected synchronized static RestonZ4Manager getInstance(Context context) {
        if (sManager == null)
            sManager = new RestonZ4Manager(context);
        return sManager;
    }

    @Override
    public void release() {
        // Clearing sManager after the parent's release makes the next getInstance create a new
        // instance.
        super.release();
        sManager = null;
    }

    private RestonZ4Manager(Context context) {
        super(context);
    }

    @Override
    protected CallbackData getHistoryData(int startTime, int startIndex, int length) {
        CallbackData cd;
        // Material 3 asks for six fields, ids 0 to 3, 16 and 17, each with second byte 1, under
        // command 11. Length is cut to 16 bits, so 70000 would be sent as 4464.
        if (getDevice() != null && getDevice().material == 3) {
            RestonPacket.StructureDesc.FieldDesc[] filedList = new RestonPacket.StructureDesc.FieldDesc[]{
                    new RestonPacket.StructureDesc.FieldDesc((byte) 0, (byte) 1),
                    new RestonPacket.StructureDesc.FieldDesc((byte) 1, (byte) 1),
                    new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 1),
                    new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 1),
                    new RestonPacket.StructureDesc.FieldDesc((byte) 16, (byte) 1),
                    new RestonPacket.StructureDesc.FieldDesc((byte) 17, (byte) 1)};
            RestonPacket.StructureDesc structureDesc = new RestonPacket.StructureDesc(filedList);
            DataPacket.BasePacket content = new RestonPacket.MsgHistoryDownRequest(startTime, startIndex, (short) (length & 0xFFFF), structureDesc);
            cd = requestDevice((byte) 11, content);
        } else
            cd = super.getHistoryData(startTime, startIndex, length);
        return cd;
    }
}
