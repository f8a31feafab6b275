package com.renledex.xiangshui;

import com.renledex.standin.server.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

/** The stand-in HTTP server for the tests: started once, on a free port of 127.0.0.1. */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer();
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Starts something on a host address. */
    public interface HostStart {
        void at(String host) throws IOException;
    }

    /**
     * Starts a device stand-in on a loopback address of its own (not ending in ".1"), so that test
     * runs side by side each have theirs at the device's fixed port; the address.
     */
    public static String ownLoopback(HostStart start) {
        java.util.Random rnd = new java.util.Random();
        while (true) {
            String host = "127.0." + (1 + rnd.nextInt(250)) + "." + (2 + rnd.nextInt(250));
            try {
                start.at(host);
                return host;
            } catch (IOException taken) {
                // another run has this address
            }
        }
    }

    public static String url() {
        return server().getBaseUrl();
    }

    /** An e-mail account registered on the server, with its sex chosen; returns its session cookie. */
    public static String register(String email, String password) throws IOException {
        return register(url(), email, password);
    }

    /** The same on the stand-in server at base (a test's own one). */
    public static String register(String base, String email, String password) throws IOException {
        String cookie = postTo(base + "/pro/account/register", "username=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + password + "&password2=" + password + "&type=1&code=", null);
        postTo(base + "/pro/account/user/edit", "gender=1", cookie);
        return cookie;
    }

    /** A form POST that must succeed (status 0); returns the session cookie the server set, if any. */
    public static String post(String path, String form, String cookie) throws IOException {
        return postTo(url() + path, form, cookie);
    }

    private static String postTo(String address, String form, String cookie) throws IOException {
        HttpURLConnection c = open(address, form, cookie);
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"status\":0"));
        String set = c.getHeaderField("Set-Cookie");
        return set == null ? cookie : set.split(";")[0];
    }

    /** The server's whole reply to a form POST with this session (or none). */
    public static String reply(String path, String form, String cookie) throws IOException {
        return reply(url(), path, form, cookie);
    }

    /** The same from the stand-in server at base (a test's own one). */
    public static String reply(String base, String path, String form, String cookie) throws IOException {
        return new Scanner(open(base + path, form, cookie).getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static HttpURLConnection open(String address, String form, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        return c;
    }
}
