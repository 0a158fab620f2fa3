// Stand-in for the in-house statistics SDK MobileStat (not in the project): events go to logcat only.
package com.talderex.amonsul;

import android.content.Context;
import android.util.Log;

public class MobileStat {
    private static final String TAG = "MobileStat";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void initWithInfo(Context context, Long appId) {
        Log.d(TAG, "init, app " + appId);
    }

    public static void onBind(Context context, Long uid) {
        Log.d(TAG, "bind " + uid);
    }

    public static void unBind(Context context) {
        Log.d(TAG, "unbind");
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void onEvent(Context context, String event, String info) {
        Log.d(TAG, event + " " + info);
    }
}
