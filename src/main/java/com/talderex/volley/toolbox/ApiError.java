/*
 * Server error built from an error response body: the body is decoded to a string, kept in
 * errString, then parsed as a JSON object whose code, msg and request fields fill the public
 * fields. Both constructors end in parseJson, so the fields are set on return. A body that isn't a
 * JSON object leaves error null, code 0, and message and request null. getMessage picks fixed text
 * by HTTP status before falling back to toString.
 */
package com.talderex.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiError extends ServerError {

    public String errString;

    public JSONObject error;

    public int status;
    public int code;

    public String message;
    public String request;

    /**
     * Status stays 0 here, so getMessage always takes the errString branch.
     */
    public ApiError(String errString) {
        super();
        this.errString = errString;
        parseJson();
    }

    public ApiError(NetworkResponse response) {
        super(response);
        // Used only when the response has no headers; otherwise the charset comes from the
        // Content-Type header through HttpHeaderParser.
        String charset = "ISO-8859-1";
        if (response.headers != null) {
            charset = HttpHeaderParser.parseCharset(response.headers);
        }
        try {
            errString = new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.status = response.statusCode;

        parseJson();
    }

    public void parseJson() {
        try {
            error = new JSONObject(errString);

            code = error.optInt("code", 0);
            message = error.optString("msg", null);
            request = error.optString("request", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String toString() {
        return "ApiError{" +
                "status=" + status +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", request='" + request + '\'' +
                '}';
    }

    @Override
    public String getMessage() {
        if (status == 500) {
            return "Internat Server Error";
        } else if (status == 501) {
            return "Not implemented";
        } else if (status == 502) {
            return "Service temporarily overloaded";
        } else if (status == 503) {
            return "Gateway timeout";
        }
        return errString != null ? toString() : "unknown error";
    }
}
