/*
 * Writes log messages through Logger under one fixed tag and, when DebugConfig.DEBUG is set, also
 * broadcasts each message with a level prefix such as "[INFO] " as a DEBUG_MESSAGE intent built by
 * IntentHandler.createIntent. Instances come from get(), which caches one shared object.
 */
package com.talderex.push.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talderex.push.DebugConfig;

public class DebugSender {

    private static final String TAG = "DPush-v206";

    private static DebugSender sSender;

    /**
     * Returns the cached instance; the context given on the first call is the one kept, and
     * contexts passed on later calls are ignored.
     */
    public static DebugSender get(Context context) {
        if (sSender == null) {
            sSender = new DebugSender(context);
        }
        return sSender;
    }

    private Context mContext;

    public DebugSender(Context context) {
        mContext = context;
    }

    /**
     * Each level method follows the same two steps: write to Logger, then mirror the prefixed text
     * only while the debug flag is on.
     */
    public void v(String message) {
        Logger.v(TAG, message);

        if (DebugConfig.DEBUG) {
            sendDebugMessage(mContext, "[VERBOSE] " + message);
        }
    }

    public void d(String message) {
        Logger.d(TAG, message);

        if (DebugConfig.DEBUG) {
            sendDebugMessage(mContext, "[DEBUG] " + message);
        }
    }

    public void i(String message) {
        Logger.i(TAG, message);

        if (DebugConfig.DEBUG) {
            sendDebugMessage(mContext, "[INFO] " + message);
        }
    }

    public void w(String message) {
        Logger.w(TAG, message);

        if (DebugConfig.DEBUG) {
            sendDebugMessage(mContext, "[WARNING] " + message);
        }
    }

    public void e(String message) {
        Logger.e(TAG, message);

        if (DebugConfig.DEBUG) {
            sendDebugMessage(mContext, "[ERROR] " + message);
        }
    }

    public void e(String message, Throwable ex) {
        Logger.e(TAG, message);

        if (DebugConfig.DEBUG) {
            sendDebugMessage(mContext, "[ERROR] " + message);
        }
    }

    public static void sendDebugMessage(Context context, String message) {
        sendDebugMessage(context, message, null);
    }

    /**
     * Builds the intent carrying this package's version and device id extras, adds the message,
     * merges any extra bundle on top, and broadcasts without a receiver permission.
     */
    public static void sendDebugMessage(Context context, String message, Bundle extras) {
        Intent intent = IntentHandler.createIntent(context, "com.talderex.artery.action.DEBUG_MESSAGE");
        intent.putExtra("debug_message", message);

        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
