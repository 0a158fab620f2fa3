package com.talderex.artery.utils;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.talderex.artery.R;
import com.talderex.artery.scope.api.ApiError;
import com.talderex.artery.scope.api.http.RequestParams;

import java.io.IOException;

/**
 * Blocking form posts to the artery API server, whose host the setting api_host names.
 */
public class ApiClient {

    private final Context mContext;

    private ApiClient(Context context) {
        // The application context is held, so the client never keeps an Activity alive.
        mContext = context.getApplicationContext();
    }

    public static ApiClient with(Context context) {
        return new ApiClient(context);
    }

    /**
     * A path on the API server; post() puts it on the host.
     */
    public static String url(String path) {
        // Returned unchanged; post() puts the host in front, so callers pass only the path.
        return path;
    }

    public String post(String url, RequestParams params) throws ApiError, IOException {
        return post(url, params, false);
    }

    /**
     * @param gzip accept a gzip-compressed answer
     * @return the answer's body; an answer other than 2xx throws ApiError
     */
    public String post(String url, RequestParams params, boolean gzip) throws ApiError, IOException {
        // Plain concatenation, with no separator added, so the setting must end where the path
        // begins.
        url = mContext.getString(R.string.api_host) + url;
        try {
            // 20 s to connect and 30 s to read.
            HttpRequest request = HttpRequest.post(url).connectTimeout(20000).readTimeout(30000);
            if (gzip) {
                request.acceptGzipEncoding().uncompress(true);
            }
            request.form(params, "UTF-8");
            // code() sends the request; the body is read even for an error status so ApiError can
            // carry it.
            int code = request.code();
            String body = request.body("UTF-8");
            if (code < 200 || code >= 300) {
                throw new ApiError(code, body);
            }
            return body;
        } catch (HttpRequest.HttpRequestException e) {
            // The library wraps its IOException in an unchecked exception; unwrapping it gives
            // callers the declared IOException.
            throw e.getCause();
        }
    }
}
