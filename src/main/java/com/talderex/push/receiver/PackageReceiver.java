/*
 * Reacts to system package broadcasts. Installs, changes and restarts wake the push services. A
 * full removal clears the package's stored app entry and no-disturbing setting, and drops the
 * max-SDK record if it named that package. Updates refresh the max-SDK version and ask every
 * service to check itself. An update of this app itself wakes and checks the services too.
 */
package com.talderex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talderex.push.DebugConfig;
import com.talderex.push.PushClient;
import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.PackageUtils;

public class PackageReceiver extends BroadcastReceiver {

    public static final String TAG = "DPush-v206:" + PackageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        String action = intent.getAction();
        Context context = ctx.getApplicationContext();

        if (DebugConfig.DEBUG) {
            // Defaults to 0 when the broadcast carries no uid.
            int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
            Logger.v(TAG, "onReceive() package " + action + " pkg=" + uri + " uid=" + uid);
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            PushClient.Helper.wakeUpServices(context);

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // A removal with EXTRA_REPLACING set is part of an update and is handled as
            // ACTION_PACKAGE_REPLACED, so the stored settings are kept for it.
            if (uri != null) {
                // Package broadcasts carry a "package:" uri, whose scheme-specific part is the
                // package name.
                String pkgName = uri.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(pkgName)) {
                    Settings settings = Settings.getInstance(context);

                    settings.removeAppPackage(pkgName);
                    settings.removeNoDisturbing(pkgName);

                    String maxSdkPkg = settings.getMaxSdkPackage();
                    // The max-SDK record is cleared only when it pointed at the removed package.
                    if (pkgName.equals(maxSdkPkg)) {
                        Logger.v(TAG, "onReceive() package removed:" + pkgName);
                        settings.clearMaxSdkPackage();
                    }
                    PushClient.Helper.wakeUpServices(context);
                }
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if (uri != null) {
                String pkgName = uri.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(pkgName)) {
                    Settings settings = Settings.getInstance(context);

                    String maxSdkPkg = settings.getMaxSdkPackage();
                    if (pkgName.equals(maxSdkPkg)) {
                        // Re-reads the installed version code after the update. If no package info
                        // is found, the stored record is left as it was.
                        PackageInfo untilInfo = PackageUtils.getPackageInfo(context, pkgName);
                        if (untilInfo != null) {
                            settings.saveMaxSdkInfo(untilInfo.packageName, untilInfo.versionCode);

                            Logger.v(TAG, "onReceive() package added:" + untilInfo.packageName + "-v" + untilInfo.versionCode);
                        }
                    }

                    PushClient.Helper.wakeUpServices(context);
                    // Besides waking services, an update asks all services to run their check.
                    IntentHandler.sendCheckServiceToAll(context);
                }
            }
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // This app was updated, so services are woken and checked without touching any stored
            // settings.
            PushClient.Helper.wakeUpServices(context);
            IntentHandler.sendCheckServiceToAll(context);
            if (DebugConfig.DEBUG) {
                Logger.d(TAG, "package receiver, my package replaced:" + context.getPackageName());
            }
        }
    }
}
