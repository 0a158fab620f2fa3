/*
 * Reads and writes small settings across several SharedPreferences files: one per logged-in user
 * named by user id (or "unlogin" without a session), "others" for app-wide first-use flags,
 * "settings" for user options, "channel_pref" for two channel strings and the last chosen doulist,
 * and "account_info" for the last login type and name. Every write uses commit, so it runs
 * synchronously, and the boolean setters return whether it succeeded. Story and User objects are
 * stored as Gson JSON strings. Per-user values follow whichever session is active at call time, so
 * logging in or out switches the file they come from.
 */
package com.talderex.dongxi.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;

/** Manages various {@link android.content.SharedPreferences}. */
public class PreferenceUtils {
    /**
     * Shared by both channel values and the last selected doulist id, so they all live in one
     * file.
     */
    private static final String PREF_NAME = "channel_pref";

    /** SharedPreferences of the logged-in user, or the logged-out ones otherwise. */
    private static SharedPreferences getUser(Context context) {
        // A missing session and a userId of 0 both count as logged out; otherwise the file name is
        // the decimal user id, e.g. user 42 reads the file "42".
        if (context == null || DongxiApplication.getInstance().getSession() == null || DongxiApplication.getInstance
                ().getSession().userId == 0) {
            return getUnloginUser(context);
        }
        return context.getSharedPreferences(String.valueOf(DongxiApplication.getInstance().getSession().userId), Context.MODE_PRIVATE);
    }

