/*
 * Inspects and controls the push SDK's presence on the device through ActivityManager and
 * PackageManager. One group of methods scans running services and processes, matching the
 * PushService class, an older service class name or the com.talderex package prefix. Another group
 * scans installed packages for the same prefix and services. A third group reads and sets the
 * enabled state of this app's own components. checkManifest asks getComponentFlags for a bitmask
 * of declared permissions, services, receivers and the control activity, maps each missing bit to
 * its name, and throws a RuntimeException when any is missing.
 */
package com.talderex.push.internal.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;
import android.widget.Toast;

import com.talderex.push.app.ControlActivity;
import com.talderex.push.internal.Logger;
import com.talderex.push.receiver.DeviceReceiver;
import com.talderex.push.receiver.IntentActionReceiver;
import com.talderex.push.receiver.PackageReceiver;
import com.talderex.push.service.IntentActionService;
import com.talderex.push.service.PushService;
import com.talderex.push.utils.ArteryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public final class PackageUtils {
    private final static String TAG = "DPush-v206:" + PackageUtils.class.getSimpleName();

    /**
     * Class name of an older service; stopOldPushServices stops running instances of it in any
     * package.
     */
    private static final String OLD_CLASS_NAME = "com.talderex.artery.service.Service";

    /**
     * Each flag is a distinct bit from 1 up to 1 << 9, so getComponentFlags can OR them together
     * and checkManifest can test each one separately; a complete manifest gives 1023. With
     * everything but WAKE_LOCK present the mask is 1015, and only WAKE_LOCK is reported.
     */
    private static final int FLAG_PERMISSION_CONTROL_SERVICE = 1;
    private static final int FLAG_PERMISSION_RECEIVE_MESSAGE = 1 << 1;
    private static final int FLAG_PERMISSION_READ_PHONE_STATE = 1 << 2;
    private static final int FLAG_PERMISSION_WAKE_LOCK = 1 << 3;

    private static final int FLAG_SERVICE_PUSH_SERVICE = 1 << 4;
    private static final int FLAG_SERVICE_INTENT_SERVICE = 1 << 5;

    private static final int FLAG_RECEIVER_INTENT_RECEIVER = 1 << 6;
    private static final int FLAG_RECEIVER_DEVICE_RECEIVER = 1 << 7;
    private static final int FLAG_RECEIVER_PACKAGE_RECEIVER = 1 << 8;

    /**
     * Set when ControlActivity is declared; checkManifest reports the activity as missing when
     * this bit is clear.
     */
    public static final int FLAG_ACTIVITY_NO_CONTROL_UI = 1 << 9;

    /**
     * A NameNotFoundException from the lookup means the package is not installed, so the method
     * returns false instead of throwing.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Integer.MAX_VALUE asks for every running service. Only the class name is compared, so an
     * instance running in any package counts.
     */
    public static boolean isServiceRunning(Context context, Class<?> clazz) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
        String className = clazz.getName();
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * When this app's PushService is not running, the package name is returned, which is the
     * default process name.
     */
    public static String getCurrentServiceProcessName(Context context) {
        ActivityManager.RunningServiceInfo serviceInfo = getCurrentServiceInfo(context);
        return serviceInfo == null ? context.getPackageName() : serviceInfo.process;
    }

    /**
     * Matches the exact process name, so a process whose name adds a suffix to the package name
     * does not count. A null or empty process list gives false.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrentServiceRunning(Context context) {
        return getCurrentServiceInfo(context) != null;
    }

    /**
     * Requires both this app's package and the PushService class name, so the same service running
     * from another package is ignored. Only the first 100 services the system returns are
     * searched, and null is returned when none match.
     */
    public static ActivityManager.RunningServiceInfo getCurrentServiceInfo(Context context) {
        String packageName = context.getPackageName();
        String className = PushService.class.getName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(100);
        if (runningServices != null && !runningServices.isEmpty()) {
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                if (packageName.equals(service.service.getPackageName())
                        && className.equals(service.service.getClassName())) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getCurrentServiceInfo, this matches the class name in every package and gives one
     * entry per running instance. It returns an empty list, never null, when none match.
     */
    public static List<ActivityManager.RunningServiceInfo> getRunningPushServices(Context context) {
        String className = PushService.class.getName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(100);
        List<ActivityManager.RunningServiceInfo> runningPushServices = new ArrayList<ActivityManager.RunningServiceInfo>();
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                if (className.equals(service.service.getClassName())) {
                    runningPushServices.add(service);
                }
            }
        }
        return runningPushServices;
    }

    /**
     * Each matching instance is stopped through an explicit intent built from its own component
     * name, so instances in other packages are targeted too.
     */
    public static void stopOldPushServices(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(100);
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                if (OLD_CLASS_NAME.equals(service.service.getClassName())) {
                    Intent intent = new Intent();
                    intent.setComponent(service.service);
                    context.stopService(intent);
                }
            }
        }
    }

    /**
     * Returns the process name of each instance found by getRunningPushServices, in the same
     * order.
     */
    public static List<String> getRunningPushProcesses(Context context) {
        List<ActivityManager.RunningServiceInfo> services = getRunningPushServices(context);
        List<String> runningPushProcesses = new ArrayList<String>();
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                runningPushProcesses.add(service.process);
            }
        }
        return runningPushProcesses;
    }

    /**
     * Scans running app processes rather than services; a null process list gives an empty result.
     */
    public static List<String> getRunningDoubanProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        List<String> runningPushProcesses = new ArrayList<String>();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                // Collects every running process whose name starts with the com.talderex prefix,
                // including suffixed process names.
                if (process.processName.startsWith("com.talderex")) {
                    runningPushProcesses.add(process.processName);
                }
            }
        }
        return runningPushProcesses;
    }

    // starts every service handling the wake-up action, returns how many were started
    public static int wakeUpServices(Context context) {
        // Services are first found by the wake-up action, then each one is started through an
        // explicit intent naming its package and class.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("com.talderex.artery.action.WAKEUP");
        List<ResolveInfo> resolves = pm.queryIntentServices(intent, 0);
        int sentCount = 0;
        for (ResolveInfo resolve : resolves) {
            Intent wakeIntent = new Intent("com.talderex.artery.action.WAKEUP");
            wakeIntent.setClassName(resolve.serviceInfo.packageName, resolve.serviceInfo.name);
            ComponentName componentName = context.startService(wakeIntent);
            // startService returns null when the service cannot be started, so only successful
            // starts add to the count.
            if (componentName != null) {
                sentCount++;
            }
        }
        return sentCount;
    }

    /**
     * Loads every installed package with its service list and returns each IntentActionService
     * declaration found. The list holds ServiceInfo entries, not packages.
     */
    public static List<ServiceInfo> getIntentActionServices(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SERVICES);
        List<ServiceInfo> pushServices = new ArrayList<ServiceInfo>();
        String classname = IntentActionService.class.getName();
        if (packages != null) {
            for (PackageInfo pkg : packages) {
                // Only packages whose name starts with the com.talderex prefix are scanned.
                if (pkg.packageName.startsWith("com.talderex")
                        && pkg.services != null && pkg.services.length != 0) {
                    for (ServiceInfo service : pkg.services) {
                        if (classname.equals(service.name)) {
                            pushServices.add(service);
                        }
                    }
                }
            }
        }
        return pushServices;
    }

    /**
     * Collects packages that declare PushService; a package is added once for each matching
     * service entry.
     */
    public static List<PackageInfo> getInstalledPushServicePackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SERVICES);
        String classname = PushService.class.getName();
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        if (packages != null) {
            for (PackageInfo pkg : packages) {
                if (pkg.packageName.startsWith("com.talderex")
                        && pkg.services != null && pkg.services.length != 0) {
                    for (ServiceInfo service : pkg.services) {
                        if (classname.equals(service.name)) {
                            result.add(pkg);
                        }
                    }
                }
            }
        }
        // sort by last update time
        Collections.sort(result, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                // Sorts ascending by lastUpdateTime: times 9 and 5 come out as 5 then 9, so the
                // most recently updated package is last. Equal times compare as 0 and keep their
                // order, since Collections.sort is stable.
                return lhs.lastUpdateTime == rhs.lastUpdateTime ? 0
                        : (lhs.lastUpdateTime > rhs.lastUpdateTime ? 1 : -1);
            }
        });
        return result;
    }

    public static List<PackageInfo> getInstalledDoubanPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        // Flags of 0 load no component lists, because only package names are compared here.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<PackageInfo> doubanPackages = new ArrayList<PackageInfo>();
        if (packages != null) {
            for (PackageInfo pkg : packages) {
                if (pkg.packageName.startsWith("com.talderex")) {
                    doubanPackages.add(pkg);
                }
            }
        }
        return doubanPackages;
    }

    /**
     * Returns package names only, as a JSON array that stays empty when no matching package is
     * installed.
     */
    public static JSONArray getDoubanPackagesAsJson(Context context) {
        JSONArray jary = new JSONArray();
        List<PackageInfo> packages = getInstalledDoubanPackages(context);
        if (packages != null && !packages.isEmpty()) {
            for (PackageInfo pkg : packages) {
                jary.put(pkg.packageName);
            }
        }
        return jary;
    }

    /**
     * get current Context package info
     *
     * @param context Context
     * @return PackageInfo
     */
    public static PackageInfo getCurrentPackageInfo(Context context) {
        // Stays null when the lookup fails; GET_META_DATA also loads the manifest meta-data.
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return packageInfo;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Same as getCurrentPackageInfo but for any package name; null when that package is not
        // installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return packageInfo;
    }

    /**
     * enable Push Service when is Services is disabled
     *
     * @param context Context
     */
    public static void enablePushService(Context context) {
        // Enables PushService and DeviceReceiver together; disablePushService does the reverse for
        // the same two components.
        enableComponent(context, PushService.class);
        enableComponent(context, DeviceReceiver.class);
    }

    /**
     * disable push service when push service is enabled
     *
     * @param context Context
     */
    public static void disablePushService(Context context) {
        disableComponent(context, PushService.class);
        disableComponent(context, DeviceReceiver.class);
    }

    /**
     * Only an explicit DISABLED setting counts, so a component still in its manifest DEFAULT state
     * gives false here.
     */
    public static boolean isDisabled(Context context, Class<?> cls) {
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        return pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * The exact complement of isDisabled: DEFAULT, ENABLED and every state other than DISABLED
     * count as enabled.
     */
    public static boolean isEnabled(Context context, Class<?> cls) {
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        return pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static void enableComponent(Context context, Class<?> cls) {
        setComponentState(context, cls, true);
    }

    public static void disableComponent(Context context, Class<?> cls) {
        setComponentState(context, cls, false);
    }

    /**
     * Reads the current setting first and writes only on a change. DEFAULT differs from ENABLED,
     * so enabling a component still in its manifest default writes an explicit ENABLED.
     * DONT_KILL_APP keeps the app's process running when the state changes.
     */
    public static void setComponentState(Context context, Class<?> cls, boolean enable) {
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        int currentState = pm.getComponentEnabledSetting(componentName);
        int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if (newState != currentState) {
            pm.setComponentEnabledSetting(componentName,
                    newState,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Each cleared bit in the mask adds one permission or class name to errors. With all ten bits
     * set the list stays empty, and a verbose log is the only result.
     */
    public static void checkManifest(Context context) {
        int configFlag = getComponentFlags(context);
        List<String> errors = new ArrayList<String>();
        if ((configFlag & FLAG_PERMISSION_CONTROL_SERVICE) == 0) {
            errors.add("com.talderex.artery.CONTROL_SERVICE");
        }
        if ((configFlag & FLAG_PERMISSION_RECEIVE_MESSAGE) == 0) {
            errors.add("com.talderex.artery.RECEIVE_MESSAGE");
        }
        if ((configFlag & FLAG_PERMISSION_READ_PHONE_STATE) == 0) {
            errors.add(Manifest.permission.READ_PHONE_STATE);
        }
        if ((configFlag & FLAG_PERMISSION_WAKE_LOCK) == 0) {
            errors.add(Manifest.permission.WAKE_LOCK);
        }
        if ((configFlag & FLAG_SERVICE_PUSH_SERVICE) == 0) {
            errors.add(PushService.class.getName());
        }
        if ((configFlag & FLAG_SERVICE_INTENT_SERVICE) == 0) {
            errors.add(IntentActionService.class.getName());
        }
        if ((configFlag & FLAG_RECEIVER_INTENT_RECEIVER) == 0) {
            errors.add(IntentActionReceiver.class.getName());
        }
        if ((configFlag & FLAG_RECEIVER_DEVICE_RECEIVER) == 0) {
            errors.add(DeviceReceiver.class.getName());
        }
        if ((configFlag & FLAG_RECEIVER_PACKAGE_RECEIVER) == 0) {
            errors.add(PackageReceiver.class.getName());
        }
        if ((configFlag & FLAG_ACTIVITY_NO_CONTROL_UI) == 0) {
            errors.add(ControlActivity.class.getName());
        }
        if (errors.isEmpty()) {
            Log.v("DPush-v206", "check() Congratulations! AndroidManifest.xml file check passed!");
        } else {
            // Shows a toast, logs the missing names as a JSON list and then throws, so a call with
            // an incomplete manifest never returns normally.
            Toast.makeText(context,
                    "Oops, some components not found in AndroidManifest.xml file!!!",
                    Toast.LENGTH_LONG).show();
            String warning = "Oops, These components not found in AndroidManifest.xml file: "
                    + ArteryUtils.toJson(errors);
            Log.e("DPush-v206", "check() " + warning);
            throw new RuntimeException(warning);
        }
    }

    /**
     * Returns 0 when the package lookup fails, which makes checkManifest report every item as
     * missing.
     */
    private static int getComponentFlags(Context context) {
        int flags = 0;
        List<ComponentInfo> components = new ArrayList<ComponentInfo>();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES
                            | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_SERVICES
                            | PackageManager.GET_PERMISSIONS);
            // permissions holds the permissions this app defines, so the two com.talderex
            // permissions count only when declared here. The two platform permissions are matched
            // in this list as well.
            PermissionInfo[] permissions = packageInfo.permissions;
            if (permissions != null && permissions.length > 0) {
                for (PermissionInfo permission : permissions) {
                    if ("com.talderex.artery.CONTROL_SERVICE".equals(permission.name)) {
                        flags |= FLAG_PERMISSION_CONTROL_SERVICE;
                    } else if ("com.talderex.artery.RECEIVE_MESSAGE".equals(permission.name)) {
                        flags |= FLAG_PERMISSION_RECEIVE_MESSAGE;
                    } else if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                        flags |= FLAG_PERMISSION_READ_PHONE_STATE;
                    } else if (Manifest.permission.WAKE_LOCK.equals(permission.name)) {
                        flags |= FLAG_PERMISSION_WAKE_LOCK;
                    }
                }
            }

            // requestedPermissions holds the uses-permission entries. Only READ_PHONE_STATE and
            // WAKE_LOCK are matched, so merely requesting the custom permissions does not set
            // their bits.
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                for (String name : requestedPermissions) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(name)) {
                        flags |= FLAG_PERMISSION_READ_PHONE_STATE;
                    } else if (Manifest.permission.WAKE_LOCK.equals(name)) {
                        flags |= FLAG_PERMISSION_WAKE_LOCK;
                    }
                }
            }

            // Services, receivers and the activity are matched by exact fully qualified class
            // name. Because bits are ORed, a repeated match has no further effect.
            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos != null && serviceInfos.length > 0) {
                for (ServiceInfo service : serviceInfos) {
                    if (PushService.class.getName().equals(service.name)) {
                        flags |= FLAG_SERVICE_PUSH_SERVICE;
                    } else if (IntentActionService.class.getName().equals(service.name)) {
                        flags |= FLAG_SERVICE_INTENT_SERVICE;
                    }
                }
            }

            ActivityInfo[] receivers = packageInfo.receivers;
            if (receivers != null && receivers.length > 0) {
                for (ActivityInfo receiver : receivers) {
                    if (IntentActionReceiver.class.getName().equals(receiver.name)) {
                        flags |= FLAG_RECEIVER_INTENT_RECEIVER;
                    } else if (DeviceReceiver.class.getName().equals(receiver.name)) {
                        flags |= FLAG_RECEIVER_DEVICE_RECEIVER;
                    } else if (PackageReceiver.class.getName().equals(receiver.name)) {
                        flags |= FLAG_RECEIVER_PACKAGE_RECEIVER;
                    }
                }
            }

            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null && activities.length > 0) {
                for (ActivityInfo activity : activities) {
                    if (ControlActivity.class.getName().equals(activity.name)) {
                        flags |= FLAG_ACTIVITY_NO_CONTROL_UI;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.e("DPush-v206", "getManifestComponents() ex=" + ex);
        }
        return flags;
    }
}
