package com.talderex.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's one request queue, the default headers, the API host and the udid, apiKey and
 * access token that ApiRequest sends.
 */
public class OkVolley {

    private static OkVolley Instance;

    private Context mContext;
    private RequestQueue mRequestQueue;
    private final Map<String, String> mDefaultHeaders = new HashMap<String, String>();
    private String mHost;
    private String mUdid;
    private String mApiKey;

    /**
     * One shared instance. init() has to run before getRequestQueue(), which needs the context.
     */
    public static synchronized OkVolley getInstance() {
        if (Instance == null)
            Instance = new OkVolley();
        return Instance;
    }

    /**
     * Sets the user agent and udid, and takes the host from the app's "api_host" setting.
     */
    public OkVolley init(Context context) {
        mContext = context.getApplicationContext();
        mDefaultHeaders.put("User-Agent", generateUserAgent(mContext));
        mDefaultHeaders.put("Accept-Charset", "UTF-8");
        // The raw Android id, not the SHA-1 hash that UDID makes.
        mUdid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The string is looked up by name at runtime. If the app defines no api_host, the host
        // stays null.
        int id = mContext.getResources().getIdentifier("api_host", "string", mContext.getPackageName());
        if (id != 0)
            setHost(mContext.getString(id));
        return this;
    }

    public static String generateUserAgent(Context context) {
        String version = "0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // E.g. "com.example/1.2 (Android 9)". If the lookup fails, the version stays "0".
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(mContext);
        return mRequestQueue;
    }

    public Map<String, String> getDefaultHeaders() {
        // The live map, so changes to it change the stored headers.
        return mDefaultHeaders;
    }

    /** The API host with its scheme, e.g. http://127.0.0.1:8765; the token URL follows it. */
    public void setHost(String host) {
        mHost = host;
        LoginRequest.getRequestTokenUrl(host + "/service/auth2/token");
    }

    public String getHost() {
        return mHost;
    }

    public String getUdid() {
        return mUdid;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    /** The token of the current stored session. */
    public String getAccessToken() {
        // Null before init() or without a stored session.
        if (mContext != null) {
            Session session = SessionManager.getInstance().getCurrent(mContext);
            return session != null ? session.accessToken : null;
        }
        return null;
    }
}
