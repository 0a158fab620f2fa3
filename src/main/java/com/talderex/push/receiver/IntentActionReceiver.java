package com.talderex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.push.internal.IntentHandler;

/**
 * Receives the push protocol's ordered broadcasts (START, STOP, CHECK, NOTICE, QUERY, SETTING).
 */
public class IntentActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread within the broadcast time limit, like any onReceive.
        IntentHandler.handle(context, intent);
    }
}
