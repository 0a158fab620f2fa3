/*
 * Authenticator that hands out the access token of the Session it was built with.
 * invalidateAuthToken does nothing, so the token changes only when a new authenticator is made
 * with another Session.
 */
package com.talderex.volley.toolbox;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.Authenticator;

public class DouAuthenticator implements Authenticator {

    private final Context mContext;
    private final Session mSession;

    public DouAuthenticator(Context context, Session session) {
        this.mContext = context;
        this.mSession = session;
    }

    @Override
    public String getAuthToken() throws AuthFailureError {

        return mSession.accessToken;

    }

    @Override
    public void invalidateAuthToken(String token) {

    }

    @Override
    public String toString() {
        return mSession.toString();
    }

}
