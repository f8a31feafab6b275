/*
 * Stands in for a Nox2W lamp on the local network: a TCP server on a loopback address of this
 * machine (at the lamp's port, 56789) that feeds what the app writes to a Nox2Lamp and writes back its answers. One client at a
 * time, as the lamp takes; a new connection replaces the old one. A restart of the lamp drops it.
 */
package com.renledex.standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LanLampServer {
    private final DevicePeer lamp;
    private ServerSocket server;
    private volatile Socket client;
    public volatile int connections;

    public LanLampServer(DevicePeer lamp) {
        this.lamp = lamp;
    }

    /** Starts listening on 127.0.0.1 at the lamp's port. */
    public LanLampServer start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /** Starts listening on host (a loopback address) at the lamp's port. */
    public LanLampServer start(String host, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Socket old = client;
                        client = s;
                        connections++;
                        if (old != null) {
                            old.close();
                        }
                        Thread r = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "lan-lamp-client");
                        r.setDaemon(true);
                        r.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "lan-lamp");
        t.setDaemon(true);
        t.start();
        return this;
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] reply = lamp.receive(java.util.Arrays.copyOf(buf, n));
                if (reply.length > 0) {
                    out.write(reply);
                    out.flush();
                }
                if (lamp.restarted()) {
                    break; // the lamp's restart drops the link
                }
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    public void stop() throws IOException {
        server.close();
        Socket c = client;
        if (c != null) {
            c.close();
        }
    }
}
