/*
 * Holds a decoded discovery reply. Its fields carry the JSON key names and are read only through
 * getters, and info gives the device's name, IP and port.
 */
package com.renledex.xiangshui.devicemanager.ble.nox2;

/**
 * Reply of a Nox2W to the discovery request, JSON:
 * {"ret":0,"msg":"ok","info":{"deviceName":"SN22...","ip":"a.b.c.d","port":56789}}.
 * ret 0 = found.
 */
public class UDPRespone {
    /**
     * ret starts at -1 so that a reply with no ret key does not read as 0, which means found.
     */
    private int ret = -1;
    private String msg;
    private Info info;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String deviceName;
        private String ip;
        private int port;

        public String getDeviceName() {
            return deviceName;
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        @Override
        public String toString() {
            return "{deviceName='" + deviceName + "', ip='" + ip + "', port=" + port + "}";
        }
    }

    @Override
    public String toString() {
        return "UDPRespone{ret=" + ret + ", msg='" + msg + "', info=" + info + "}";
    }
}
