/*
 * Sends messages to logcat and optionally to a file, each gated by its own minimum level. v, d, i,
 * w and e go through log, which prints only when the level reaches sLevel. fd and fw also call
 * toFile, which appends a timestamped line only after setFileLoggingLevel has lowered the file
 * level and fixed the file path. startTrace and stopTrace share a synchronized map of start times
 * keyed by name.
 */
package com.talderex.push.internal;

import android.content.Context;
import android.util.Log;

import com.talderex.push.utils.ArteryUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Logcat logging filtered by a level, plus a log file (fd/fw) and simple timing traces.
 */
public final class Logger {

    /**
     * Log.ASSERT is the highest Android priority, so every v to e call is dropped until setLevel
     * lowers this.
     */
    private static volatile int sLevel = Log.ASSERT;
    private static volatile int sFileLevel = Log.ASSERT;
    private static volatile File sLogFile;
    private static final Map<String, Long> sTraces = new HashMap<String, Long>();

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void setFileLoggingLevel(Context context, int level) {
        sFileLevel = level;
        // The path is set only once, on the first call with a level below ASSERT; later calls only
        // change the level.
        if (sLogFile == null && level < Log.ASSERT) {
            sLogFile = new File(ArteryUtils.createDataDir(context.getApplicationContext(), "logs"), "push.log");
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /** debug message, to logcat and to the log file */
    public static void fd(String tag, String msg) {
        d(tag, msg);
        toFile(Log.DEBUG, tag, msg);
    }

    /** warning, to logcat and to the log file */
    public static void fw(String tag, String msg) {
        w(tag, msg);
        toFile(Log.WARN, tag, msg);
    }

    public static void startTrace(String name) {
        synchronized (sTraces) {
            sTraces.put(name, System.currentTimeMillis());
        }
    }

    /** @return ms since startTrace(name), 0 if it was not started */
    public static long stopTrace(String name) {
        Long start;
        synchronized (sTraces) {
            // The entry is removed, so a second stopTrace for the same name finds nothing and
            // returns 0.
            start = sTraces.remove(name);
        }
        // For example, a start at 1000 and a stop at 1250 gives 250.
        long using = start == null ? 0 : System.currentTimeMillis() - start;
        v("Trace", name + " using " + using + "ms");
        return using;
    }

    private static void log(int level, String tag, String msg) {
        if (level >= sLevel) {
            Log.println(level, tag, String.valueOf(msg));
        }
    }

    /**
     * Synchronized so concurrent appends don't interleave; each call opens the file in append
     * mode, writes one line and closes it.
     */
    private static synchronized void toFile(int level, String tag, String msg) {
        File file = sLogFile;
        // A null file means setFileLoggingLevel never lowered the level below ASSERT.
        if (level < sFileLevel || file == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(ArteryUtils.dateNow() + " " + tag + ": " + msg + "\n");
        } catch (Exception ex) {
            Log.e(tag, "log to file failed: " + ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                    Log.e(tag, "log to file failed: " + ex);
                }
            }
        }
    }
}
