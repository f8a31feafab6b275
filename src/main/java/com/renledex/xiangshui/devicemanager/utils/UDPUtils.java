package com.renledex.xiangshui.devicemanager.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renledex.xiangshui.devicemanager.ble.nox2.UDPRespone;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * Receiving side of the Nox2W discovery.
 */
public class UDPUtils {
    private static final String TAG = UDPUtils.class.getSimpleName();

    /**
     * Waits up to timeoutMs for one datagram on the socket and reads it as a UDPRespone (JSON).
     * Returns null on timeout, a closed socket or anything that is not such a reply.
     */
    public static UDPRespone listenMulticast(Context context, MulticastSocket socket, int timeoutMs) {
        if (socket == null || socket.isClosed()) {
            return null;
        }
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            socket.setSoTimeout(timeoutMs);
            socket.receive(packet);
            String json = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8").trim();
            LogUtil.log(TAG + " listenMulticast from:" + packet.getAddress() + ",data:" + json);
            if (!json.startsWith("{") || !json.contains("\"ret\"")) {
                return null;
            }
            UDPRespone respone = new Gson().fromJson(json, UDPRespone.class);
            if (respone == null || (respone.getRet() == 0 && respone.getInfo() == null)) {
                return null;
            }
            return respone;
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            LogUtil.log(TAG + " listenMulticast " + e.getMessage());
            return null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
