/*
 * Controls a separate push service from inside an app by sending broadcasts and activity or
 * service intents that carry the app's package name, and tracks the service's connection state.
 * start first broadcasts an unregister request carrying a pending intent that wraps the
 * registration intent, then makes sure the status receiver is registered, then starts the
 * registration service. stop broadcasts the unregister request and removes the receiver. The
 * static receiver copies each status broadcast into shared static state that getServiceStatus
 * reads, so that value only changes while the receiver is registered.
 */
package com.talderex.artery;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talderex.artery.utils.LogUtils;

import java.util.List;

public class ArteryClient {

    private static final String TAG = "ArteryClient";

    /**
     * Makes registration at most once: only registerReceiver sets it and only unregisterReceiver
     * clears it, both synchronized on the class.
     */
    private static boolean hadRegisted = false;

    /**
     * Last status copied in by sMqttStatusReceiver; it is 0 (STATE_STOPPED) until a broadcast
     * arrives and keeps its last value after the receiver is removed.
     */
    private static int mMqttStatus;
    public static final int STATE_STOPPED = 0;
    public static final int STATE_CONNECTED = 1;

    @Deprecated
    public static void init(Context context) {
        init(context, false);
    }

    @Deprecated
    public static void init(Context context, boolean forceActivate) {
        LogUtils.v(TAG, "init push service");
        // forceActivate starts an activity instead of the service; NEW_TASK is required because
        // the given context need not be an Activity.
        if (forceActivate) {
            Intent serviceActivityIntent = new Intent();
            serviceActivityIntent.setAction("com.talderex.artery.action.START_SERVICE_ACTIVITY");
            serviceActivityIntent.putExtra("extra_package_name", context.getPackageName());
            serviceActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(serviceActivityIntent);
        } else {
            start(context);
        }

        // Runs on both paths so status is tracked on the activity route too; on the start path
        // registerReceiver already ran and this call is a no-op.
        registerReceiver(context);
    }

    public static void stop(Context context) {
        stop(context, null);
    }

    /**
     * Attaches willIntent only when given, then drops the status receiver, after which mMqttStatus
     * stops updating.
     */
    private static void stop(Context context, PendingIntent willIntent) {
        LogUtils.v(TAG, "unregisterPushService");
        Intent intent = new Intent();
        intent.setAction("com.talderex.artery.action.UNREGISTER_APP");
        intent.putExtra("extra_package_name", context.getPackageName());
        intent.putExtra("targetVersion", 1);
        if (willIntent != null) {
            intent.putExtra("will_intent", willIntent);
        }
        context.sendBroadcast(intent);

        unregisterReceiver(context);
    }

