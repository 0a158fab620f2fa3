/*
 * Runs the push service end to end under Robolectric, against the stub server and an MQTT broker
 * on the local machine. Each test starts the service from the intent the client handed to
 * startService and waits for the saved status to read 512, the value the helper waits on as
 * connected. It then checks registration, delivery, unsubscribing, status broadcasts, hand-over to
 * a newer version and the reconnect alarm. Service and client state live on across tests, so
 * tearDown destroys the service and stops the client after each one.
 */
package com.talderex.artery.service;

import android.app.Application;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talderex.artery.ArteryClient;
import com.talderex.artery.reporter.MessageDataKeeper;
import com.talderex.artery.utils.ArteryConstants;
import com.talderex.artery.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static com.talderex.artery.ArteryTestSupport.await;
import static com.talderex.artery.ArteryTestSupport.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK in a bare host app
public class ArteryServiceTest {
    private Application mApp;
    private ServiceController<ArteryService> mService;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Null in tests that never run the service, such as startAloneFollowsTheServiceStatus.
        if (mService != null) {
            mService.destroy();
        }
        ArteryClient.stop(mApp); // unregisters the status receiver start() registered
    }

    /** Starts the service the way the host runs the intent ArteryClient.start hands to startService. */
    private void startConnected() throws Exception {
        ArteryClient.start(mApp);
        runStartedService();
    }

    private void runStartedService() throws Exception {
        // Pops the intent recorded when start or init called startService; the controller then
        // runs onCreate and onStartCommand with flags 0 and start id 1, as the system would.
        Intent intent = shadowOf(mApp).getNextStartedService();
        mService = Robolectric.buildService(ArteryService.class, intent).create().startCommand(0, 1);
        // The connection comes up off the test thread, so the status is polled for up to ten
        // seconds.
        await("connected", () -> PreferenceUtils.getMqttStatus(mApp) == 512);
    }

    @Test
    public void startRegistersDeviceAndConnects() throws Exception {
        startConnected();
        // The client id is expected to be filled in once registration with the server has run.
        assertFalse(PreferenceUtils.getClientID(mApp).isEmpty());
        assertEquals(mApp.getPackageName(), ArteryManager.getRegisterApps(mApp).get(0).packageName);
    }

    @Test
    public void startAloneFollowsTheServiceStatus() {
        ArteryClient.start(mApp);
        // The service is never run here, so only a receiver that start registered can turn this
        // broadcast into the status the client reports.
        mApp.sendBroadcast(new Intent(ArteryConstants.ACTION_STATUS_CHANGE).putExtra("status", 1027));
        // Broadcasts are delivered through the main looper, which must be idled before the status
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1027, ArteryClient.getServiceStatus());
    }

    @Test
    public void messageOnSubscribedTopicReachesTargetApp() throws Exception {
        startConnected();
        final List<Intent> received = new ArrayList<Intent>();
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(ArteryConstants.ACTION_MESSAGE_RECEIVE));
        // nanoTime makes the topic unique, so messages from earlier runs cannot satisfy the wait.
        String topic = "artery/test/" + System.nanoTime();
        ArteryClient.subscribeTopics(mApp, topic);
        final String msg = "{\"target\":{\"app_package_name\":\"" + mApp.getPackageName()
                + "\"},\"message\":{\"id\":\"m1\",\"payload\":\"hi\"}}";
        // A one-element array lets the lambda count its own calls. The first poll publishes at
        // once, and with 50 ms sleeps between polls, publishing on every tenth poll resends about
        // every half second.
        final int[] tries = {0};
        await("message", () -> {
            if (tries[0]++ % 10 == 0) {
                publish(topic, msg); // again until the subscription is in place
            }
            return !received.isEmpty();
        });
        assertEquals(msg, received.get(0).getStringExtra("extra_message"));
        assertEquals(topic, received.get(0).getStringExtra("mqtt_topic"));
        // The message record may be written later than the broadcast, so it is awaited on its own.
        await("record", () -> !new MessageDataKeeper(mApp, "message_record").getAllMessages().isEmpty());
        assertEquals("m1", new MessageDataKeeper(mApp, "message_record").getAllMessages().get(0).id);
    }

    @Test
    public void unsubscribedTopicIsNoLongerDelivered() throws Exception {
        startConnected();
        String topic = "artery/test/" + System.nanoTime();
        // The comma-separated list subscribes two topics; removing one must leave exactly "other"
        // in the saved set.
        ArteryClient.subscribeTopics(mApp, topic + ",other");
        ShadowLooper.idleMainLooper();
        ArteryClient.unsubscribeTopics(mApp, topic);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton("other"), PreferenceUtils.getTopics(mApp));
        // These sleeps give the unsubscribe time to reach the broker, and give a wrongly delivered
        // message time to arrive, before the broadcasts are checked.
        Thread.sleep(500);
        publish(topic, "{\"target\":{\"app_package_name\":\"" + mApp.getPackageName() + "\"},\"message\":{}}");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Nothing was published to this topic before unsubscribing, so any receive broadcast in
        // the list could only come from the removed subscription.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            assertNotEquals(ArteryConstants.ACTION_MESSAGE_RECEIVE, sent.getAction());
        }
    }

    @Test
    public void statusReachesClientAndAnswersQuery() throws Exception {
        // init instead of start, so the client learns the status only from the service's
        // broadcast, awaited below.
        ArteryClient.init(mApp);
        runStartedService();
        await("status broadcast", () -> ArteryClient.getServiceStatus() == 512);
        // Cleared so that the indexes below count only broadcasts sent after this point.
        shadowOf(mApp).clearBroadcastIntents();
        mApp.sendBroadcast(new Intent(ArteryConstants.ACTION_QUERY_STATUE));
        ShadowLooper.idleMainLooper();
        // Index 0 is the query the test itself sent; index 1 is the first broadcast the service
        // sent in reply.
        Intent status = shadowOf(mApp).getBroadcastIntents().get(1);
        assertEquals(ArteryConstants.ACTION_STATUS_CHANGE, status.getAction());
        assertTrue(status.getBooleanExtra("connected", false));
        ArteryClient.stop(mApp); // unregisters the status receiver init() registered
    }

    @Test
    public void onlyNewerVersionStopsServiceAndFiresWillIntent() throws Exception {
        startConnected();
        // Stopping the client alone must leave the service running.
        ArteryClient.stop(mApp);
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(mService.get()).isStoppedBySelf());

        // The will intent names another package. Once the service gives way, that intent is
        // started and read back below as the next started service.
        Intent will = new Intent(ArteryConstants.ACTION_REGISTER_APP).setPackage("newer.app");
        mApp.sendBroadcast(new Intent(ArteryConstants.ACTION_UNREGISTER_APP).putExtra("targetVersion", 2)
                .putExtra("will_intent", PendingIntent.getService(mApp, 0, will, PendingIntent.FLAG_IMMUTABLE)));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        // The status read after the service stopped itself; per MqttStatusTest, 1025 is returned
        // unchanged even while the service is not running.
        assertEquals(1025, PreferenceUtils.getMqttStatus(mApp));
        assertEquals("newer.app", shadowOf(mApp).getNextStartedService().getPackage());
    }

    @Test
    public void rudeReconnectSetsAlarmThatRestartsService() throws Exception {
        startConnected();
        // Asks for a reconnect 60 s ahead; the check below allows 10 s of slack for the time spent
        // before the alarm is read.
        ArteryClient.setRudeReconnect(mApp, 60000, 0);
        ShadowLooper.idleMainLooper();
        AlarmManager am = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 50000);
        // The alarm's PendingIntent must restart ArteryService with the register action.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ArteryConstants.ACTION_REGISTER_APP, restart.getAction());
        assertEquals(ArteryService.class.getName(), restart.getComponent().getClassName());
    }
}
