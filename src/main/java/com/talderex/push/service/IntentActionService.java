package com.talderex.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.util.PackageUtils;

/**
 * The service transport of the push protocol (used where ordered broadcasts are unreliable):
 * an intent is started on the IntentActionService of every app that bundles the SDK, which hands it
 * to IntentHandler like IntentActionReceiver does.
 */
public class IntentActionService extends Service {

    public static void sendIntent(Context context, Intent intent) {
        for (ServiceInfo service : PackageUtils.getIntentActionServices(context)) {
            // Each target gets its own explicit copy, so the caller's intent is not changed.
            context.startService(new Intent(intent).setClassName(service.packageName, service.name));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentHandler.handle(this, intent);
        // stopSelf(startId) only stops if no later start has arrived.
        stopSelf(startId);
        // After the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
