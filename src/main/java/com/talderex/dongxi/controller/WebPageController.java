/*
 * Fetches a web page record by numeric id and reports it to a caller-supplied
 * OnFetchFinishedListener by wrapping that listener in Volley success and error listeners.
 */
package com.talderex.dongxi.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.model.WebPage;
import com.talderex.dongxi.utility.ApiUtils;

public class WebPageController extends AbstractController {

    public WebPageController(Context context) {
        super(context);
    }

    /**
     * Ids of zero or below return at once without calling the listener; listener must be non-null,
     * because both callbacks call it directly.
     */
    public void fetchWebPage(int url_id, final OnFetchFinishedListener listener) {
        if (url_id <= 0) {
            return;
        }

        Response.Listener<WebPage> responseListener = new Response.Listener<WebPage>() {
            @Override
            public void onResponse(WebPage webPage) {
                listener.onSuccess(webPage);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError);
            }
        };
        Request request = ApiUtils.getWebPage(url_id, responseListener, errorListener);
        // Tagged with the controller, so Volley's cancelAll can select it by that tag.
        addRequest(request.setTag(this));
    }

    public interface OnFetchFinishedListener {
        public void onSuccess(WebPage page);
        public void onError(VolleyError error);
    }
}
