/*
 * Answers connectivity questions from the ConnectivityManager's active network: whether one is
 * connected, a coarse speed class, a readable type name, and the carrier name from
 * TelephonyManager. Each call queries the system service afresh, and a missing service is treated
 * like having no network.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static boolean isActiveNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isUsingWifi(Context context) {
        return getNetworkType(context) == ArteryConstants.NETWORK_STATE_WIFI;
    }

    /**
     * One of ArteryConstants.NETWORK_STATE_*: no connection, wifi, 3G or faster, 2G.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return ArteryConstants.NETWORK_STATE_NO_CONNECTION;
        }
        // Any connected network that is not mobile, such as ethernet, counts as wifi here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return ArteryConstants.NETWORK_STATE_WIFI;
        }
        // Only the five older mobile subtypes listed map to 2G; every other subtype, including
        // unknown ones, falls into the 3G-or-faster class.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return ArteryConstants.NETWORK_STATE_2G;
            default:
                return ArteryConstants.NETWORK_STATE_3G;
        }
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Unlike getNetworkType, a network that is present but not connected still gets its name
        // here.
        if (info == null) {
            return "none";
        }
        String subtype = info.getSubtypeName();
        // For example, type "MOBILE" with subtype "LTE" gives "MOBILE/LTE", and a type with no
        // subtype name gives the type name alone.
        return subtype == null || subtype.length() == 0 ? info.getTypeName() : info.getTypeName() + "/" + subtype;
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : "";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
