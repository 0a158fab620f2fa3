/*
 * Checks the request layer against the stub API server. A session whose refresh clock has run out
 * must be renewed before a like request is sent, leaving a new access token on the application.
 * Unknown story ids, missing sessions and rejected tokens must each come back as the expected HTTP
 * status or API code.
 */
package com.talderex.dongxi.utility;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.app.Screens;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.toolbox.RefreshTokenHelper;
import com.talderex.dongxi.toolbox.RequestManager;
import com.talderex.volley.toolbox.Reply;
import com.talderex.volley.toolbox.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * What the API's requests rest on beside the screens: the refresh of a token that has run out, and the errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    /**
     * A Reply serves as both listener and error listener of a request and records either the value
     * or the error.
     */
    private static <T> Reply<T> reply() {
        return new Reply<T>();
    }

    /**
     * Sends the log-in request through Reply.send and installs the returned session on the
     * application.
     */
    private static Session signIn(String name, String password) throws Exception {
        Reply<Session> r = reply();
        Session session = r.send(ApiUtils.getLoginRequest(name, password, r, r));
        DongxiApplication.getInstance().setSession(session);
        return session;
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheRequestGoes() throws Exception {
        Session old = signIn("alice", "alice123");
        // Backdating the last refresh by expiresIn seconds makes the token due now: the old
        // refresh time plus expiresIn equals the current time.
        RefreshTokenHelper.getInstance().setLastRefreshTime(System.currentTimeMillis() / 1000 - old.expiresIn);
        final Reply<Story> r = reply();
        RequestManager.getInstance().addRequest(ApiUtils.getLikeStoryRequest("4", "feed", r, r));
        // The like request goes through the shared RequestManager, so the test polls until either
        // a value or an error arrives.
        Screens.await("the request", () -> r.value != null || r.error != null);
        assertNull(r.error);
        // relogin stored the new session and restarted the clock
        assertNotEquals(old.accessToken, DongxiApplication.getInstance().getSession().accessToken);
    }

    @Test
    public void errorsForUnknownIdsAndTokens() throws Exception {
        Reply<Story> missing = reply();
        // An unknown story id must come back as HTTP 404.
        assertEquals(404, missing.fail(ApiUtils.getStory("99999", missing, missing)).status);
        Reply<Story> anonymous = reply();
        // Liking with no session set in this test must come back as HTTP 401.
        assertEquals(401, anonymous.fail(ApiUtils.getLikeStoryRequest("1", "feed", anonymous, anonymous)).status);

        Session bad = new Session();
        bad.userId = 1;
        bad.accessToken = "revoked";
        DongxiApplication.getInstance().setSession(bad);
        Reply<User> r = reply();
        // With a token the server does not accept, the user request must fail with API code 103
        // instead of an HTTP status.
        assertEquals(103, r.fail(ApiUtils.getUser(1, r, r)).code);
    }
}
