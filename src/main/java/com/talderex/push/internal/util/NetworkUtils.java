/*
 * Classifies the active network through ConnectivityManager. getNetworkType maps it to a code from
 * 0 to 3, and getNetworkTypeName turns that code into the short name that ServiceUtils puts into
 * the device info.
 */
package com.talderex.push.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 0 no network, 1 wifi, 2 fast mobile (3G and up), 3 slow mobile (2G)
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than mobile counts as 1, not only wifi.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Only these five subtypes count as slow; any other subtype, including an unknown one,
        // returns 2.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 3;
            default:
                return 2;
        }
    }

    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case 1:
                return "wifi";
            case 2:
                return "mobile";
            case 3:
                return "mobile-2g";
            default:
                return "none";
        }
    }
}
