/*
 * Holds requests back behind a token refresh: callers hand a Runnable to refreshIfExpired, which
 * runs it at once or parks it until a relogin call returns. mRefreshing makes concurrent callers
 * share a single relogin. The last refresh time is kept in preferences, so it outlives the
 * process.
 */
package com.talderex.dongxi.toolbox;

import com.android.volley.VolleyError;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.controller.AccountController;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.volley.toolbox.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the time of the last token refresh (in seconds) and refreshes the session through
 * AccountController.relogin once the token's expires_in has run out since then.
 */
public class RefreshTokenHelper {

    private static RefreshTokenHelper Instance;

    private boolean mRefreshing;
    private final List<Runnable> mWaiting = new ArrayList<Runnable>();

    public static synchronized RefreshTokenHelper getInstance() {
        if (Instance == null)
            Instance = new RefreshTokenHelper();
        return Instance;
    }

    public void setLastRefreshTime(long seconds) {
        PreferenceUtils.setSessionLastRefreshDate(DongxiApplication.getInstance(), seconds);
    }

    public long getLastRefreshTime() {
        // Returns 0 when never set, which makes any session with a positive expiresIn count as
        // expired.
        return PreferenceUtils.getSessionLastRefreshDate(DongxiApplication.getInstance(), 0);
    }

    public boolean isExpired(Session session) {
        // Compares the seconds since the last refresh with expiresIn. For example, with expiresIn
        // 3600, a refresh 3600 s ago counts as expired and one 3599 s ago does not. A non-positive
        // expiresIn never expires.
        return session != null && session.expiresIn > 0
                && System.currentTimeMillis() / 1000 - getLastRefreshTime() >= session.expiresIn;
    }

    /** Runs then at once, or, when the token has run out, once the refresh has returned. */
    public void refreshIfExpired(Runnable then) {
        Session session = DongxiApplication.getInstance().getSession();
        // While a refresh is running, every caller queues, even one with no session or an
        // unexpired token.
        if (!mRefreshing && (session == null || session.refreshToken == null || !isExpired(session))) {
            then.run();
            return;
        }
        mWaiting.add(then);
        if (mRefreshing)
            return;
        mRefreshing = true;
        DongxiApplication.getInstance().getAccountController().relogin(session,
                new AccountController.OnSuccessListener() {
                    @Override
                    public void onSuccess(Session session, User user) {
                        refreshed();
                    }
                }, new AccountController.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // Failure releases the queue too, so the waiting requests go out with the
                        // token they already had.
                        refreshed();
                    }
                });
    }

    private void refreshed() {
        mRefreshing = false;
        // Copied and cleared before running, so a Runnable that calls refreshIfExpired again lands
        // in a fresh queue instead of the list being iterated.
        List<Runnable> waiting = new ArrayList<Runnable>(mWaiting);
        mWaiting.clear();
        for (Runnable then : waiting)
            then.run();
    }
}
