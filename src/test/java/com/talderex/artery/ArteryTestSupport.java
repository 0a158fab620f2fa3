package com.talderex.artery;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Test helpers: polling, and a second MQTT client to publish with. */
public class ArteryTestSupport {
    /** Lets the main looper and the background work run until the condition holds (10 s at most). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is checked only between polls, so a slow condition can run past the 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Main-looper callbacks and broadcasts are delivered only when the looper is idled.
            // Background threads keep running during the sleep.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    public static void publish(String topic, String payload) throws Exception {
        // This client has its own generated ID and in-memory state, so it does not take over the
        // session of the client under test.
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        // The message uses QoS 1 and is not retained, so a subscriber that joins afterwards never
        // gets it.
        client.publish(topic, payload.getBytes("UTF-8"), 1, false);
        client.disconnect();
        client.close();
    }
}
