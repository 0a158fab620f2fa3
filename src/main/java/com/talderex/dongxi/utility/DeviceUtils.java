package com.talderex.dongxi.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class DeviceUtils {

    private static final String META_UMENG_CHANNEL = "UMENG_CHANNEL";

    /**
     * The market channel the package was built for: the manifest's UMENG_CHANNEL, kept in the
     * "channel_pref" preferences once read. "" when the manifest names none.
     */
    public static String getUmengChannel(Context context) {
        // The stored value wins; the manifest is read only while that value is empty.
        String channel = PreferenceUtils.getUmengChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = readMetaData(context, META_UMENG_CHANNEL);
            // An empty result is stored as well, so a manifest without the key is read again on
            // every call.
            PreferenceUtils.setUmengChannel(context, channel);
        }
        return channel;
    }

    /**
     * The app's own channel record, first taken from the market channel. Never null.
     */
    public static String getPackageChannel(Context context) {
        // Once stored, this value stops following the market channel, even if that later changes.
        String channel = PreferenceUtils.getDoubanChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = getUmengChannel(context);
            PreferenceUtils.setDoubanChannel(context, channel);
        }
        return channel;
    }

    /**
     * A Xiaomi tablet running the build made for the Xiaomi market.
     */
    public static boolean isXiaomiPad(Context context, String channel) {
        // Upper-cased in Locale.ROOT so the device language cannot change the letters being
        // matched.
        return "Xiaomi_Market".equals(channel) && Build.MODEL != null
                && Build.MODEL.toUpperCase(Locale.ROOT).contains("MI PAD");
    }

    /**
     * The view's window token picks the window whose keyboard is hidden; with no view, nothing
     * happens.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // toString also covers meta-data the manifest parsed as a number, e.g. Integer 123
            // gives "123".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
