/*
 * Signs in against the stub server with the app's API key, secret and redirect URI, sending each
 * request through Reply, which queues it on OkVolley and waits for the answer. One test trades a
 * password for a session, refreshes it once, and expects a second refresh with the same session to
 * fail. The other expects a wrong password to come back as a parsed ApiError.
 */
package com.talderex.volley.toolbox;

import com.talderex.dongxi.utility.ApiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Sign-in against the stub server: a token reply becomes a Session, an error reply an ApiError, and a
 * refresh token buys a new token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    private LoginRequest mLogin;

    @Before
    public void setUp() {
        // The server must be listening before any request is sent; ensureStarted leaves an already
        // running server as it is.
        StubServer.ensureStarted();
        mLogin = new LoginRequest(RuntimeEnvironment.getApplication(), ApiUtils.API_KEY,
                ApiUtils.API_SECRET, ApiUtils.REDIRECT_URI);
    }

    @Test
    public void passwordGrantGivesSessionAndRefreshRenewsIt() throws Exception {
        Reply<Session> reply = new Reply<Session>();
        Session session = reply.send(mLogin.login("alice", "alice123", reply, reply));
        assertEquals(1, session.userId);
        // The session fields are read straight from the token reply.
        assertEquals(3600, session.expiresIn);
        assertNotNull(session.accessToken);

        Reply<Session> refreshed = new Reply<Session>();
        // The refresh is built from the first session, not from a new sign-in.
        Session next = refreshed.send(mLogin.relongin(session, refreshed, refreshed));
        assertEquals(1, next.userId);
        // A refreshed session must carry a different access token for the same user.
        assertNotEquals(session.accessToken, next.accessToken);

        // a refresh token is spent once
        Reply<Session> again = new Reply<Session>();
        // The same old session is refreshed a second time and must fail with error code 124.
        assertEquals(124, again.fail(mLogin.relongin(session, again, again)).code);
    }

    @Test
    public void errorReplyBecomesApiError() throws Exception {
        Reply<Session> reply = new Reply<Session>();
        ApiError error = reply.fail(mLogin.login("alice", "wrong", reply, reply));
        // The error reply's HTTP status, code, message, and the method and path of the failed
        // request all land in ApiError's fields.
        assertEquals(400, error.status);
        assertEquals(120, error.code);
        assertEquals("username_password_mismatch", error.message);
        assertEquals("POST /service/auth2/token", error.request);
    }
}
