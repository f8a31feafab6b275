/*
 * Stands in for a Nox2W lamp on the local network: a TCP server on a loopback address of this
 * machine (at the lamp's port, 56789) that feeds what the app writes to a Nox2Lamp and writes back its answers. One client at a
 * time, as the lamp takes; a new connection replaces the old one. A restart of the lamp drops it.
 * Its listening and accepting serve the other TCP stand-ins too (Nox1Lamp, NoxCloud).
 */
package com.renledex.standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

    /** Starts listening on host (a loopback address) at the lamp's port. */
    public LanLampServer start(String host, int port) throws IOException {
        server = listen(host, port);
        acceptEach(server, "lan-lamp", new Acceptor() {
            @Override
            void accepted(Socket s) throws IOException {
                Socket old = client;
                client = s;
                connections++;
                if (old != null) {
                    old.close();
                }
            }

            @Override
            void serve(Socket s) {
                LanLampServer.this.serve(s);
            }
        });
        return this;
    }

    /** A server socket bound on host (a loopback address) at port. */
    static ServerSocket listen(String host, int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        return s;
    }

    /** What a server does with the connections it takes. */
    abstract static class Acceptor {
        /** On the accepting thread, as the connection comes */
        void accepted(Socket s) throws IOException {
        }

        /** On a thread of the connection's own */
        abstract void serve(Socket s);
    }

    /** Takes connections on a thread of this name until server closes; each is served on a thread "name-client". */
    static void acceptEach(final ServerSocket server, final String name, final Acceptor acceptor) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        acceptor.accepted(s);
                        Thread r = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                acceptor.serve(s);
                            }
                        }, name + "-client");
                        r.setDaemon(true);
                        r.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // closed already
        }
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
            close(s);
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
