/*
 * Builds POST requests to the token endpoint that yield a Session, one for each grant type:
 * password, authorization code, openid, login code and refresh token. Every login method goes
 * through getRequest. It sets the retry policy, the client_id, client_secret and redirect_uri form
 * fields, gzip and the default headers, and the login method then adds its grant_type and grant
 * fields. The endpoint URL is static, shared by all instances and read each time a request is
 * built. Error bodies become ApiError.
 */
package com.talderex.volley.toolbox;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import im.amomo.volley.OkRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆请求，返回一个Session数据
 */
public class LoginRequest {

    private static final String TAG = LoginRequest.class.getSimpleName();

    private static final String OAUTH_GRANT_TYPE = "grant_type";

    private static String DOUBAN_HOSTS = "www.talderex.com";
    /**
     * The forward use of API_TOKEN_URL works because it is a compile-time constant, so the default
     * host is put into the pattern at class initialisation.
     */
    private static String REQUEST_TOKEN_URL = String.format(LoginRequest.API_TOKEN_URL, DOUBAN_HOSTS);


    private static final String API_TOKEN_URL = "https://%1$s/service/auth2/token";

    private final String mApiKey;
    private final String mApiSecret;
    private final String mRedirectUrl;
    private final Context mContext;

    public static final String OPENID_TYPE_QQ = "103";
    public static final String OPENID_TYPE_SINA = "104";

    private int mRetryNum = 1;

    public LoginRequest(Context context, String apiKey, String apiSecret, String redirectUrl) {
        if (context == null || apiKey == null || apiSecret == null || redirectUrl == null)
            throw new NullPointerException("can't be null");
        this.mContext = context;
        this.mApiKey = apiKey;
        this.mApiSecret = apiSecret;
        this.mRedirectUrl = redirectUrl;
    }

    /**
     * 设置Douban HOSTS，默认 为www.talderex.com
     */
    public static void setDoubanHosts(String hosts) {
        // Both fields are static, so the new host applies to requests built afterwards by every
        // instance.
        DOUBAN_HOSTS = hosts;
        REQUEST_TOKEN_URL = String.format(API_TOKEN_URL, hosts);
    }

    public static void getRequestTokenUrl(String url) {
        // Replaces the whole token URL as given, without formatting. A later setDoubanHosts
        // overwrites it again.
        REQUEST_TOKEN_URL = url;
    }

    public LoginRequest setRetryNum(int num) {
        // Zero is allowed and means no retry. The value is read in getRequest, so it affects only
        // requests built after this call.
        if (num < 0)
            throw new IllegalArgumentException("can not < 0");
        this.mRetryNum = num;
        return this;
    }

    /**
     * 通过用户名密码模式获得Token
     */
    public OkRequest<Session> login(String userName, String passwd,
            Response.Listener<Session> listener, Response.ErrorListener errorListener) {

        // grant_type is password; the credentials go as form fields on top of those set in
        // getRequest.
        return getRequest(listener, errorListener)
                .form(OAUTH_GRANT_TYPE, "password").form("username", userName)
                .form("password", passwd);
    }

    /**
     * Auth2 method
     */
    public OkRequest<Session> login(String authCode, Response.Listener<Session> listener,
            Response.ErrorListener errorListener) {

        return getRequest(listener, errorListener)
                .form(OAUTH_GRANT_TYPE, "authorization_code").form("code", authCode);

    }

    /**
     * OPEN ID
     */
    public OkRequest<Session> login(String openID, String openIDAccessToken, String source,
            String openIDType, String openidAppId, Response.Listener<Session> listener,
            Response.ErrorListener errorListener) {

        // Sends the openid identity and its third-party access token. openIDType is passed as
        // given, such as OPENID_TYPE_QQ.
        return getRequest(listener, errorListener)
                .form(OAUTH_GRANT_TYPE, "openid")
                .form("openid", openID)
                .form("source", source)
                .form("openid_type", openIDType)
                .form("openid_appid", openidAppId)
                .form("openid_access_token", openIDAccessToken);

    }

    /**
     * Login Code
     */
    public OkRequest<Session> loginWithCode(String loginCode,
            Response.Listener<Session> responseListener,
            Response.ErrorListener errorListener) {

        return getRequest(responseListener, errorListener)
                .form(OAUTH_GRANT_TYPE, "web_register")
                .form("login_code", loginCode);
    }

    /**
     * 使用 refresh token获得新的token
     */
    public OkRequest<Session> relongin(Session session, Response.Listener<Session> listener,
            Response.ErrorListener errorListener) {
        // Fails at once, before any request exists, when there is no refresh token to send.
        if (session == null || session.refreshToken == null)
            throw new NullPointerException("refreshToken can not be null");

        return getRequest(listener, errorListener)
                .form(OAUTH_GRANT_TYPE, "refresh_token")
                .form("refresh_token", session.refreshToken);

    }


    private OkRequest<Session> getRequest(Response.Listener<Session> responseListener,
            Response.ErrorListener errorListener) {

        // The anonymous subclass routes parsing through LoginRequest.this, so an override of
        // parseNetworkResponse in a LoginRequest subclass changes how every login response is
        // read.
        OkRequest<Session> request = new OkRequest<Session>(Request.Method.POST, REQUEST_TOKEN_URL,
                errorListener) {
            @Override
            protected Response<Session> parseNetworkResponse(NetworkResponse response) {
                try {
                    Session session = LoginRequest.this.parseNetworkResponse(response);

                    return Response.success(session,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An undecodable charset or malformed JSON is reported as a ParseError to the
                    // error listener instead of being thrown.
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Same rule as ApiRequest: a response body becomes an ApiError parsed from its
                // JSON, and anything else gets the default handling.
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

        };
        // With the default mRetryNum of 1, a failed attempt is retried once, using Volley's
        // default timeout and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                mRetryNum, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.setReseponseListener(responseListener);

        // Client credentials and the redirect URI go into every token request. The default headers
        // are taken from OkVolley when the request is built.
        request.form("client_id", mApiKey)
                .form("client_secret", mApiSecret)
                .form("redirect_uri", mRedirectUrl)
                .acceptGzipEncoding()
                .headers(OkVolley.getInstance().getDefaultHeaders());
        return request;
    }

    /**
     * 解析 请求返回的json数据
     */
    protected Session parseNetworkResponse(NetworkResponse response)
            throws JSONException, UnsupportedEncodingException {
        // The body is decoded with the response charset and logged only when Volley debug logging
        // is on.
        String json = new String(
                response.data,
                HttpHeaderParser.parseCharset(response.headers));
        if (VolleyLog.DEBUG)
            VolleyLog.d("response:%s", json);
        JSONObject j = new JSONObject(json);

        // Missing fields become 0 or null in the Session rather than failing; only a body that
        // isn't a JSON object throws.
        return new Session(j);
    }

}
