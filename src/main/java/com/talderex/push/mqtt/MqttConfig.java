/*
 * Immutable bundle of what MqttClient needs: serverUri and pingSender go to the AndroidMqttClient
 * constructor, callback is set on that client, and userName and keepAlive go into the connect
 * options.
 */
package com.talderex.push.mqtt;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttPingSender;

/**
 * What the service's MqttClient connects with.
 */
public class MqttConfig {
    public final String serverUri;
    /**
     * In seconds; MqttClient.getKeepAliveInterval multiplies it by 1000.
     */
    public final int keepAlive;
    public final String userName;
    public final MqttPingSender pingSender;
    public final MqttCallback callback;

    public MqttConfig(String serverUri, int keepAlive, String userName, MqttPingSender pingSender,
            MqttCallback callback) {
        this.serverUri = serverUri;
        this.keepAlive = keepAlive;
        this.userName = userName;
        this.pingSender = pingSender;
        this.callback = callback;
    }
}
