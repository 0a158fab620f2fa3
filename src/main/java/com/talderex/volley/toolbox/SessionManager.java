/*
 * Stores Sessions for several users in one private SharedPreferences file and tracks which user is
 * current. Each session field is saved under a key made of the user id followed by a field name. A
 * comma-separated list under douban_user_ids records which ids were put. put writes the fields and
 * extends the list, get rebuilds a Session from the fields, getAll joins the two, and the current
 * id picks the Session for getCurrent and getAuthenticator. Every write is committed
 * synchronously.
 */
package com.talderex.volley.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SessionManager {

    private static SessionManager Instance;

    private static final String SESSION_ID = "user_id";
    private static final String SESSION_ACCESS_TOKEN = "access_token";
    private static final String SESSION_REFRESH_TOKEN = "refresh_token";
    private static final String SESSION_EXPIRES_IN = "expires_id";
    private static final String SESSION_CREATE = "create";
    private static final String SPFS_SESSION_NAME = "sp_session_manager";


    public static SharedPreferences getSessionManagerPreference(Context context) {
        return context.getSharedPreferences(SPFS_SESSION_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key prefix is the decimal id, so user 42 and access_token give 42access_token.
     */
    private static String getString(long id, String key) {

        return id + key;
    }

    /**
     * Created lazily on first call. The instance holds no state; all data lives in the
     * preferences.
     */
    public static SessionManager getInstance() {
        if (Instance == null)
            Instance = new SessionManager();
        return Instance;
    }

    /**
     * 向 sp 数据中插入新的Session
     */
    public void put(Context context, Session session) {
        SharedPreferences sp = getSessionManagerPreference(context);

        // Checked before any write, so a rejected session leaves storage untouched. An empty token
        // counts as missing.
        if (session == null || TextUtils.isEmpty(session.accessToken)) {
            throw new NullPointerException("session can not be null");
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(getString(session.userId, SESSION_ID), session.userId);

        editor.putString(getString(session.userId, SESSION_ACCESS_TOKEN), session.accessToken);

        // A null refresh token is not written, so an older refresh token stored for the same user
        // stays in place.
        if (session.refreshToken != null) {
            editor.putString(getString(session.userId, SESSION_REFRESH_TOKEN),
                    session.refreshToken);
        }
        editor.putLong(getString(session.userId, SESSION_EXPIRES_IN), session.expiresIn);
        editor.putLong(getString(session.userId, SESSION_CREATE), session.create);

        // With a stored list of 7,42, putting user 42 leaves it as it is, and putting user 9 gives
        // 7,42,9. The comparison is on the decimal string.
        String ids = sp.getString("douban_user_ids", "");
        boolean exist = false;
        if (!ids.equals("")) {
            String[] sids = ids.split(",");
            for (String sid : sids) {
                if (sid.equalsIgnoreCase(String.valueOf(session.userId))) {
                    exist = true;
                    break;
                }
            }
        }

        if (!exist) {
            if (ids.equals("")) {
                ids = String.valueOf(session.userId);
            } else {
                ids = ids + "," + session.userId;
            }
            editor.putString("douban_user_ids", ids);
        }
        editor.commit();
    }

    /**
     * 获得某一用户的Session
     */
    public Session get(Context context, long id) {
        SharedPreferences sp = getSessionManagerPreference(context);

        // A stored id of 0 and an absent entry both read as no session, so a Session with userId 0
        // can be put but never read back.
        if (sp.getLong(getString(id, SESSION_ID), 0) == 0) {
            return null;
        }
        Session session = new Session();

        session.userId = id;
        session.accessToken = sp.getString(getString(id, SESSION_ACCESS_TOKEN),
                null);

        session.refreshToken = sp.getString(
                getString(id, SESSION_REFRESH_TOKEN), null);
        session.expiresIn = sp.getLong(getString(id, SESSION_EXPIRES_IN),
                0);
        session.create = sp.getLong(getString(id, SESSION_CREATE), 0);

        return session;
    }

    /**
     * Get a set of userId
     */
    public Set<Long> getUserIds(Context context) {
        SharedPreferences sp = getSessionManagerPreference(context);
        // Empty pieces from an empty list or a stray comma are skipped. The result holds each id
        // once.
        String ids = sp.getString("douban_user_ids",
                null);
        Set<Long> longs = new HashSet<Long>();

        if (ids != null) {
            String[] sids = ids.split(",");
            for (String s : sids) {
                if (!TextUtils.isEmpty(s.trim()))
                    longs.add(Long.parseLong(s));
            }
        }
        return longs;
    }


    /**
     * 删除某一用户
     */
    public void remove(Context context, long uid) {
        SharedPreferences sp = getSessionManagerPreference(context);

        if (sp.getLong(getString(uid, SESSION_ID), 0) == 0) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();

        // Only the per-user fields are removed. The id stays in douban_user_ids, and getAll then
        // skips it because get returns null.
        editor.remove(getString(uid, SESSION_ID));
        editor.remove(getString(uid, SESSION_ACCESS_TOKEN));
        editor.remove(getString(uid, SESSION_REFRESH_TOKEN));
        editor.remove(getString(uid, SESSION_EXPIRES_IN));
        editor.remove(getString(uid, SESSION_CREATE));
        editor.commit();
    }

    /**
     * Remove all
     */
    public void clear(Context context) {
        SharedPreferences sp = getSessionManagerPreference(context);
        SharedPreferences.Editor editor = sp.edit();
        // Drops every key in the file, including the id list and the current user id.
        editor.clear().commit();
    }

    /**
     * 获得所有的 Session 用户
     */
    public Map<Long, Session> getAll(Context context) {
        Set<Long> userIds = getUserIds(context);
        Map<Long, Session> map = new HashMap<Long, Session>();
        // Ids that are listed but have no stored fields are left out of the map.
        for (long id : userIds) {
            Session s = get(context, id);
            if (s != null)
                map.put(id, s);
        }
        return map;
    }

    /**
     * 在Sp中记录当前使用的身份
     */
    public void setCurrentUserId(Context context, Long userId) {
        SharedPreferences sp = getSessionManagerPreference(context);
        SharedPreferences.Editor editor = sp.edit();
        // A null userId fails on unboxing before anything is written.
        editor.putLong("current_user_id", userId);
        editor.commit();
    }

    public long getCurrentUserId(Context context) {
        SharedPreferences sp = getSessionManagerPreference(context);
        // Returns 0 when no current user was set, which get treats as no session.
        return sp.getLong("current_user_id", 0);

    }

    /**
     * 获得当前 Session
     */
    public Session getCurrent(Context context) {
        // Null when no current user is set or when that user's fields were removed.
        return get(context, getCurrentUserId(context));
    }

    public DouAuthenticator getAuthenticator(Context context) {
        // The Session may be null here, in which case the authenticator is built without one.
        return new DouAuthenticator(context, get(context, getCurrentUserId(context)));
    }
}
