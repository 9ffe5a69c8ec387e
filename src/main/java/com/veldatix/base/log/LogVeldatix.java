/*
 * Static logging facade over Log. Each level method forwards a tag, defaulting to "LogVeldatix",
 * and a message. init(Context) sets up debug.log inside a "log" folder of the cache directory and
 * records that folder for LogApp. It also offers helpers for the current date and time as text.
 */
package com.veldatix.base.log;

import android.content.Context;

import com.veldatix.base.utils.log.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogVeldatix {
    private static final String TAG = "LogVeldatix";

    @Deprecated
    public static void init() {
        // 已过期
    }

    public static void init(Context context) {
        try {
            // Uses the external cache directory when present, otherwise the internal files
            // directory.
            String cachePath = getCachePathExternalFirst(context).getAbsolutePath();
            File outputDirFile = new File(cachePath, "log");
            if (!outputDirFile.exists()) {
                // Creates only this one level, and the result of mkdir is not checked.
                outputDirFile.mkdir();
            }

            String logPath = new File(outputDirFile, "debug.log").getAbsolutePath();
            Log.init(logPath, true, "DEBUG");
            Log.i(TAG, "--end-->init VeldatixLog");

            // Assigned only after Log.init returns without throwing. On an exception the field
            // keeps its earlier value, which is null on the first call.
            sLogDir = outputDirFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String sLogDir;

    public static String getLogDir() {
        return sLogDir;
    }

    public static void d(String log) {
        // Every message overload passes the constant 5 as a third argument to Log.
        Log.d(TAG, log, 5);
    }

    public static void d(String tag, String log) {
        Log.d(tag, log, 5);
    }

    public static void i() {
        Log.i(TAG, "", 5);
    }

    public static void i(String log) {
        Log.i(TAG, log, 5);
    }

    public static void i(String tag, String log) {
        Log.i(tag, log, 5);
    }

    public static void w(String log) {
        Log.w(TAG, log, 5);
    }

    public static void w(String tag, String log) {
        Log.w(tag, log, 5);
    }

    public static void e(String log) {
        Log.e(TAG, log, 5);
    }

    public static void e(String tag, String log) {
        Log.e(tag, log, 5);
    }

    public static void trace(Throwable e) {
        // The Throwable overloads log at warn level; the traceError ones below use error level.
        Log.w(TAG, e);
    }

    public static void trace(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static void traceError(Throwable e) {
        Log.e(TAG, e);
    }

    public static void traceError(String tag, Throwable e) {
        Log.e(tag, e);
    }

    public static String currentFormattedTime() {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. Output uses the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static String currentFormattedDay() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(new Date(System.currentTimeMillis()));
    }

    public static File getCachePathExternalFirst(Context context) {
        File cacheDir;
        // Returns null when external storage is unavailable, which triggers the files-directory
        // fallback.
        cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            return cacheDir;
        }

        return context.getFilesDir();
    }

}
