/*
 * Records uncaught exceptions as text reports and uploads them later. init installs the singleton
 * as the process's default handler and remembers the handler it replaces. uncaughtException writes
 * a report through saveCrashInfo when enabled, then hands the exception to that previous handler
 * if there is one. checkAndSendErrLog is static and uses none of this state: on a background
 * thread it posts each .log file in LOG_DIR and deletes the file once the post returns a result.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps a report of every uncaught exception in LOG_DIR and then lets the previous default
 * handler end the app. At the next start the splash screen sends the kept reports and deletes
 * the ones that were sent.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /** Directory of the crash reports. */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/medica/crash/";

    private static final String FILE_SUFFIX = ".log";

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private boolean mEnable = true;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** Installs this handler as the default one, keeping the handler it replaces. */
    public void init(Context context) {
        // Keeps the application context, so an activity passed in is not held for the life of the
        // handler.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This guards a second init: without it the handler would record itself as the previous
        // one, and uncaughtException would call itself endlessly.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /** When disabled, exceptions go straight to the previous handler without a report. */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A disabled handler or a null exception skips only the report; the hand-off below still
        // happens.
        if (mEnable && ex != null) {
            saveCrashInfo(thread, ex);
        }
        // With no previous handler, the exception stops here and this method does not end the app.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        try {
            File dir = new File(LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Locale.US keeps the name's digits ASCII whatever the device locale.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File file = new File(dir, "crash_" + time + FILE_SUFFIX);
            // The whole report is built in memory first and then written to the file in a single
            // call.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The clock is passed to StringUtil.getDate in whole seconds as an int.
            pw.println("time=" + StringUtil.getDate((int) (System.currentTimeMillis() / 1000L)));
            if (mContext != null) {
                try {
                    PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    pw.println("versionName=" + pi.versionName);
                    pw.println("versionCode=" + pi.versionCode);
                } catch (Exception ignored) {
                }
            }
            pw.println("model=" + Build.MODEL);
            pw.println("sdk=" + Build.VERSION.SDK_INT);
            pw.println("thread=" + thread.getName());
            ex.printStackTrace(pw);
            pw.flush();
            FileWriter writer = new FileWriter(file);
            writer.write(sw.toString());
            writer.close();
        } catch (Throwable e) {
            // Nothing more can be done while the app is going down.
        }
    }

    /** Sends the kept crash reports in the background and deletes each one that was sent. */
    public static void checkAndSendErrLog(Activity activity) {
        final File dir = new File(LOG_DIR);
        // When no report directory exists this returns at once, and no thread is started.
        if (!dir.isDirectory()) {
            return;
        }
        // A separate thread is used because each NetUtils.post call blocks until the server
        // answers.
        new Thread() {
            @Override
            public void run() {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    // Skips subdirectories and any file whose name does not end in .log.
                    if (!file.isFile() || !file.getName().endsWith(FILE_SUFFIX)) {
                        continue;
                    }
                    String content = readFile(file);
                    // An unreadable file stays in place and is tried again on the next call.
                    if (content == null) {
                        continue;
                    }
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("err", content);
                    // With no LOG_HOST set, the fixed Upload_Err_log address is used; otherwise
                    // the service path is appended to that host.
                    String url = WebUrlConfig.LOG_HOST == null ? WebUrlConfig.Upload_Err_log
                            : WebUrlConfig.LOG_HOST + "/log-service/z1/log-error.do";
                    String res = NetUtils.post(url, args, true);
                    LogUtil.log(TAG + " send " + file.getName() + " res:" + res);
                    // Deletion depends only on a non-null reply, not on its content, so a null
                    // reply keeps the file for a later attempt.
                    if (res != null) {
                        file.delete();
                    }
                }
            }
        }.start();
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void deleteAllFiles(File root) {
        if (root == null || !root.exists()) {
            return;
        }
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Children are removed first because File.delete fails on a non-empty
                    // directory.
                    deleteAllFiles(f);
                } else {
                    f.delete();
                }
            }
        }
        // Removes the plain file, or the directory once it has been emptied.
        root.delete();
    }

    private static String readFile(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back and the text always
                // ends with a newline.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            // Any read error gives null, which the sender treats as a file to skip.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
