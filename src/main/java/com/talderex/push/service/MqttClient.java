/*
 * Wraps one AndroidMqttClient, created in connect and replaced when the client id changes. The
 * state queries read the volatile field once into a local, so a concurrent replacement can't swap
 * the client mid-check. connect and disconnect are synchronized with each other. subscribe and
 * unsubscribe use mClient directly, so connect must have run first.
 */
package com.talderex.push.service;

import android.content.Context;
import android.os.Bundle;

import com.talderex.push.mqtt.MqttConfig;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;

/**
 * The service's MQTT connection: an AndroidMqttClient per client id, built from the MqttConfig.
 */
class MqttClient {

    static {
        // paho's classes log through AndroidLogger (logcat, level AndroidMqttClient.LOG_LEVEL)
        LoggerFactory.setLogger("org.eclipse.paho.client.mqttv3.logging.AndroidLogger");
    }

    private final Context mContext;
    private final MqttConfig mConfig;
    /**
     * Volatile so that readers outside the lock see the latest client built by connect.
     */
    private volatile AndroidMqttClient mClient;

    MqttClient(Context context, MqttConfig config) {
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    public boolean isConnected() {
        AndroidMqttClient client = mClient;
        return client != null && client.isConnected();
    }

    public int getConnState() {
        AndroidMqttClient client = mClient;
        return client == null ? AndroidMqttClient.MQTT_CLOSED : client.getConnState();
    }

    public synchronized void connect(String clientId) throws MqttException {
        // The same client id reuses the existing client; a new id first closes the old one. For
        // example, "a" then "b" closes a's client and builds one for b.
        if (mClient == null || !mClient.getClientId().equals(clientId)) {
            if (mClient != null) {
                mClient.close();
            }
            mClient = new AndroidMqttClient(mContext, mConfig.serverUri, clientId, mConfig.pingSender);
            mClient.setCallback(mConfig.callback);
        }
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(mConfig.userName);
        // With a clean session the broker keeps no subscriptions between connections, so topics
        // must be subscribed again after each connect.
        options.setCleanSession(true);
        options.setKeepAliveInterval(mConfig.keepAlive);
        mClient.connect(options);
    }

    public synchronized void disconnect() throws MqttException {
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    public boolean ping() throws MqttException {
        AndroidMqttClient client = mClient;
        return client != null && client.ping();
    }

    public boolean subscribe(String[] topics) throws MqttException {
        int[] qos = new int[topics.length];
        // Every topic is subscribed at QoS 2, exactly-once delivery.
        java.util.Arrays.fill(qos, 2);
        mClient.subscribe(topics, qos);
        return true;
    }

    public boolean unsubscribe(String[] topics) throws MqttException {
        mClient.unsubscribe(topics);
        return true;
    }

    /** @return the keep-alive interval in ms */
    public long getKeepAliveInterval() {
        // For example, a keepAlive of 60 gives 60000; the long literal makes the product a long.
        return mConfig.keepAlive * 1000L;
    }

    public Bundle dump() {
        AndroidMqttClient client = mClient;
        return client == null ? new Bundle() : client.dump();
    }
}
