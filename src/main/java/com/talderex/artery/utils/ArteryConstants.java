/*
 * Holds the shared constants of the push client: the server URI, timing values, network state
 * codes, MQTT status codes, intent extra keys and broadcast action names. PreferenceUtils stores
 * these status codes. It uses MQTT_STATUS_LOST_CONNECTION as its default, and it uses
 * MQTT_STATUS_KILL_BY_SYSTEM and MQTT_STATUS_SUICIDE in its running check.
 */
package com.talderex.artery.utils;

public class ArteryConstants {
    public static final String PUSH_SERVER_URI = "ssl://push.artery.example:4392";

    /**
     * The value is in milliseconds, since 60000 gives one minute.
     */
    public static final int ONE_MINUTE = 60000;

    /**
     * Zero is reserved for having no connection, and the typed states count up from one.
     */
    public static final int NETWORK_STATE_NO_CONNECTION = 0;
    // 2g 3g wifi 指的是网络类型
    public static final int NETWORK_STATE_WIFI = 1;
    public static final int NETWORK_STATE_3G = 2;
    public static final int NETWORK_STATE_2G = 3;

    // client status
    public static final int MQTT_STATUS_REGISTERING_DEVICE = 769;
    public static final int MQTT_STATUS_CONNECTING = 770;
    public static final int MQTT_STATUS_IN_CONNECT_SCHEDULE = 771;
    public static final int MQTT_STATUS_WAIT_NETWORK_AVAILABLE = 772;
    public static final int MQTT_STATUS_CONNECTED = 512;
    // client status
    public static final int MQTT_STATUS_KILL_BY_SYSTEM = 1024;
    public static final int MQTT_STATUS_SUICIDE = 1025;
    /**
     * getMqttStatus also falls back to this value when no status has been saved.
     */
    public static final int MQTT_STATUS_LOST_CONNECTION = 1026;

    public static final int MQTT_STATUS_CONNECT_FAIL = 1027;

    /**
     * These are keys for intent extras, and a sender and its receiver must use the identical
     * string.
     */
    public static final String EXTRA_MESSAGE = "extra_message";

    public static final String EXTRA_APIKEY = "extra_apikey";

    public static final String EXTRA_PACKAGENAME = "extra_package_name";

    public static final String EXTRA_VERSIONCODE = "extra_version_code";

    public static final String EXTRA_DEVICE_ID = "extra_device_id";

    public static final String EXTRA_DEBUG_STATE = "extra_debug_state";

    /**
     * Unlike the keys above, this key has no extra_ prefix.
     */
    public static final String EXTRA_TOPICS = "topics";

    public static final String SERVICE_VERSION = "service_version";
    // 目标版本
    public static final String TAGET_VERSION = "targetVersion";
    // topic，MQTT协议组件中的概念，topic处理。
    public static final String MQTT_TOPIC = "mqtt_topic";

    /**
     * All action names share one package prefix, and a broadcast only matches a receiver
     * registered for the identical string.
     */
    public static final String ACTION_QUERY_STATUE = "com.talderex.artery.action.QUERY_STATUS";

    public static final String ACTION_DEBUG_STATE = "com.talderex.artery.action.DEBUG_STATE";

    public static final String ACTION_STATUS_CHANGE = "com.talderex.artery.action.MQTT_STATUS_CHANGE";

    public static final String ACTION_SERVICE_SUICIDE = "com.talderex.artery.action.SERVICE_SUICIDE";

    public static final String ACTION_REGISTER_APP = "com.talderex.artery.action.REGISTER_APP";

    public static final String ACTION_UNREGISTER_APP = "com.talderex.artery.action.UNREGISTER_APP";

    public static final String ACTION_SUBSCRIBE_TOPIC = "com.talderex.artery.action.SUBSCRIBE_TOPIC";

    public static final String ACTION_UNSUBSCRIBE_TOPIC = "com.talderex.artery.action.UNSUBSCRIBE_TOPIC";

    public static final String ACTION_NOTIFY_DEVICE_ID = "com.talderex.artery.action.NOTIFY_DEVICE_ID";

    public static final String ACTION_MESSAGE_RECEIVE = "com.talderex.artery.action.MESSAGE_RECEIVE";

    public static final String ACTION_RUDE_RECONNECT = "com.talderex.artery.action.RUDE_RECONNECT";

    public static final String FILE_NAME_MSG_RECORD = "message_record";

    public static final String WILL_INTENT = "will_intent";

    /**
     * This equals two ONE_MINUTE values, so it is in milliseconds too.
     */
    public static final int RECONNECT_MINIUM_INTERVAL = 120000;

    public static final int SHORT_LIVE_CONNECT_QUOTA = 5;

    public static final String TAG = "artery1";

    public static final String MESSAGE_RECEIVER_CLASS = "MessageReceiver";

    public static final int ON_MESSAGE_RECEIVE = 0;

}
