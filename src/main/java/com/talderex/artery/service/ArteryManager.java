/*
 * Static entry points that pass a client app's registration details to ArteryService and read back
 * the apps it has recorded. start copies the caller's package name, API key and version code into
 * a REGISTER_APP service intent aimed at this app's own package. It first broadcasts an
 * UNREGISTER_APP intent to permission holders carrying that intent as a PendingIntent, then starts
 * the service directly.
 */
package com.talderex.artery.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talderex.artery.model.AppInfo;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.PreferenceUtils;

import java.util.List;

public class ArteryManager {

    /**
     * Returns true even when startService throws; the failure is only logged.
     */
    public static boolean start(Context context, Intent registerIntent) {
        LogUtils.v("start service");
        Intent intent = new Intent();
        intent.setAction(ArteryService.ACTION_REGISTER_APP);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ArteryService.EXTRA_PACKAGE_NAME, registerIntent.getStringExtra(ArteryService.EXTRA_PACKAGE_NAME));
        intent.putExtra(ArteryService.EXTRA_APIKEY, registerIntent.getStringExtra(ArteryService.EXTRA_APIKEY));
        intent.putExtra(ArteryService.EXTRA_VERSION_CODE,
                registerIntent.getIntExtra(ArteryService.EXTRA_VERSION_CODE, 0));
        intent.putExtra(ArteryService.EXTRA_TARGET_VERSION, ArteryService.MESSAGE_FROM_VERSION);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // overwrite its extras with the latest registration.
        PendingIntent will_intent = PendingIntent
                .getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent stopIntent = new Intent();
        stopIntent.setAction(ArteryService.ACTION_UNREGISTER_APP);
        stopIntent.putExtra(ArteryService.EXTRA_PACKAGE_NAME, "extra_package_name");
        stopIntent.putExtra(ArteryService.EXTRA_TARGET_VERSION, ArteryService.MESSAGE_FROM_VERSION);
        // ArteryService.handleStopService fires this PendingIntent after stopping, but only when
        // the broadcast's target version exceeds its own MESSAGE_FROM_VERSION.
        stopIntent.putExtra(ArteryService.EXTRA_WILL_INTENT, will_intent);
        context.sendBroadcast(stopIntent, "com.talderex.artery.CONTROL_SERVICE");
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.e("start Artery Service error:" + e);
        }
        return true;
    }

    /**
     * Sends an UNREGISTER_APP broadcast carrying only the package name read from the caller's
     * intent.
     */
    public static boolean stop(Context context, Intent unregisterIntent) {
        LogUtils.v("stop service");
        String packageName = unregisterIntent.getStringExtra(ArteryService.EXTRA_PACKAGE_NAME);
        Intent intent = new Intent();
        intent.setAction(ArteryService.ACTION_UNREGISTER_APP);
        intent.putExtra(ArteryService.EXTRA_PACKAGE_NAME, packageName);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Returns the app records that ArteryService.handleStartService saved through
     * PreferenceUtils.saveAppInfo.
     */
    public static List<AppInfo> getRegisterApps(Context context) {
        return PreferenceUtils.getAppInfos(context);
    }

    public static boolean isServiceStarted() {
        return true;
    }

    public static void setDebugAble(boolean debugAble) {
    }
}
