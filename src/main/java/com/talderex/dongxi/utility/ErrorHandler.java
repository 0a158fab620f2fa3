package com.talderex.dongxi.utility;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.talderex.dongxi.R;
import com.talderex.volley.toolbox.ApiError;

/**
 * Tells the user why a request failed: the server's own message for an API error, else a text
 * for the kind of failure.
 */
public class ErrorHandler {

    private static final String TAG = ErrorHandler.class.getSimpleName();

    public static void handleException(Activity activity, VolleyError error) {
        // Logged before the null check, so the failure is recorded even when no toast can be
        // shown.
        LogUtils.e(TAG, String.valueOf(error));
        // A fragment's activity is null once it is detached; then there is no one to tell.
        if (activity == null) {
            return;
        }
        // An ApiError with an empty message falls through to the type checks below.
        if (error instanceof ApiError && !TextUtils.isEmpty(((ApiError) error).message)) {
            Toaster.showShort(activity, ((ApiError) error).message);
        } else if (error instanceof NoConnectionError) {
            Toaster.showShort(activity, R.string.error_network_unavailable);
        } else if (error instanceof TimeoutError) {
            Toaster.showShort(activity, R.string.error_network_timeout);
        } else if (error instanceof AuthFailureError) {
            Toaster.showShort(activity, R.string.error_auth_failed);
        } else {
            // Any other error, including a null one, shows the generic server text.
            Toaster.showShort(activity, R.string.error_server);
        }
    }
}
