/*
 * Decides, among packages that each embed the same push service, whether this package's
 * PushService should run. handle() reads the sender's SDK version and package from the intent
 * extras and applies SETTING commands. It records any higher version seen from another package,
 * then compares versions for START and CHECK. On a tie it compares recorded higher versions and
 * package update times, and it either stops and disables the local PushService or starts it and
 * answers the caller. Outgoing intents come from createIntent, which stamps this library's
 * version, the app's version and the device id.
 */
package com.talderex.push.internal;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.push.BuildConfig;
import com.talderex.push.DebugConfig;
import com.talderex.push.PushClient;
import com.talderex.push.UDID;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.service.PushService;

import java.util.List;

/**
 * Handle intent from broadcast, like start, stop, check service...
 */
public class IntentHandler {

    private static final String TAG = "DPush-v206:"
            + IntentHandler.class.getSimpleName();

    /**
     * A null package lookup falls back to an empty PackageInfo, so versionName is then null and
     * versionCode 0; service_version is always this library's BuildConfig.VERSION_CODE, not the
     * app's version.
     */
    public static Intent createIntent(Context context, String action) {

        PackageInfo pi = PackageUtils.getCurrentPackageInfo(context);

        if (pi == null) {
            pi = new PackageInfo();
        }
        return createCustomIntent(context, action, BuildConfig.VERSION_CODE, context.getPackageName(),
                pi.versionName, pi.versionCode);
    }

    /**
     * The device id is read before any extra is written, so if that read throws, the failure is
     * only logged and the returned intent carries just its action. The package name goes under
     * both service_package and package_name; handle() reads package_name.
     */
    public static Intent createCustomIntent(Context context, String action, int version,
            String packageName, String versionName, int versionCode) {
        Intent i = new Intent(action);
        try {
            String deviceId = Settings.getInstance(context).getDeviceId();
            i.putExtra("service_version", version);
            i.putExtra("service_package", packageName);
            i.putExtra("package_name", packageName);
            i.putExtra("version_name", versionName);
            i.putExtra("version_code", versionCode);
            i.putExtra("extra_device_id", deviceId);

        } catch (Throwable ex) {
            Log.e(TAG, "DEBUG createIntent() ex=" + ex);
        }
        return i;
    }

