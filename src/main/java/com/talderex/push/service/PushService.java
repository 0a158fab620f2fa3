/*
 * Runs a long-lived Android service that keeps one MQTT connection to a broker, passes each
 * incoming message to a message processor and fans it out to bound clients through AIDL callbacks.
 * Requests reach it as start and alarm intents through onStartCommand, as permission-guarded
 * command broadcasts and as binder calls, and these paths meet in the same do* methods. Connect,
 * disconnect, reconnect, subscribe and ping work runs on one single-thread executor, and volatile
 * flags turn away duplicate requests of the same kind. AlarmManager alarms drive backoff retries,
 * an hourly forced reconnect and delayed restarts, while each status change is saved, logged and,
 * in debug builds, broadcast.
 */
package com.talderex.push.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.push.BuildConfig;
import com.talderex.push.DebugConfig;
import com.talderex.push.IPushService;
import com.talderex.push.IPushServiceCallback;
import com.talderex.push.ServiceConst;
import com.talderex.push.internal.DebugSender;
import com.talderex.push.internal.Globals;
import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.NetworkUtils;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.mqtt.MqttConfig;
import com.talderex.push.processor.MessageProcessor;
import com.talderex.push.processor.MessageProcessorFactory;
import com.talderex.push.utils.ArteryUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.AndroidPingSender;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 核心 Service，管理来自服务器下发的信息。
 */
@SuppressWarnings("unused")
public class PushService extends Service implements ServiceConst {

    /**
     * Also names the partial wake lock created in getWakeLock.
     */
    private static final String TAG = "DPush-v206:" + PushService.class.getSimpleName();

    private Context getContext() {
        return getApplicationContext();
    }

    private Application getApp() {
        return getApplication();
    }

    /**
     * Created in initService by the factory; every broker message, and every message injected
     * through handleSetMessage, passes through its process call before clients are notified.
     */
    private MessageProcessor mProcessor;
    /**
     * Backs logv through loge; it is set in initService, so nothing may log through those helpers
     * before initService has run.
     */
    private DebugSender mDebugSender;
    /**
     * Guards acquire and release of the shared wake lock, so the main thread, binder threads and
     * the executor thread do not interleave them.
     */
    private final Object mLock = new Object();

    // 服务信息
    private volatile String mProcessName;
    /**
     * Status code last passed to onStatusChanged; the value 10 written by suicide is what
     * isSuicide tests, and disconnectMQTT avoids overwriting it.
     */
    private volatile int mServiceStatus; // 服务状态
    /**
     * Wall-clock creation time; resetData sets it to zero, which makes getServiceAliveTime report
     * zero.
     */
    private volatile long mCreatedTime;
    /**
     * Wall-clock time of the last successful connect, zero while disconnected;
     * getMqttConnectedTime and the alive history derive durations from it.
     */
    private volatile long mLastConnected;
    /**
     * Time of the last received message, reset together with mLastConnected; getMqttActiveTime
     * treats zero as nothing received.
     */
    private volatile long mLastReceived;
    private volatile String mLastMessage;
    /**
     * Last error text for status bundles; each failing step overwrites it and only resetData
     * clears it.
     */
    private volatile String mLastError;

    // intent receivers
    private BroadcastReceiver mCommandReceiver;
    /**
     * Registered only while waiting for connectivity; it unregisters itself on the first connected
     * event, so at most one instance is live at a time.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Listens for screen on and off, each of which leads to a ping or a connect through
     * checkMqttPing.
     */
    private BroadcastReceiver mDeviceReceiver;

    /**
     * One worker thread, so MQTT operations never overlap; getExecutor builds a new one after
     * shutdown.
     */
    private ExecutorService mExecutor;
    /**
     * One partial wake lock shared by the connect path and message handling, created lazily in
     * getWakeLock.
     */
    private PowerManager.WakeLock mWakeLock; // for service work
    /**
     * Copy-on-write set, so callbacks can be added or removed while dispatch loops iterate it from
     * other threads.
     */
    private Set<IPushServiceCallback> mCallbacks;
    /**
     * Single MQTT client, built lazily by initMQTT and reused for the whole service lifetime.
     */
    private MqttClient mMqtt;

    // mqtt
    private volatile long mLastMqttPing;
    /**
     * Topics the service should be subscribed to, loaded from Settings on first use and saved back
     * after every subscribe or unsubscribe command.
     */
    private volatile Set<String> mTopics;
    /**
     * Number of retries scheduled in a row; getReconnectInterval turns it into a backoff delay and
     * a successful connect resets it to zero.
     */
    private volatile int mRetryCount = 0;
    /**
     * These flags are raised around the matching executor task, and a second request of the same
     * kind that arrives meanwhile returns early with a failure result.
     */
    private volatile boolean mDoConnecting;
    private volatile boolean mDoDisconnecting;
    private volatile boolean mDoReconnecting;
    private volatile boolean mDoMqttPing;

    // for information
    private volatile List<Long> mMqttAliveRecords;

    /**
     * Binder interface for client processes; each method forwards to a private method of the
     * service, and calls from other processes arrive on binder threads rather than the main
     * thread.
     */
    private final IPushService.Stub mBinder = new IPushService.Stub() {
        @Override
        public boolean isConnected() throws RemoteException {
            return PushService.this.isMqttConnected();
        }

        @Override
        public long getActiveTime() throws RemoteException {
            return PushService.this.getMqttActiveTime();
        }

        @Override
        public long getConnectedTime() throws RemoteException {
            return PushService.this.getMqttConnectedTime();
        }

        @Override
        public int getMqttStatus() throws RemoteException {
            // Goes through getMqtt, so a call made before initMQTT builds the client instead of
            // failing.
            return PushService.this.getMqtt().getConnState();
        }

        @Override
        public int getStatus() throws RemoteException {
            return PushService.this.getServiceStatusCode();
        }

        @Override
        public int getVersion() throws RemoteException {
            return BuildConfig.VERSION_CODE;
        }

        @Override
        public String getClientId() throws RemoteException {
            return PushService.this.getMyClientId();
        }

        @Override
        public String getDeviceId() throws RemoteException {
            return PushService.this.getMyDeviceId();
        }

        @Override
        public List<String> getTopics() throws RemoteException {
            // Returns a copy, so the caller cannot change the shared topic set.
            return new ArrayList<>(PushService.this.getSavedTopics());
        }

        @Override
        public void connect(boolean force) throws RemoteException {
            // Uses the same guarded connect path as every other caller; the null command means no
            // result is dispatched back.
            PushService.this.doConnectMQTT(null);
        }

        @Override
        public void disconnect() throws RemoteException {
            PushService.this.doDisconnectMQTT(null);
        }

        @Override
        public void reconnect() throws RemoteException {
            PushService.this.doReconnectMQTT(null);
        }

        @Override
        public void ping() throws RemoteException {
            PushService.this.doPingMQTT();
        }

        @Override
        public String getLastMessage() throws RemoteException {
            return PushService.this.getLastMessageRaw();
        }

        @Override
        public String getProcessName() {
            return PushService.this.getMyProcessName();
        }

        @Override
        public Bundle getDebug(boolean verbose) throws RemoteException {
            return PushService.this.dumpInfo(verbose);
        }

        @Override
        public void setMessage(String rawJson, String topic) throws RemoteException {
            // Argument order flips here: the interface takes the JSON first, the handler takes the
            // topic first.
            PushService.this.handleSetMessage(topic, rawJson);
        }

        @Override
        public void sendCommand(String command, Bundle extras) throws RemoteException {
            // Builds the same intent shape the command broadcast carries, so handleCommand treats
            // binder commands like broadcast ones; with no package_name extra there is no target,
            // so only callbacks receive the result.
            Intent intent = new Intent("com.talderex.artery.action.COMMAND");
            intent.putExtra("extra_command", command);
            intent.putExtras(extras);
            PushService.this.handleCommand(intent);
        }

        @Override
        public void registerCallback(IPushServiceCallback callback) {
            // Registered callbacks receive messages, status changes, command results, device IDs
            // and, in debug builds, every log line.
            PushService.this.addRemoteCallback(callback);
        }

        @Override
        public void unregisterCallback(IPushServiceCallback callback) {
            PushService.this.removeRemoteCallback(callback);
        }
    };

