/*
 * Base request for the API. On construction it adds udid and apiKey parameters from the OkVolley
 * singleton. auth() or setAuthenticator add a Bearer Authorization header, and an error response
 * that carries a body is turned into an ApiError. Subclasses must supply parseNetworkResponse.
 */
package com.talderex.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Authenticator;

import im.amomo.volley.OkRequest;

public abstract class ApiRequest<T> extends OkRequest<T> {

    public ApiRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        init();
    }

    public ApiRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(method, url, errorListener);
        setReseponseListener(listener);
    }

    private void init() {
        // Each value is added only when it is non-null. Both are read at construction, so later
        // changes in OkVolley don't reach requests already built.
        if (OkVolley.getInstance().getUdid() != null)
            param("udid", OkVolley.getInstance().getUdid());
        if (OkVolley.getInstance().getApiKey() != null)
            param("apiKey", OkVolley.getInstance().getApiKey());
    }

    public OkRequest<T> auth() {

        // With token abc the header becomes Bearer abc. Without a token the request is left
        // unchanged and still returns this for chaining.
        if (OkVolley.getInstance().getAccessToken() != null)
            header("Authorization",
                    String.format("Bearer %1$s", OkVolley.getInstance().getAccessToken()));

        return this;
    }

    @Override
    public OkRequest<T> setAuthenticator(Authenticator authenticator) throws AuthFailureError {
        if (authenticator != null) {
            String accessToken = authenticator.getAuthToken();
            if (accessToken != null)
                header("Authorization",
                        String.format("Bearer %1$s", accessToken));
        }
        return this;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only a response with a body can be parsed into ApiError; every other error gets the
        // superclass handling.
        if (volleyError != null && volleyError.networkResponse != null
                && volleyError.networkResponse.data != null) {
            ApiError apiError = new ApiError(volleyError.networkResponse);
            volleyError = apiError;
            apiError.parseJson();
        } else {
            volleyError = super.parseNetworkError(volleyError);
        }
        return volleyError;
    }
}
