package com.talderex.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.talderex.dongxi.app.Screens;
import com.talderex.push.DebugConfig;
import com.talderex.push.IPushService;
import com.talderex.push.PushClient;
import com.talderex.push.R;
import com.talderex.push.app.ControlActivity;
import com.talderex.push.internal.Globals;
import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.internal.DebugSender;
import com.talderex.push.internal.Settings;
import com.talderex.push.model.PushMessage;
import com.talderex.push.receiver.BaseMessageReceiver;
import com.talderex.push.receiver.PackageReceiver;

import com.github.kevinsawicki.http.HttpRequest;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK in a bare host app
public class PushServiceTest {

    /**
     * Prefix of the SDK's intent actions; each action used below is this prefix plus a suffix such
     * as START, QUERY or MESSAGE_RECEIVE.
     */
    static final String A = "com.talderex.artery.action.";

    /** the receiver class an app names with setReceiver */
    public static class TestReceiver extends BaseMessageReceiver {
        /**
         * Empty on purpose: the tests only check that the message broadcast is addressed to this
         * class.
         */
        @Override
        protected void onMessageReceived(Context context, PushMessage message, Bundle extras) {
        }
    }

    Application app;
    /**
     * Set only by tests that build the service; tearDown destroys it so no service outlives its
     * test.
     */
    ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        // Clears every static field typed as its own class, the held instance, so no Settings,
        // PushClient or DebugSender from an earlier test carries over into this one.
        for (Class<?> c : new Class<?>[]{Settings.class, PushClient.class, DebugSender.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Static flags survive from test to test in the same JVM, so they are reset by hand as
        // well.
        Globals.sServiceRunning = false;
        DebugConfig.DEBUG = false;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Lets queued work and pending broadcasts run through Screens.settle with a 1000 ms budget.
     */
    static void idle() {
        Screens.settle(1000);
    }

    /**
     * Polls up to 100 times, idling and sleeping 100 ms between calls, about 10 s plus idle time;
     * a condition still false after that fails the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** the next service start the host would run, of the given class and action */
    Intent started(Class<?> cls, String action) {
        // Drains the recorded service starts and discards non-matching ones, so a later call sees
        // only starts made after the match; returns null once the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName()) && action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    IPushService startService() {
        StubServer.ensureStarted();
        idle();
        Intent start = started(PushService.class, A + "START");
        assertNotNull(start);
        // The service is created with the very intent the client sent and started with startId 1,
        // as the host would do.
        service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        // In the same process asInterface returns the service's local binder object, so calls on
        // it run directly, not across processes.
        return IPushService.Stub.asInterface(service.get().onBind(start));
    }

    /**
     * Builds a message of type "message" aimed at the app's package. extra is spliced verbatim
     * before the closing brace, so it is either empty or begins with a comma, e.g.
     * ",\"handler_id\":103".
     */
    static String json(String id, int typeId, String extra) {
        return "{\"id\":\"" + id + "\",\"type\":\"message\",\"type_id\":" + typeId
                + ",\"target\":{\"package_name\":\"com.talderex.dongxi\"}" + extra + "}";
    }

    /**
     * Counts every recorded broadcast with this action since the test began, not just new ones.
     */
    int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startRegistersConnectsAndKeepsAlive() throws Exception {
        PushClient.getInstance(app).start(true); // debug on: paho logs to logcat too
        final IPushService binder = startService();
        // The broker connection is made asynchronously after the start command, hence the wait.
        await(() -> binder.isConnected());

        String deviceId = PushClient.getInstance(app).getDeviceId();
        assertEquals(40, deviceId.length());
        // the client id the server gives this device
        assertTrue(HttpRequest.get(StubServer.BASE + "/push/register_device", true, "device_id", deviceId).body()
                .contains("\"" + binder.getClientId() + "\""));
        // Registration must announce the device id exactly once.
        assertEquals(1, broadcasts(A + "NOTIFY_DEVICE_ID"));
        // keep-alive: paho's ping sender set the MQTT_PING alarm a keep-alive (290 s) ahead; firing it pings
        Intent ping = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if ((A + "MQTT_PING").equals(i.getAction())) {
                ping = i;
                // Integer division comes before widening to double: e.g. 285 000 ms left gives
                // (285000 + 5000) / 1000 = 290. The delta of 10 accepts anything from 280 to 300.
                assertEquals(290, (alarm.triggerAtTime - System.currentTimeMillis() + 5000) / 1000, 10);
            }
        }
        assertNotNull(ping);
        // Delivers the alarm's intent as a new start command with startId 2, as the alarm firing
        // would; the service must still report connected afterwards.
        service.withIntent(ping).startCommand(0, 2);
        await(() -> binder.isConnected());
    }

    @Test
    public void subscribedTopicMessageReachesAppReceiverAndIsFedBack() throws Exception {
        PushClient client = PushClient.getInstance(app);
        client.start();
        final IPushService binder = startService();
        await(() -> binder.isConnected());
        client.setReceiver(TestReceiver.class);
        // nanoTime makes the topic unique, so no message from another run shares it.
        String topic = "dpush/test/" + System.nanoTime();
        client.subscribeTopics(topic);
        await(() -> binder.getTopics().contains(topic));

        // A second MQTT client plays the push server, publishing straight to the broker.
        org.eclipse.paho.client.mqttv3.MqttClient publisher = new org.eclipse.paho.client.mqttv3.MqttClient(
                "tcp://127.0.0.1:1883", "pub" + System.nanoTime() % 100000, new MemoryPersistence());
        publisher.connect();
        String id = "m" + System.nanoTime();
        // Publishes up to 20 times until a MESSAGE_RECEIVE appears, since the subscription may not
        // have reached the broker yet. Every copy carries the same id, so any copy that arrives
        // after the first must be dropped for the count below to stay 1.
        for (int i = 0; i < 20 && broadcasts(A + "MESSAGE_RECEIVE") == 0; i++) {
            publisher.publish(topic, new MqttMessage(json(id, 1, ",\"message\":{\"payload\":\"hi\"}").getBytes("UTF-8")));
            await(() -> true);
        }
        await(() -> broadcasts(A + "MESSAGE_RECEIVE") == 1);
        // Starts from the first recorded broadcast and keeps the last MESSAGE_RECEIVE one found in
        // the loop below.
        Intent message = shadowOf(app).getBroadcastIntents().get(0);
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            message = (A + "MESSAGE_RECEIVE").equals(i.getAction()) ? i : message;
        }
        // The broadcast is explicit, addressed to the receiver class named by setReceiver.
        assertEquals(TestReceiver.class.getName(), message.getComponent().getClassName());
        assertEquals("hi", PushMessage.from(message.getStringExtra("extra_message"), topic).message.payload);

        // Delivering the message also queued a MESSAGE_FEEDBACK start of BackgroundService, which
        // is taken from the recorded starts and run by hand.
        Intent feedback = started(BackgroundService.class, "com.talderex.push.action.MESSAGE_FEEDBACK");
        // onHandleIntent is called directly on the test thread rather than on a worker.
        Robolectric.buildService(BackgroundService.class, feedback).create().get().onHandleIntent(feedback);
        assertNull(Settings.getInstance(app).getFeedbackData());

        client.unsubscribeTopics(topic);
        await(() -> !binder.getTopics().contains(topic));
        // A new id ending in "x", so only the unsubscription, not duplicate filtering, can stop
        // this message.
        publisher.publish(topic, new MqttMessage(json(id + "x", 1, "").getBytes("UTF-8")));
        // Gives the broker time to deliver, in case it still would.
        Thread.sleep(500);
        idle();
        assertEquals(1, broadcasts(A + "MESSAGE_RECEIVE"));
        publisher.disconnect();
    }

