/*
 * Stand-in for OkVolley's request class (im.amomo.volley.OkRequest), which no reachable registry
 * serves: own code with only the members this project calls. Query parameters go into the URL,
 * form fields into an x-www-form-urlencoded body, headers into every attempt.
 */
package im.amomo.volley;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Authenticator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkRequest<T> extends Request<T> {

    private Response.Listener<T> mListener;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, String> mForm = new LinkedHashMap<String, String>();

    public OkRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public OkRequest<T> setReseponseListener(Response.Listener<T> listener) {
        mListener = listener;
        return this;
    }

    public OkRequest<T> header(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public OkRequest<T> headers(Map<String, String> headers) {
        if (headers != null) mHeaders.putAll(headers);
        return this;
    }

    /** A query parameter, added to the URL whatever the method. */
    public OkRequest<T> param(String name, String value) {
        if (value != null) mParams.put(name, value);
        return this;
    }

    /** A field of the form body. */
    public OkRequest<T> form(String name, String value) {
        if (value != null) mForm.put(name, value);
        return this;
    }

    public OkRequest<T> acceptGzipEncoding() {
        return header("Accept-Encoding", "gzip");
    }

    public OkRequest<T> setAuthenticator(Authenticator authenticator) throws AuthFailureError {
        if (authenticator != null) header("Authorization", "Bearer " + authenticator.getAuthToken());
        return this;
    }

    @Override
    public String getUrl() {
        if (mParams.isEmpty()) return super.getUrl();
        Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
        for (Map.Entry<String, String> e : mParams.entrySet())
            builder.appendQueryParameter(e.getKey(), e.getValue());
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mForm.isEmpty() ? null : mForm;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) mListener.onResponse(response);
    }
}
