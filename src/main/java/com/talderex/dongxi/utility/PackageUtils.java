/*
 * Checks whether a package is installed and opens another app's launcher activity; on a null
 * context or empty package name the check returns false and the launcher returns early.
 */
package com.talderex.dongxi.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    public static boolean IsAppInstalled(Context context, String packageName) {
        if(TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // Only whether the lookup succeeds matters: getPackageInfo throws
            // NameNotFoundException for an absent package, which maps to false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void LaunchAnotherApp(Context context, String packageName) {
        if(context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage can return null for a package with no launcher activity, and
        // in that case nothing is started.
        Intent LaunchIntent = pm.getLaunchIntentForPackage(packageName);
        if(LaunchIntent == null) {
            return;
        }
        context.startActivity(LaunchIntent);
    }
}