    IPushService createService() {
        // Created without a start command; tests using it feed messages through the binder's
        // setMessage.
        service = Robolectric.buildService(PushService.class).create();
        return IPushService.Stub.asInterface(service.get().onBind(new Intent(A + "BIND")));
    }

    @Test
    public void duplicateAndNoDisturbMessagesAreDroppedNotificationsShown() throws Exception {
        IPushService binder = createService();
        binder.setMessage(json("d1", 1, ""), "t");
        // Same id "d1" a second time: the count must stay 1.
        binder.setMessage(json("d1", 1, ""), "t");
        assertEquals(1, broadcasts(A + "MESSAGE_RECEIVE"));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // A window from one hour before to one hour after now contains the current hour. For
        // example, at hour 0 it runs from 23 to 1; the +23 mod 24 stands in for −1 without going
        // negative.
        PushClient.getInstance(app).setNoDisturb((hour + 23) % 24, (hour + 1) % 24);
        idle();
        // Falls inside the window, so no broadcast is added.
        binder.setMessage(json("d2", 1, ""), "t");
        assertEquals(1, broadcasts(A + "MESSAGE_RECEIVE"));
        // From one to two hours ahead excludes now; e.g. at hour 23 it is 0 to 1, so "d3" gets
        // through.
        PushClient.getInstance(app).setNoDisturb((hour + 1) % 24, (hour + 2) % 24);
        idle();
        binder.setMessage(json("d3", 1, ""), "t");
        assertEquals(2, broadcasts(A + "MESSAGE_RECEIVE"));

        // type_id 2 with a notification object yields a shown notification and a MESSAGE_REPORT
        // start instead of a receiver broadcast.
        binder.setMessage(json("d4", 2, ",\"handler_id\":103,\"notification\":{\"title\":\"T\",\"text\":\"x\"}"), "t");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("T", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(started(BackgroundService.class, "com.talderex.push.action.MESSAGE_REPORT"));
    }

    @Test
    public void higherVersionAppWinsTheService() throws Exception {
        // Another app using the SDK, installed in the package manager so its package resolves.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.talderex.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // Sends a START control broadcast on the other package's behalf, carrying 207. The asserts
        // below expect this app to give way: its PushService is disabled and the other package is
        // recorded as the max SDK package.
        app.sendOrderedBroadcast(IntentHandler.createCustomIntent(app, A + "START", 207, other.packageName, "9", 9),
                "com.talderex.artery.CONTROL_SERVICE");
        idle();
        assertTrue(PackageUtils.isDisabled(app, PushService.class));
        assertEquals(other.packageName, Settings.getInstance(app).getMaxSdkPackage());

        // Once it has lost, start() no longer asks the host to start this app's PushService.
        PushClient.getInstance(app).start();
        idle();
        assertNull(started(PushService.class, A + "START"));
    }

    @Test
    public void stopStopsAndDisablesTheService() {
        PushClient.getInstance(app).stop();
        idle();
        // stop() both asks the host to stop the service and disables the component.
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(PackageUtils.isDisabled(app, PushService.class));
    }

    @Test
    public void statusQueryAndCommandsReachTheService() {
        createService();
        PushClient client = PushClient.getInstance(app);
        client.queryStatus();
        idle();
        // The query reaches the service as a QUERY start; running it makes the service broadcast
        // its status. -1 is the default, so a missing extra fails the assert.
        service.withIntent(started(PushService.class, A + "QUERY")).startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("service_status", -1));

        client.setDebug(true);
        // killService must end with the service stopping itself, and setDebug must be persisted in
        // Settings.
        client.killService();
        idle();
        assertTrue(Settings.getInstance(app).getDebugMode());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void controlPanelShowsTheBoundService() throws Exception {
        createService();
        ComponentName cn = new ComponentName(app, PushService.class);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = cn;
        // Robolectric lists no running services by default, so the service is listed by hand for
        // the control screen to find.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
        // Routes a bindService for this component to the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(cn, service.get().onBind(new Intent(A + "BIND")));

        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        idle();
        TextView status = activity.findViewById(R.id.push_control_status);
        // The status text must include the device id, read through the bound service.
        assertTrue(status.getText().toString().contains(Settings.getInstance(app).getDeviceId()));
    }

    @Test
    public void bootStartsAndPackageRemovalCleansUp() {
        // The boot broadcast goes to the manifest receiver, which must ask the host to START the
        // service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Settings settings = Settings.getInstance(app);
        // Seeds no-disturb and max-SDK entries for the other package, so the removal has something
        // to clear.
        settings.saveNoDisturbing("com.talderex.other", 1, 2);
        settings.saveMaxSdkInfo("com.talderex.other", 207);
        // Robolectric matches no manifest filter with <data>, so the host's delivery is done by hand
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.talderex.other")));
        idle();
        assertNotNull(started(PushService.class, A + "START"));
        // Both entries for the removed package must be gone: no no-disturb setting and no max-SDK
        // package.
        assertTrue(!settings.isNoDisturbingEnabled("com.talderex.other") && settings.getMaxSdkPackage() == null);
    }
}
