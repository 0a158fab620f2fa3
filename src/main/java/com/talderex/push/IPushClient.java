/*
 * Declares the control operations a push client offers, implemented by the PushClient facade and
 * by its transport classes. delayStart and sendIntent describe how intents reach the push service.
 * In the implementations shown, each remaining method returns the name of the command it issued,
 * not a reply from the service.
 */
package com.talderex.push;

import android.content.Intent;
import android.os.Bundle;

interface IPushClient {

    public abstract boolean delayStart();

    public abstract void sendIntent(Intent intent);

    public abstract String sendCommand(String command, Bundle extras);

    public abstract String debugStart(int sdkVersion, String clientAppPackage,
            String clientAppVersionName, int clientAppVersionCode);

    public abstract String start(boolean startForeground);

    public abstract String stop();

    public abstract String queryStatus();

    public abstract String setDebug(boolean debug);

    public abstract String setReceiver(Class<?> clazz);

    /**
     * Implementations require both hours to lie in 0 to 23 and throw IllegalArgumentException
     * otherwise.
     */
    public abstract String setNoDisturb(int start, int end);

    public abstract String subscribeTopics(String topics);

    public abstract String unsubscribeTopics(String topics);

    public abstract String mqttReconnect();

    public abstract String mqttPing();

    public abstract String mqttConnect();

    public abstract String mqttDisconnect();

    public abstract String killService();

    public abstract String rebootService();

    public abstract String setMessage(String topic, String message);

    public abstract String dumpInfo(boolean many);
}