    public PushService() {

    }

    @Override
    public void onCreate() {
        // Order matters here: the helpers built in initService must exist before anything logs,
        // and the MQTT client is built before the first status change is saved.
        super.onCreate();

        Log.v(TAG, "onCreate()");

        // Process-wide running flag, cleared again in onDestroy.
        Globals.sServiceRunning = true;

        // Removed again in onDestroy and by the crash handler.
        ServiceUtils.createLockFile(this);

        initExceptionHandler();
        // Must come before initDebug and writeServiceLog, because logging uses mDebugSender and
        // dispatch iterates mCallbacks, both created here.
        initService();
        initDebug();
        writeServiceLog("service created, process=" + getMyProcessName());

        registerCommandReceiver();
        registerDeviceReceiver();
        initMQTT();
        // Status 1 marks creation; it is saved to Settings and, in debug builds, broadcast.
        onStatusChanged(1, "onCreate()");

        Settings.getInstance(this).checkOldDeviceId();
        Settings.getInstance(this).checkMaxSdkPackage();
    }

    private void initExceptionHandler() {
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default handler: on any uncaught exception it removes the lock
        // file, logs the stack trace, writes a crash file in debug builds and then kills its own
        // process.
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Context context = getApplicationContext();
                ServiceUtils.deleteLockFile(context);
                ex.printStackTrace();
                loge("service crashed, error: " + ArteryUtils.getStackTrace(ex));
                if (DebugConfig.DEBUG) {
                    ServiceUtils.writeCrashFile(context, ex);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void initDebug() {
        DebugConfig.load(this);
    }

    private void writeServiceStatus() {
        // Only debug builds write this one-line snapshot of connection, status, uptime, battery
        // and network to the file log.
        if (DebugConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(" connected=").append(isMqttConnected());
            sb.append(" status=").append(getServiceStatusCode());
            sb.append(" alive=").append(ArteryUtils.getReadableTime(getServiceAliveTime()));
            sb.append(" conn=").append(ArteryUtils.getReadableTime(getMqttConnectedTime()));
            sb.append(" bat=").append(ArteryUtils.getBatteryStatus(this));
            sb.append(" net=").append(NetworkUtils.getNetworkTypeName(this));
            sb.append("]");
            Logger.fd(TAG, sb.toString());
        }
    }

    private void writeServiceLog(String message) {
        // Always goes to logd; debug builds also write the message with the current connection age
        // to the file log.
        logd("" + message);
        if (DebugConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append(message);
            sb.append(" (");
            sb.append(" conn=").append(ArteryUtils.getReadableTime(getMqttConnectedTime()));
            sb.append(")");
            Logger.fd(TAG, sb.toString());
        }
    }

    private void initService() {
        // Sets the creation time, builds the callback set and a 50-entry history of connection
        // lifetimes, then creates the debug sender and the message processor.
        mCreatedTime = System.currentTimeMillis();

        // 客户端清单
        mCallbacks = new CopyOnWriteArraySet<>();

        // 记录最近连接
        mMqttAliveRecords = new BoundedLinkedList<>(50);

        mDebugSender = DebugSender.get(this);
        mProcessor = MessageProcessorFactory.newProcessor(this);
    }

    private MqttClient initMQTT() {
        if (mMqtt == null) {
            if (DebugConfig.DEBUG) {
                logv("initMQTT() new MqttProxy instance");
            }
            // The ping sender is given the MQTT_PING PendingIntent from getMqttPingPi, the same
            // one scheduleMqttPing and cancelScheduleMqttPing use.
            AndroidPingSender pingSender = new AndroidPingSender(this, getMqttPingPi());
            // The callback holds the service weakly and forwards connection loss and incoming
            // messages back to it.
            MqttCallback callback = new MqttConnectionCallback(this);
            if (DebugConfig.DEBUG) {
                AndroidPingSender.PingCallback pingCallback = new AndroidPingSender.PingCallback() {
                    @Override
                    public void onSchedule(long next) {
                        logi("PingSender, next mqtt ping schedule at " + ArteryUtils.formatDate(next));
                    }

                    @Override
                    public void onCancel() {
                        logv("PingSender, next mqtt ping cancelled.");
                    }
                };
                pingSender.setCallback(pingCallback);
            }

            // Device information is derived from the stored device ID and goes into the client
            // configuration together with the broker address from resources.
            String deviceInfo = ServiceUtils.getCurrentDeviceInfo(this, getMyDeviceId());
            MqttConfig config = new MqttConfig(
                    getString(com.talderex.push.R.string.mqtt_broker), 290, deviceInfo, pingSender, callback);
            mMqtt = new MqttClient(this, config);
        }
        return mMqtt;
    }

    /**
     * Never returns null: a missing client is built on demand, so every caller reaches the
     * instance initMQTT created.
     */
    private MqttClient getMqtt() {
        if (mMqtt == null) {
            initMQTT();
        }
        return mMqtt;
    }

    private void unRegisterCommandReceiver() {
        // Unregistering can throw if the receiver is not registered; the error is logged and the
        // field is cleared either way, so a later register call creates a new receiver.
        if (mCommandReceiver != null) {
            logv("unRegisterCommandReceiver()");
            try {
                unregisterReceiver(mCommandReceiver);
            } catch (Throwable ex) {
                loge("unRegisterCommandReceiver() error:" + ex);
            }
            mCommandReceiver = null;
        }
    }

    private void registerCommandReceiver() {
        if (mCommandReceiver == null) {
            mCommandReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DebugConfig.DEBUG) {
                        String fromPackage = intent.getStringExtra("package_name");
                        int fromVersion = intent.getIntExtra("service_version", 0);
                        logv("CommandReceiver.onReceive() command from " + fromPackage + "-v" + fromVersion);
                    }
                    String action = intent.getAction();
                    if ("com.talderex.artery.action.COMMAND".equals(action)) {
                        handleCommand(intent);
                        // Stops the ordered broadcast here, so receivers of lower priority do not
                        // handle the same command again.
                        abortBroadcast();
                    }
                }
            };
            logv("registerCommandReceiver()");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talderex.artery.action.COMMAND");
            // Only senders holding the CONTROL_SERVICE permission reach this receiver, because of
            // the permission argument.
            this.registerReceiver(mCommandReceiver, filter, "com.talderex.artery.CONTROL_SERVICE", null);
        }
    }

    private void unRegisterNetworkReceiver() {
        if (mNetworkReceiver != null) {
            logv("unRegisterNetworkReceiver()");
            try {
                unregisterReceiver(mNetworkReceiver);
            } catch (Throwable ex) {
                loge("unRegisterNetworkReceiver() error:" + ex);
            }
            mNetworkReceiver = null;
        }
    }

    private void registerNetworkReceiver(String from) {
        if (mNetworkReceiver == null) {
            logd("registerNetworkReceiver() on " + from);
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DebugConfig.DEBUG) {
                        logd("NetworkReceiver.onReceive() network changed, type=" + NetworkUtils.getNetworkTypeName(getApp()));
                    }
                    // Only a connected network ends the wait: the receiver unregisters itself
                    // first, then the reconnect strategy picks a delay from the new network type.
                    if (NetworkUtils.isConnected(getApp())) {
                        unRegisterNetworkReceiver();
                        handleNetworkChanged();
                    }
                }
            };
            // Status 9 records that the service is waiting for connectivity.
            onStatusChanged(9, "register network receiver, " + from);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(mNetworkReceiver, filter);
        }
    }

    private void unRegisterDeviceReceiver() {
        if (mDeviceReceiver != null) {
            logv("unRegisterDeviceReceiver()");
            try {
                unregisterReceiver(mDeviceReceiver);
            } catch (Throwable ex) {
                loge("unRegisterDeviceReceiver() error:" + ex);
            }
            mDeviceReceiver = null;
        }
    }

    private void registerDeviceReceiver() {
        if (mDeviceReceiver == null) {
            logd("registerDeviceReceiver()");
            mDeviceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DebugConfig.DEBUG) {
                        logv("Device.onReceive() device event action=" + action);
                    }
                    // Each screen event either pings a live connection or starts a connect when
                    // there is none.
                    checkMqttPing();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mDeviceReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky by default so the system restarts the service after killing it; such a restart
        // delivers a null intent, handled as a start without a caller.
        int result = Service.START_STICKY;
        if (intent == null) {
            logd("onStartCommand() intent is null");
            handleActionStart(null);
        } else {
            if (DebugConfig.DEBUG) {
                String fromPackage = intent.getStringExtra("package_name");
                int fromVersion = intent.getIntExtra("service_version", 0);
            }
            // Intents from callers go through the version check, which may stop this service
            // instead of handling them.
            result = checkVersion(intent);
        }
        return result;
    }

    private int checkVersion(Intent intent) {
        int result;
        // A missing extra reads as 0, so intents without a version never stop the service.
        // Example: a caller sending 7 to a service whose version code is 6 makes this copy stop,
        // disable its component and return START_NOT_STICKY so the system does not restart it.
        int version = intent.getIntExtra("service_version", 0);
        if (BuildConfig.VERSION_CODE < version) {
            logw("current service version is lower, stop self");
            suicide("current service version is lower");
            PackageUtils.disablePushService(this);
            result = Service.START_NOT_STICKY;
        } else {
            handleIntent(intent);
            result = Service.START_STICKY;
        }
        return result;
    }

    private void handleIntent(Intent intent) {
        // Routes intents by action; MQTT_PING and MQTT_RECONNECT come from alarms set in this
        // class, START from callers and from the backoff alarm.
        String action = intent.getAction();
        if ("com.talderex.artery.action.START".equals(action)) {
            handleActionStart(intent);
        } else if ("com.talderex.artery.action.QUERY".equals(action)) {
            handleQueryStatus(intent);
        } else if ("com.talderex.artery.action.MQTT_PING".equals(action)) {
            handleMqttPing(intent);
        } else if ("com.talderex.artery.action.MQTT_RECONNECT".equals(action)) {
            handleMqttReconnect(intent);
        } else if ("com.talderex.artery.action.COMMAND".equals(action)) {
            handleCommand(intent);
        } else if ("com.talderex.artery.action.SETTING".equals(action)) {
            int type = intent.getIntExtra("extra_type", 0);
        }
    }

    private void handleCommand(Intent intent) {
        // Commands arrive from the command broadcast, from onStartCommand and from the binder;
        // package_name names the app that should get the result, and unknown commands are only
        // logged in debug builds.
        String command = intent.getStringExtra("extra_command");
        String targetPackage = intent.getStringExtra("package_name");
        ServiceCommand cmd = new ServiceCommand(command, targetPackage);
        if ("com.talderex.artery.command.SUBSCRIBE_TOPIC".equals(command)) {
            handleSubscribeTopics(intent, cmd);
        } else if ("com.talderex.artery.command.UNSUBSCRIBE_TOPIC".equals(command)) {
            handleUnSubscribeTopics(intent, cmd);
        } else if ("com.talderex.artery.command.MQTT_PING".equals(command)) {
            handleMqttPing(intent);
        } else if ("com.talderex.artery.command.MQTT_RECONNECT".equals(command)) {
            handleMqttReconnect(intent);
        } else if ("com.talderex.artery.command.RESTART_SERVICE".equals(command)) {
            handleRestartService(cmd);
        } else if ("com.talderex.artery.command.KILL_SERVICE".equals(command)) {
            handleKillService(cmd);
        } else if ("com.talderex.artery.command.MQTT_CONNECT".equals(command)) {
            doConnectMQTT(cmd);
        } else if ("com.talderex.artery.command.MQTT_DISCONNECT".equals(command)) {
            doDisconnectMQTT(cmd);
        } else if ("com.talderex.artery.command.DUMP_INFO".equals(command)) {
            boolean verbose = intent.getBooleanExtra("extra_verbose", false);
            // On this path the dump is only written to the log; binder callers get the bundle from
            // getDebug.
            dumpInfo(verbose);
        } else if ("com.talderex.artery.command.SET_MESSAGE".equals(command)) {
            String topic = intent.getStringExtra("mqtt_topic");
            String rawJson = intent.getStringExtra("extra_message");
            handleSetMessage(topic, rawJson);
        } else {
            if (DebugConfig.DEBUG) {
                logw("handleCommand() unknown command=" + cmd);
            }
        }
    }

    private void handleKillService(ServiceCommand command) {
        logv("handleKillService()");
        // stopSelf inside suicide only requests the stop, so the result is still dispatched while
        // callbacks are registered.
        suicide("kill service");
        dispatchCommandResult(command, true, "ok");
    }

    private void handleUnSubscribeTopics(Intent intent, final ServiceCommand command) {
        // Topics arrive as one comma-separated string, e.g. "news,sports" becomes [news, sports];
        // an empty or missing string is dropped without dispatching any result.
        String tps = intent.getStringExtra("topics");
        logv("handleUnSubscribeTopics() topics=" + tps);
        if (!TextUtils.isEmpty(tps)) {
            String[] topics = tps.split(",");
            doUnSubscribeTopics(topics, command);
        }
    }

    private void doUnSubscribeTopics(final String[] topics, final ServiceCommand command) {
        logv("doSubscribeTopics() topics=" + Arrays.toString(topics));
        if (topics == null || topics.length == 0) {
            dispatchCommandResult(command, false, "topics is empty, ignore");
        } else {
            for (String topic : topics) {
                // The saved set and Settings change at once, before the broker answers, so later
                // connects will not resubscribe these topics even if the unsubscribe call fails.
                getSavedTopics().remove(topic);
            }
            Settings.getInstance(this).saveTopics(getSavedTopics());
            // The broker call runs on the executor, after any connect already queued.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    unsubscribe(topics, command);
                }
            };
            execute(runnable);
        }
    }

    private void handleSubscribeTopics(Intent intent, final ServiceCommand command) {
        String tps = intent.getStringExtra("topics");
        logv("handleSubscribeTopics() topics=" + tps);
        if (!TextUtils.isEmpty(tps)) {
            String[] topics = tps.split(",");
            doSubscribeTopics(topics, command);
        }
    }

    private void doSubscribeTopics(final String[] topics, final ServiceCommand command) {
        logv("doSubscribeTopics() topics=" + Arrays.toString(topics));
        if (topics == null || topics.length == 0) {
            dispatchCommandResult(command, false, "topics is empty, ignore");
        } else {
            for (String topic : topics) {
                // Added topics are saved right away, so subscribeSavedTopics restores them after
                // every later connect even if this subscribe fails.
                getSavedTopics().add(topic);
            }
            Settings.getInstance(this).saveTopics(getSavedTopics());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    subscribe(topics, command);
                }
            };
            // Queued on the same executor as connect, so it runs after any pending connect.
            getExecutor().execute(runnable);
        }
    }

    /**
     * Queues a resubscribe of every saved topic; the connect task does the same inline after a
     * successful connect.
     */
    private void doSubscribeSavedTopics() {
        logd("doSubscribeSavedTopics() isConnected=" + isMqttConnected());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                subscribeSavedTopics();
            }
        };
        execute(runnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logv("onBind() intent=" + ArteryUtils.dumpIntent(intent, true));
        // Every binder client gets the same stub instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logv("onUnbind() intent=" + ArteryUtils.dumpIntent(intent, true));
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The disconnect is queued before the executor is shut down; shutdown still runs tasks
        // already queued, so the disconnect completes after this method returns.
        ServiceUtils.deleteLockFile(this);
        doDisconnectMQTT(null);
        destroyExecutors();
        // Cancelling the backoff alarm keeps it from starting the service again after destruction.
        cancelScheduleReconnect("onDestroy");
        unRegisterCommandReceiver();
        unRegisterNetworkReceiver();
        unRegisterDeviceReceiver();
        // Status 10 means suicide ran; any other status means the service was stopped from
        // outside, recorded as status 11.
        if (!isSuicide()) {
            // 系统杀掉，或者其他应用杀掉 service
            onStatusChanged(11, "(unknown reason)");
        } else {
            // 主动调用 stopSelf();
            dispatchStatusChanged(false);
        }

        writeServiceLog("service destroyed for (unknown reason)");
        Log.v(TAG, "onDestroy()");

        Globals.sServiceRunning = false;
        Globals.sServerConnected = false;
        super.onDestroy();
        // Runs last, so the status broadcast above can still reach registered callbacks.
        resetData();
    }

    /**
     * Status, topics and the alive history are kept; only retry count, timestamps, last message,
     * last error and the callback set are cleared.
     */
    private void resetData() {
        mRetryCount = 0;
        mCreatedTime = 0;
        mLastReceived = 0;
        mLastConnected = 0;
        mLastMessage = null;
        mLastError = null;
        mCallbacks.clear();
    }

    private void onMqttConnectionSuccess() {
        // The previous connect time is formatted before it is overwritten, so the log shows when
        // the last connection began.
        String formatConnected = ArteryUtils.formatDate(mLastConnected);
        String lastConnected = "mqtt connected, last at " + formatConnected + " clientId:=" + getMyClientId();
        writeServiceLog(lastConnected);

        long now = System.currentTimeMillis();
        mLastConnected = now;
        mLastReceived = now;

        Globals.sServerConnected = true;
        onStatusChanged(2, "mqtt connected");

        // A success ends every retry path: the backoff count, the network wait, the delayed
        // service start and the pending backoff alarm are all cleared.
        resetRetryCount();
        unRegisterNetworkReceiver();
        cancelScheduleServiceStart("onMqttConnectionSuccess");
        cancelScheduleReconnect("onMqttConnectionSuccess");
        // Arms the hourly forced reconnect; handleConnectionLost cancels it again.
        scheduleMqttReconnect();
    }

    private void onMqttConnectionFailed(Throwable error) {
        // error is null when connect returned without an exception or no client ID could be
        // obtained.
        if (DebugConfig.DEBUG) {
            String log = "mqtt connect failed, error=" + error + " clientId=" + getMyClientId();
            writeServiceLog(log);
        }

        onStatusChanged(5, "mqtt connect failed");
        mLastConnected = 0;
        mLastReceived = 0;
        Globals.sServerConnected = false;

        // Chooses between a backoff alarm and waiting for the network.
        checkScheduleReconnect("onMqttConnectionFailed");
    }

    private void onMqttConnectionLost(Throwable ex) {
        long last = 0;
        // The lifetime goes into the 50-entry history in seconds; e.g. a connection made 125,400
        // ms earlier records 125, and a loss without a recorded connect records 0.
        if (mLastConnected > 0) {
            last = System.currentTimeMillis() - mLastConnected;
        }
        mMqttAliveRecords.add(last / 1000); // unit is second

        mLastConnected = 0;
        mLastReceived = 0;
        mLastError = "onMqttConnectionLost() error:" + ex;
        Globals.sServerConnected = false;

        if (DebugConfig.DEBUG) {
            ex.printStackTrace();
            logw("onMqttConnectionLost() connected: " + ArteryUtils.getReadableTime(last));
            logv("onMqttConnectionLost() alives:" + mMqttAliveRecords);
            writeServiceLog("mqtt connection lost, error=" + ex.getMessage() + " clientId=" + getMyClientId());
        }
        onStatusChanged(4, "mqtt lost");
        // Stops the hourly reconnect alarm and schedules a new attempt based on the network type.
        handleConnectionLost();
    }

    private void onMqttMessageReceived(String topic, MqttMessage message) {
        if (DebugConfig.DEBUG) {
            logv("onMqttMessageReceived() raw=" + message);
        }

        // The payload is decoded as UTF-8 once, and the same text is stored, processed and
        // dispatched.
        String payloadContent = new String(message.getPayload(), CHARSET_UTF8);
        try {
            mLastReceived = System.currentTimeMillis();
            mLastMessage = payloadContent;
            // A one-second wake lock keeps the device awake while the processor runs; the finally
            // block releases it, and any throw is only logged, so callbacks are skipped for that
            // message.
            acquireWakeLock(1000, "onMqttMessageReceived");
            mProcessor.process(topic, message);
            dispatchMessageReceived(topic, payloadContent);
        } catch (Throwable ex) {
            loge("onMqttMessageReceived() error:" + ex);
        } finally {
            releaseWakeLock("onMqttMessageReceived");
        }
    }

    private void onStatusChanged(int status, String from) {
        // Status is kept in the field, in a process-wide global and in Settings, so it survives a
        // restart; only debug builds broadcast each change.
        mServiceStatus = status;
        Globals.sServiceStatus = status;
        Settings.getInstance(this).saveServiceStatus(status);
        logd("onStatusChanged() status is " + getServiceStatusMessage() + " action: " + from);
        writeServiceStatus();

        if (DebugConfig.DEBUG) {
            dispatchStatusChanged(true);
        }
    }

    private boolean isMqttConnected() {
        // Asks the live client each time and refreshes the global connected flag as a side effect.
        boolean connected = mMqtt != null && mMqtt.isConnected();
        Globals.sServerConnected = connected;
        return connected;
    }

    private int getServiceStatusCode() {
        return mServiceStatus;
    }

    private boolean isSuicide() {
        return mServiceStatus == 10;
    }

    private int getMqttStatusCode() {
        // Falls back to 4 when no client has been built.
        return mMqtt != null ? mMqtt.getConnState() : 4;
    }

    private String getServiceStatusMessage() {
        return ArteryUtils.getMessageByServiceStatus(getServiceStatusCode());
    }

    private String getMqttStateMessage() {
        return ArteryUtils.getMessageByMqttStatus(getMqtt().getConnState());
    }

    private void suicide(String from) {
        // Status 10 must be set before stopSelf, because onDestroy and disconnectMQTT check it
        // through isSuicide.
        String message = "suicide, stop service for  " + from;
        writeServiceLog(message);
        onStatusChanged(10, "suicide");
        stopSelf();
    }

    private void execute(Runnable runnable) {
        // Catches rejection and other failures, so callers on the main or binder threads never see
        // an exception from queueing.
        try {
            getExecutor().execute(runnable);
        } catch (Throwable ex) {
            loge("execute() ex=" + ex);
        }
    }

    private ExecutorService getExecutor() {
        // A shut-down executor cannot accept tasks, so a new single-thread executor replaces it.
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            // 用于单线程执行
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    private void destroyExecutors() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    private void handleRestartService(ServiceCommand command) {
        logv("handleRestartService() ");
        // Stops now and arms a one-shot START broadcast alarm 30,000 ms later.
        suicide("force restart service");
        dispatchCommandResult(command, true, "will start service 30s later.");
        scheduleServiceStart(30000);
    }

    private void handleSetMessage(String topic, String rawJson) {
        // rawJson must not be null. The injected text follows the same path as a broker message,
        // including processing and client callbacks.
        MqttMessage message = new MqttMessage(rawJson.getBytes(CHARSET_UTF8));
        onMqttMessageReceived(topic, message);
    }

    private void handleMqttReconnect(Intent intent) {
        if (DebugConfig.DEBUG) {
            // AlarmManager fills EXTRA_ALARM_COUNT with the number of alarms this delivery covers.
            int count = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, 0);
            writeServiceLog("mqtt reconnect, alarm count=" + count);
        }
        String targetPackage = intent.getStringExtra("package_name");
        // Wraps the alarm intent as a command, so a result can go back to the named package if
        // there is one.
        ServiceCommand command = new ServiceCommand("com.talderex.artery.command.MQTT_RECONNECT", targetPackage);
        doReconnectMQTT(command);
    }

    private void forceMqttReconnect() {
        doReconnectMQTT(null);
    }

    private void doReconnectMQTT(final ServiceCommand command) {
        // Three cases: a reconnect already running reports failure; no connection falls back to a
        // plain connect, which dispatches no result for this command; otherwise disconnect and
        // connect run together on the executor.
        if (mDoReconnecting) {
            logi("doReconnectMQTT() task is running, ignore.");
            dispatchCommandResult(command, false, "reconnect task is running, ignore");
        } else if (!isMqttConnected()) {
            logi("doReconnectMQTT() not connected, start connect.");
            doConnectMQTT(null);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mDoReconnecting = true;
                    long s = SystemClock.elapsedRealtime();
                    reconnectMQTT(command);
                    logd("doReconnectMQTT() using " + (SystemClock.elapsedRealtime() - s) + " ms");
                    mDoReconnecting = false;
                }
            };
            execute(runnable);
        }
    }

    private void handleMqttPing(Intent intent) {
        checkMqttPing();
    }

    private void checkMqttPing() {
        // Shared by the ping alarm, screen events and start requests: ping if connected, otherwise
        // connect.
        if (isMqttConnected()) {
            logi("checkMqttPing() connected, send ping.");
            doPingMQTT();
        } else {
            logi("checkMqttPing() not connected, start connect.");
            doConnectMQTT(null);
        }
    }

    private void doPingMQTT() {
        // Pings are throttled: a running ping, or one started under 60 s ago, drops the request.
        // Example: a request 45,000 ms after the last one logs 45 s and returns. mLastMqttPing
        // starts at 0, so the first request always passes.
        if (mDoMqttPing) {
            logv("doPingMQTT() ping task running, ignore");
        } else {
            long now = System.currentTimeMillis();
            long elapse = now - mLastMqttPing;
            writeServiceLog("mqtt ping, last at " + elapse / 1000 + "s ago.");
            if (elapse < 60 * 1000) {
                logw("doPingMQTT() last ping at " + (elapse / 1000) + "s ago, ignore");
            } else {
                mLastMqttPing = now;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long s = SystemClock.elapsedRealtime();
                        checkPingMQTT();
                        long using = SystemClock.elapsedRealtime() - s;
                        logd("mqtt ping using " + using + " ms");
                        mDoMqttPing = false;
                    }
                };
                // Raised before queueing, so requests arriving while the task waits in the queue
                // are also dropped; the task lowers it when done.
                mDoMqttPing = true;
                execute(runnable);
            }
        }
    }

    private boolean checkPingMQTT() {
        // Returns true unless the client's ping throws; the client's own return value is only
        // logged, and the logged error prefers the exception's cause.
        boolean pong = true;
        long connectedTime = getMqttConnectedTime();
        logd("checkPingMQTT() connected time:" + ArteryUtils.getReadableTime(connectedTime));
        try {
            logv("checkPingMQTT() start");
            boolean ret = getMqtt().ping();
            logv("checkPingMQTT() end, ret=" + ret);
        } catch (Throwable ex) {
            pong = false;
            mLastError = "checkPingMQTT() error:" + ex;
            if (DebugConfig.DEBUG) {
                writeServiceLog("mqtt ping, error=" + (ex.getCause() == null ? ex : ex.getCause()).getMessage());
            }
        }
        return pong;
    }

    private void handleActionStart(Intent intent) {
        ServiceCommand source = null;
        // A null intent is a sticky restart; otherwise the calling app's package and version are
        // read, the device ID is sent to that app, and the version is stored only when it changed.
        if (intent != null) {
            Settings settings = Settings.getInstance(this);
            String appPackage = intent.getStringExtra("package_name");
            String appVersion = intent.getStringExtra("version_name");
            logv("handleActionStart() from package:" + appPackage + "-v" + appVersion);

            if (!TextUtils.isEmpty(appPackage) && !TextUtils.isEmpty(appVersion)) {
                dispatchDeviceId(appPackage);
                String ver = settings.getAppPackage(appPackage);
                if (!appVersion.equals(ver)) {
                    settings.saveAppPackage(appPackage, appVersion);
                }
            }
            // Carries the caller's package, so the connect result can be sent back to it.
            source = new ServiceCommand("com.talderex.artery.command.START", appPackage);
        } else {
            logv("handleActionStart() from null intent");
        }
        checkActionStart(intent, source);
    }

    private void checkActionStart(Intent intent, ServiceCommand command) {
        // A live connection is only pinged, subject to the 60 s throttle; otherwise a guarded
        // connect starts.
        if (isMqttConnected()) {
            handleMqttPing(intent);
        } else {
            doConnectMQTT(command);
        }
    }

    private void doDisconnectMQTT(final ServiceCommand command) {
        // Disconnect always goes through the executor, even when nothing is connected.
        if (mDoDisconnecting) {
            logi("doDisconnectMQTT() task is running, ignore.");
            dispatchCommandResult(command, false, "disconnect task is running, ignore");
        } else {
            logv("doDisconnectMQTT() is connected=" + isMqttConnected());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mDoDisconnecting = true;
                    long s = SystemClock.elapsedRealtime();
                    disconnectMQTT(command);
                    logd("doDisconnectMQTT() using " + (SystemClock.elapsedRealtime() - s) + " ms");
                    mDoDisconnecting = false;
                }
            };
            execute(runnable);
        }
    }

    private void doConnectMQTT(final ServiceCommand command) {
        // A connect request ends early if one is already running or the client is already
        // connected; the latter counts as success, resets the backoff count and stops waiting for
        // the network.
        if (mDoConnecting) {
            logi("doConnectMQTT() task is running, ignore.");
            dispatchCommandResult(command, false, "connect task is running, ignore");
        } else if (isMqttConnected()) {
            resetRetryCount();
            unRegisterNetworkReceiver();
            logi("doConnectMQTT() is connected, ignore.");
            dispatchCommandResult(command, true, "is connected, ignore");
        } else {
            if (DebugConfig.DEBUG) {
                String type = NetworkUtils.getNetworkTypeName(this);
                logv("doConnectMQTT() network type is " + type);
            }
            // The 10 s wake lock is taken before queueing, so the device stays awake until the
            // task runs; the task releases it, and the timeout frees it if the task never runs.
            acquireWakeLock(10 * 1000, "connectMQTT");
            Runnable mqttConnectRunnable = new Runnable() {
                @Override
                public void run() {
                    mDoConnecting = true;
                    long s = SystemClock.elapsedRealtime();
                    // The client ID comes from Settings or, when that is empty, from a server
                    // request; it is saved before connecting, so later reconnects reuse it.
                    String id = getOrRequestClientId();
                    if (!TextUtils.isEmpty(id)) {
                        Settings.getInstance(getContext()).saveClientId(id);
                        connectMQTT(id, command);
                    } else {
                        logw("doConnectMQTT() can not get clientId.");
                        onMqttConnectionFailed(null);
                        dispatchCommandResult(command, false, "can not get clientId");
                    }
                    long using = SystemClock.elapsedRealtime() - s;
                    logd("doConnectMQTT() using " + using + " ms");
                    mDoConnecting = false;
                    releaseWakeLock("connectMQTT");
                    // Topics are resubscribed only after the connect flag is lowered and the
                    // connection is confirmed.
                    if (isMqttConnected()) {
                        subscribeSavedTopics();
                    }
                }
            };
            execute(mqttConnectRunnable);
        }
    }

    private boolean connectMQTT(String id, final ServiceCommand command) {
        logv("connectMQTT() clientId=" + id);
        boolean connected = false;
        // Status 7 marks the attempt; the connection handlers then set status 2 on success or 5 on
        // failure.
        onStatusChanged(7, "start connect mqtt");
        MqttClient client = getMqtt();
        try {
            logv("connectMQTT() start, connected=" + client.isConnected());
            client.connect(id);
            if (client.isConnected()) {
                onMqttConnectionSuccess();
                dispatchCommandResult(command, true, "connect successful");
                connected = true;
            } else {
                onMqttConnectionFailed(null);
                dispatchCommandResult(command, false, "connect failed");
            }
            logv("connectMQTT() end, connected=" + client.isConnected());
        } catch (Throwable ex) {
            mLastError = "connectMQTT() error:" + ex;
            loge("connectMQTT() error:" + ex);
            // An exception does not prove failure: the client is checked again, and a connection
            // that came up anyway counts as success.
            if (client.isConnected()) {
                onMqttConnectionSuccess();
                dispatchCommandResult(command, true, "connect successful with error");
                connected = true;
            } else {
                onMqttConnectionFailed(ex);
                dispatchCommandResult(command, false, "connect error:" + ex);
            }
        } finally {
            // Lowered here as well as in the connect task, so reconnectMQTT, which calls this
            // method directly, also leaves the flag down.
            mDoConnecting = false;
        }
        return connected;
    }

    private String getOrRequestClientId() {
        String cid = getMyClientId();
        // Only an empty stored ID triggers the server request, marked by status 6; on failure the
        // empty value is returned and the caller reports a failed connect.
        if (TextUtils.isEmpty(cid)) {
            onStatusChanged(6, "request client id from server");
            try {
                cid = ServiceUtils.getClientId(this, getMyDeviceId());
                logv("getOrRequestClientId() result=" + cid);
            } catch (IOException ex) {
                mLastError = "connectMQTT() error:" + ex;
                loge("getOrRequestClientId() io exception, error:" + ex);
            } catch (Throwable ex) {
                if (DebugConfig.DEBUG) {
                    ex.printStackTrace();
                }
                mLastError = "connectMQTT() error:" + ex;
                loge("getOrRequestClientId() unknown error, error:" + ex);
            }
        } else {
            logi("getOrRequestClientId() have client id, ignore");
        }
        logv("getOrRequestClientId() clientId=" + cid);
        return cid;
    }

    private void reconnectMQTT(ServiceCommand command) {
        logv("reconnectMQTT() isConnected=" + isMqttConnected() + ", disconnecting...");
        // Disconnects and connects inline on the current thread, the executor thread when called
        // from doReconnectMQTT, reusing the stored client ID rather than requesting a new one.
        disconnectMQTT(null);
        logv("reconnectMQTT() isConnected=" + isMqttConnected() + ", connecting...");
        String id = getMyClientId();
        connectMQTT(id, command);
        logv("reconnectMQTT() isConnected=" + isMqttConnected() + ", done");
    }

    private String getMyClientId() {
        String id = Settings.getInstance(this).getClientId();
        return id;
    }

    private String getLastMessageRaw() {
        // Empty text instead of null, so binder callers always get a string.
        return mLastMessage == null ? "" : mLastMessage;
    }

    private long getServiceAliveTime() {
        // These durations are the current time minus a stored timestamp, with 0 meaning no
        // timestamp; e.g. a connect recorded 90,000 ms ago makes getMqttConnectedTime return
        // 90000.
        return mCreatedTime > 0 ? System.currentTimeMillis() - mCreatedTime : 0;
    }

    private long getMqttConnectedTime() {
        return mLastConnected > 0 ? System.currentTimeMillis() - mLastConnected : 0;
    }

    private long getMqttActiveTime() {
        return mLastReceived > 0 ? System.currentTimeMillis() - mLastReceived : 0;
    }

    private String getLastException() {
        return mLastError;
    }

    private Bundle dumpInfo(boolean verbose) {
        // Builds the full status bundle, adds running push processes and OS build info, and in
        // verbose mode merges the client's own dump; the result is also logged.
        Bundle bundle = createStatusBundle(true);
        fillExtrasInfo(bundle);
        if (verbose) {
            Bundle mqtt = getMqtt().dump();
            bundle.putAll(mqtt);
        }
        logi(ArteryUtils.toString(bundle));
        return bundle;
    }

    private void fillExtrasInfo(Bundle bundle) {
        if (bundle != null) {
            bundle.putString("processes_push", String.valueOf(PackageUtils.getRunningPushProcesses(this)));
            bundle.putString("os_build", ArteryUtils.getBuildInfo(true));
        }
    }

    private String getMyProcessName() {
        // Looked up once and cached for the service's lifetime.
        if (mProcessName == null) {
            mProcessName = PackageUtils.getCurrentServiceProcessName(this);
        }
        return mProcessName;
    }

    private boolean disconnectMQTT(ServiceCommand command) {
        boolean result = true;
        logv("disconnectMQTT() client id=" + getMyClientId());
        try {
            if (getMqtt() != null) {
                getMqtt().disconnect();
            }
            logd("disconnectMQTT() mqtt status: " + getMqttStatusCode());
            // Status 3 is skipped during suicide so that onDestroy still sees status 10.
            if (!isSuicide()) {
                onStatusChanged(3, "manual disconnect");
            }
            dispatchCommandResult(command, true, "ok");
        } catch (Throwable ex) {
            mLastError = "disconnectMQTT() error:" + ex;
            result = false;
            dispatchCommandResult(command, false, "error:" + ex);
            loge("disconnectMQTT() error:" + ex + " is connected:" + isMqttConnected());
        }
        return result;
    }

    private int getReconnectInterval() {
        // The delay doubles per retry from 30 s, with the exponent capped at 5: retry 0 gives
        // 30,000 ms, retry 3 gives 240,000 ms, and retry 7 is capped to factor 5, giving 960,000
        // ms.
        int factor = mRetryCount > 5 ? 5 : mRetryCount;
        return (1 << factor) * 30 * 1000;
    }

    private void checkScheduleReconnect(String from) {
        logv("checkScheduleReconnect() for:" + from);
        // With a network the backoff delay is used; without one no alarm is set and the retry
        // count does not grow, and the network receiver resumes the process later.
        if (NetworkUtils.isConnected(this)) {
            long interval = getReconnectInterval();
            scheduleReconnect(interval);
        } else {
            registerNetworkReceiver("check schedule reconnect");
        }
    }

    private boolean subscribe(final String[] topics, ServiceCommand command) {
        boolean sub = true;
        // An empty array returns false without dispatching any result.
        if (topics == null || topics.length == 0) {
            sub = false;
        } else {
            logv("subscribe() topics=" + Arrays.toString(topics));
            try {
                boolean ret = getMqtt().subscribe(topics);
                logv("subscribe() ret=" + ret);
                // Reported as success once the call returns without throwing, whatever ret says.
                dispatchCommandResult(command, true, "ok, topics is " + Arrays.toString(topics));
            } catch (Throwable ex) {
                loge("subscribe() error:" + ex);
                sub = false;
                dispatchCommandResult(command, false, "error: " + ex);
            }
        }
        return sub;
    }

    private boolean subscribeSavedTopics() {
        boolean sub = false;
        Set<String> topics = getSavedTopics();
        // Resubscribes the whole saved set with no command, so no result is dispatched; errors are
        // only logged.
        if (topics != null && !topics.isEmpty()) {
            logv("subscribeSavedTopics() topics=" + topics);
            try {
                String[] arr = topics.toArray(new String[]{});
                sub = subscribe(arr, null);
                logv("subscribeSavedTopics() ret=" + sub);
            } catch (Throwable ex) {
                logv("subscribeSavedTopics() error:" + ex);
            }
        }
        return sub;
    }

    private boolean unsubscribe(final String[] topics, ServiceCommand command) {
        boolean ret = true;
        logv("unsubscribe() topics=" + Arrays.toString(topics));
        if (topics == null || topics.length == 0) {
            ret = false;
        } else {
            try {
                logv("unsubscribe() start");
                // Only MqttException is caught here.
                boolean res = getMqtt().unsubscribe(topics);
                logv("unsubscribe() ret=" + res);
                dispatchCommandResult(command, true, Arrays.toString(topics));
            } catch (MqttException ex) {
                ret = false;
                dispatchCommandResult(command, false, "error:" + ex);
                loge("unsubscribe() error:" + ex);
            }
        }
        return ret;
    }

    private Set<String> getSavedTopics() {
        // Loaded lazily from Settings; an empty set replaces a null result, so callers never see
        // null.
        if (mTopics == null) {
            mTopics = Settings.getInstance(this).getTopics();
        }
        if (mTopics == null) {
            mTopics = new HashSet<>();
        }
        return mTopics;
    }

    private void scheduleReconnect(long delay) {
        logv("scheduleReconnect() delay=" + delay);
        // Status 8 marks a pending retry. The RTC_WAKEUP alarm fires the START service intent from
        // getRegisterPi, which re-enters onStartCommand and handleActionStart; setting it again
        // with the same PendingIntent replaces any earlier alarm.
        onStatusChanged(8, "schedule reconnect delay");
        long s = System.currentTimeMillis() + delay;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, s, getRegisterPi());
        writeServiceLog("schedule reconnect at " + ArteryUtils.formatDate(s) + " retry=" + mRetryCount);
        // Incremented after scheduling, so the first retry uses count 0 and waits 30 s.
        mRetryCount++;
    }

    private void cancelScheduleReconnect(String from) {
        logv("cancelScheduleReconnectService() for:" + from);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(getRegisterPi());
    }

    private PendingIntent getRegisterPi() {
        // Request code and action are fixed, so scheduleReconnect and cancelScheduleReconnect
        // always address the same pending alarm; FLAG_UPDATE_CURRENT refreshes its extras.
        Intent intent = IntentHandler.createIntent(this, "com.talderex.artery.action.START");
        intent.setClass(this, PushService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 网络变化，重连策略
     */
    private void scheduleReconnectStrategy() {
        // Picks a retry policy from the network type code: 0 waits for connectivity, 1 uses the
        // exponential backoff, 2 retries after 60,000 ms and 3 after 300,000 ms; any other value
        // schedules nothing.
        int type = NetworkUtils.getNetworkType(this);
        switch (type) {
            case 0:
                registerNetworkReceiver("no connection, delay connect");
                break;
            case 1:
                checkScheduleReconnect("network:WIFI");
                break;
            case 2:
                scheduleReconnect(60 * 1000);
                break;
            case 3:
                scheduleReconnect(5 * 60 * 1000);
                break;
        }
    }

    private void cancelScheduleMqttPing() {
        logv("cancelScheduleMqttPing()");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(getMqttPingPi());
    }

    private void scheduleMqttPing() {
        logv("scheduleMqttPing()");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Repeats at the client's keep-alive interval, first firing one interval from now; inexact
        // repeating lets the system batch it with other alarms.
        long interval = getMqtt().getKeepAliveInterval();
        long s = System.currentTimeMillis() + interval;
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, s, interval, getMqttPingPi());
        logd("scheduleMqttPing() at " + ArteryUtils.formatDate(s));
    }

    private PendingIntent getMqttPingPi() {
        // Explicit service intent with the MQTT_PING action; onStartCommand routes it to
        // checkMqttPing.
        Intent intent = new Intent("com.talderex.artery.action.MQTT_PING");
        intent.setClass(this, PushService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelScheduleMqttReconnect() {
        logv("cancelScheduleMqttReconnect()");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(getMqttReconnectPi());
    }

    private void scheduleMqttReconnect() {
        logv("scheduleMqttReconnect()");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Fires about once an hour, inexactly, so a live connection is torn down and rebuilt
        // through handleMqttReconnect.
        long interval = AlarmManager.INTERVAL_HOUR;
        long s = System.currentTimeMillis() + interval;
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, s, interval, getMqttReconnectPi());
        logd("scheduleMqttReconnect() at " + ArteryUtils.formatDate(s));
    }

    private PendingIntent getMqttReconnectPi() {
        Intent intent = new Intent("com.talderex.artery.action.MQTT_RECONNECT");
        intent.putExtra("extra_text", "mqtt reconnect");
        intent.setClass(this, PushService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelScheduleServiceStart(String from) {
        logv("cancelScheduleServiceStart() by " + from);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(getServiceStartPi());
    }

    /**
     * Arms the same START broadcast alarm as handleRestartService, with a longer delay.
     */
    private void scheduleServiceRevive() {
        // start service delay 3 minutes
        int ms = 180 * 1000; // second to ms
        scheduleServiceStart(ms);
    }

    private void scheduleServiceStart(int delayInMillis) {
        logv("scheduleServiceStart()");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        long s = System.currentTimeMillis() + delayInMillis;
        // A one-shot wake-up alarm; a later call replaces the pending one because the
        // PendingIntent is the same.
        am.set(AlarmManager.RTC_WAKEUP, s, getServiceStartPi());
        logd("scheduleServiceStart() at " + ArteryUtils.formatDate(s));
    }

    private PendingIntent getServiceStartPi() {
        // A broadcast rather than a service intent, so it goes to whatever receiver handles START
        // and stays separate from getRegisterPi's service intent.
        Intent intent = IntentHandler.createIntent(this, "com.talderex.artery.action.START");
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void handleConnectionLost() {
        if (DebugConfig.DEBUG) {
            logw("handleConnectionLost() network is " + NetworkUtils.getNetworkTypeName(this));
        }
        cancelScheduleMqttReconnect();
        scheduleReconnectStrategy();
    }

    private void handleNetworkChanged() {
        if (DebugConfig.DEBUG) {
            logd("handleNetworkChanged() network is " + NetworkUtils.getNetworkTypeName(this));
        }
        // Reached only from the network receiver once connectivity returns.
        scheduleReconnectStrategy();
    }

    //////////////////////////////////////////// dispatch service status

    private void handleQueryStatus(Intent intent) {
        // Replies with a verbose status bundle only to the asking package; requests without a
        // package are ignored.
        String fromPackage = intent.getStringExtra("package_name");
        int fromVersion = intent.getIntExtra("service_version", 0);
        if (!TextUtils.isEmpty(fromPackage)) {
            Logger.v(TAG, "handleQueryStatus() status=" + getServiceStatusMessage());
            dispatchStatusChanged(true, fromPackage);
        }
    }

    private void broadcastStatusChange(boolean verbose, String targetPackage) {
        // An empty package broadcasts to every receiver of STATUS_CHANGE; otherwise the intent is
        // limited to that package.
        if (TextUtils.isEmpty(targetPackage)) {
            sendBroadcastToAll("com.talderex.artery.action.STATUS_CHANGE", verbose, null);
        } else {
            sendBroadcastToApp("com.talderex.artery.action.STATUS_CHANGE", verbose, null, targetPackage);
        }
    }

    private void dispatchDeviceId(String fromPackage) {
        // An exception from one callback ends the loop, so later callbacks miss the new device ID.
        broadcastDeviceId(fromPackage);
        try {
            for (IPushServiceCallback callback : mCallbacks) {
                callback.onNewDeviceId(getMyDeviceId());
            }
        } catch (Throwable ex) {
            Logger.e(TAG, "dispatchDeviceId() ex=" + ex);
        }
    }

    private void broadcastDeviceId(String toPackage) {
        logv("broadcastDeviceId(), deviceId=" + getMyDeviceId() + " to " + toPackage);
        Intent intent = new Intent("com.talderex.artery.action.NOTIFY_DEVICE_ID");
        // Sent as an ordered broadcast to an explicit receiver class in the caller's package.
        sendExplicitBroadcastToPackage(toPackage, null, intent);
    }

    private void dispatchCommandResult(final ServiceCommand command, boolean success, String message) {
        // Null commands come from internal callers such as retries and saved-topic subscriptions
        // and produce nothing; otherwise callbacks get code 0 for success and -1 for failure.
        if (command == null || command.command == null) {
        } else {
            broadcastCommandResult(command, success, message);

            try {
                for (IPushServiceCallback callback : mCallbacks) {
                    callback.onCommandResult(command.command, success ? 0 : -1, message);
                }
            } catch (Throwable ex) {
                Logger.e(TAG, "dispatchCommandResult() ex=" + ex);
            }
        }
    }

    private void broadcastCommandResult(ServiceCommand command, boolean success, String message) {
        // The result broadcast goes out only in debug builds and only when a target package is
        // known.
        if (DebugConfig.DEBUG && command != null && command.command != null && command.target != null) {
            IntentHandler.sendCommandResult(this, command.command, command.target, success, message);
        }
    }

    /**
     * PushService 于外界的通讯方式
     *
     * @param action  intent 的 action
     * @param verbose 是否显示详细内容
     */
    private void sendBroadcastToAll(String action, boolean verbose, Bundle extras) {
        sendBroadcast(action, verbose, extras, null);
    }

    private void sendBroadcastToApp(String action, boolean verbose, Bundle extras, String appPackage) {
        sendBroadcast(action, verbose, extras, appPackage);
    }

    private void sendBroadcast(String action, boolean verbose, Bundle extras, String appPackage) {
        Intent intent = new Intent(action);
        // Status keys go in first and caller extras second, so extras override keys with the same
        // name.
        if (!TextUtils.isEmpty(appPackage)) {
            intent.setPackage(appPackage);
        }
        intent.putExtras(createStatusBundle(verbose));
        if (extras != null) {
            intent.putExtras(extras);
        }
        // From API 12 on, stopped packages are skipped by default; this flag lets force-stopped
        // apps still receive the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        sendBroadcast(intent);
    }

    public Bundle createStatusBundle(boolean verbose) {
        Bundle bundle = new Bundle();
        // Base keys are always present; verbose adds the process name, fixed build metadata
        // strings, connection timings, last error, last message and the alive history.
        bundle.putString("extra_device_id", getMyDeviceId());
        bundle.putString("client_id", getMyClientId());
        bundle.putString("service_package", getPackageName());
        bundle.putInt("service_version", BuildConfig.VERSION_CODE);
        bundle.putInt("service_status", getServiceStatusCode());
        bundle.putInt("mqtt_status", getMqttStatusCode());
        if (verbose) {
            bundle.putString("service_process", getMyProcessName());
            bundle.putString("build_time", "2015-07-28 16:21:36");
            bundle.putString("git_sha", "8580fa8");
            bundle.putBoolean("mqtt_connected", isMqttConnected());
            bundle.putLong("mqtt_active_time", getMqttActiveTime());
            bundle.putLong("mqtt_connected_time", getMqttConnectedTime());
            bundle.putString("last_error", getLastException());
            bundle.putString("last_message", getLastMessageRaw());
            bundle.putString("mqtt_alive_records", ArteryUtils.toString(mMqttAliveRecords));
        }
        return bundle;
    }

    private void resetRetryCount() {
        mRetryCount = 0;
    }

    private void acquireWakeLock(long timeout, String from) {
        logi("acquireWakeLock() timeout=" + timeout + " on " + from);
        // acquire with a timeout releases the lock by itself once the timeout passes, even if
        // release is never called.
        synchronized (mLock) {
            try {
                getWakeLock().acquire(timeout);
            } catch (Throwable ex) {
                mLastError = "acquireWakeLock() error:" + ex;
                loge("acquireWakeLock() ,error:" + ex);
            }
        }
    }

    private void releaseWakeLock(String from) {
        logi("releaseWakeLock() on " + from);
        synchronized (mLock) {
            try {
                // Releasing only when held avoids the exception release throws on a lock that is
                // not held.
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            } catch (Throwable ex) {
                mLastError = "releaseWakeLock() error:" + ex;
                loge("releaseWakeLock() ,error:" + ex);
            }
        }
    }

    private PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            logd("create new wake lock");
            //noinspection ResourceType
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // Before API 11 the lock is made non-reference-counted, so one release frees it
            // however many acquires came before.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mWakeLock.setReferenceCounted(false);
            }
        }
        return mWakeLock;
    }

    private void logv(String msg) {
        // Each log line goes to the debug sender and, in debug builds, to every registered
        // callback as a binder call.
        mDebugSender.v(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[VERBOSE] " + msg);
        }
    }

    private void logd(String msg) {
        mDebugSender.d(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[DEBUG] " + msg);
        }
    }

    private void logi(String msg) {
        mDebugSender.i(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[INFO] " + msg);
        }
    }

    private void logw(String msg) {
        mDebugSender.w(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[WARNING] " + msg);
        }
    }

    private void loge(String msg) {
        mDebugSender.e(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[ERROR] " + msg);
        }
    }

    ///////////////////////////////////// binder call back

    private void dispatchMessageReceived(String topic, String content) {
        // Each callback has its own try, so one failing client does not stop delivery to the rest.
        for (IPushServiceCallback callback : mCallbacks) {
            try {
                callback.onMessageReceived(content, topic);
            } catch (Throwable ex) {
                Logger.e(TAG, "dispatchMessageReceived() ex=" + ex);
            }
        }
    }

    /**
     * One try wraps the whole loop, so a failing callback ends delivery of this line to the rest.
     */
    private void dispatchDebugMessage(String message) {
        try {
            for (IPushServiceCallback callback : mCallbacks) {
                callback.onDebugMessage(message);
            }
        } catch (Throwable ex) {
            Logger.e(TAG, "dispatchDebugMessage() ex=" + ex);
        }
    }

    private void dispatchStatusChanged(boolean verbose) {
        dispatchStatusChanged(verbose, null);
    }

    private void dispatchStatusChanged(boolean verbose, String targetPackage) {
        broadcastStatusChange(verbose, targetPackage);
        // Callbacks get only the status code; the broadcast carries the full bundle.
        int status = getServiceStatusCode();
        for (IPushServiceCallback callback : mCallbacks) {
            try {
                callback.onStatusChanged(status);
            } catch (Throwable ex) {
                Logger.e(TAG, "dispatchStatusChanged() ex=" + ex);
            }
        }
    }

    private void addRemoteCallback(IPushServiceCallback callback) {
        if (callback != null) {
            // Null callbacks are ignored.
            mCallbacks.add(callback);
        }
    }

    private void removeRemoteCallback(IPushServiceCallback callback) {
        if (callback != null) {
            for (IPushServiceCallback c : mCallbacks) {
                // Matched by binder identity because a client may pass a different proxy object on
                // unregister than on register; the copy-on-write set allows removal during the
                // loop.
                if (c.asBinder().equals(callback.asBinder())) {
                    mCallbacks.remove(c);
                }
            }
        }
    }

    ///////////////////////////// utils

    public void sendExplicitBroadcastToPackage(String toPackage, String toReceiver, Intent intent) {
        // The receiver class is chosen in order: the given name, the class saved in Settings for
        // the package, then a default; e.g. package com.example.app with nothing saved targets
        // com.example.app.receiver.MessageReceiver.
        intent.putExtras(createStatusBundle(false));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        String target = toReceiver;
        if (TextUtils.isEmpty(target)) {
            target = Settings.getInstance(this).getReceiverClass(toPackage);
        }
        if (TextUtils.isEmpty(target)) {
            target = toPackage + ".receiver.MessageReceiver";
        }
        intent.setClassName(toPackage, target);
        logv("sendExplicitBroadcastToPackage() target=" + target);
        // Only receivers holding the RECEIVE_MESSAGE permission get this ordered broadcast.
        sendOrderedBroadcast(intent, "com.talderex.artery.RECEIVE_MESSAGE");
    }

    private String getMyDeviceId() {
        return Settings.getInstance(this).getDeviceId();
    }

    ///////////////////////// inner static class  ////////////////////////////

    // for mqtt paho java
    static class MqttConnectionCallback implements MqttCallback {

        /**
         * Held weakly, so the client's reference to this callback does not keep the service alive;
         * events that arrive after the service is collected are dropped.
         */
        private WeakReference<PushService> mServiceRef;

        public MqttConnectionCallback(PushService service) {
            Logger.v(TAG, "new MqttConnectionCallback instance");
            mServiceRef = new WeakReference<>(service);
        }

        @Override
        public void connectionLost(Throwable throwable) {
            Logger.v(TAG, "connectionLost() ex=" + throwable);
            PushService service = mServiceRef.get();
            if (service != null) {
                service.onMqttConnectionLost(throwable);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            Logger.v(TAG, "messageArrived() topic=" + topic);
            PushService service = mServiceRef.get();
            if (service != null) {
                service.onMqttMessageReceived(topic, mqttMessage);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
            Logger.v(TAG, "deliveryComplete()");
        }

        @Override
        public String toString() {
            return "MqttConnectionCallback{mService=" + mServiceRef.get() + '}';
        }
    }

    static class ServiceCommand {
        /**
         * Command name plus the package that should receive its result; either may be null.
         */
        public final String command;
        public final String target;

        public ServiceCommand(String command, String target) {
            this.command = command;
            this.target = target;
        }

        @Override
        public String toString() {
            return "{command='" + command + "', target='" + target + "'}";
        }
    }

    static class BoundedLinkedList<E> extends LinkedList<E> {
        /**
         * Only add(E) enforces the bound: each add beyond maxSize drops the oldest element, so
         * with 50 the 51st add removes the first. Other insert methods such as addLast or addAll
         * do not trim.
         */
        private int maxSize;

        public BoundedLinkedList(int maxSize) {
            this.maxSize = maxSize;
        }

        @Override
        public boolean add(E object) {
            boolean added = super.add(object);
            if (size() > maxSize) {
                removeFirst();
            }
            return added;
        }
    }
}
