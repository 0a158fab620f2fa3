/*
 * Long-running Android service that keeps one MQTT connection open and forwards arriving messages
 * to apps through Dispatcher. Start intents record the calling app, re-arm an optional periodic
 * alarm and queue a connect attempt on a single worker thread. MqttProtocol reports results
 * through ArteryMqttCallback, which saves a status string, broadcasts it, and then either
 * subscribes the stored topics or arranges a retry. Retries come from AlarmManager alarms that
 * restart the service with REGISTER_APP, or from a connectivity receiver that is registered while
 * no network is available. A dynamically registered control receiver handles unregister, status,
 * periodic-reconnect and topic broadcasts. Wake and Wi-Fi locks cover each burst of work.
 */
package com.talderex.artery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.talderex.artery.dispatcher.Dispatcher;
import com.talderex.artery.model.MqttPayLoad;
import com.talderex.artery.scope.api.ApiError;
import com.talderex.artery.utils.ArteryConstants;
import com.talderex.artery.utils.DebugConfig;
import com.talderex.artery.utils.LocationUtils;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.NetworkUtils;
import com.talderex.artery.utils.PreferenceUtils;
import com.talderex.artery.utils.TimeUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ArteryService extends Service {
    public static final String TAG = ArteryService.class.getSimpleName();
    /**
     * Milliseconds in a minute; every reconnect delay is a multiple of it.
     */
    private static final int ONE_MINUTE = 1000 * 60;
    /**
     * Caps the backoff exponent in getReconnectInterval, so a retry delay never exceeds 2^5 = 32
     * minutes.
     */
    private static final int MAX_TRY_TIME = 5;
    /**
     * Threshold that isPushServiceStuck compares the short-lived connection count against.
     */
    private static final int MAX_SHORT_LIVE_CONNECT_COUNT = 5;
    public static final String ACTION_DEBUG_STATE = "com.talderex.artery.action.DEBUG_STATE";
    public static final String EXTRA_DEBUG_STATE = "extra_debug_state";
    public static final String ACTION_QUERY_STATUS = "com.talderex.artery.action.QUERY_STATUS";
    public static final String ACTION_MQTT_STATUS = "com.talderex.artery.action.MQTT_STATUS_CHANGE";
    public static final String ACTION_SERVICE_SUICIDE = "com.talderex.artery.action.SERVICE_SUICIDE";
    public static final String EXTRA_CONNECTED = "connected";
    public static final String EXTRA_STATUS = "status";
    public static final String ACTION_REGISTER_APP = "com.talderex.artery.action.REGISTER_APP";
    public static final String ACTION_UNREGISTER_APP = "com.talderex.artery.action.UNREGISTER_APP";

    public static final String ACTION_RUDE_RECONNECT = "com.talderex.artery.action.RUDE_RECONNECT";
    public static final String ACTION_SUBSCRIBE_TOPIC = "com.talderex.artery.action.SUBSCRIBE_TOPIC";
    public static final String ACTION_UNSUBSCRIBE_TOPIC = "com.talderex.artery.action.UNSUBSCRIBE_TOPIC";
    public static final String EXTRA_INTERVAL = "interval";
    public static final String EXTRA_TIMEOUT = "timeout";
    public static final String EXTRA_TOPICS = "topics";
    /**
     * Protocol version stamped on control intents; a start command or unregister broadcast whose
     * target version is higher makes this instance stop.
     */
    public static final int MESSAGE_FROM_VERSION = 1;
    public static final String EXTRA_APIKEY = "extra_apikey";
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String EXTRA_VERSION_CODE = "extra_version_code";
    public static final String EXTRA_TARGET_VERSION = "targetVersion";
    public static final String EXTRA_WILL_INTENT = "will_intent";
    /**
     * Volatile because the connect task sets it on the worker thread while connectMQTT reads it on
     * the caller's thread to avoid queuing a second connect.
     */
    private volatile boolean mIsConnectingServer = false;
    /**
     * Records whether mNetworkConnectivityReceiver is registered, so registering and unregistering
     * each happen once.
     */
    private boolean isRegisteredReceiver = false;
    private MqttProtocol mqttProtocol;
    /**
     * Set only when it is still 0, at the first successful connect of this instance;
     * connectionLost measures connection age from it.
     */
    private long lastTimeConnect = 0;
    /**
     * Failed-retry counter feeding the exponential backoff; cancelReconnect resets it to 0.
     */
    private int tryTime = 0;
    /**
     * Serialises acquiring and releasing the wake and Wi-Fi locks between the main and worker
     * threads.
     */
    private final Object mLock = new Object();
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    private ExecutorService mExecutorService;
    public static boolean sIsRunning = false;
    /**
     * Static, so the count outlives a single service instance within the process.
     */
    private static AtomicInteger shortLiveConnectCount = new AtomicInteger(0);
    /**
     * Loaded lazily by getTopics; the control receiver changes it on the main thread, and
     * subscribeAll reads it on the worker.
     */
    private Set<String> mTopics;

    public ArteryService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // always print debug info to file
        LogUtils.FILE_DEBUG = true;
        LogUtils.d("onCreate");
        if (mqttProtocol == null) {
            mqttProtocol = new MqttProtocol(this);
            mqttProtocol.setCallback(new ArteryMqttCallback());
            // A single worker thread runs the connect, subscribe and unsubscribe work one job at a
            // time, in the order it was submitted.
            mExecutorService = Executors.newSingleThreadExecutor();

        }
        sIsRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, as on a sticky restart, takes the normal path; only a newer target
            // version makes this instance stop.
            if (intent != null && intent.getIntExtra(EXTRA_TARGET_VERSION, 0) > MESSAGE_FROM_VERSION) {
                stopSelf();
                return START_STICKY_COMPATIBILITY;
            } else {
                handleStartService(intent);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_UNREGISTER_APP);
                intentFilter.addAction(ACTION_QUERY_STATUS);
                intentFilter.addAction(ACTION_RUDE_RECONNECT);
                intentFilter.addAction(ACTION_SUBSCRIBE_TOPIC);
                intentFilter.addAction(ACTION_UNSUBSCRIBE_TOPIC);
                LogUtils.d("register receiver");
                // Only senders that hold the CONTROL_SERVICE permission can reach mReceiver.
                registerReceiver(mReceiver, intentFilter, "com.talderex.artery.CONTROL_SERVICE", null);
                return START_STICKY;
            }
        } catch (Throwable t) {
            stopSelf();
            return START_STICKY_COMPATIBILITY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects before shutdownNow; shutdownNow interrupts a running task and drops queued
        // subscribe work.
        disconnect();
        sIsRunning = false;
        mExecutorService.shutdownNow();
        LogUtils.d("unregister receiver");
        // unregisterReceiver throws if mReceiver was never registered, for example when
        // onStartCommand stopped early.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "onDestroy unregisterReceiver error:" + e);
        }
    }

    /**
     * Alarm-triggered REGISTER_APP intents carry no package name, so they skip saving app info but
     * still re-arm the alarm and try to connect.
     */
    private void handleStartService(Intent intent) {
        if (intent != null) {
            String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            if (!TextUtils.isEmpty(packageName)) {
                String apiKey = intent.getStringExtra(EXTRA_APIKEY);
                int versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0);
                PreferenceUtils.saveAppInfo(this, apiKey, packageName, versionCode);
                broadcastDeviceId();
            }
        }
        // Re-arming on every start makes the periodic alarm repeat: the alarm starts the service
        // with REGISTER_APP, which comes back here and sets the next alarm.
        checkToStartRudeReconnect();
        connectMQTT();
    }

    /**
     * Example: a target version of 2 against MESSAGE_FROM_VERSION 1 records the suicide status,
     * stops the service and fires the sender's will intent; an equal or missing version does
     * nothing. A canceled PendingIntent is ignored.
     */
    private void handleStopService(Intent intent) {
        int version = intent.getIntExtra(EXTRA_TARGET_VERSION, 0);
        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_WILL_INTENT);
        if (version > MESSAGE_FROM_VERSION) {
            LogUtils.d(" stop service");
            PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_SUICIDE);
            stopSelf();
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
    }

    /**
     * Three outcomes: if already connected, it resets the backoff through cancelReconnect; if a
     * connect is in flight, it does nothing; otherwise it queues a connect task on the worker.
     */
    private void connectMQTT() {

        LogUtils.d2f(this, "connectMQTT,  mIsConnectingServer = " + mIsConnectingServer + " isConnectied = "+ mqttProtocol.isConnected());
        LogUtils.d("is connecting server " + mIsConnectingServer);
        if (mqttProtocol.isConnected()) {
            cancelReconnect();
            LogUtils.d("Service is connected, cancel connect this time!");
        } else if (mIsConnectingServer) {
            LogUtils.d("Server is connecting, cancel connect this time!");
        } else {
            // The 10-second timeout lets the wake lock expire on its own; the task's finally block
            // releases it earlier in the normal case.
            acquireWakeLock(10 * 1000L);
            // An empty client id makes the task register the device with the server first and save
            // the id it returns.
            final String clientID = PreferenceUtils.getClientID(ArteryService.this);
            FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String finalClientID = clientID;
                    try {
                        mIsConnectingServer = true;
                        if (TextUtils.isEmpty(finalClientID)) {
                            PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_REGISTERING_DEVICE);
                            finalClientID = mqttProtocol.registerMqtt(ArteryService.this);
                            LogUtils.d("get client id from server " + finalClientID);
                        }
                        PreferenceUtils.saveClientID(ArteryService.this, finalClientID);
                        LogUtils.d("before mqtt connect");
                        PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_CONNECTING);
                        mqttProtocol.connect(finalClientID);
                        LogUtils.d("after mqtt connect");
                    } catch (MqttException e) {
                        LogUtils.e(e, "connect failed ");
                        mIsConnectingServer = false;
                    } catch (ApiError e) {
                        LogUtils.e(e, "register failed ");
                        mIsConnectingServer = false;
                    } catch (IOException e) {
                        LogUtils.e(e, "register failed ");
                        mIsConnectingServer = false;
                    } catch (RuntimeException e) {
                        LogUtils.e(e, "connect failed ");
                        mIsConnectingServer = false;
                    } finally {
                        releaseWakeLock();
                    }
                    return finalClientID;
                }
            });

            try {
                // run on the worker thread
                mExecutorService.execute(futureTask);
            } catch (RejectedExecutionException ree) {
                ree.printStackTrace();
            }
        }
    }

    private void disconnect() {
        try {
            if (mqttProtocol != null) {
                mqttProtocol.disconnect();
            }
        } catch (MqttException e) {
            LogUtils.e(e, "disconnect failed");
        }
    }

    /**
     * Example: tryTime 0 gives 1 minute, tryTime 3 gives 8 minutes, and tryTime 7 is capped at 5,
     * giving 32 minutes.
     */
    private int getReconnectInterval() {
        int delta = 1 << Math.min(tryTime, MAX_TRY_TIME);
        return delta * ONE_MINUTE;
    }

    /**
     * With no network it waits for connectivity and leaves tryTime unchanged. Otherwise the delay
     * is computed before the increment, so the first retry waits 1 minute.
     */
    private void scheduleReconnect() {
        if (!NetworkUtils.isActiveNetworkAvailable(this)) {
            registerNetworkListener();
        } else {
            scheduleReconnect(getReconnectInterval());
            tryTime++;
        }
    }

    /**
     * Subscribes one topic at a time and skips empty entries, so "a,,b" subscribes only "a" and
     * "b".
     */
    private void subscribe(String[] topics) {
        if (mqttProtocol != null && topics != null && topics.length > 0) {
            for (String topic : topics) {
                subscribe(topic);
            }
        }
    }

    private void subscribe(String topic) {
        if (mqttProtocol != null && !TextUtils.isEmpty(topic)) {
            mqttProtocol.subscribe(topic);
        }
    }

    /**
     * Subscribes the whole stored set in one call; it runs on the worker after each successful
     * connect.
     */
    private void subscribeAll() {
        if (mqttProtocol != null && getTopics() != null && getTopics().size() > 0) {
            mqttProtocol.subscribe(getTopics().toArray(new String[0]));
        }
    }

    private void unsubscribe(String[] topics) {
        if (mqttProtocol != null && topics != null && topics.length > 0) {
            mqttProtocol.unsubscribe(topics);
        }
    }

    /**
     * Falls back to an empty set when nothing is stored, so callers can always add to or remove
     * from the returned shared set.
     */
    private Set<String> getTopics() {
        if (mTopics == null) {
            mTopics = PreferenceUtils.getTopics(this);
        }
        if (mTopics == null) {
            mTopics = new HashSet<String>();
        }
        return mTopics;
    }

    /**
     * Records the IN_CONNECT_SCHEDULE status, then sets an RTC_WAKEUP alarm that restarts this
     * service with REGISTER_APP after the given delay.
     */
    private void scheduleReconnect(long startInterval) {
        PreferenceUtils.saveMqttStatus(this, ArteryConstants.MQTT_STATUS_IN_CONNECT_SCHEDULE);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, getClass());
        i.setAction(ACTION_REGISTER_APP);
        // A request code taken from the current time makes each PendingIntent distinct, so a new
        // alarm does not replace one that is already pending.
        PendingIntent pi = PendingIntent.getService(this, (int) System.currentTimeMillis(),
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAt = System.currentTimeMillis() + startInterval;
        am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        if (DebugConfig.isDebug()) {
            LogUtils.d2f(this, "scheduleReconnect at " + TimeUtils.fromTimestampToString(triggerAt));
        }
    }

    /**
     * Type 0 waits for connectivity, 1 uses the backoff delay, 2 waits one minute and 3 waits five
     * minutes; any other value schedules nothing.
     */
    private void delayConnect(Context context) {
        final int networkType = NetworkUtils.getNetworkType(context);
        // network types as reported by NetworkUtils.getNetworkType
        switch (networkType) {
            case 0:
                registerNetworkListener();
                break;
            case 1:
                scheduleReconnect();
                break;
            case 2:
                scheduleReconnect(ONE_MINUTE);
                break;
            case 3:
                scheduleReconnect(5 * ONE_MINUTE);
                break;
        }
    }

    /**
     * Registered only while waiting for a network; when connectivity changes and a network is
     * active, it unregisters itself and then picks a delay by network type.
     */
    BroadcastReceiver mNetworkConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && context != null) {
                if (NetworkUtils.isActiveNetworkAvailable(context)) {
                    unregisterNetworkListener();
                    delayConnect(context);
                }
            }
        }
    };
    /**
     * Handles control broadcasts on the main thread. Topic changes update and persist the set at
     * once, and the MQTT call is then queued on the worker.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UNREGISTER_APP.equals(intent.getAction())) {
                handleStopService(intent);
            } else if (ACTION_QUERY_STATUS.equals(intent.getAction())) {
                broadcastStatusChange();
            } else if (ACTION_RUDE_RECONNECT.equals(intent.getAction())) {
                long interval = intent.getLongExtra(EXTRA_INTERVAL, 0);
                long timeout = intent.getLongExtra(EXTRA_TIMEOUT, 0);
                PreferenceUtils.setRudeReconnect(ArteryService.this, interval, timeout);
                checkToStartRudeReconnect();
            } else if (ACTION_SUBSCRIBE_TOPIC.equals(intent.getAction())) {
                String topicList = intent.getStringExtra(EXTRA_TOPICS);

                LogUtils.d2f(ArteryService.this, "receive subscribe topic intent, " + topicList);
                String[] topicAry = null;
                if (!TextUtils.isEmpty(topicList)) {
                    // Splits on commas without trimming, so "a, b" yields "a" and " b".
                    topicAry = topicList.split(",");
                }
                if (topicAry != null) {
                    final String[] finalTopic = topicAry;
                    for (String topic : finalTopic) {
                        getTopics().add(topic);
                    }
                    PreferenceUtils.setTopics(ArteryService.this, getTopics());
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            subscribe(finalTopic);
                        }
                    });
                }
            } else if (ACTION_UNSUBSCRIBE_TOPIC.equals(intent.getAction())) {
                String topicList = intent.getStringExtra(EXTRA_TOPICS);
                LogUtils.d2f(ArteryService.this, "receive unsubscribe topic intent, " + topicList);
                String[] topicAry = null;
                if (!TextUtils.isEmpty(topicList)) {
                    topicAry = topicList.split(",");
                }
                if (topicAry != null) {
                    final String[] finalTopic = topicAry;
                    for (String topic : finalTopic) {
                        getTopics().remove(topic);
                    }
                    PreferenceUtils.setTopics(ArteryService.this, getTopics());
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            unsubscribe(finalTopic);
                        }
                    });
                }
            }
        }
    };

    /**
     * A stored interval of 0 or less disables the periodic alarm. Request code 0 with
     * FLAG_CANCEL_CURRENT cancels the previous PendingIntent, so only the newest periodic alarm
     * can start the service.
     */
    private void checkToStartRudeReconnect() {
        long interval = PreferenceUtils.getRudeReconnect(this);
        if (interval > 0) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(this, getClass());
            i.setAction(ACTION_REGISTER_APP);
            PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            long triggerAt = System.currentTimeMillis() + interval;
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        }
    }

    /**
     * Answers QUERY_STATUS and also reports each connect result or lost connection, with the live
     * connected flag and the last saved status.
     */
    private void broadcastStatusChange() {
        Intent intent = new Intent(ACTION_MQTT_STATUS);
        intent.putExtra(EXTRA_CONNECTED, mqttProtocol.isConnected());
        intent.putExtra(EXTRA_STATUS, PreferenceUtils.getMqttStatus(this));
        sendBroadcast(intent);
    }

    private void broadcastServiceSuicide() {
        Intent intent = new Intent(ACTION_SERVICE_SUICIDE);
        sendBroadcast(intent);
    }

    /**
     * Sends the device id only when one has been stored.
     */
    private void broadcastDeviceId() {
        String deviceId = PreferenceUtils.getDeviceID(this);
        if (!TextUtils.isEmpty(deviceId)) {
            Dispatcher.sendDeviceID(this, deviceId);
        }
    }

    /**
     * Receives connection results, losses and messages from MqttProtocol; each handler holds a
     * wake lock briefly while it works.
     */
    class ArteryMqttCallback implements MqttProtocol.ConnectCallback {

        @Override
        public void onConnectSuccess() {

            // The worker releases this lock after subscribeAll, so subscribing happens while the
            // device is kept awake.
            acquireWakeLock(2 * 1000L);
            PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_CONNECTED);
            broadcastStatusChange();
            broadcastDeviceId();
            // Drops the network listener, resets the backoff and logs a summary of the connection.
            cancelReconnect();
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    subscribeAll();
                    releaseWakeLock();
                }
            });
            // Clearing the flag lets the next connectMQTT call proceed.
            mIsConnectingServer = false;

        }

        @Override
        public void onConnectFail(Throwable throwable) {
            acquireWakeLock(2 * 1000L);
            PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_CONNECT_FAIL);
            broadcastStatusChange();
            // Retries with exponential backoff, or waits for a network if none is available.
            scheduleReconnect();
            mIsConnectingServer = false;
            releaseWakeLock();
        }

        @Override
        public void connectionLost(Throwable throwable) {
            acquireWakeLock(2 * 1000L);
            PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_LOST_CONNECTION);
            // If no connect has ever succeeded, lastTimeConnect is 0, so aliveTime is the whole
            // epoch time and the connection counts as long-lived.
            long aliveTime = System.currentTimeMillis() - lastTimeConnect;
            shortLiveConnectCount.set(0);
            if (DebugConfig.isDebug()) {
                String msg = "connectionlost, connection alive : " + (aliveTime / 1000) + "s\n";
                String reason = "lost reason :" + throwable.getMessage() + "\n";
                LocationUtils.getLocation(ArteryService.this);
                LogUtils.d2f(ArteryService.this, msg + reason + "connectionlost");
                LogUtils.d("connectionlost");
            }

            broadcastStatusChange();
            // When not stuck, the retry delay depends on the network type; otherwise it records
            // the suicide status, broadcasts it and stops the service.
            if (!isPushServiceStuck(aliveTime)) {
                delayConnect(ArteryService.this);
            } else {
               String msg = "Too many times of short live connect! stop service to avoid more custom wast!!! \n" +
                        "XXXXXXX Stop my self XXXXXXX \n";
                LogUtils.d2f(ArteryService.this, msg);
                LogUtils.d(msg);
                PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_SUICIDE);
                broadcastServiceSuicide();
                stopSelf();
            }
            releaseWakeLock();
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            try {
                acquireWakeLock(2000L);
                // The payload is decoded with the platform default charset, only for logging.
                LogUtils.d("messageArrived:" + new String(mqttMessage.getPayload()));
                MqttPayLoad mqttPayLoad = mqttProtocol.parseMessage(mqttMessage);
                // Only payloads with both a target and a message are dispatched. Parse errors are
                // printed, and the finally block still releases the lock.
                if (mqttPayLoad != null && mqttPayLoad.target != null && mqttPayLoad.message != null) {
                    Dispatcher.sendMessageReceived(ArteryService.this, mqttPayLoad, topic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseWakeLock();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
        }
    }

    /**
     * Called on a successful connection. It drops the network listener, resets tryTime, stamps the
     * first-connect time once, and writes a summary of the network, client id and keep-alive
     * interval to the log file.
     */
    private void cancelReconnect() {
        unregisterNetworkListener();
        tryTime = 0;
        if (lastTimeConnect <= 0) {
            lastTimeConnect = System.currentTimeMillis();
        }

        String clientId = PreferenceUtils.getClientID(ArteryService.this);
        StringBuilder sb = new StringBuilder();
        sb.append("Connection setup successful!! using wifi :"
                + NetworkUtils.isUsingWifi(ArteryService.this) + "\n");
        if (!NetworkUtils.isUsingWifi(ArteryService.this)) {
            sb.append("Current network type : "
                    + NetworkUtils.getOperator(ArteryService.this) + " "
                    + NetworkUtils.getNetworkTypeName(ArteryService.this) + "\n");
        }

        LocationUtils.getLocation(ArteryService.this);
        sb.append("Connection client id :" + clientId + "\n");
        sb.append("Connection heart beat interval: "
                + mqttProtocol.getKeepAliveInterval() + "s");
        LogUtils.d2f(ArteryService.this, sb.toString());
    }

    private void registerNetworkListener() {
        if (!isRegisteredReceiver) {
            // The WAIT_NETWORK_AVAILABLE status is saved only when the listener is newly
            // registered.
            PreferenceUtils.saveMqttStatus(ArteryService.this, ArteryConstants.MQTT_STATUS_WAIT_NETWORK_AVAILABLE);
            LogUtils.d("register network listener");
            LogUtils.d2f(ArteryService.this, "register network listener ");
            IntentFilter networkIntentFilter = new IntentFilter();
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkConnectivityReceiver, networkIntentFilter);
            isRegisteredReceiver = true;
        }
    }

    private void unregisterNetworkListener() {
        if (isRegisteredReceiver) {
            LogUtils.d("unregister network listener");
            LogUtils.d2f(ArteryService.this, "unregister network listener ");
            try {
                unregisterReceiver(mNetworkConnectivityReceiver);
            } catch (Exception e) {
                LogUtils.e(TAG, "onDestroy unregisterNetworkListener error:" + e);
            }
            // The flag is cleared even if unregistering threw, so a later register starts fresh.
            isRegisteredReceiver = false;
        }
    }

    /**
     * Example: with a 60-second keep-alive, a connection that lived 100 seconds is under 120 and
     * counts as short-lived, but only while a network is active. One that lived 150 seconds resets
     * the count.
     */
    private boolean isPushServiceStuck(long aliveTime) {
        // more than 5 short live connections means the mqtt service is stuck.
        if ((aliveTime / 1000) < mqttProtocol.getKeepAliveInterval() * 2) {
            if (NetworkUtils.isActiveNetworkAvailable(this)) {
                shortLiveConnectCount.incrementAndGet();
            }
        } else {
            shortLiveConnectCount.set(0);
        }
        return shortLiveConnectCount.get() > MAX_SHORT_LIVE_CONNECT_COUNT;
    }

    /**
     * The wake lock is timed and expires on its own; the Wi-Fi lock has no timeout and is taken
     * only when not already held. Failures are logged rather than thrown.
     */
    private void acquireWakeLock(long timeout) {
        synchronized (mLock) {
            try {
                getWakeLock().acquire(timeout);
                if (!getWifiLock().isHeld()) {
                    getWifiLock().acquire();
                }
            } catch (Throwable t) {
                LogUtils.e(TAG, t);
            }
        }
    }

    /**
     * Null checks are needed because both locks are created lazily on the first acquire.
     */
    private void releaseWakeLock() {
        synchronized (mLock) {
            try {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                if (mWifiLock != null && mWifiLock.isHeld()) {
                    mWifiLock.release();
                }
            } catch (Throwable t) {
                LogUtils.e(TAG, t);
            }
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off. Below Honeycomb, reference
     * counting is off, so one release drops the lock however many times it was acquired.
     */
    private PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ArteryService");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mWakeLock.setReferenceCounted(false);
            }
        }
        return mWakeLock;
    }

    private WifiManager.WifiLock getWifiLock() {
        if (mWifiLock == null) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio at full performance while the lock is
            // held.
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ArteryService");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mWifiLock.setReferenceCounted(false);
            }
        }
        return mWifiLock;
    }
}
