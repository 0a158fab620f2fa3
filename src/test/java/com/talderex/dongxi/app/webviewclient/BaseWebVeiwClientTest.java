/*
 * Checks how the WebView client routes links. Story and doulist pages on the site host are opened
 * as app screens with their ids. A non-web scheme is handed out through ACTION_VIEW, and an app
 * package link shows a dialog. A true return means the client handled the link, and false leaves
 * it to the WebView, so each case checks both the return and what the activity started.
 */
package com.talderex.dongxi.app.webviewclient;

import android.app.Activity;
import android.content.Intent;

import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.ShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browsers' link routing: site story and doulist pages open in the app, other schemes go out,
 * app packages ask first, and other pages load in the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebVeiwClientTest {

    @Test
    public void routesLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A plain Activity serves as the client's context, and its shadow records every intent the
        // client starts.
        BaseWebVeiwClient client = new BaseWebVeiwClient(activity);

        // A null WebView is passed in every call, so each outcome here depends on the URL alone.
        assertTrue(client.shouldOverrideUrlLoading(null, "http://dongxi.talderex.com/show/12/"));
        Intent story = shadow.getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), story.getComponent().getClassName());
        // The story id is read from the path and passed as an int extra, 12 here.
        assertEquals(12, story.getIntExtra("extra_data_id", 0));

        assertTrue(client.shouldOverrideUrlLoading(null, "https://dongxi.talderex.com/doulist/7"));
        Intent doulist = shadow.getNextStartedActivity();
        assertEquals(DoulistActivity.class.getName(), doulist.getComponent().getClassName());
        assertEquals("7", doulist.getStringExtra("extra_data_id"));

        // A mailto link must return true and leave through an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(null, "mailto:someone@example.com"));
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

        // A package link must return true and show a dialog instead of starting an activity.
        assertTrue(client.shouldOverrideUrlLoading(null, "http://www.talderex.com/d/app.apk"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // A story path on another host stays in the WebView, as does a site page that is neither a
        // story nor a doulist; neither may start anything.
        assertFalse(client.shouldOverrideUrlLoading(null, "http://127.0.0.1:8765/show/12/"));
        assertFalse(client.shouldOverrideUrlLoading(null, "http://dongxi.talderex.com/about/"));
        assertNull(shadow.getNextStartedActivity());
    }
}
