package com.talderex.dongxi.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.talderex.volley.toolbox.ApiRequest;
import com.talderex.volley.toolbox.OkVolley;

/**
 * Hands out OkVolley's queue, the one requests are cancelled on by tag.
 */
public class RequestManager {

    private static RequestManager Instance;

    public static synchronized RequestManager getInstance() {
        if (Instance == null)
            Instance = new RequestManager();
        return Instance;
    }

    public RequestQueue getRequestQueue() {
        return OkVolley.getInstance().getRequestQueue();
    }

    /** Refreshes a token that has run out first, and sends the request after that with the new token. */
    public void addRequest(final Request<?> request) {
        // then may run now or only after relogin returns, so the request can reach the queue after
        // this call has returned.
        RefreshTokenHelper.getInstance().refreshIfExpired(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only requests built with an Authorization header are signed again, so they
                    // carry the token the refresh stored. Other requests go out unchanged.
                    if (request instanceof ApiRequest && request.getHeaders().containsKey("Authorization"))
                        ((ApiRequest<?>) request).auth();
                } catch (AuthFailureError e) {
                    // sent with the headers it was built with
                }
                // The request is queued even when signing again fails.
                getRequestQueue().add(request);
            }
        });
    }
}
