/*
 * Stand-in for the app's HTTP server: the account / sleep-data API host (WebUrlConfig.SERVER_HOST,
 * "/pro/..." paths), the discovery host (WebUrlConfig.SERVER_DISCOVERY_HOST, "/app-discovery/..."),
 * the H5 pages (HTML5_WEB), the log service ("/log-service/...": action logs and crash reports) and
 * the files the app downloads. The real server cannot be had; this one is a small working replacement
 * on the JDK's com.sun.net.httpserver, with its state in memory, seeded from catalogue.json beside
 * this file (see Catalogue).
 *
 * Start on its own:  java -cp <classes>:<gson jar> com.renledex.standin.server.StandInServer [port]
 *   (port 0 or none = any free port; the bound address is printed as "StandInServer listening on http://127.0.0.1:PORT").
 * From tests:        StandInServer s = new StandInServer(); int port = s.start(0); ... s.stop();
 * Point the app at it through SharedPreferences "TestModel": WebUrl, HTML5_WEB, DiscoveryUrl and LogUrl = http://127.0.0.1:PORT.
 *
 * Verification codes (register, forgotten password, account binding) are not sent anywhere: each is
 * appended to CODE_LOG as "CODE <username> <code> <purpose>" and printed on stdout.
 */
package com.renledex.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Every verification code the server "sent": "CODE <username> <code> <purpose>". */
    public static final List<String> CODE_LOG = Collections.synchronizedList(new ArrayList<String>());

    public static final String SESSION_COOKIE = "JSESSIONID";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Api api;
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer() throws IOException {
        this(Catalogue.load());
    }

    public StandInServer(Catalogue catalogue) {
        this.api = new Api(catalogue);
    }

    public Api api() {
        return api;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.start();
        return getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The last code issued to username (as the app sends it, e.g. "+86 13800000000"), or null. */
    public static String lastCode(String username) {
        synchronized (CODE_LOG) {
            for (int i = CODE_LOG.size() - 1; i >= 0; i--) {
                String[] p = CODE_LOG.get(i).split(" ");
                // "CODE" user... code purpose: the username may hold a space ("+86 138...")
                String user = String.join(" ", java.util.Arrays.copyOfRange(p, 1, p.length - 2));
                if (user.equals(username)) {
                    return p[p.length - 2];
                }
            }
        }
        return null;
    }

    static void logCode(String username, String code, String purpose) {
        String line = "CODE " + username + " " + code + " " + purpose;
        CODE_LOG.add(line);
        System.out.println(line);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final StandInServer server = new StandInServer();
        int bound = server.start(port);
        System.out.println("StandInServer listening on http://127.0.0.1:" + bound);
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                byte[] body = api.file(path.substring("/files/".length()));
                if (body == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), body);
                }
                return;
            }
            if (!path.startsWith("/pro/") && !path.startsWith("/app-discovery/") && !path.startsWith("/log-service/")) {
                // H5 pages (terms, FAQ, news and banner content, descriptions): a plain page
                String title = path.substring(path.lastIndexOf('/') + 1);
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>Page of the stand-in server: " + path
                        + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Api.Req req = new Api.Req();
            req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            req.path = path;
            String host = ex.getRequestHeaders().getFirst("Host");
            req.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, ctype, req);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
            req.sessionId = cookie(ex.getRequestHeaders().get("Cookie"));

            Api.Reply reply = api.dispatch(req);
            JsonObject env = new JsonObject();
            env.addProperty("status", reply.status);
            env.addProperty("msg", reply.msg == null ? "" : reply.msg);
            env.add("data", reply.data == null ? JsonNull.INSTANCE : reply.data);
            if (reply.newSessionId != null) {
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + reply.newSessionId + "; Path=/; HttpOnly");
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            JsonObject env = new JsonObject();
            env.addProperty("status", Api.ERR_SERVER);
            env.addProperty("msg", "server error: " + t);
            env.add("data", JsonNull.INSTANCE);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".wav")) return "audio/wav";
        if (path.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception e) {
                // a malformed pair is ignored
            }
        }
    }

    private static String cookie(List<String> headers) {
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                String p = part.trim();
                if (p.startsWith(SESSION_COOKIE + "=")) {
                    return p.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    /** multipart/form-data: text parts go to params, file parts to req.files (by field name). */
    private static void parseMultipart(byte[] body, String ctype, Api.Req req) {
        int bi = ctype.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = ctype.substring(bi + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (name != null) {
                if (filename != null) {
                    req.files.put(name, content);
                    req.fileNames.put(name, filename);
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        String k = key + "=\"";
        int i = head.indexOf(" " + k);
        if (i < 0) i = head.indexOf(";" + k);
        if (i < 0) return null;
        int s = i + 1 + k.length();
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> newParams() {
        return new HashMap<String, String>();
    }

    static JsonElement toTree(Object o) {
        return GSON.toJsonTree(o);
    }
}
