package com.talderex.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.robolectric.shadows.ShadowLooper;

/**
 * Listener of one request sent on the app's queue; get() waits for the answer on the main looper.
 */
public class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
    public T value;
    public VolleyError error;
    /**
     * Set by either listener. value alone cannot mark completion, because a successful reply may
     * itself be null.
     */
    private boolean mDone;

    @Override
    public void onResponse(T response) {
        value = response;
        mDone = true;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        error = e;
        mDone = true;
    }

    /** Sends the request and returns the reply, or null after an error (kept in error). */
    public T send(Request<?> request) throws InterruptedException {
        OkVolley.getInstance().getRequestQueue().add(request);
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for up to 10 s and idles the main looper each time, because Volley
        // delivers answers there.
        while (!mDone && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // No answer in time is a failure, not a null.
        if (!mDone) throw new AssertionError("no reply from " + request.getUrl());
        return value;
    }

    /** The error a request ends with, as ApiError. */
    public ApiError fail(Request<?> request) throws InterruptedException {
        send(request);
        // Both a success and an error that is not an ApiError fail here.
        if (!(error instanceof ApiError)) throw new AssertionError("expected an ApiError, got " + value + " / " + error);
        return (ApiError) error;
    }
}
