/*
 * Holds the process-wide debug flag and keeps it in step with the saved setting and the log
 * levels. load restores a saved enabled state at startup. setEnabled writes the flag and saves it,
 * then sets the Logger and MQTT levels to 2 when on or 7 when off, and file logging to 3 or 7. It
 * returns true only when the new value differs from the stored one.
 */
package com.talderex.push;

import android.content.Context;
import android.util.Log;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;

/**
 * Artery debug config.
 */
public class DebugConfig {

    // DEBUG 开关
    public static final String DEBUG_TAG = "DPush-v206";
    /**
     * Volatile so a change made on one thread is seen by code reading DEBUG on another.
     */
    public static volatile boolean DEBUG = false;

    public static void load(Context context) {
        boolean debug = Settings.getInstance(context).getDebugMode();
        if (debug) {
            setEnabled(context, true, "DebugConfig.load()");
        }
    }

    public static boolean setEnabled(Context context, boolean debug,
            String who) {
        boolean oldDebug = Settings.getInstance(context).getDebugMode();
        Log.v(DEBUG_TAG, "setEnabled() debug=" + debug + " old=" + oldDebug);
        DEBUG = debug;
        Settings.getInstance(context).saveDebugMode(debug);
        Logger.setLevel(debug ? 2 : 7);
        Logger.setFileLoggingLevel(context,
                debug ? 3 : 7);
        AndroidMqttClient.LOG_LEVEL = debug
                ? 2
                : 7;
        return debug != oldDebug;
    }
}
