/*
 * Lazily creates one JsonParser on the first call and returns that same instance afterwards.
 */
package com.talderex.dongxi.utility;

import com.google.gson.JsonParser;

public class JSONUtils {
    private static JsonParser parser = null;

    public static JsonParser getJsonParser() {
        if (parser == null)
            parser = new JsonParser();

        return parser;
    }
}
