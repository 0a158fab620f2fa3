/*
 * Checks how MqttProtocol.parseMessage turns an MQTT payload into an MqttPayLoad. The target
 * object's three fields are read out, and message holds the whole raw text rather than the inner
 * object. A payload with no target gives null for both, and text that is not JSON gives null.
 */
package com.talderex.artery.service;

import android.app.Application;

import com.talderex.artery.model.MqttPayLoad;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK in a bare host app
public class MqttProtocolTest {

    private MqttPayLoad parse(String text) {
        return new MqttProtocol(RuntimeEnvironment.getApplication()).parseMessage(new MqttMessage(text.getBytes()));
    }

    @Test
    public void parsesTargetAndKeepsRawMessage() {
        String raw = "{\"target\":{\"app_package_name\":\"a.b\",\"app_class_name\":\"a.b.R\",\"app_class_type\":\"receiver\"},"
                + "\"message\":{\"id\":\"7\"}}";
        MqttPayLoad payLoad = parse(raw);
        assertEquals("a.b", payLoad.target.packageName);
        assertEquals("a.b.R", payLoad.target.className);
        assertEquals("receiver", payLoad.target.classType);
        // The whole published string is kept, not just the nested message object.
        assertEquals(raw, payLoad.message);

        MqttPayLoad noTarget = parse("{\"message\":{\"id\":\"7\"}}"); // not dispatched
        assertNull(noTarget.target);
        assertNull(noTarget.message);
        assertNull(parse("not json"));
    }
}