    private static SharedPreferences getUnloginUser(Context context) {
        return context.getSharedPreferences("unlogin", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getOthers(Context context) {
        return context.getSharedPreferences("others", Context.MODE_PRIVATE);
    }

    public static boolean getFirstLoginTag(Context context) {
        // Defaults to true, so a fresh install reports a first login until saveFirstLoginTag
        // stores false; the flag lives in "others" and survives clearUserInfo.
        return getOthers(context).getBoolean("first_login", true);
    }

    public static boolean saveFirstLoginTag(Context context) {
        SharedPreferences preferences = getOthers(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("first_login", false);
        return editor.commit();
    }

    public static boolean getFirstFollowDoulistTag(Context context) {
        // Kept per user, so each account has its own first-follow state and clearUserInfo resets
        // it to the true default.
        return getUser(context).getBoolean("first_follow_doulist", true);
    }

    public static boolean saveFirstFollowDoulistTag(Context context) {
        return getUser(context).edit().putBoolean("first_follow_doulist", false).commit();
    }

    public static String getMaintainStory(Context context) {
        // Returns the raw JSON written by saveMaintainStory, or null if none; callers parse it
        // themselves.
        return getUser(context).getString("maintain_story", null);
    }

    public static boolean saveMaintainStory(Context context, Story story) {
        return getUser(context).edit().putString("maintain_story", DongxiApplication.getInstance().getGson().toJson(story)).commit();
    }

    public static boolean getIsLowQualityPictureEnabled() {
        SharedPreferences preferences =
                getApplication();
        // Both option reads go through getApplication, which uses the application instance rather
        // than a passed context; the picture option defaults to true.
        return preferences.getBoolean("pic_choose", true);
    }

    public static boolean getIsNotificationEnabled() {
        SharedPreferences preferences =
                getApplication();
        return preferences.getBoolean("enable_notification", true);
    }

    public static boolean setIsNotificationEnabled(Context context, boolean isNotificationEnabled) {
        SharedPreferences preferences =
                getApplication();
        // The artery controller is registered or unregistered and the change is recorded only
        // after the commit succeeds, so a failed write leaves registration as it was.
        boolean isSuc = preferences.edit().putBoolean("enable_notification", isNotificationEnabled).commit();
        if (isSuc) {
            if (isNotificationEnabled) {
                DongxiApplication.getInstance().getArteryController().registerArtery();
                StatUtils.analysisEnableNotification(context);
            } else {
                DongxiApplication.getInstance().getArteryController().UnregisterArtery();
                StatUtils.analysisDisableNotification(context);
            }
        }
        return isSuc;
    }

    private static SharedPreferences getApplication() {
        // Backs the notification and picture options and does not depend on login state.
        return DongxiApplication.getInstance().getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
    }

    public static boolean changeLowQualityPictureEnabled(Context context, boolean isLowQualityPictureEnabled) {
        return getApplication().edit().putBoolean("pic_choose", isLowQualityPictureEnabled).commit();
    }

    public static User getSessionUser(Context context) {
        String userJson = getUser(context).getString("session_user", null);
        // An empty or absent value yields null; otherwise Gson rebuilds the User from the JSON
        // written by setSessionUser.
        if (!TextUtils.isEmpty(userJson)) {
            return DongxiApplication.getInstance().getGson().fromJson(userJson, User.class);
        } else {
            return null;
        }
    }

    public static boolean setSessionUser(Context context, User user) {
        boolean commit;
        // Passing null removes the key instead of storing a JSON null, so getSessionUser then
        // returns null.
        if (user != null) {
            String json = DongxiApplication.getInstance().getGson().toJson(user);
            commit = getUser(context).edit().putString("session_user", json).commit();
        } else {
            commit = getUser(context).edit().remove("session_user").commit();
        }
        return commit;
    }

    public static boolean clearUserInfo(Context context) {
        // Wipes every key in the active user's file, including the session user, saved story,
        // refresh time and follow flag; the app-wide files are untouched.
        return getUser(context).edit().clear().commit();
    }

    //匿名反馈入口
    public static boolean getFirstAnonymousFeedbackTag(Context context) {
        return getOthers(context).getBoolean("first_anonymous_feedback", true);
    }

    public static boolean setFirstAnonymousFeedbackTag(Context context, boolean value) {
        // Unlike saveFirstLoginTag this setter takes the value, so the flag can be turned back on.
        return getOthers(context).edit().putBoolean("first_anonymous_feedback", value).commit();
    }

    private static final String UMENG_CHANNEL = "umeng_channel";

    public static String getUmengChannel(Context context) {
        if(context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String umengChannel = preferences.getString(UMENG_CHANNEL, "");
        return umengChannel;
    }

    public static void setUmengChannel(Context context, String umengChannel) {
        // Empty values are ignored, so a stored channel is never replaced by "" through this
        // method; the getters return "" both when nothing is stored and when context is null.
        if(TextUtils.isEmpty(umengChannel) || context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(UMENG_CHANNEL, umengChannel).commit();
    }

    private static final String DOUBAN_CHANNEL = "channel_douban";

    public static String getDoubanChannel(Context context) {
        if(context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String doubanChannel = preferences.getString(DOUBAN_CHANNEL, "");
        return doubanChannel;
    }

    public static void setDoubanChannel(Context context, String doubanChannel) {
        if(TextUtils.isEmpty(doubanChannel) || context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(DOUBAN_CHANNEL, doubanChannel).commit();
    }

    private static final String LAST_SELECT_DOULIST = "last_select_doulist";

    public static String getLastSelectDoulist(Context context) {
        if(context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String lastSelectDoulist = preferences.getString(LAST_SELECT_DOULIST, "");
        return lastSelectDoulist;
    }

    public static void setLastSelectDoulist(Context context, String lastSelectedDoulistId) {
        // Same guard: the last selected doulist id is only replaced by a non-empty id.
        if(TextUtils.isEmpty(lastSelectedDoulistId) || context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(LAST_SELECT_DOULIST, lastSelectedDoulistId).commit();
    }

    private static final String ACCOUNT_INFO = "account_info";

    public static String getLoginType(Context context) {
        if(context == null) {
            return "";
        }
        // Login type and name sit in "account_info" rather than the per-user file, so they remain
        // after logout and clearUserInfo.
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_INFO, Context.MODE_PRIVATE);
        String lastLoginType = preferences.getString("login_type", "");
        return lastLoginType;
    }

    public static void setLoginType(Context context, String LoginType) {
        if(TextUtils.isEmpty(LoginType) || context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("login_type", LoginType).commit();
    }

    public static String getLoginName(Context context) {
        if(context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_INFO, Context.MODE_PRIVATE);
        String lastLoginName = preferences.getString("login_account_name", "");
        return lastLoginName;
    }

    public static void setLoginName(Context context, String LoginName) {
        if(TextUtils.isEmpty(LoginName) || context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_INFO, Context.MODE_PRIVATE);
        preferences.edit().putString("login_account_name", LoginName).commit();
    }

    public static long getSessionLastRefreshDate(Context context, long mDefault) {
        // mDefault is returned when no refresh time has been stored for the active user.
        return getUser(context).getLong("user_session_last_refresh_date", mDefault);
    }

    public static boolean setSessionLastRefreshDate(Context context, long value) {
        return getUser(context).edit().putLong("user_session_last_refresh_date", value).commit();
    }
}
