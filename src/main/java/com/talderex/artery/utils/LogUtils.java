/*
 * Wraps android.util.Log so that verbose and debug output depends on the runtime DebugConfig
 * switch, while error output always reaches logcat. The d2f and e2f variants also append a
 * timestamped line, prefixed "D " or "E ", to a file in the app's files directory when FILE_DEBUG
 * is true.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Logcat logging under the tag "artery1" (verbose and debug lines only while DebugConfig is on), and a log file
 * that d2f/e2f append to while FILE_DEBUG is set (DebugActivity shows it).
 */
public class LogUtils {

    /**
     * Checked on every file write, so turning it off stops file output at once while logcat output
     * goes on.
     */
    public static boolean FILE_DEBUG = false;

    public static void v(String msg) {
        v(ArteryConstants.TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        d(ArteryConstants.TAG, msg);
    }

    /**
     * String.valueOf lets any object be logged, and a null message prints as "null".
     */
    public static void d(String tag, Object msg) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(ArteryConstants.TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, t.toString(), t);
    }

    public static void e(Throwable t, String msg) {
        Log.e(ArteryConstants.TAG, msg, t);
    }

    public static void d2f(Context context, String msg) {
        d(msg);
        writeToFile(context, "D " + msg);
    }

    public static void e2f(Context context, String format, Object... args) {
        // The format is applied once, before both outputs, so logcat and the file get the same
        // text.
        String msg = String.format(format, args);
        e(msg);
        writeToFile(context, "E " + msg);
    }

    public static String getLogFilePath(Context context) {
        return new File(context.getFilesDir(), "artery_log.txt").getAbsolutePath();
    }

    /**
     * Synchronized so concurrent writers never interleave their lines; each call opens the file,
     * appends one line and closes it.
     */
    private static synchronized void writeToFile(Context context, String msg) {
        if (!FILE_DEBUG || context == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(getLogFilePath(context), true);
            writer.write(TimeUtils.fromTimestampToString(System.currentTimeMillis()) + " " + msg + "\n");
        } catch (Exception e) {
            Log.e(ArteryConstants.TAG, "write log file failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
