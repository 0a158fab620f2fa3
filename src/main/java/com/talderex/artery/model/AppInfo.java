package com.talderex.artery.model;

/**
 * An app registered with the service, as PreferenceUtils stores it ("apiKey,versionCode" under the package name).
 */
public class AppInfo {
    /**
     * The preference key; it is not part of the stored value.
     */
    public String packageName;
    public String apiKey;
    /**
     * Stored after the comma in the preference value, following apiKey.
     */
    public int versionCode;
}
