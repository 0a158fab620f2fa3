package com.talderex.dongxi.utility;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtils {

    /**
     * Story screens already open listen for this and close, so that opening another story leaves
     * one story screen on the stack.
     */
    public static final String ACTION_FINISH_SHOW = "com.talderex.dongxi.action.FINISH_SHOW";

    /**
     * A local broadcast reaches only receivers registered with LocalBroadcastManager in this
     * process, never other apps.
     */
    public static void sendFinishShowBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_FINISH_SHOW));
    }
}
