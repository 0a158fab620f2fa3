package com.talderex.dongxi.toolbox;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

    /** Refreshes a token that has run out first, so the requests after this one carry a fresh one. */
    public void addRequest(Request<?> request) {
        RefreshTokenHelper.getInstance().refreshIfExpired();
        getRequestQueue().add(request);
    }
}
