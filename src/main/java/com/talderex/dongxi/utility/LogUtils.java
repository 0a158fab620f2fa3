/*
 * Hands each tag and message straight to android.util.Log at the same level, with no filtering of
 * its own.
 */
package com.talderex.dongxi.utility;

import android.util.Log;

/**
 * The app's log calls, one per level.
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
