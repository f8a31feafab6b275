package com.renledex.xiangshui.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logging facade. Everything goes to android.util.Log while logEnable is on
 * (WebUrlConfig turns it off for the release environment, the login screen toggles it).
 * The topic logs (temp, music, app monitor, environment) are also appended to files in
 * LOG_DIR, one file per topic and day. The file writers are called from worker threads,
 * so they are synchronized and never throw.
 */
public class LogUtil {
    private static final String TAG = "Sleepace";

    /** Master switch for all log output. */
    public static boolean logEnable = true;

    /** Where the log files are kept, in the app's directory on external storage. */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/medica/log/";

    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat LINE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static final Object FILE_LOCK = new Object();

    public static void log(String msg) {
        if (logEnable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void showMsg(String msg) {
        if (logEnable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logE(String msg) {
        if (logEnable) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logE(Object msg) {
        logE(String.valueOf(msg));
    }

    public static void d(String msg) {
        if (logEnable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            Log.e(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (logEnable) {
            Log.w(String.valueOf(tag), String.valueOf(msg));
        }
    }

    /** Logs the message together with the stack trace of the place it was called from. */
    public static void eThrowable(String tag, String msg) {
        if (logEnable) {
            Log.e(String.valueOf(tag), String.valueOf(msg), new Throwable());
        }
    }

    /** Logs and keeps the message in the temp log file. */
    public static void logTemp(String msg) {
        if (logEnable) {
            Log.i(TAG, String.valueOf(msg));
            writeTopic("temp", msg);
        }
    }

    public static void logMusic(String msg) {
        if (logEnable) {
            Log.i(TAG, String.valueOf(msg));
            writeTopic("music", msg);
        }
    }

    public static void logAppMonitor(String msg) {
        if (logEnable) {
            Log.i(TAG, String.valueOf(msg));
            writeTopic("appmonitor", msg);
        }
    }

    public static void logEnvironment(String msg) {
        if (logEnable) {
            Log.i(TAG, String.valueOf(msg));
            writeTopic("environment", msg);
        }
    }

    /** Hex dump of the buffer's remaining bytes; the buffer's position is left unchanged. */
    public static void logByteBuffer(ByteBuffer buffer) {
        if (!logEnable || buffer == null) {
            return;
        }
        ByteBuffer copy = buffer.duplicate();
        StringBuilder sb = new StringBuilder();
        sb.append("ByteBuffer pos:").append(copy.position()).append(",limit:").append(copy.limit()).append(" [");
        while (copy.hasRemaining()) {
            sb.append(String.format("%02X", copy.get() & 0xFF));
            if (copy.hasRemaining()) {
                sb.append(' ');
            }
        }
        sb.append(']');
        Log.i(TAG, sb.toString());
    }

    /** Writes content to a file of that name in LOG_DIR, replacing what it held. */
    public static void saveLog(String fileName, String content) {
        synchronized (FILE_LOCK) {
            Writer writer = null;
            try {
                File dir = new File(LOG_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), false), "UTF-8");
                writer.write(content == null ? "" : content);
                writer.flush();
            } catch (Throwable e) {
                Log.w(TAG, "saveLog failed: " + e);
            } finally {
                closeQuietly(writer);
            }
        }
    }

    /** Describes who called the method that calls getCaller(): class.method(file:line). */
    public static String getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] is getCaller, [1] the method asking, [2] its caller.
        if (stack.length > 2) {
            StackTraceElement el = stack[2];
            return el.getClassName() + "." + el.getMethodName() + "(" + el.getFileName() + ":" + el.getLineNumber() + ")";
        }
        return "unknown";
    }

    private static void writeTopic(String topic, String msg) {
        synchronized (FILE_LOCK) {
            Writer writer = null;
            try {
                File dir = new File(LOG_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Date now = new Date();
                File file = new File(dir, topic + "_" + DAY_FORMAT.format(now) + ".log");
                writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                writer.write(LINE_FORMAT.format(now));
                writer.write(' ');
                writer.write(String.valueOf(msg));
                writer.write('\n');
                writer.flush();
            } catch (Throwable e) {
                // A log file that cannot be written is not worth failing for.
            } finally {
                closeQuietly(writer);
            }
        }
    }

    private static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
