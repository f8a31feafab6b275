// Stand-in for the Wi-Fi provisioning SDK's factory (com.winnermicro.smartconfig.SmartConfigFactory).
// No radio broadcast is made here: each send goes to the device stand-in on this machine over TCP, at
// the host and port in the system properties "smartconfig.device.host" (default 127.0.0.1) and
// "smartconfig.device.port" (default 56789), as [length][SSID][length][password] (UTF-8; the SSID is
// the phone's current Wi-Fi, as the SDK reads it), and counts as taken once the device accepts it.
package com.winnermicro.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SmartConfigFactory {
    static final int DEFAULT_PORT = 56789;
    static final int CONNECT_TIMEOUT_MS = 300;

    public ISmartConfig createSmartConfig(ConfigType type, Context context) {
        return new LocalSmartConfig(context);
    }

    static final class LocalSmartConfig implements ISmartConfig {
        private final Context context;
        private volatile boolean stopped;

        LocalSmartConfig(Context context) {
            this.context = context;
        }

        @Override
        public boolean startConfig(String password) throws OneShotException {
            stopped = false;
            String host = System.getProperty("smartconfig.device.host", "127.0.0.1");
            int port = Integer.getInteger("smartconfig.device.port", DEFAULT_PORT);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo();
                String ssid = wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID().replace("\"", "");
                byte[] s = ssid.getBytes("UTF-8");
                byte[] p = (password == null ? "" : password).getBytes("UTF-8");
                OutputStream out = socket.getOutputStream();
                out.write(s.length);
                out.write(s);
                out.write(p.length);
                out.write(p);
                out.flush();
                return !stopped;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // nothing was sent
                }
            }
        }

        @Override
        public void stopConfig() {
            stopped = true;
        }
    }
}
