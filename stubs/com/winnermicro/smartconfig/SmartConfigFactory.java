// Stand-in for the Wi-Fi provisioning SDK's factory (com.winnermicro.smartconfig.SmartConfigFactory).
// No radio broadcast is made here: a send counts as taken once the device stand-in on this machine
// is reachable, tried as a TCP connect to the host and port in the system properties
// "smartconfig.device.host" (default 127.0.0.1) and "smartconfig.device.port" (default 56789).
package com.winnermicro.smartconfig;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SmartConfigFactory {
    static final int DEFAULT_PORT = 56789;
    static final int CONNECT_TIMEOUT_MS = 300;

    public ISmartConfig createSmartConfig(ConfigType type, Context context) {
        return new LocalSmartConfig();
    }

    static final class LocalSmartConfig implements ISmartConfig {
        private volatile boolean stopped;

        @Override
        public boolean startConfig(String password) throws OneShotException {
            stopped = false;
            String host = System.getProperty("smartconfig.device.host", "127.0.0.1");
            int port = Integer.getInteger("smartconfig.device.port", DEFAULT_PORT);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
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
