/*
 * Gson deserializer that turns a polymorphic feed entry into a concrete class chosen from its
 * feed_type field, then lets the application's Gson map the fields.
 */
package com.talderex.dongxi.model;

import com.talderex.dongxi.DongxiApplication;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FeedItemAdapter implements JsonDeserializer<FeedItem> {

    @Override
    public FeedItem deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject itemJsonObject = jsonElement.getAsJsonObject();
        // A missing feed_type makes get return null, so this line throws NullPointerException
        // rather than the JsonParseException below.
        String feedType = itemJsonObject.get("feed_type").getAsString();

        Type destType;
        destType = getFeedItemClass(feedType);

        if (destType == null) {
            throw new JsonParseException("unknown feed type: " + feedType);
        }

        Gson gson = DongxiApplication.getInstance().getGson();
        // Targeting the concrete class, not FeedItem, makes Gson fill that class's fields
        // directly.
        return gson.fromJson(jsonElement, destType);
    }

    /**
     * Maps "story" and FEED_TYPE to classes; any other value, or null, yields null.
     */
    private Type getFeedItemClass(String feedType) {
        Type ret = null;
        if (feedType != null) {
            if (feedType.equals("story")) {
                ret = Story.class;
            } else if (feedType.equals(Doulist.FEED_TYPE)) {
                ret = Doulist.class;
            }
        }
        return ret;
    }
}