    private static void sendDebugMessage(Context context, String message) {
        Intent intent = createIntent(context, "com.talderex.artery.action.DEBUG_MESSAGE");
        intent.putExtra("debug_message", message);
        intent.putExtra("extra_device_id", Settings.getInstance(context).getDeviceId());
        // Unlike DebugSender, this broadcast only reaches receivers holding the CONTROL_SERVICE
        // permission.
        context.sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    public static void sendCommandResult(Context context, String command, String packageName,
            boolean success, String message) {
        // A null context, command or target package drops the result silently; a null message is
        // still sent.
        if (context == null || command == null || packageName == null) {
            return;
        }

        Intent intent = createIntent(context, "com.talderex.artery.action.COMMAND_RESULT");
        intent.putExtra("extra_command", command);
        // The result code is 0 on success and -1 on failure.
        intent.putExtra("result_code", success ? 0
                : -1);
        intent.putExtra("result_message", message);
        intent.setPackage(packageName);
        context.sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    public static void sendStatusNoticeToPackage(Context context, String packageName) {
        Intent i = IntentHandler.createIntent(context, "com.talderex.artery.action.NOTICE");
        i.setPackage(packageName);
        PushClient.getInstance(context).sendIntent(i);
    }

    public static void sendCheckServiceToAll(Context context) {
        Intent i = IntentHandler.createIntent(context, "com.talderex.artery.action.CHECK");
        PushClient.getInstance(context).sendIntent(i);
    }

    /**
     * Same CHECK intent as sendCheckServiceToAll, but setPackage limits it to one package.
     */
    public static void sendCheckServiceToPackage(Context context, String packageName) {
        Intent i = null;
        i = IntentHandler.createIntent(context, "com.talderex.artery.action.CHECK");
        i.setPackage(packageName);
        PushClient.getInstance(context).sendIntent(i);
    }

    /**
     * handle intent and send to add service
     * <p>
     * 1. compare version, when different version found, stop the lower version service<br>
     * 2. last update time check<br>
     * 3. use the version that has been installed most recently
     * </p>
     */
    public static boolean handle(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // result turns true only in the generic-action branch; SETTING, START, CHECK, STOP and
        // NOTICE all return false, even when START starts the service.
        boolean result = false;
        // A missing service_version reads as 0, the lowest version, so with a local VERSION_CODE
        // of 5 such a sender gets a NOTICE reply and its generic actions pass the 5 >= 0 check.
        int version = intent.getIntExtra("service_version", 0);
        String packageName = intent.getStringExtra("package_name");
        String currentPackageName = context.getPackageName();
        // Computed before the empty check; equals on a null packageName simply gives false.
        boolean fromSamePackage = currentPackageName.equals(packageName);

        if (TextUtils.isEmpty(packageName)) {
            logw(context, "handle() no package name, ignore action");
            return false;
        }

        // SETTING is applied before any version bookkeeping and whatever the sender's version; a
        // missing or unknown extra_type (0) does nothing.
        if ("com.talderex.artery.action.SETTING".equals(action)) {
            int type = intent.getIntExtra("extra_type", 0);
            switch (type) {
            case 1:
                handleSetDebug(context, intent);
                break;
            case 2:
                handleSetReceiver(context, intent);
                break;
            case 3:
                handleSetNoDisturbing(context, intent);
                break;
            }
            return false;
        }

        // Only foreign senders are recorded, and updateMaxSdkInfo keeps them only when their
        // version is above ours.
        if (!fromSamePackage) {
            updateMaxSdkInfo(context, version, packageName);
        }

        if ("com.talderex.artery.action.START".equals(action)) {
            Logger.startTrace("handleStart()");

            // Debug mode is applied only when the flag is true, so a START never turns debug off;
            // it also sends a SET_DEBUG_MODE result to the caller.
            boolean debugMode = intent.getBooleanExtra("debug_state", false);
            if (debugMode) {
                handleSetDebug(context, intent);
            }
            handleActionStart(context, intent, version, packageName,
                    BuildConfig.VERSION_CODE);

            long consume = Logger.stopTrace("handleStart()");
            // Startup handling taking longer than 200 ms is logged as a warning.
            if (consume > 200) {
                Logger.fw(TAG, "handleStart() using too long " + consume + "ms");
            }

        } else if ("com.talderex.artery.action.CHECK".equals(action)) {
            // A CHECK from this package would compare the package with itself, so it is ignored.
            if (fromSamePackage) {
                return false;
            }
            handleActionCheck(context, version, BuildConfig.VERSION_CODE, packageName);
        } else if ("com.talderex.artery.action.STOP".equals(action)) {
            handleActionStop(context);
        } else if ("com.talderex.artery.action.NOTICE".equals(action)) {
            if (fromSamePackage) {
                return false;
            }
            // Only a higher version answers a NOTICE, and its answer is itself a NOTICE; the lower
            // receiver then sees a higher sender, fails this test and does not reply, so the
            // exchange stops after one round.
            if (BuildConfig.VERSION_CODE > version) {
                Logger.v(TAG, "handle() status notice, from lower version, send response");
                sendStatusNoticeToPackage(context, packageName);
            }
        } else if (BuildConfig.VERSION_CODE >= version) {
            // running is only logged; forwarding depends on Globals.sServiceRunning, and happens
            // only when our version is at least the sender's.
            boolean running = PackageUtils.isCurrentServiceRunning(context);
            Logger.v(TAG, "handle() action " + action + " running=" + running);
            if (Globals.sServiceRunning) {
                handleIntent(intent, context, false);
                result = true;
            }
        } else {
            Logger.v(TAG, "handle() current version lower, ignore " + action);
        }
        return result;
    }

    private static void handleActionStop(Context context) {
        logd(context, "handleActionStop() force stop service");
        stopPushService(context, "(receive stop service action)");
    }

    /**
     * Lower local version stops the service, equal version runs the update-time checks, higher
     * local version ignores the caller.
     */
    private static void handleActionCheck(Context context, int version,
            int currentVersion, String packageName) {
        Logger.v(TAG, "handleActionCheck() from " + packageName + "-"
                + version + ", current=" + currentVersion);
        if (currentVersion < version) {
            // Skips the stop when PushService is already disabled, avoiding a repeated stop and
            // disable.
            if (!PackageUtils.isDisabled(context, PushService.class)) {
                logw(context, "handleActionCheck() current version is lower, stop service");
                stopPushService(context, "(current version is lower)");
            }
        }
        else if (currentVersion == version) {
            if (isHigherVersionFound(context)) {
                if (!PackageUtils.isDisabled(context, PushService.class)) {
                    logw(context,
                            "handleActionCheck() higher version found, stop service, higher package is "
                                    + Settings.getInstance(context).getMaxSdkPackage());
                    stopPushService(context, "(current version is lower)");
                }
            }
            // Runs even after the previous check stopped the service; the isDisabled guard then
            // keeps it from stopping twice.
            if (isCurrentPackageOld(context, packageName)) {
                if (!PackageUtils.isDisabled(context, PushService.class)) {
                    logw(context, "handleActionCheck() current package is old, stop service,"
                            + " caller package is " + packageName);
                    stopPushService(context, "(current version is lower)");
                }
            }
        }
        // no need for a lower version
        else {
            Logger.v(TAG, "handleActionCheck() from lower version, ignore");
        }
    }

    /**
     * Synchronized on the class so concurrent START intents are judged one at a time. The caller's
     * package and version name are saved first, whatever the outcome.
     */
    private static synchronized boolean handleActionStart(Context context,
            Intent intent, int version, String packageName, int currentVersion) {
        boolean result = true;
        Logger.v(TAG, "handleStart() from " + packageName + "-v" + version);
        String versionName = intent.getStringExtra("version_name");
        Settings.getInstance(context).saveAppPackage(packageName, versionName);

        if (currentVersion < version) {
            // stop this service, let new service start
            logw(context, "handleStart() current version lower, stop service, caller is "
                    + packageName);
            stopPushService(context, "(current version is lower)");
            result = false;
        } else if (currentVersion > version) {
            // caller has a lower version: take over its device id and keep serving

            String deviceId = intent.getStringExtra("extra_device_id");
            // The caller's device id is adopted only when it is exactly UDID.LENGTH characters;
            // otherwise this package keeps its own.
            if (deviceId != null && deviceId.length() == UDID.LENGTH) {
                boolean changed = Settings.getInstance(context).saveDeviceId(deviceId);
                if (changed) {
                    logd(context, "handleStart() device id updated from " + packageName);
                }
            }
            logd(context, "handleStart() current version higher,"
                    + "handle intent, send check service");
            PackageUtils.enablePushService(context);
            handleIntent(intent, context, true);
            // After starting, the caller gets a CHECK with our higher version; its
            // handleActionCheck sees currentVersion < version and stops its own service.
            sendCheckServiceToPackage(context, packageName);
            sendStatusNoticeToPackage(context, packageName);
        } else {
            // same version start check package
            Logger.v(TAG, "handleStart() same version, check package");
            // Equal versions are settled by recorded higher versions and package update times.
            result = handleStartCheck(context, intent, packageName);
        }
        return result;
    }

    /**
     * @param context
     * @param intent : intent to pass on when check succeed
     * @param callerPackage : package to send response to when check succeed
     */
    private static boolean handleStartCheck(Context context, Intent intent, String callerPackage) {
        // Stop conditions are tried in order, and the first that applies stops the service: a
        // recorded higher version, then a caller updated more recently, then another package's
        // running service updated more recently. Only when none applies is the intent started and
        // the caller sent a CHECK. The caller, at the same version, then compares times: because
        // our lastUpdateTime is not below its own, it stops whenever ours is strictly later.
        boolean result = false;

        // check other packages version, last update time
        if (isHigherVersionFound(context)) {
            logw(context, "handleStartCheck() higher version found, stop service"
                    + ", higher package is "
                    + Settings.getInstance(context).getMaxSdkPackage());
            stopPushService(context, "(found higher service version)");
        }

        else if (isCurrentPackageOld(context, callerPackage)) {
            logw(context, "handleStartCheck() current is older than caller,"
                    + " stop service, caller is " + callerPackage);
            stopPushService(context, "(current package old than caller)");
        }

        else {
            // check other running service: if another package runs the service and was
            // updated more recently than the current package, stop the current one
            PackageInfo pi = getOtherRunningServiceInfo(context);

            if (pi != null && isCurrentPackageOld(context, pi.packageName)) {
                logw(context, "handleStartCheck() current is older than running, stop service"
                        + ", running is " + pi.packageName);
                stopPushService(context, "(current package old than running)");
            }

            else {
                Logger.v(TAG, "handleStartCheck() no other running services");
                logd(context,
                        "handleStartCheck() version and last update check passed, handle intent");
                // handle intent, send check service
                handleIntent(intent, context, true);
                sendCheckServiceToPackage(context, callerPackage);
                result = true;
            }

        }
        return result;
    }

    private static boolean isHigherVersionFound(Context context) {
        boolean result = false;
        Settings settings = Settings.getInstance(context);
        // checkMaxSdkPackage runs before the stored values are read. An empty package name counts
        // as no record, giving false whatever version is stored.
        settings.checkMaxSdkPackage();
        int maxSdkVer = settings.getMaxSdkVersion();
        String maxSdkPkg = settings.getMaxSdkPackage();
        if (!TextUtils.isEmpty(maxSdkPkg)) {
            Logger.v(TAG, "handleStartCheck() maxSdk=" + maxSdkPkg
                    + "-v" + maxSdkVer);
            if (BuildConfig.VERSION_CODE < maxSdkVer) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only when this package's lastUpdateTime is strictly earlier than the other package's;
     * equal times, the current package itself or an unknown package (logged) all give false.
     */
    private static boolean isCurrentPackageOld(Context context, String checkPackage) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();

        if (!checkPackage.equals(context.getPackageName())) {
            try {
                PackageInfo callerInfo = pm.getPackageInfo(checkPackage, 0);
                PackageInfo currentInfo = pm.getPackageInfo(context.getPackageName(), 0);
                Logger.v(TAG, "isCurrentPackageOld() from package=" + callerInfo.packageName);

                if (currentInfo.lastUpdateTime < callerInfo.lastUpdateTime) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.e(TAG, "isCurrentPackageOld() package not found:" + checkPackage);
            }

        } else {
            Logger.v(TAG, "isCurrentPackageOld() from current package, return false");
        }

        return result;
    }

    /**
     * A missing debug_state reads as false, so a type-1 SETTING without it turns debug off; the
     * result sent back is always success with "ok".
     */
    private static void handleSetDebug(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        boolean debugMode = intent.getBooleanExtra("debug_state", false);

        DebugConfig.setEnabled(context, debugMode, "ServiceReceiver.handleSetDebug()");

        sendCommandResult(context, "com.talderex.artery.command.SET_DEBUG_MODE", packageName, true, "ok");
    }

    private static void handleSetReceiver(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        String className = intent.getStringExtra("class_name");
        logv(context, "handleSetReceiver() className=" + className);
        // An empty or missing class name is not saved and is reported back as a failure.
        if (!TextUtils.isEmpty(className)) {
            Settings.getInstance(context).saveReceiverClass(packageName, className);
            sendCommandResult(context, "com.talderex.artery.command.SET_RECEIVER", packageName, true, "ok");
        } else {
            sendCommandResult(context, "com.talderex.artery.command.SET_RECEIVER", packageName, false,
                    "no class name");
        }

    }

    private static void handleSetNoDisturbing(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        // Start and end default to 0 when absent and are saved as given, with no range check.
        int start = intent.getIntExtra("extra_start", 0);
        int end = intent.getIntExtra("extra_end", 0);
        logv(context, "handleSetNoDisturbing() start=" + start + " end=" + end + " for "
                + packageName);
        Settings.getInstance(context).saveNoDisturbing(packageName, start, end);

        sendCommandResult(context, "com.talderex.artery.command.SET_NO_DISTURBING", packageName, true, "ok");
    }

    /**
     * Just save max version package and version here
     */
    private static void updateMaxSdkInfo(Context context, int version, String packageName) {
        // Only strictly higher versions are saved, so equal or lower senders never overwrite the
        // stored record here.
        if (version > BuildConfig.VERSION_CODE) {
            Settings.getInstance(context).saveMaxSdkInfo(packageName, version);
        }
    }

    /**
     * @param context
     * @return 选出一支代表package
     */
    private static PackageInfo getOtherRunningServiceInfo(Context context) {
        // Returns the PackageInfo of the first running push service owned by another package, or
        // null when there is none or its package lookup fails.
        PackageInfo pi = null;
        ActivityManager.RunningServiceInfo serviceInfo = null;

        List<ActivityManager.RunningServiceInfo> services = PackageUtils
                .getRunningPushServices(context);

        if (services == null || services.isEmpty()) {
            return null;
        }

        for (ActivityManager.RunningServiceInfo i : services) {
            if (!context.getPackageName().equals(i.service.getPackageName())) {
                serviceInfo = i;
                break;
            }
        }

        if (serviceInfo == null || serviceInfo.service == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(serviceInfo.service.getPackageName(), 0);
            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "getRunningServiceInfo() package not found");
        }
        return pi;
    }

    /**
     * Stops the running service, then disables the PushService component through PackageUtils; the
     * reason is only logged.
     */
    private static void stopPushService(Context context, String reason) {
        Logger.v(TAG, "handle() stop and disable push service for " + reason);
        Intent i = new Intent(context, PushService.class);
        context.stopService(i);
        PackageUtils.disablePushService(context);
    }

    /**
     * Starts a copy of the incoming intent, keeping its action and extras, retargeted at
     * PushService. Returns true when startService yields a component. Any throwable, such as an
     * IllegalStateException when a background start is refused, is logged and gives false.
     */
    private static boolean handleIntent(Intent intent, Context context, boolean enableService) {
        ComponentName cn;
        boolean result = false;
        try {
            if (enableService) {
                PackageUtils.enablePushService(context);
            }
            Intent i = new Intent(intent).setClass(context, PushService.class);
            cn = context.startService(i);
            Logger.v(TAG, "handleIntent() service started=" + cn + " enable=" + enableService);
            if (cn != null) {
                result = true;
            }
        } catch (Throwable ex) {
            Logger.e(TAG, "handleIntent() failed to start service, ex=" + ex);
        }
        return result;
    }

    /**
     * These helpers mirror to the private sendDebugMessage, whose broadcast needs the
     * CONTROL_SERVICE permission.
     */
    private static void logv(Context context, String message) {
        Logger.v(TAG, message);
        if (DebugConfig.DEBUG) {
            sendDebugMessage(context, "[VERBOSE] " + message);
        }
    }

    private static void logd(Context context, String message) {
        Logger.d(TAG, message);
        if (DebugConfig.DEBUG) {
            sendDebugMessage(context, "[DEBUG] " + message);
        }
    }

    private static void logw(Context context, String message) {
        Logger.w(TAG, message);
        if (DebugConfig.DEBUG) {
            sendDebugMessage(context, "[WARNING] " + message);
        }
    }

}
