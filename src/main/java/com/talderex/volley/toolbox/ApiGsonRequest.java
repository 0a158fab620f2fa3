/*
 * Request that decodes the response body into the Type given at construction, using the shared
 * Gson from GsonHelper. It keeps the parameters and the error handling that ApiRequest adds.
 */
package com.talderex.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 使用GSON来解析JSON
 */
public class ApiGsonRequest<T> extends ApiRequest<T> {

    private final Type mType;

    public ApiGsonRequest(int method, String url, Type type, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mType = type;
    }

    /**
     * Registers the success listener after construction through setReseponseListener, inherited
     * from OkRequest.
     */
    public ApiGsonRequest(int method, String url, Type type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, type, errorListener);
        setReseponseListener(listener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body with the charset named in the response headers. Gson then reads a
            // JsonReader over this string, and the cache headers of the response become the cache
            // entry.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            if (VolleyLog.DEBUG)
                VolleyLog.d("response:%s", json);
            return Response.success(
                    GsonHelper.getInstance().fromJson(new JsonReader(new StringReader(json)), mType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only encoding and syntax failures become ParseError; any other runtime exception
            // from Gson is not caught here.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