    public static void start(Context context) {
        LogUtils.v(TAG, "start PushService add permission");
        Intent intent = new Intent();
        intent.setAction("com.talderex.artery.action.REGISTER_APP");
        // setPackage makes the registration intent explicit to the calling app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("targetVersion", 1);
        intent.putExtra("extra_package_name", context.getPackageName());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE stops the holder from changing it.
        PendingIntent willIntent = PendingIntent.getService(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        LogUtils.v(TAG, "stop low version push Service");
        // Order matters: stop removes the receiver, so registerReceiver must come after it or
        // status updates would not be received.
        stop(context, willIntent);
        registerReceiver(context);

        // startService can throw, for example when background service starts are not allowed; the
        // error is only logged and start returns normally.
        try {
            context.startService(intent);
        } catch (Exception ex) {
            LogUtils.e(TAG,"start ArteryService error:" + ex);
        }
    }

    /**
     * support multiple topics
     *
     * @param topics the topics to listen to
     */
    public static void subscribeTopics(Context context, String topics) {
        LogUtils.v(TAG, "setTopics");
        Intent intent = new Intent();
        intent.setAction("com.talderex.artery.action.SUBSCRIBE_TOPIC");
        // All topics travel as one string extra; this method neither splits nor checks it.
        intent.putExtra("topics", topics);
        context.sendBroadcast(intent);
    }


    public static void unsubscribeTopics(Context context, String topics) {
        LogUtils.v(TAG, "setTopics");
        Intent intent = new Intent();
        // Same topics extra as subscribeTopics; only the action differs.
        intent.setAction("com.talderex.artery.action.UNSUBSCRIBE_TOPIC");
        intent.putExtra("topics", topics);
        context.sendBroadcast(intent);
    }

    /**
     * whether set the inner service opend the debug info
     * @param debug true opened, false closed.
     */
    public static void setDebug(Context context, boolean debug) {
        LogUtils.v(TAG, "setDebug");
        Intent intent = new Intent();
        intent.setAction("com.talderex.artery.action.DEBUG_STATE");
        intent.putExtra("extra_debug_state", debug);
        context.sendBroadcast(intent);
    }

    public static void showDebug(Context context) {
        LogUtils.v(TAG, "showDebug add permission");
        Intent intent = new Intent();
        intent.setAction("com.talderex.artery.action.DEBUG");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An implicit activity intent; startActivity throws ActivityNotFoundException if no
        // activity handles this action.
        context.startActivity(intent);
    }

    /**
     * Set a rude reconnect with a interval
     *
     * @param context  Android context
     * @param interval reconnect interval
     * @param timeout  reconnect timeout
     */
    public static void setRudeReconnect(Context context, long interval, long timeout) {
        LogUtils.v(TAG, "setRudeReconnect set interval " + interval);
        Intent intent = new Intent();
        intent.setAction("com.talderex.artery.action.RUDE_RECONNECT");
        // Both values are sent as longs; their units are not set here.
        intent.putExtra("interval", interval);
        intent.putExtra("timeout", timeout);
        context.sendBroadcast(intent);
    }

    public static int getServiceStatus() {
        // Returns whatever int the last status broadcast carried, normally STATE_STOPPED or
        // STATE_CONNECTED.
        return mMqttStatus;
    }

    @Deprecated
    public static boolean isServiceInstalled(Context context) {
        PackageInfo servicePackage = null;
        try {
            servicePackage = context.getPackageManager().getPackageInfo("com.talderex.artery", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A missing package leaves servicePackage null; a versionCode below 1 also counts as not
        // installed.
        if (servicePackage == null || servicePackage.versionCode < 1) {
            return false;
        }
        return true;
    }

    @Deprecated
    public static PackageInfo getServicePackageInfo(Context context) {
        PackageInfo servicePackage = null;
        try {
            servicePackage = context.getPackageManager().getPackageInfo("com.talderex.artery", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the service package is not installed.
        return servicePackage;
    }

    private static boolean isServiceRunning(Context context) {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 60 running services and reports true on the first one from the service
        // package.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(60);
        if (services == null) {
            return isServiceRunning;
        }
        for (ActivityManager.RunningServiceInfo rsi : services) {
            if ("com.talderex.artery".equals(rsi.service.getPackageName())) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

    private synchronized static void registerReceiver(Context context) {
        // Repeated calls from init and start register the receiver only once.
        if (!hadRegisted) {
            hadRegisted = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.talderex.artery.action.MQTT_STATUS_CHANGE");
            context.registerReceiver(sMqttStatusReceiver, intentFilter);
        }
    }

    private synchronized static void unregisterReceiver(Context context) {
        if (hadRegisted) {
            hadRegisted = false;
            if (sMqttStatusReceiver != null) {
                context.unregisterReceiver(sMqttStatusReceiver);
            }
        }
    }

    static BroadcastReceiver sMqttStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talderex.artery.action.MQTT_STATUS_CHANGE".equals(intent.getAction())) {
                // A status broadcast without the extra sets the state to STATE_STOPPED.
                mMqttStatus = intent.getIntExtra("status", STATE_STOPPED);
            }
        }
    };

}
