package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's HTTP client and connectivity helpers.
 *
 * Requests go to WebUrlConfig.SERVER_HOST + a relative path (read at call time, so a switched
 * environment takes effect at once), or to a full URL where the caller says so. Parameters are
 * sent form-encoded (POST) or in the query string (GET), together with the fields every request
 * carries (time zone, language, platform). The session cookie the server sets is kept in
 * SESSION_ID / SID and sent back with every request.
 *
 * post/get run on the caller's thread and return the reply text, or null on any failure.
 * executPost/executGet run in the background, parse the reply with Gson and hand it, with the
 * caller's request code, to the resumed screen through the "brocast_data_callback" broadcast
 * (BaseNetActivity / BaseNetFragment.onHttpCallback); the model is null when the request or the
 * parsing failed.
 */
public class NetUtils {
    private static final String TAG = NetUtils.class.getSimpleName();

    /** Broadcast that carries the answer of an asynchronous request. */
    public static final String ACTION_DATA_CALLBACK = "brocast_data_callback";
    /** int: the caller's request code. */
    public static final String EXTRA_CODE = "extra_code";
    /** Serializable BaseBean: the parsed reply, absent on failure. */
    public static final String EXTRA_MODEL = "extra_model";

    /** The session cookie as the server set it ("NAME=value; Path=/..."); "" without a session. */
    public static String SESSION_ID = "";
    /** The session id value alone; "" without a session. */
    public static String SID = "";

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final String CHARSET = "UTF-8";
    private static final String PLATFORM = "android";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int index;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NetUtils-" + (++index));
            t.setDaemon(true);
            return t;
        }
    });

    public enum NetworkType {
        NETTYPE_NONET, NETTYPE_WIFI, NETTYPE_MOBILE
    }

    // ------------------------------------------------------------------ connectivity

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Whether any network is connected. */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** Same as isNetworkConnected. */
    public static boolean isNetWork(Context context) {
        return isNetworkConnected(context);
    }

    /** Same as isNetworkConnected. */
    public static boolean NetWorkConnect(Context context) {
        return isNetworkConnected(context);
    }

    /** Whether the connected network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Wi-Fi, mobile (any other connected network) or none. */
    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NETTYPE_NONET;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETTYPE_WIFI;
        }
        return NetworkType.NETTYPE_MOBILE;
    }

    // ------------------------------------------------------------------ session

    /** Forgets the session, so the next request starts a new one. */
    public static void clearCookie() {
        SESSION_ID = "";
        SID = "";
    }

    private static void addCookie(HttpURLConnection conn) {
        String session = SESSION_ID;
        if (!TextUtils.isEmpty(session)) {
            conn.setRequestProperty("Cookie", session.split(";")[0].trim());
        }
    }

    /**
     * Keeps the session cookie of a reply: the one whose name speaks of a session, else the first.
     */
    private static void saveCookie(HttpURLConnection conn) {
        Map<String, List<String>> headers = conn.getHeaderFields();
        if (headers == null) {
            return;
        }
        String chosen = null;
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() == null || !"Set-Cookie".equalsIgnoreCase(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            for (String cookie : entry.getValue()) {
                if (TextUtils.isEmpty(cookie) || cookie.indexOf('=') <= 0) {
                    continue;
                }
                String name = cookie.substring(0, cookie.indexOf('=')).trim().toLowerCase();
                if (chosen == null || name.contains("session") || name.contains("sid")) {
                    chosen = cookie;
                    if (name.contains("session") || name.contains("sid")) {
                        break;
                    }
                }
            }
        }
        if (chosen != null) {
            String pair = chosen.split(";")[0].trim();
            String value = pair.substring(pair.indexOf('=') + 1).trim();
            SESSION_ID = chosen;
            SID = value;
        }
    }

    // ------------------------------------------------------------------ request building

    private static String buildUrl(String url, boolean isFullUrl) {
        if (url == null) {
            url = "";
        }
        if (isFullUrl || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return WebUrlConfig.SERVER_HOST + url;
    }

    /**
     * The caller's parameters plus the fields every request carries, unless the caller set them.
     */
    private static Map<String, Object> withCommonParams(Map<String, ?> params) {
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        if (params != null) {
            all.putAll(params);
        }
        if (!all.containsKey("timezone")) {
            // The device's current offset from UTC in seconds.
            all.put("timezone", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        }
        if (!all.containsKey("lang")) {
            all.put("lang", SleepUtil.getLanguage());
        }
        if (!all.containsKey("plat")) {
            all.put("plat", PLATFORM);
        }
        return all;
    }

    private static String encodeParams(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object v = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String fullUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setRequestProperty("Accept-Charset", CHARSET);
        addCookie(conn);
        return conn;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bos.toByteArray(), CHARSET);
    }

    /** The body of a 200 reply, keeping its session cookie; null otherwise. */
    private static String readReply(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        saveCookie(conn);
        if (code != HttpURLConnection.HTTP_OK) {
            LogUtil.logE(TAG + " http " + code + " " + conn.getURL());
            return null;
        }
        return readText(conn.getInputStream());
    }

    // ------------------------------------------------------------------ synchronous

    /** POST to a path on SERVER_HOST; the reply text or null. */
    public static String post(String url, Map<String, ?> params) {
        return post(url, params, false);
    }

    /** POST to a path on SERVER_HOST, or to url itself when isFullUrl; the reply text or null. */
    public static String post(String url, Map<String, ?> params, boolean isFullUrl) {
        String fullUrl = buildUrl(url, isFullUrl);
        HttpURLConnection conn = null;
        try {
            byte[] body = encodeParams(withCommonParams(params)).getBytes(CHARSET);
            conn = open(fullUrl);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
                os.flush();
            } finally {
                os.close();
            }
            return readReply(conn);
        } catch (Exception e) {
            LogUtil.logE(TAG + " post " + fullUrl + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** POST to a path on SERVER_HOST and parse the reply; null on any failure. */
    public static <T> T post(String url, Map<String, ?> params, Class<T> cls) {
        String res = post(url, params, false);
        if (TextUtils.isEmpty(res) || cls == null) {
            return null;
        }
        try {
            return newGson().fromJson(res, cls);
        } catch (Exception e) {
            LogUtil.logE(TAG + " parse " + url + " failed: " + e);
            return null;
        }
    }

    /** GET with the parameters in the query string; the reply text or null. */
    public static String get(String url, Map<String, ?> params, boolean isFullUrl) {
        String fullUrl = buildUrl(url, isFullUrl);
        String query = encodeParams(withCommonParams(params));
        if (query.length() > 0) {
            fullUrl = fullUrl + (fullUrl.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        HttpURLConnection conn = null;
        try {
            conn = open(fullUrl);
            conn.setRequestMethod("GET");
            return readReply(conn);
        } catch (Exception e) {
            LogUtil.logE(TAG + " get " + fullUrl + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ------------------------------------------------------------------ asynchronous

    private static Gson newGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    private static BaseBean parse(String res, Type type) {
        if (TextUtils.isEmpty(res) || type == null) {
            return null;
        }
        try {
            Object model = newGson().fromJson(res, type);
            return model instanceof BaseBean ? (BaseBean) model : null;
        } catch (Exception e) {
            LogUtil.logE(TAG + " parse failed: " + e);
            return null;
        }
    }

    /**
     * Broadcast from the main thread: a screen that asks in onCreate registers its receiver in
     * onResume, which runs before the main thread takes the reply.
     */
    private static void deliver(final Context context, int code, BaseBean model) {
        final Intent intent = new Intent(ACTION_DATA_CALLBACK);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_MODEL, (Serializable) model);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Sends the request in the background; with a type, parses the reply into it and broadcasts
     * it with the code (null model on failure). Without a type nothing is sent back.
     */
    private static void execute(Context context, final int code, final String url, Map<String, ?> params,
                                final Type type, final boolean isFullUrl, final boolean isPost) {
        final Context appContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // A copy, so the caller may reuse its map at once.
        final Map<String, Object> args = new LinkedHashMap<String, Object>();
        if (params != null) {
            args.putAll(params);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String res = isPost ? post(url, args, isFullUrl) : get(url, args, isFullUrl);
                LogUtil.log(TAG + " code:" + code + " url:" + url + " res:" + res);
                if (type == null || appContext == null) {
                    return;
                }
                deliver(appContext, code, parse(res, type));
            }
        });
    }

    /** POST in the background, no answer. */
    public static void executPost(Context context, String url, Map<String, ?> params) {
        execute(context, 0, url, params, null, false, true);
    }

    public static void executPost(Context context, int code, String url, Map<String, ?> params,
                                  Class<? extends BaseBean> cls) {
        execute(context, code, url, params, cls, false, true);
    }

    public static void executPost(Context context, int code, String url, Map<String, ?> params,
                                  Class<? extends BaseBean> cls, boolean isFullUrl) {
        execute(context, code, url, params, cls, isFullUrl, true);
    }

    /** For generic replies, e.g. a TypeToken of DataResponse&lt;List&lt;Collection&gt;&gt;. */
    public static void executPost(Context context, int code, String url, Map<String, ?> params,
                                  Type type, boolean isFullUrl) {
        execute(context, code, url, params, type, isFullUrl, true);
    }

    public static void executGet(Context context, int code, String url, Class<? extends BaseBean> cls) {
        execute(context, code, url, null, cls, false, false);
    }

    public static void executGet(Context context, int code, String url, Map<String, ?> params,
                                 Class<? extends BaseBean> cls) {
        execute(context, code, url, params, cls, false, false);
    }

    public static void executGet(Context context, int code, String url, Map<String, ?> params,
                                 Class<? extends BaseBean> cls, boolean isFullUrl) {
        execute(context, code, url, params, cls, isFullUrl, false);
    }

    public static void executGet(Context context, int code, String url, Map<String, ?> params,
                                 Type type, boolean isFullUrl) {
        execute(context, code, url, params, type, isFullUrl, false);
    }

    // ------------------------------------------------------------------ files

    /**
     * A GET connection with the session cookie, not yet connected (the caller sets its timeouts).
     */
    public static HttpURLConnection getConnection(String url, boolean isFullUrl) throws IOException {
        HttpURLConnection conn = open(buildUrl(url, isFullUrl));
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * Downloads url into dir (created when missing) as fileName, or as the URL's last path
     * segment when fileName is null. The listener, when given, hears the progress 0..100; 100
     * means the file is complete. Throws IOException on failure, and the partial file is removed.
     */
    public static void downloadFile(String url, String fileName, String dir, IProgressListener listener)
            throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url");
        }
        if (fileName == null) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        HttpURLConnection conn = getConnection(url, true);
        InputStream in = null;
        FileOutputStream out = null;
        boolean done = false;
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code + " " + url);
            }
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            if (listener != null) {
                listener.onProgressChanged(0);
            }
            byte[] buf = new byte[8192];
            long loaded = 0;
            int lastProgress = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                loaded += n;
                if (listener != null && total > 0) {
                    int progress = (int) (loaded * 100 / total);
                    if (progress > lastProgress && progress < 100) {
                        lastProgress = progress;
                        listener.onProgressChanged(progress);
                    }
                }
            }
            out.flush();
            done = true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            conn.disconnect();
            if (!done) {
                file.delete();
            }
        }
        if (listener != null) {
            listener.onProgressChanged(100);
        }
    }

    /**
     * Uploads a file to a path on SERVER_HOST as a multipart form: the file in the part "file",
     * each parameter (and the common fields) as a text part. The reply text or null.
     */
    public static String uploadFile(String url, File file, Map<String, ?> params) {
        String fullUrl = buildUrl(url, false);
        String boundary = "----NetUtils" + System.currentTimeMillis();
        String lineEnd = "\r\n";
        HttpURLConnection conn = null;
        try {
            conn = open(fullUrl);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            try {
                for (Map.Entry<String, Object> entry : withCommonParams(params).entrySet()) {
                    Object v = entry.getValue();
                    os.writeBytes("--" + boundary + lineEnd);
                    os.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
                    os.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd + lineEnd);
                    os.write((v == null ? "" : String.valueOf(v)).getBytes(CHARSET));
                    os.writeBytes(lineEnd);
                }
                if (file != null) {
                    os.writeBytes("--" + boundary + lineEnd);
                    os.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\""
                            + lineEnd).getBytes(CHARSET));
                    os.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = fis.read(buf)) != -1) {
                            os.write(buf, 0, n);
                        }
                    } finally {
                        fis.close();
                    }
                    os.writeBytes(lineEnd);
                }
                os.writeBytes("--" + boundary + "--" + lineEnd);
                os.flush();
            } finally {
                os.close();
            }
            return readReply(conn);
        } catch (Exception e) {
            LogUtil.logE(TAG + " upload " + fullUrl + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
