package com.talderex.push;

// Callbacks from PushService to a bound client (the control panel).
oneway interface IPushServiceCallback {
    void onNewDeviceId(String deviceId);
    void onCommandResult(String command, int resultCode, String message);
    void onMessageReceived(String content, String topic);
    void onDebugMessage(String message);
    void onStatusChanged(int status);
}
