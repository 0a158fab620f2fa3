package com.talderex.dongxi.toolbox;

import com.android.volley.VolleyError;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.controller.AccountController;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.volley.toolbox.Session;

/**
 * Keeps the time of the last token refresh (in seconds) and refreshes the session through
 * AccountController.relogin once the token's expires_in has run out since then.
 */
public class RefreshTokenHelper {

    private static RefreshTokenHelper Instance;

    private boolean mRefreshing;

    public static synchronized RefreshTokenHelper getInstance() {
        if (Instance == null)
            Instance = new RefreshTokenHelper();
        return Instance;
    }

    public void setLastRefreshTime(long seconds) {
        PreferenceUtils.setSessionLastRefreshDate(DongxiApplication.getInstance(), seconds);
    }

    public long getLastRefreshTime() {
        return PreferenceUtils.getSessionLastRefreshDate(DongxiApplication.getInstance(), 0);
    }

    public boolean isExpired(Session session) {
        return session != null && session.expiresIn > 0
                && System.currentTimeMillis() / 1000 - getLastRefreshTime() >= session.expiresIn;
    }

    public void refreshIfExpired() {
        Session session = DongxiApplication.getInstance().getSession();
        if (mRefreshing || session == null || session.refreshToken == null || !isExpired(session))
            return;
        mRefreshing = true;
        DongxiApplication.getInstance().getAccountController().relogin(session,
                new AccountController.OnSuccessListener() {
                    @Override
                    public void onSuccess(Session session, User user) {
                        mRefreshing = false;
                    }
                }, new AccountController.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        mRefreshing = false;
                    }
                });
    }
}
