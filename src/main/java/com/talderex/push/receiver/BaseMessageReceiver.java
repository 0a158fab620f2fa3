/*
 * Base class for apps that receive pushes relayed by the service. Message broadcasts are parsed,
 * deduplicated and handed to subclass hooks by type id. Device-id broadcasts are checked for
 * length and saved when they come from an older SDK. onReceive is final, so subclasses extend only
 * the hooks.
 */
package com.talderex.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.talderex.push.BuildConfig;
import com.talderex.push.UDID;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.model.PushMessage;
import com.talderex.push.service.BackgroundService;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseMessageReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "DPush-v206:MessageReceiver";

    /**
     * Static so that ids are shared by every receiver instance in the process, not just the one
     * handling the current broadcast.
     */
    private static Set<String> sMessageIds = new HashSet<String>();

    /**
     * Holds the raw JSON only while a hook runs; it is null at any other time.
     */
    private String mMessageRaw;

    public BaseMessageReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        Context appContext = context.getApplicationContext();
        String action = intent.getAction();

        if ("com.talderex.artery.action.MESSAGE_RECEIVE".equals(action)) {
            // Along an ordered broadcast, each receiver adds one to the result code and replaces
            // the result data with the new count and its package. For example, a code of 2 becomes
            // 3 with data "3:" plus the package name. Result extras are cleared.
            setResult(getResultCode() + 1, getResultCode() + 1 + ":"
                    + appContext.getPackageName(), null);

            handlePushMessage(intent, appContext);
        } else if ("com.talderex.artery.action.NOTIFY_DEVICE_ID".equals(action)) {
            handleNewDeviceId(intent, appContext);
        } else {
            Logger.w(TAG, "onReceive() unknown action=" + action);
        }
    }

    private void handleNewDeviceId(Intent intent, Context context) {
        int sdkVersion = intent.getIntExtra("service_version", 0);
        intent.getStringExtra("package_name");
        String deviceId = intent.getStringExtra("extra_device_id");

        // The id must have exactly UDID.LENGTH characters; null or any other length is rejected
        // before any hook runs.
        if (deviceId == null || deviceId.length() != UDID.LENGTH) {
            Logger.v(TAG, "handleNewDeviceId() invalid deviceId:" + deviceId);
            return;
        }

        // The id is saved only when the sender's version is below this SDK's version code. A
        // missing version extra defaults to 0 and so always counts as older.
        if (sdkVersion < BuildConfig.VERSION_CODE) {
            boolean replaced = Settings.getInstance(context).saveDeviceId(deviceId);
            Logger.d(TAG, "handleNewDeviceId() save device id from old version sdk, replaced=" + replaced);
        }

        Logger.v(TAG, "handleNewDeviceId() new deviceId=" + deviceId);

        onNewDeviceId(context, deviceId, intent.getExtras());
    }

    private void handlePushMessage(Intent intent, Context context) {
        final String rawMessage = intent.getStringExtra("extra_message");
        final String topic = intent.getStringExtra("mqtt_topic");
        final PushMessage message = PushMessage.from(rawMessage, topic);

        if (message == null || message.isInvalid()) {
            Logger.w(TAG, "handlePushMessage() invalid push:" + message);
            return;
        }

        if (isDuplicateMessage(context, message)) {
            Logger.w(TAG, "handlePushMessage() duplicate message:" + message);
            return;
        }

        mMessageRaw = rawMessage;
        Bundle extras = intent.getExtras();
        // Type 1 reports delivery and then calls onMessageReceived. Type 2 goes to
        // onNotificationReceived with no report from here.
        if (1 == message.typeId) {
            BackgroundService.messageReport(context, message.id, extras);
            onMessageReceived(context, message, extras);
        } else if (2 == message.typeId) {
            onNotificationReceived(context, message, extras);
        } else {
            Logger.w(TAG, "handlePushMessage() unknown type:" + message.type);
        }
        mMessageRaw = null;
    }

    protected abstract void onMessageReceived(Context context, PushMessage message, Bundle extras);

    protected void onNotificationReceived(Context context, PushMessage pushMessage, Bundle extras) {}

    protected void onNewDeviceId(Context context, String deviceId, Bundle extras) {}

    protected String getMessageRaw() {
        return mMessageRaw;
    }

    private static boolean isDuplicateMessage(Context context, PushMessage message) {
        // Same two-layer check as the service side, but it keeps its own persisted last id under
        // the last-received key.
        if (sMessageIds.contains(message.id)) {
            return true;
        }
        sMessageIds.add(message.id);

        Settings settings = Settings.getInstance(context);
        String lastMessageId = settings.getLastReceivedMessageId();

        if (message.id.equals(lastMessageId)) {
            return true;
        } else {
            settings.saveLastReceivedMessageId(message.id);
            return false;
        }
    }
}
