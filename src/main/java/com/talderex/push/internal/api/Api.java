/*
 * Builds and sends HTTP requests through the HttpRequest library using defaults held by each
 * instance. The constructor seeds an apikey parameter, the timeouts and a user agent. The setters
 * and add methods change that shared state and return this, so calls can be chained. Each verb
 * method merges default and per-call parameters in createParams, applies timeouts, headers and
 * compression in addConfig, then reads the body as a UTF-8 string in getResponse. getResponse
 * unwraps library exceptions into IOException and always disconnects.
 */
package com.talderex.push.internal.api;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.github.kevinsawicki.http.HttpRequest;
import com.talderex.push.DebugConfig;
import com.talderex.push.internal.Logger;
import com.talderex.push.utils.ArteryUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class Api {
    private static final String VERSION = "3";
    private static final String TAG = "DPush-v206";

    public static boolean DEBUG = false;
    private Context mContext;
    /**
     * Sent with every request by addConfig; entries added here stay for the life of the instance.
     */
    protected final Map<String, String> mHeaders;

    private String mUserAgent;
    private String mHost;
    private String mApiKey, mUdid;

    /**
     * Default parameters merged into every request; a later put with the same name replaces the
     * earlier value.
     */
    private final Map<String, String> mParams;
    private int mConnectTimeout, mReadTimeout;

    public Api(Context context, String host, String apiKey) {
        mContext = context;
        mHost = host;
        mApiKey = apiKey;

        mHeaders = new HashMap<String, String>();
        mParams = new ArrayMap<String, String>();
        // Seeds apikey so each request carries it even if setApiKey is never called.
        mParams.put("apikey", apiKey);

        // Timeouts are in milliseconds: 20 seconds to connect and 30 seconds to read.
        mConnectTimeout = 20 * 1000;
        mReadTimeout = 30 * 1000;
        setUserAgent(ArteryUtils.getSdkUserAgent(context));
    }

    public Api setUserAgent(String useragent) {
        mUserAgent = useragent;
        return this;
    }

    public Api setHost(String host) {
        mHost = host;
        return this;
    }

    public Api setApiKey(String apikey) {
        // Changes only the apikey parameter sent with requests, through the same map that addParam
        // writes.
        return addParam("apikey", apikey);
    }

    public Api setUdid(String udid) {
        return addParam("udid", udid);
    }

    public Api setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
        return this;
    }

    public Api setReadTimeout(int timeout) {
        mReadTimeout = timeout;
        return this;
    }

    public Api addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public Api addParam(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    public Api addHeaders(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    public Api addParams(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public String url(String path) {
        return url(mHost, path, true);
    }

    public String url(String host, String path, boolean https) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return (https ? "https" : "http") + "://" + host + path;
    }

    public String get(String url) throws ApiError, IOException {
        return get(url, null);
    }

    public String get(String url, Map<String, String> params) throws IOException {
        // For GET the merged parameters go into the query string; false tells HttpRequest not to
        // encode the built URL.
        HttpRequest request = addConfig(HttpRequest.get(url, createParams(params), false));
        return getResponse(request);
    }

    public String delete(String url) throws ApiError, IOException {
        return delete(url, null);
    }

    public String delete(String url, Map<String, String> params) throws IOException {
        // For DELETE, POST and PUT the merged parameters are sent as a form body rather than in
        // the URL.
        HttpRequest request = addConfig(HttpRequest.delete(url)).form(createParams(params));
        return getResponse(request);
    }

    public String post(String url) throws ApiError, IOException {
        return post(url, null);
    }

    public String post(String url, Map<String, String> params) throws IOException {
        HttpRequest request = addConfig(HttpRequest.post(url)).form(createParams(params));
        return getResponse(request);
    }

    public String put(String url) throws ApiError, IOException {
        return put(url, null);
    }

    public String put(String url, Map<String, String> params) throws IOException {
        HttpRequest request = addConfig(HttpRequest.put(url)).form(createParams(params));
        return getResponse(request);
    }

    private String getResponse(HttpRequest request) throws IOException {
        Logger.v(TAG, "Request=" + request);
        try {
            if (DebugConfig.DEBUG) {
                Map<String, List<String>> headers = request.headers();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    Logger.v(TAG, "Request.header " + entry.getKey() + "=" + entry.getValue());
                }
                Logger.v(TAG, "Request.encoding=" + request.contentEncoding());
            }

            // bytes() reads the whole body after uncompression, and the text is decoded as UTF-8
            // whatever charset the server reports.
            return new String(request.bytes(), "UTF-8");
        } catch (HttpRequest.HttpRequestException e) {
            // The library wraps IOExceptions in its unchecked HttpRequestException. Rethrowing the
            // cause restores the original IOException for callers, and a missing cause is wrapped
            // in a new IOException.
            if (e.getCause() != null) {
                throw e.getCause();
            } else {
                throw new IOException(e);
            }
        } finally {
            // Runs on both success and failure, so the connection is released once the body is
            // read or the request fails.
            request.disconnect();
        }
    }

    /**
     * Copies mParams first and then the per-call parameters, so a call value wins on a clash:
     * defaults apikey=A plus call apikey=B sends apikey=B. Working on a copy keeps per-call values
     * out of mParams.
     */
    private Map<String, String> createParams(Map<String, String> params) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.putAll(mParams);
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }

    /**
     * uncompress(true) together with acceptGzipEncoding makes bytes() return the decoded content
     * even when the server answers gzipped.
     */
    private HttpRequest addConfig(HttpRequest request) {
        request.connectTimeout(mConnectTimeout).readTimeout(mReadTimeout)
                .userAgent(mUserAgent).headers(mHeaders)
                .followRedirects(true)
                .acceptCharset("UTF-8")
                .acceptGzipEncoding().uncompress(true);
        return request;
    }
}
