/*
 * Runs a push message through the whole delivery path on a local MQTT broker. The test catches the
 * push start intent the app sends, builds the push service from it, waits for the broker
 * connection, and subscribes a topic through the SDK. A separate publishing client then sends one
 * message per target kind. Each notification's content intent must open the matching story,
 * doulist or web page, loaded from the stub server. A direct call to MessageUtils checks that an
 * unknown kind or empty text posts nothing.
 */
package com.talderex.dongxi.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talderex.dongxi.app.BrowserWebPageActivity;
import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.RecommendFeedTest;
import com.talderex.dongxi.app.Screens;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.utility.MessageUtils;
import com.talderex.push.IPushService;
import com.talderex.push.PushClient;
import com.talderex.push.service.PushService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message published on the local broker reaches the app through the push service and the app's receiver,
 * shows a notification, and the notification opens its story, doulist or web page, loaded from the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The application under test, whose notification manager and recorded services the test reads.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Publishing client connected after the subscription is confirmed; push uses it.
     */
    private MqttClient mBroker;
    /**
     * Topic unique to this run, shared by the subscription and every publish.
     */
    private String mTopic;

    /**
     * Polls up to 100 times. Each round advances the Robolectric clock by 1100 ms through
     * Screens.settle and sleeps 100 ms of real time so the broker's threads can run. It then
     * checks once more, so a timeout fails with the given description.
     */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Screens.settle(1100);
            Thread.sleep(100);
        }
        assertTrue("timed out waiting for " + what, done.call());
    }

    /** Publishes a message of the given kind on the broker and returns what its notification opens. */
    private Intent push(final int kind, int id) throws Exception {
        final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before publishing locates the new notification by index, whatever
        // notifications are already there.
        final int before = shadowOf(nm).getAllNotifications().size();
        JSONObject payload = new JSONObject().put("content", "新消息 " + kind).put("target_id", id)
                .put("target_type_id", kind).put("target_url", "");
        // The nanoTime id makes each push distinct from earlier ones. The payload is nested as a
        // JSON string, and its target_type_id picks the screen.
        JSONObject message = new JSONObject().put("id", "m" + System.nanoTime()).put("type_id", 1)
                .put("target", new JSONObject().put("package_name", mApp.getPackageName()))
                .put("message", new JSONObject().put("payload", payload.toString()));
        // again until it arrives: the subscription may still be on its way to the broker (the service drops repeats)
        for (int i = 0; i < 20 && shadowOf(nm).getAllNotifications().size() == before; i++) {
            mBroker.publish(mTopic, new MqttMessage(message.toString().getBytes("UTF-8")));
            Thread.sleep(200);
            Screens.settle(1100);
        }
        await("the notification", () -> shadowOf(nm).getAllNotifications().size() > before);
        // The new notification sits at the old count's index.
        Notification shown = shadowOf(nm).getAllNotifications().get(before);
        assertEquals("新消息 " + kind, shown.tickerText.toString());
        // The test opens the intent at index 1 of the pending intent's saved intents.
        return shadowOf(shown.contentIntent).getSavedIntents()[1];
    }

    /**
     * Checks that the intent names the expected class before building the activity from it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void brokerMessagesOpenTheirStoryDoulistAndWebPage() throws Exception {
        StubServer.ensureStarted();
        Screens.settle(1100);
        Intent start;
        // Recorded service starts are taken in order until the push start action appears; any
        // other action before it is skipped.
        do {
            start = shadowOf(mApp).getNextStartedService();
        } while (!"com.talderex.artery.action.START".equals(start.getAction()));
        // Robolectric only records startService, so the service is built from the recorded intent
        // and bound through its stub interface.
        PushService service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
        final IPushService binder = IPushService.Stub.asInterface(service.onBind(start));
        await("the broker", () -> binder.isConnected());
        // the app itself subscribes to no topic, so the test does, through the SDK
        mTopic = "dongxi/test/" + System.nanoTime();
        PushClient.getInstance(mApp).subscribeTopics(mTopic);
        await("the subscription", () -> binder.getTopics().contains(mTopic));
        // The publisher is a separate client whose id is "pub" plus a nanoTime remainder below
        // 100000.
        mBroker = new MqttClient("tcp://127.0.0.1:1883", "pub" + System.nanoTime() % 100000, new MemoryPersistence());
        mBroker.connect();

        // Kinds 3090, 3093 and 3108 open a story, a doulist and a web page; each target is loaded
        // from the stub server and its title is checked against that data.
        final ShowActivity show = open(ShowActivity.class, push(3090, 5));
        await("the story", () -> show.getStory() != null);
        assertEquals("降噪蓝牙耳机", show.getStory().title);
        final DoulistActivity doulist = open(DoulistActivity.class, push(3093, 503));
        await("the doulist", () -> doulist.getDoulist() != null);
        assertEquals("厨房必备", doulist.getDoulist().title);
        final BrowserWebPageActivity page = open(BrowserWebPageActivity.class, push(3108, 1));
        await("the web page", () -> page.getWebPage() != null);
        assertEquals("东西指南", page.getWebPage().title);
        // A fourth push of the story kind, for another id, shows whether a later notification
        // overwrites an earlier one's target.
        push(3090, 1);
        mBroker.disconnect();
        // each notification keeps its own target
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification first = shadowOf(nm).getAllNotifications().get(0);
        // The first notification must still carry story id 5.
        assertEquals(5, shadowOf(first.contentIntent).getSavedIntents()[1].getIntExtra("extra_data_id", 0));
        // The shared helper checks that a recv_notification stat was recorded.
        RecommendFeedTest.assertStat("recv_notification");
    }

    @Test
    public void anUnknownKindOrNoTextShowsNothing() throws Exception {
        // An unknown kind, and a known kind with empty content, must each post no notification.
        MessageUtils.handleMessage(mApp, "新消息", 5, 1, null, new JSONObject());
        MessageUtils.handleMessage(mApp, "", 5, 3090, null, new JSONObject());
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
