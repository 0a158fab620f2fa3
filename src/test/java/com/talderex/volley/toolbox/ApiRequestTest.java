/*
 * Sets a known ANDROID_ID and initialises OkVolley. It then checks that an ApiGsonRequest's URL
 * carries udid and apiKey, and that auth() adds a Bearer header only once a session exists for the
 * current user.
 */
package com.talderex.volley.toolbox;

import android.provider.Settings;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Every API request carries udid and apiKey in its URL, and auth() the signed-in user's Bearer token.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void carriesUdidApiKeyAndBearer() throws Exception {
        // Gives udid a known value, so the URL can be matched against "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-1");
        OkVolley.getInstance().init(RuntimeEnvironment.getApplication());
        ApiGsonRequest<Object> request = new ApiGsonRequest<Object>(Request.Method.POST,
                "http://127.0.0.1:8765/v2/feed", Object.class, null);
        assertTrue(request.getUrl(), request.getUrl().contains("udid=device-1"));
        assertTrue(request.getUrl(), request.getUrl().contains("apiKey=YOUR_CLIENT_ID"));

        request.auth();
        // No session is stored yet, so auth() must leave out the header.
        assertFalse("signed out: no token", request.getHeaders().containsKey("Authorization"));

        Session session = new Session();
        session.userId = 7;
        session.accessToken = "tok7";
        // The session for user 7 is stored first, then user 7 is made current.
        SessionManager.getInstance().put(RuntimeEnvironment.getApplication(), session);
        // auth() is called again afterwards, so the header reflects the signed-in state.
        SessionManager.getInstance().setCurrentUserId(RuntimeEnvironment.getApplication(), 7L);
        request.auth();
        // The header value is "Bearer " followed by the session's access token.
        assertEquals("Bearer tok7", request.getHeaders().get("Authorization"));
    }
}
