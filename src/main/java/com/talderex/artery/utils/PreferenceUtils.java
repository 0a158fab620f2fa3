/*
 * Persists the push client's state in two SharedPreferences files. The file "artery" holds the
 * client ID, device ID, topics, MQTT status and rude reconnect settings. The file
 * "artery_app_info" maps each registered package name to an "apiKey,versionCode" string. The
 * client ID, topics and MQTT status keys get a "_2" suffix from getKeyWithExtension, while
 * device_id and the two rude reconnect keys are stored bare. Every write calls commit, so it
 * completes synchronously, and SharedPreferencesCompat turns topic sets into one pipe-joined
 * string and back.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.artery.model.AppInfo;
import com.talderex.artery.service.ArteryService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferenceUtils {

	public static void saveAppInfo(Context context, String apiKey, String packageName, int versionCode) {
		if (context != null) {
			LogUtils.d("save app info, package name:" + packageName);
			StringBuilder value = new StringBuilder();
			// For example, apiKey "abc" with versionCode 7 is stored as "abc,7" under the package
			// name.
			value.append(apiKey).append(",").append(versionCode);
			getAppInfoPreference(context).edit().putString(packageName, value.toString()).commit();
		}
	}

	public static void removeAppInfo(Context context, String packageName) {
		if (context != null) {
            LogUtils.d("remove app info, package name:" + packageName);
            getAppInfoPreference(context).edit().remove(packageName).commit();
        }
	}

	public static String getClientID(Context context) {
		// The key is "client_id" plus the MiscUtils.generateUUID result plus "_2", so a different
		// UUID reads a different entry. An empty string comes back when nothing is saved or when
		// context is null.
		return context != null ? getPreference(context).getString(getKeyWithExtension("client_id" +
				MiscUtils.generateUUID(context)), "") : "";
	}

	public static void saveClientID(Context context, String clientID) {
		if (context != null) {
			getPreference(context).edit().putString(getKeyWithExtension("client_id" +
					MiscUtils.generateUUID(context)), clientID).commit();
		}
	}

	public static String getDeviceID(Context context) {
		return context != null ? getPreference(context).getString("device_id", "") : "";
	}

	public static void saveDeviceID(Context context, String deviceID) {
		if (context != null) {
			getPreference(context).edit().putString("device_id", deviceID).commit();
		}
	}

	public static Set<String> getTopics(Context context) {
		// Returns null, not an empty set, when context is null, when the key is missing, or when
		// the stored string has no non-empty parts.
		return context != null ? SharedPreferencesCompat.getStringSet(getPreference(context),
                getKeyWithExtension("topics"), null) : null;
	}

	public static void setTopics(Context context, Set<String> topics) {
		if (context != null) {
			// putStringSet leaves the editor untouched for a null or empty set, so saving an empty
			// set changes nothing and the previous topics remain.
			SharedPreferences.Editor ed = SharedPreferencesCompat.putStringSet(getPreference(context).edit(),
					getKeyWithExtension("topics"), topics);
			if (ed != null) {
				ed.commit();
			}
		}
	}

	public static int getMqttStatus(Context context) {
		int status = getPreference(context).getInt(getKeyWithExtension("mqtt_status"), ArteryConstants.MQTT_STATUS_LOST_CONNECTION);
		// For example, a stored CONNECTED status read while ArteryService.sIsRunning is false
		// reports KILL_BY_SYSTEM. A stored SUICIDE status is returned unchanged.
		if (!ArteryService.sIsRunning && status != ArteryConstants.MQTT_STATUS_SUICIDE) {
			return ArteryConstants.MQTT_STATUS_KILL_BY_SYSTEM;
		}
		return status;
	}

	public static void saveMqttStatus(Context context, int status) {
		if (context != null) {
			getPreference(context).edit().putInt(getKeyWithExtension("mqtt_status"), status).commit();
		}
	}

	public static long getRudeReconnect(Context context) {
		if (context != null) {
			long interval = getPreference(context).getLong("rude_reconnect_interval", 0);
			long deadline = getPreference(context).getLong("rude_reconnect_deadline", 0);
			// The interval counts only until the saved deadline. From the deadline on, and when
			// nothing was saved so the deadline is 0, the result is zero.
			if (System.currentTimeMillis() >= deadline) {
				return 0;
			}

			return interval;
		}
		return 0;
	}

	public static void setRudeReconnect(Context context, long interval, long timeout) {
		if (context != null) {
			// The deadline is stored as an absolute time. For example, a timeout of 60000 saved at
			// time T gives a deadline of T+60000, which getRudeReconnect compares to the clock. A
			// zero timeout uses the fixed fallback value instead.
			long defaultTime = (timeout == 0 ? 1827387392L : timeout);
			getPreference(context).edit()
				.putLong("rude_reconnect_interval", interval)
				.putLong("rude_reconnect_deadline",  defaultTime + System.currentTimeMillis())
				.commit();
		}
	}

    public static List<AppInfo> getAppInfos(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = getAppInfoPreference(context);
            List<AppInfo> appInfos = new ArrayList<AppInfo>();
            // Each value is cast to String as written by saveAppInfo, and the cast fails for any
            // other stored type.
            Map<String, ?> infos = sharedPreferences.getAll();
            Set<? extends Map.Entry<String, ?>> entries = infos.entrySet();
            for (Map.Entry<String, ?> entry : entries) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = entry.getKey();
                String value = (String) entry.getValue();
                String[] values = value.split(",");
                // Only a value that splits into exactly two parts fills apiKey and versionCode.
                // Otherwise the AppInfo is still added with only its package name, and parseInt
                // throws if the second part is not a number.
                if (values.length == 2) {
                    appInfo.apiKey = values[0];
                    appInfo.versionCode = Integer.parseInt(values[1]);
                }
                appInfos.add(appInfo);
            }
            return appInfos;
        }
        return null;
    }

	private static SharedPreferences getPreference(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("artery", 0);
	}

	private static SharedPreferences getAppInfoPreference(Context context) {
		return context.getSharedPreferences("artery_app_info", 0);
	}

	/**
	 * For example, "topics" becomes "topics_2". Changing KEY_VER_EXTENSION leaves values saved
	 * under the old keys unread.
	 */
	private static String getKeyWithExtension(String key) {
		return key + "_" + KEY_VER_EXTENSION;
	}

	private static final String KEY_VER_EXTENSION = "2";

	public static class SharedPreferencesCompat {

		/**
		 * The pipe is escaped because split takes a regular expression, and a bare pipe would
		 * match the empty string.
		 */
		private static final String REGULAR_EX = "\\|";

		/**
		 * Get StringSet from Preference
		 *
		 * @return the StringSet;
		 */
		public static Set<String> getStringSet(SharedPreferences pre, final String key, final Set<String> defValues) {
			if (!TextUtils.isEmpty(key)) {
				String value = pre.getString(key, "");
				if (!TextUtils.isEmpty(value)) {
					// Joined strings end in a pipe, so "a|b|" splits into "a" and "b" because
					// split drops trailing empty strings. Empty parts are skipped, and duplicate
					// parts collapse in the set.
					String[] values = value.split(REGULAR_EX);
					Set<String> rs = new HashSet<String>();
					for (String str : values) {
						if (!TextUtils.isEmpty(str)) {
							rs.add(str);
						}
					}
					if (rs != null && !rs.isEmpty()) {
						return rs;
					}
				}
			}
			return defValues;
		}

		public static SharedPreferences.Editor putStringSet(final SharedPreferences.Editor ed, final String key, final Set<String> values) {
			// A topic must not contain a pipe, because getStringSet splits on it. The parts are
			// joined in the set's iteration order.
			if (ed != null && !TextUtils.isEmpty(key) && (values != null && !values.isEmpty())) {
				StringBuilder value = new StringBuilder();
				for (String str : values) {
					value.append(str).append('|');
				}
				ed.putString(key, value.toString());
			}
			return ed;
		}
	}
}
