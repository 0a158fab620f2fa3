package com.talderex.dongxi.controller;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message for the app (through the app's receiver) shows a notification of its story.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushMessageShowsAStoryNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject payload = new JSONObject().put("content", "新品推荐").put("target_id", 7)
                .put("target_type_id", 3090).put("target_url", "");
        JSONObject message = new JSONObject().put("id", "m1").put("type_id", 1)
                .put("target", new JSONObject().put("package_name", app.getPackageName()))
                .put("message", new JSONObject().put("payload", payload.toString()));
        app.sendOrderedBroadcast(new Intent("com.talderex.artery.action.MESSAGE_RECEIVE")
                .setPackage(app.getPackageName()).putExtra("extra_message", message.toString()), null);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新品推荐", shown.get(0).tickerText.toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntents()[1];
        assertEquals(7, open.getIntExtra("extra_data_id", 0));
    }
}
