/*
 * Formats epoch milliseconds as device-local yyyy-MM-dd HH:mm:ss, with a fresh formatter per call
 * that is never shared between threads.
 */
package com.talderex.artery.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String fromTimestampToString(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }
}
