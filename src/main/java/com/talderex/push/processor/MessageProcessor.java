/*
 * A single operation that handles an MQTT message received on a topic.
 */
package com.talderex.push.processor;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MessageProcessor {
    void process(String topic, MqttMessage message);
}
