package com.talderex.push;

import android.os.Bundle;
import com.talderex.push.IPushServiceCallback;

// The interface PushService returns from onBind (action com.talderex.artery.action.BIND).
interface IPushService {
    boolean isConnected();
    long getActiveTime();
    long getConnectedTime();
    int getMqttStatus();
    int getStatus();
    int getVersion();
    String getClientId();
    String getDeviceId();
    List<String> getTopics();
    void connect(boolean force);
    void disconnect();
    void reconnect();
    void ping();
    String getLastMessage();
    String getProcessName();
    Bundle getDebug(boolean verbose);
    void setMessage(String rawJson, String topic);
    void sendCommand(String command, in Bundle extras);
    void registerCallback(IPushServiceCallback callback);
    void unregisterCallback(IPushServiceCallback callback);
}
