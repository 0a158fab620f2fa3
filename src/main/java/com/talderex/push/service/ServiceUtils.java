/*
 * Static helpers for PushService: a marker lock file in the app's files directory, timestamped
 * crash reports, the device info string, and the register_device call that returns the MQTT client
 * id. newApi and url both read the api_host string resource, so every request goes to that one
 * host.
 */
package com.talderex.push.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talderex.push.R;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.api.Api;
import com.talderex.push.internal.util.NetworkUtils;
import com.talderex.push.utils.ArteryUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of PushService: lock and crash files, the device info, the client id registration.
 */
public final class ServiceUtils {

    private static File getLockFile(Context context) {
        return new File(context.getFilesDir(), "push_service.lock");
    }

    public static void createLockFile(Context context) {
        try {
            // createNewFile leaves an existing file alone, and an I/O failure is ignored.
            getLockFile(context).createNewFile();
        } catch (IOException ignored) {
        }
    }

    public static void deleteLockFile(Context context) {
        getLockFile(context).delete();
    }

    public static void writeCrashFile(Context context, Throwable ex) {
        // The millisecond timestamp in the name gives each crash its own file.
        File file = new File(ArteryUtils.createDataDir(context, "crash"), "crash-" + System.currentTimeMillis() + ".txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            // The build info comes first, then the stack trace of the throwable.
            writer.write(ArteryUtils.getBuildInfo(true) + "\n" + ArteryUtils.getStackTrace(ex));
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** the MQTT user name: brand|model|sdk|release|network|device id|apps */
    public static String getCurrentDeviceInfo(Context context, String deviceId) {
        // Seven fields joined with "|", the app packages inside the last one joined with ";"; a
        // single package list entry still fills the last field.
        return Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE
                + "|" + NetworkUtils.getNetworkTypeName(context) + "|" + deviceId
                + "|" + TextUtils.join(";", Settings.getInstance(context).getAppPackages());
    }

    /** registers the device at the push server, returns the MQTT client id it hands out */
    public static String getClientId(Context context, String deviceId) throws IOException {
        Api api = newApi(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("device_info", getCurrentDeviceInfo(context, deviceId));
        String body = api.post(url(context, "/push/register_device"), params);
        try {
            // A missing client_id gives null instead of an error; only a body that can't be parsed
            // becomes an IOException carrying that body.
            return new JSONObject(body).optString("client_id", null);
        } catch (JSONException ex) {
            throw new IOException("bad answer: " + body, ex);
        }
    }

    static Api newApi(Context context) {
        return new Api(context, context.getString(R.string.api_host), null);
    }

    /** the push server's URL of the path, on the host the api_host setting names (with its scheme) */
    static String url(Context context, String path) {
        // Plain concatenation, so the path must start with "/", as in api_host plus
        // "/push/register_device".
        return context.getString(R.string.api_host) + path;
    }
}
