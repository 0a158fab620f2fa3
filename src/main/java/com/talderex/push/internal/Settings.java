package com.talderex.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.push.UDID;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.model.PushMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Settings {

    private static String TAG = "DPush-v206:" + Settings.class.getSimpleName();

    private static Settings sInstance;

    /**
     * One instance per process, built from the application context so no Activity is retained;
     * synchronized so concurrent first calls create only one.
     */
    public static synchronized Settings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Settings(context);
        }

        return sInstance;
    }

    private Context mContext;

    private SharedPreferences mSdkPrefs;
    private SharedPreferences mAppPrefs;
    private SharedPreferences mMsgPrefs;

    private Settings(Context context) {
        Log.v(TAG, "Settings() new instance=" + hashCode());

        mContext = context.getApplicationContext();

        mSdkPrefs = mContext.getSharedPreferences("douban_push_sdk", Context.MODE_PRIVATE);
        mAppPrefs = mContext.getSharedPreferences("douban_push_apps", Context.MODE_PRIVATE);
        mMsgPrefs = mContext.getSharedPreferences("douban_push_messages", Context.MODE_PRIVATE);
    }

    private SharedPreferences getOldPrefs() {
        return mContext.getSharedPreferences("artery", Context.MODE_PRIVATE);
    }

    private SharedPreferences getSdkPref() {
        return mSdkPrefs;
    }

    private SharedPreferences getAppPrefs() {
        return mAppPrefs;
    }

    private SharedPreferences getMessagesPref() {
        return mMsgPrefs;
    }

    /**
     * last_wakeup_services: time the services were last woken up.
     */
    public void saveLastWakeupServicesTime() {
        long now = System.currentTimeMillis();
        getMessagesPref().edit().putLong("last_wakeup_services", now).apply();
    }

    public long getLastWakeupServicesTime() {
        return getMessagesPref().getLong("last_wakeup_services", 0);
    }

    /**
     * Save Not Disturbing mode info in SharedPreferences
     * @param packageName
     * @param begin
     * @param end
     * @return true when saved, false when the range is invalid and the info is removed
     */
    public boolean saveNoDisturbing(String packageName, int begin, int end) {
        boolean result = true;

        SharedPreferences.Editor ed = getSdkPref().edit();

        // Negative bounds or begin equal to end mean no valid window, so the three keys are
        // removed together and false is returned; the three keys are always written or removed as
        // a group.
        if ((begin < 0) || (end < 0) || (begin == end)) {
            ed.remove("no_disturbing_enabled_" + packageName);
            ed.remove("no_disturbing_start_" + packageName);
            ed.remove("no_disturbing_end_" + packageName);
            ed.apply();
            result = false;
        } else {
            ed.putBoolean("no_disturbing_enabled_" + packageName, true);
            ed.putInt("no_disturbing_start_" + packageName, begin);
            ed.putInt("no_disturbing_end_" + packageName, end);
            ed.apply();
        }

        return result;
    }

    /**
     * Remove Not Disturbing mode info.
     * @param packageName
     */
    public void removeNoDisturbing(String packageName) {
        SharedPreferences.Editor ed = getSdkPref().edit();
        ed.remove("no_disturbing_enabled_" + packageName);
        ed.remove("no_disturbing_start_" + packageName);
        ed.remove("no_disturbing_end_" + packageName);
        ed.apply();
    }

    /**
     * Need 3 informations, no_disturbing_enabled, no_disturbing_start and no_disturbing_end.
     * This method use below methods to get the informaiton:
     * <li>isNoDisturbingEnabled(String)
     * <li>getNoDisturbingStart(String)
     * <li>getNoDisturbingEnd(String)
     *
     * @see #isNoDisturbingEnabled(String)
     * @see #getNoDisturbingStart(String)
     * @see #getNoDisturbingEnd(String)
     *
     * @param packageName
     * @return true if Not Disturbing mode is enabled
     */
    public boolean isNoDisturbingEnabled(String packageName) {
        return getSdkPref().getBoolean("no_disturbing_enabled_" + packageName, false);
    }

    /**
     * Get Not Disturbing mode begin time
     * @param packageName
     * @return
     */
    public int getNoDisturbingStart(String packageName) {
        return getSdkPref().getInt("no_disturbing_start_" + packageName, 0);
    }

    /**
     * Get Not Disturing mode end time
     * @param packageName
     * @return
     */
    public int getNoDisturbingEnd(String packageName) {
        return getSdkPref().getInt("no_disturbing_end_" + packageName, 0);
    }

    /**
     * Get the record max sdk version in Caches
     * @return max Sdk Version recoded
     */
    public int getMaxSdkVersion() {
        return getSdkPref().getInt("max_sdk_version", 0);
    }

    /**
     * Get the max version SdkPackage in Caches
     * @return package name
     */
    public String getMaxSdkPackage() {
        return getSdkPref().getString("max_sdk_package", null);
    }

    /**
     * Clear the max Sdk Info
     */
    public void clearMaxSdkPackage() {
        SharedPreferences.Editor ed = getSdkPref().edit();
        ed.remove("max_sdk_version");
        ed.remove("max_sdk_package");
        ed.apply();
    }

    /**
     * The max-SDK record is dropped when it names this app itself or when PackageUtils reports the
     * recorded package as no longer installed.
     */
    public void checkMaxSdkPackage() {
        String maxSdkPkg = getMaxSdkPackage();
        if (mContext.getPackageName().equals(maxSdkPkg)) {
            clearMaxSdkPackage();
        } else {
            if (!PackageUtils.isAppInstalled(mContext, maxSdkPkg)) {
                clearMaxSdkPackage();
            }
        }
    }

    /**
     * Save max Sdk info
     * @param pkgName
     * @param sdkVersion
     * @return true if save successed, false package is empty or sdk version small or equal then existed.
     */
    public boolean saveMaxSdkInfo(String pkgName, int sdkVersion) {
        boolean result = false;

        if (!TextUtils.isEmpty(pkgName)) {
            String oldPkgName = getMaxSdkPackage();
            int oldVersion = getMaxSdkVersion();

            // The stored package is replaced only by a strictly higher version, but the same
            // package may rewrite its own entry even with a lower version.
            if (pkgName.equals(oldPkgName) || (oldVersion < sdkVersion)) {
                SharedPreferences.Editor ed = getSdkPref().edit();
                ed.putInt("max_sdk_version", sdkVersion);
                ed.putString("max_sdk_package", pkgName);
                ed.apply();
                result = true;
            }
        }
        return result;
    }

    /**
     * Number of PUSH message received and not yet reported.
     * Used with MESSAGE_FEEDBACK_COUNT and MESSAGE_FEEDBACK_INTERVAL to decide on feedback.
     */
    private void incMessageCount() {
        int count = getMessagesPref().getInt("unreport_count", 0);
        ++count;
        saveMessageCount(count);
    }

    public void saveMessageCount(int count) {
        getMessagesPref().edit().putInt("unreport_count", count).apply();
    }

    public int getMessageCount() {
        return getMessagesPref().getInt("unreport_count", 0);
    }

    /**
     * Record last PUSH message ID.
     *
     * @param messageId
     */
    public void saveLastPushMessageId(String messageId) {
        // Uses commit, so this write is synchronous, unlike most setters here that use apply.
        getMessagesPref().edit().putString("last_push_message_id", messageId).commit();
    }

    public String getLastPushMessageId() {
        return getMessagesPref().getString("last_push_message_id", null);
    }

    /**
     * Save last received message id.
     * @param messageId
     */
    public void saveLastReceivedMessageId(String messageId) {
        getMessagesPref().edit().putString("last_received_message_id", messageId).commit();
    }

    public String getLastReceivedMessageId() {
        return getMessagesPref().getString("last_received_message_id", null);
    }

    /**
     * last_report_time: save time that last successfully report service configured.
     *
     * @return timestamp, maybe -1
     */
    public long getLastReportTime() {
        // Returns -1 when no report has been saved yet.
        return getMessagesPref().getLong("last_report_time", -1L);
    }

    public void saveLastReportTime(long timestamp) {
        getMessagesPref().edit().putLong("last_report_time", timestamp).apply();
    }

    /**
     * message_feedback_data: save feedback data item. The data item spec:
     *    messageid,received_ts
     * multiple items saved in the set in SharedPreferences with name "feedback_data".
     *
     * @param pm
     * @return true if save successfully.
     */
    public boolean saveFeedbackItem(PushMessage pm) {
        if (pm != null && !TextUtils.isEmpty(pm.id)) {
            return saveFeedbackItem(pm.id, pm.receivedAt);
        } else {
            return false;
        }
    }

    /**
     * Save messageId with receivedAt for message feedback
     * @param messageId message Id
     * @param receivedAt receieved time
     * @return true if save successfully.
     */
    public boolean saveFeedbackItem(String messageId, String receivedAt) {
        if (TextUtils.isEmpty(messageId)) {
            return false;
        } else {
            // Read, add and write back are separate steps with no lock, so two concurrent callers
            // can lose one item. The set holds "id,receivedAt" strings, and an identical pair is
            // stored once although the count below still increases.
            Set<String> data = getFeedbackData();
            if (data == null) {
                data = new HashSet<String>();
            }
            data.add(messageId + "," + receivedAt);
            saveFeedbackData(data);
            // Each saved item raises unreport_count, which needMessageFeedback compares against
            // MESSAGE_FEEDBACK_COUNT.
            incMessageCount();
            return true;
        }
    }

    /**
     * Save message_feedback_data with data, message_feedback_data: save feedback data item.
     * The data item spec: messageid,received_ts multiple items saved in the set in
     * SharedPreferences with name "feedback_data".
     *
     * @param data
     * @return true if saved successfully
     */
    public boolean saveFeedbackData(Set<String> data) {
        // An empty set is not written, so passing one does not clear stored feedback;
        // clearFeedbackData does that.
        if (data == null || data.isEmpty()) {
            return false;
        } else {
            return PrefsCompat.putStringSet(getSdkPref().edit(), "feedback_data", data);
        }
    }

    /**
     * Get message_feedback_data
     * @return Set of message feedback data
     */
    public Set<String> getFeedbackData() {
        return PrefsCompat.getStringSet(getSdkPref(), "feedback_data", null);
    }

    /**
     * Clear message_feedback_data
     */
    public void clearFeedbackData() {
        getSdkPref().edit().remove("feedback_data").apply();
    }

    /**
     * Parameters message feedback
     */
    public int MESSAGE_FEEDBACK_COUNT = 50;
    public long MESSAGE_FEEDBACK_INTERVAL = 60 * 60 * 1000L;

    /**
     * Check whether or not need message feedback
     * Ref. saveMessageCount or saveLastReportTime, parameter MESSAGE_FEEDBACK_COUNT or MESSAGE_FEEDBACK_INTERVAL
     * @see #saveMessageCount(int)
     * @see #saveLastReportTime(long)
     * @return true if message count over MESSAGE_FEEDBACK_COUNT or message count nonzero and last report time before MESSAGE_FEEDBACK_INTERVAL
     * else false
     */
    public boolean needMessageFeedback() {
        int messageCount = getMessageCount();
        long now = System.currentTimeMillis();
        // With no report time saved the default is -1, so the elapsed time is roughly the current
        // epoch milliseconds and any nonzero count triggers feedback.
        long calculateTime = now - getLastReportTime();
        // Feedback is due when more than 50 messages are pending, or at least one is pending and
        // over an hour has passed, e.g. 3 messages with the last report 61 minutes ago returns
        // true.
        return messageCount > MESSAGE_FEEDBACK_COUNT || (messageCount > 0 && calculateTime > MESSAGE_FEEDBACK_INTERVAL);
    }


    public void saveAppPackage(String packageName, String permission) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(permission)) {
            SharedPreferences.Editor ed = getAppPrefs().edit();
            ed.putString(packageName, permission).apply();
        }
    }

    public String getAppPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            return getAppPrefs().getString(packageName, null);
        } else {
            return null;
        }
    }

    public void removeAppPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            SharedPreferences.Editor ed = getAppPrefs().edit();
            ed.remove(packageName).apply();
        }
    }

    /**
     * Get dpush applciation's package name list
     * @return Package name list
     */
    public List<String> getAppPackages() {
        List<String> packages = new ArrayList<String>();
        Map<String, ?> maps = getAppPrefs().getAll();
        for (Map.Entry<String,?> entry : maps.entrySet()) {
            // Each entry is returned as "packageName,permission".
            packages.add(entry.getKey() + "," + entry.getValue());
        }
        return packages;
    }

    /**
     * Get debug mode status
     * @return
     */
    public boolean getDebugMode() {
        return getSdkPref().getBoolean("debug_mode", false);
    }

    /**
     * Save debug mode
     * @param enable
     */
    public void saveDebugMode(boolean enable) {
        getSdkPref().edit().putBoolean("debug_mode", enable).apply();
    }

    /**
     * client_id, saved per device id.
     *
     * @return
     */
    public String getClientId() {
        // The client id key embeds the current device id, so a changed device id makes the
        // previously saved client id unreachable and this returns the empty string.
        return getSdkPref().getString("client_id_" + getDeviceId(), "");
    }

    public void saveClientId(String clientId) {
        // Calling getDeviceId may generate and persist a new device id as a side effect before the
        // client id is stored.
        getSdkPref().edit().putString("client_id_" + getDeviceId(), clientId).apply();
    }

    private static int LENGTH_SHA1 = 40;
    public boolean saveDeviceId(String deviceId) {
        if (deviceId == null) {
            return false;
        } else if (deviceId.length() != UDID.LENGTH) {
            return false;
        } else {
            String oldDeviceId = getSdkPref().getString("device_id", null);
            if (!deviceId.equals(oldDeviceId)) {
                getSdkPref().edit().putString("device_id", deviceId).commit();
                return true;
            } else {
                return false ;
            }
        }
    }

    /**
     * Return device id, generating and saving a new one if none is valid.
     */
    public String getDeviceId() {
        String deviceId = getSdkPref().getString("device_id", null);
        // A stored id is only kept if it has 40 characters; anything else, including a missing
        // one, is replaced by a freshly generated id and written synchronously with commit so
        // later reads see it at once.
        if (deviceId == null || deviceId.length() != LENGTH_SHA1) {
            deviceId = UDID.generate(mContext);
            getSdkPref().edit().putString("device_id", deviceId).commit();
        }

        return deviceId;
    }

    public boolean checkOldDeviceId() {
        String oldDeviceId = getOldPrefs().getString("device_id", null);
        boolean saved = false;
        // Moves a 40-character id from the "artery" file into the SDK file, deleting it from the
        // old file so the move happens at most once; returns true only when a move took place.
        if (oldDeviceId != null && oldDeviceId.length() == LENGTH_SHA1) {
            Logger.d(TAG, "checkOldDeviceId() found old=" + oldDeviceId);
            getOldPrefs().edit().remove("device_id").apply();
            getSdkPref().edit().putString("device_id", oldDeviceId).commit();
            saved = true;
        }

        return saved;
    }

    public Set<String> getTopics() {
        return PrefsCompat.getStringSet(getSdkPref(), "topics", null);
    }

    public void saveTopics(Set<String> topics) {
        if (topics != null && topics.isEmpty()) {
            getSdkPref().edit().remove("topics").apply();
        } else {
            PrefsCompat.putStringSet(getSdkPref().edit(), "topics", topics);
        }
    }

    /**
     * Save the service status which runned on the current device
     * @param status the service status
     */
    public void saveServiceStatus(int status) {
        getSdkPref().edit().putInt("service_status", status).apply();
    }

    /**
     * Get service status which runned on the current device
     * @see Settings#saveServiceStatus(int)
     * @return the service status, default 1
     */
    public int getServiceStatus() {
        // Returns 1 when no status has been saved.
        return getSdkPref().getInt("service_status", 1);
    }

    public String getReceiverClass(String packageName) {
        return getSdkPref().getString(packageName + "_receiver", null);
    }

    public void saveReceiverClass(String packageName, String receiverClass) {
        getSdkPref().edit().putString(packageName + "_receiver", receiverClass).apply();
    }

    /**
     * Dump the settings for debug
     */
    public String dump() {
        // SDK entries are separated by newlines while app entries are appended without a
        // separator.
        StringBuilder builder = new StringBuilder();

        builder.append("\nSDK Preferences: ");
        Map<String, ?> maps = getSdkPref().getAll();
        for (Map.Entry<String, ?> e : maps.entrySet()) {
            builder.append(e.getKey()).append("=").append(e.getValue()).append("\n");
        }

        builder.append("\n\nApp Preferences: ");
        maps = getAppPrefs().getAll();
        for (Map.Entry<String, ?> e : maps.entrySet()) {
            builder.append(e.getKey()).append("=").append(e.getValue());
        }
        builder.append("\n\n");

        return builder.toString();
    }

    static class PrefsCompat {

        private static String REGULAR_EX = "\\|";

        /**
         * Decodes a set stored as one string of items each followed by '|'. Empty items are
         * dropped, so "a|b|" yields {a, b}; if nothing remains, defaultValues is returned instead
         * of an empty set.
         */
        public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defaultValues) {
            if (!TextUtils.isEmpty(key)) {
                String rs = prefs.getString(key, "");
                if (!TextUtils.isEmpty(rs)) {
                    String[] split = rs.split(REGULAR_EX);
                    Set<String> temp = new HashSet<String>();
                    for (String item : split) {
                        if (!TextUtils.isEmpty(item)) {
                            temp.add(item);
                        }
                    }
                    // temp有值的时候取temp的值，否则默认取defaultValues的值
                    if ( !temp.isEmpty() ) {
                        defaultValues = temp;
                    }
                }
            }
            return defaultValues;
        }

        /**
         * Null or empty sets are refused and leave the old value in place, so an empty set can
         * never be stored; callers must remove the key to clear it. Items containing '|' would be
         * split apart when read back.
         */
        public static boolean putStringSet(SharedPreferences.Editor ed, String key, Set<String> values) {
            if (!TextUtils.isEmpty(key) && values != null && !values.isEmpty()) {
                StringBuilder rs = new StringBuilder();
                for (String string : values) {
                    rs.append(string);
                    rs.append('|');
                }
                ed.putString(key, rs.toString());
                ed.apply();
                return true;
            } else {
                return false;
            }
        }
    }
}
