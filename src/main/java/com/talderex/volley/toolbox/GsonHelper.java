/*
 * Holds one process-wide Gson, built lazily on first use unless setGson supplied one earlier.
 */
package com.talderex.volley.toolbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson Helper
 */
public class GsonHelper {

    private static Gson DefaultGson = null;

    public static Gson getInstance() {
        if (DefaultGson == null) {
            GsonBuilder gsonb = new GsonBuilder();
            // Nulls are written out, HTML characters aren't escaped, and only fields marked
            // @Expose are read or written.
            gsonb.serializeNulls().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation();
            DefaultGson = gsonb.create();
        }
        return DefaultGson;
    }

    /**
     * 设置默认的Gson对象
     */
    public static void setGson(Gson gson) {
        DefaultGson = gson;
    }

}
