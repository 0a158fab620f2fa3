package com.talderex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.push.internal.IntentHandler;
import com.talderex.push.service.PushService;

/**
 * Starts this app's PushService again on device events (boot, user present); it is enabled and
 * disabled together with PushService.
 */
public class DeviceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The received action is not checked: every broadcast this receiver gets leads to a START.
        Intent start = IntentHandler.createIntent(context, "com.talderex.artery.action.START");
        // setClass makes the intent explicit, so only this app's PushService starts.
        context.startService(start.setClass(context, PushService.class));
    }
}
