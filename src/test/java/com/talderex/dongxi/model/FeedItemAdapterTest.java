/*
 * Parses a mixed feed reply with the shared Gson instance that API requests use. The feed_type of
 * each item picks Story or Doulist, and the test checks fields of both. An unknown type must fail
 * the whole parse with a message naming it.
 */
package com.talderex.dongxi.model;

import com.android.volley.Request;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.volley.toolbox.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A feed reply mixes stories and doulists; the Gson that API requests parse with picks the class by
 * feed_type.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedItemAdapterTest {

    /**
     * The type token carries ResultSet<FeedItem> with its element type, which Gson needs to choose
     * each item's adapter.
     */
    private static final Type FEED = new TypeToken<ResultSet<FeedItem>>() {}.getType();

    @Test
    public void mixedFeedParsesByFeedType() {
        // The request is constructed but never queued; the parse below then uses the shared
        // GsonHelper instance.
        new BaseApiRequest<Object>(Request.Method.GET, "http://127.0.0.1:8765/v2/feed", Object.class, null, null);
        ResultSet<FeedItem> feed = GsonHelper.getInstance().fromJson("{\"count\":2,\"total\":9,\"data\":["
                + "{\"feed_type\":\"story\",\"fid\":\"9\",\"id\":\"3\",\"title\":\"Lamp\",\"likes_count\":4},"
                + "{\"feed_type\":\"doulist\",\"fid\":\"8\",\"id\":\"5\",\"title\":\"Desk\",\"items_count\":2}]}", FEED);
        assertEquals(9, feed.total);
        Story story = (Story) feed.data.get(0);
        // The feed id comes from fid ("9"), separate from the item id "3".
        assertEquals("9", story.getFeedId());
        assertEquals(4, story.likesCount);
        Doulist doulist = (Doulist) feed.data.get(1);
        assertEquals("Desk", doulist.getTitle());
        assertEquals(2, doulist.itemsCount);

        try {
            // An item with feed_type "video" must make the parse throw JsonParseException, and the
            // message must contain the type.
            GsonHelper.getInstance().fromJson("{\"data\":[{\"feed_type\":\"video\"}]}", FEED);
            throw new AssertionError("an unknown feed type must fail the parse");
        } catch (JsonParseException expected) {
            assertTrue(expected.getMessage().contains("video"));
        }
    }
}
