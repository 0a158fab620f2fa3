/*
 * Parses a server-published JSON push through ArteryUtils.toObject, then stamps it with the raw
 * text, the topic and the local receive time. Those three fields are transient, so Gson leaves
 * them out of serialization. isInvalid then rejects messages that lack the fields needed to route
 * them.
 */
package com.talderex.push.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talderex.push.ServiceConst;
import com.talderex.push.utils.ArteryUtils;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * A push message as the server publishes it (JSON), e.g.
 * {"id":"1","type":"message","type_id":1,"target":{"package_name":"com.example"},"message":{"payload":"..."}}.
 * type_id: 1 message for the app, 2 notification, 3 silent, 4 debug;
 * handler_id (notification click): 101 view uri, 102 action + uri, 103 launch app, 104 activity.
 */
public class PushMessage {

    public String id;
    public String type;
    @SerializedName("type_id")
    public int typeId;
    @SerializedName("handler_id")
    public int handlerId;
    @SerializedName("created_at")
    public String createdAt;
    public String extras;
    public Target target;
    public MessageNotification notification;
    public Message message;

    /**
     * Gson excludes transient fields by default, so these are never read from or written to the
     * JSON.
     */
    public transient String rawJson;
    public transient String topic;
    /** local receive time, ms */
    public transient String receivedAt;

    public static class Target {
        @SerializedName("package_name")
        public String packageName;
        @SerializedName("class_name")
        public String className;
    }

    public static class Message {
        public String payload;
    }

    public static PushMessage from(MqttMessage message, String topic) {
        // The payload bytes are decoded as UTF-8 before parsing.
        return from(new String(message.getPayload(), ServiceConst.CHARSET_UTF8), topic);
    }

    public static PushMessage from(String rawJson, String topic) {
        // Null or empty input returns null without parsing.
        if (TextUtils.isEmpty(rawJson)) {
            return null;
        }
        PushMessage pm = ArteryUtils.toObject(rawJson, PushMessage.class);
        // A null result from toObject is passed on as is, without stamping.
        if (pm != null) {
            pm.rawJson = rawJson;
            pm.topic = topic;
            // Epoch milliseconds, stored as a decimal string.
            pm.receivedAt = String.valueOf(System.currentTimeMillis());
        }
        return pm;
    }

    public boolean isInvalid() {
        // A message is invalid without an id, without a target package, or as type 2 without a
        // notification block; other types need no message body.
        return TextUtils.isEmpty(id) || target == null || TextUtils.isEmpty(target.packageName)
                || (typeId == 2 && notification == null);
    }

    @Override
    public String toString() {
        return "PushMessage{id=" + id + ", typeId=" + typeId + ", topic=" + topic + "}";
    }
}
