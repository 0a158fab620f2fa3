package com.talderex.dongxi.toolbox;

import com.android.volley.Response;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.model.FeedItem;
import com.talderex.dongxi.model.FeedItemAdapter;
import com.talderex.volley.toolbox.ApiGsonRequest;
import com.talderex.volley.toolbox.GsonHelper;

import java.lang.reflect.Type;

/**
 * An API request whose reply is parsed with the app's Gson, with FeedItemAdapter registered so a
 * mixed feed of stories and doulists parses.
 */
public class BaseApiRequest<T> extends ApiGsonRequest<T> {

    static {
        // Runs once, when the class first loads, so DongxiApplication must already exist by then.
        // It sets GsonHelper's Gson to the app's Gson plus the FeedItem adapter.
        GsonHelper.setGson(DongxiApplication.getInstance().getGson().newBuilder()
                .registerTypeAdapter(FeedItem.class, new FeedItemAdapter()).create());
    }

    public BaseApiRequest(int method, String url, Type type, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, type, listener, errorListener);
    }
}
