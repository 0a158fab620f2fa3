package com.talderex.artery.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.artery.model.Privacy;

import java.util.UUID;

public class MiscUtils {

    /**
     * The device id: made once (getEncryptString of a random UUID: 40 hex digits) and kept in the "artery" preferences, where
     * broadcastDeviceId and the push SDK's migration read it.
     */
    public static synchronized String generateUUID(Context context) {
        // synchronized, so two first calls can't make and save two different ids.
        String deviceId = PreferenceUtils.getDeviceID(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getEncryptString(UUID.randomUUID().toString());
            PreferenceUtils.saveDeviceID(context, deviceId);
        }
        return deviceId;
    }

    /**
     * The check value the server recomputes from a device id: SHA-1 of the id followed by the salt.
     */
    public static String getEncryptString(String text) {
        try {
            return Utils.SHA1(text + Privacy.CK_SALT);
        } catch (Exception e) {
            LogUtils.e(e, "sha1 failed");
            // An empty result is saved as the id, but generateUUID treats empty as missing and
            // makes a new one on the next call.
            return "";
        }
    }
}
