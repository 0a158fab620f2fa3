/*
 * Gives the app one entry point for controlling a separate push service and picks how control
 * intents reach it. getInstance builds a single PushClient around the application context.
 * createClient chooses a transport at construction: a service-based one on MIUI v6 or Flyme 4, a
 * broadcast-based one elsewhere. Each IPushClient call is forwarded to that transport, while start
 * first settles the debug state and wakes installed push services. ClientBase builds the intents
 * and commands shared by both transports, and Helper holds device flags, process checks, binding
 * and the ordered-broadcast sending used for commands.
 */
package com.talderex.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talderex.push.app.ControlActivity;
import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.service.IntentActionService;
import com.talderex.push.utils.ArteryUtils;

import java.util.List;

/**
 * Implements IPushClient itself and delegates each interface method to mClient, adding only debug
 * handling in start and setDebug.
 */
public class PushClient implements ServiceConst, IPushClient {

    private static final String TAG = "DPush-v206:" + PushClient.class.getSimpleName();

    private Context mContext;
    private IPushClient mClient;
    private static PushClient sInstance;

    // ======== constructor /singleton ===========

    public static synchronized PushClient getInstance(Context context) {
        // Only the first call constructs the instance; later calls ignore their context argument
        // and return the same object.
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    private PushClient(Context context) {
        Log.v(TAG, "new instance=" + hashCode());
        Log.v(TAG, "device=" + Build.FINGERPRINT);
        // The application context is kept so the singleton does not hold on to an activity. The
        // transport below receives the same application context.
        mContext = context.getApplicationContext();
        mClient = createClient(mContext);
    }

    /**
     * Helper's OS flags are static finals, so the same transport is chosen for the life of the
     * process.
     */
    private static IPushClient createClient(Context context) {
        if (Helper.OS_MIUIv6 || Helper.OS_FLYME4) {
            Log.v(TAG, "create new ClientServiceImpl instance");
            return new ClientServiceImpl(context);
        } else {
            Log.v(TAG, "create new ClientBroadcastImpl instance");
            return new ClientBroadcastImpl(context);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when an activity is started
     * from the application context held here; any failure is only logged.
     */
    public void showControlPanel() {
        try {
            Logger.v(TAG, "DEBUG showControlPanel()");
            Intent there = new Intent(mContext, ControlActivity.class);
            there.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(there);
        } catch (Throwable ex) {
            Log.e(TAG, "DEBUG showControlPanel() ex=" + ex);
        }
    }

    /**
     * Reads the stored device id from Settings on each call rather than caching it.
     */
    public String getDeviceId() {
        return Settings.getInstance(mContext).getDeviceId();
    }

    @Override
    public String sendCommand(String action, Bundle extras) {
        return mClient.sendCommand(action, extras);
    }

    @Override
    public boolean delayStart() {
        return mClient.delayStart();
    }

    @Override
    public void sendIntent(Intent intent) {
        mClient.sendIntent(intent);
    }

    @Override
    public String debugStart(int targetSdkVersion,
            String clientAppPackage, String clientAppVersionName, int clientAppVersionCode) {
        return mClient.debugStart(targetSdkVersion, clientAppPackage, clientAppVersionName,
                clientAppVersionCode);
    }

    /**
     * Starts without foreground debug, so debug can only be restored from the saved setting.
     */
    public String start() {
        return start(false);
    }

    @Override
    public String start(boolean startForeground) {
        // The debug state is settled first, so the log levels are already applied while services
        // are woken and the start intent is sent.
        checkDebug(startForeground);
        wakeUpServices();
        return mClient.start(startForeground);
    }

    /**
     * Does nothing when debug is already on. Otherwise startForeground=true switches debug on and
     * saves it, while false only reapplies a saved enabled state. For example, a saved true with
     * start(false) turns debug on, and a saved false leaves it off.
     */
    private void checkDebug(boolean startForeground) {
        if (!DebugConfig.DEBUG) {
            if (startForeground) {
                DebugConfig.setEnabled(mContext, true, "start()");
            } else {
                DebugConfig.load(mContext);
            }
        }
    }

    private void wakeUpServices() {
        Helper.wakeUpServices(mContext);
    }

    @Override
    public String stop() {
        return mClient.stop();
    }

    @Override
    public String queryStatus() {
        return mClient.queryStatus();
    }

    @Override
    public String setDebug(boolean enabled) {
        // The local flag and log levels change first, then the same setting goes to the push
        // service as a SETTING intent.
        DebugConfig.setEnabled(mContext, enabled, "setDebug()");
        return mClient.setDebug(enabled);
    }

    @Override
    public String setReceiver(Class<?> clazz) {
        return mClient.setReceiver(clazz);
    }

    @Override
    public String setNoDisturb(int start, int end) {
        return mClient.setNoDisturb(start, end);
    }

    @Override
    public String subscribeTopics(String topics) {
        return mClient.subscribeTopics(topics);
    }

    @Override
    public String unsubscribeTopics(String topics) {
        return mClient.unsubscribeTopics(topics);
    }

    @Override
    public String mqttReconnect() {
        return mClient.mqttReconnect();
    }

    @Override
    public String mqttPing() {
        return mClient.mqttPing();
    }

    @Override
    public String mqttConnect() {
        return mClient.mqttConnect();
    }

    @Override
    public String mqttDisconnect() {
        return mClient.mqttDisconnect();
    }

    @Override
    public String killService() {
        return mClient.killService();
    }

    @Override
    public String rebootService() {
        return mClient.rebootService();
    }

    @Override
    public String setMessage(String topic, String message) {
        return mClient.setMessage(topic, message);
    }

    @Override
    public String dumpInfo(boolean more) {
        return mClient.dumpInfo(more);
    }

    // ======================== service client ===========================

    static final class ClientServiceImpl extends ClientBase {

        public ClientServiceImpl(Context context) {
            super(context);
        }

        /**
         * Routes intents through IntentActionService instead of a broadcast; delayStart returns
         * false, so start sends its intent at once.
         */
        @Override
        public void sendIntent(Intent intent) {
            Logger.v(TAG, "sendIntent() using service");
            IntentActionService.sendIntent(getContext(), intent);
        }

        @Override
        public boolean delayStart() {
            return false;
        }
    }

    // ========================= broadcast client ========================

    static final class ClientBroadcastImpl extends ClientBase {

        public ClientBroadcastImpl(Context context) {
            super(context);
        }

        /**
         * Sends an ordered broadcast that only receivers holding the CONTROL_SERVICE permission
         * get; delayStart returns true, so start posts its intent one second later.
         */
        @Override
        public void sendIntent(Intent intent) {
            Logger.v(TAG, "sendIntent() using broadcast");
            getContext().sendOrderedBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
        }

        @Override
        public boolean delayStart() {
            return true;
        }
    }

    /**
     * Shared base for both transports. Intent-based operations go through the subclass's
     * sendIntent, while command operations always go through Helper.sendCommand as an ordered
     * broadcast, whichever transport was chosen.
     */
    static abstract class ClientBase implements IPushClient {

        private Context mContext;
        private Handler mHandler;
        private boolean mDelayStart;

        public ClientBase(Context context) {
            mContext = context;
            // new Handler() binds to the Looper of the constructing thread, so the first
            // getInstance call must come from a thread with a Looper, and delayed starts run on
            // that thread.
            mHandler = new Handler();
        }

        protected Context getContext() {
            return mContext;
        }

        /**
         * Silently drops the request when either the runnable or the handler is null.
         */
        protected void postDelay(Runnable runnable, long delayMillis) {
            if (runnable != null && mHandler != null) {
                Logger.v(TAG, "postDelay() delayInMillis=" + delayMillis + "ms");
                mHandler.postDelayed(runnable, delayMillis);
            }
        }

        @Override
        public String sendCommand(String action, Bundle extras) {
            Logger.v(TAG, "sendCommand() " + action);
            return Helper.sendCommand(mContext, action, extras);
        }

        @Override
        public String debugStart(final int targetSdkVersion,
                final String clientAppPackage, final String clientAppVersionName,
                final int clientAppVersionCode) {

            // Failures while building or sending the intent are logged and swallowed; the command
            // name is returned either way.
            try {
                Logger.v(TAG, "debugStart() context=" + mContext);
                Intent intent = IntentHandler.createCustomIntent(mContext,
                        "com.talderex.artery.action.START", targetSdkVersion, clientAppPackage,
                        clientAppVersionName, clientAppVersionCode);
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "debugStart() ex=" + ex);
            }
            return "com.talderex.artery.command.START";
        }

        @Override
        public String start(final boolean startForeground) {
            Logger.v(TAG, "start() context=" + mContext);
            // The start time is captured so the runnable can log the real delay, about 1000 ms for
            // the broadcast transport and near 0 for the service one.
            final long start = System.currentTimeMillis();
            final Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.START");
            // debug_state carries the startForeground argument to the service.
            intent.putExtra("debug_state", startForeground);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    long ms = System.currentTimeMillis() - start;
                    Logger.v(TAG, "start() send intent now, delay=" + ms + "ms");
                    sendIntent(intent);
                }
            };
            // With the broadcast transport the send is posted 1000 ms later, so start returns
            // before the intent goes out; the service transport sends synchronously.
            if (delayStart()) {
                postDelay(runnable, 1000L);
            } else {
                runnable.run();
            }
            return "com.talderex.artery.command.START";
        }

        @Override
        public String stop() {
            try {
                Logger.v(TAG, "stop()");
                Intent intent = IntentHandler.createIntent(getContext(), "com.talderex.artery.action.STOP");
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "stop() ex=" + ex);
            }
            return "com.talderex.artery.command.STOP";
        }

        @Override
        public String queryStatus() {
            try {
                Logger.v(TAG, "queryStatus()");
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.QUERY");
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "queryStatus() ex=" + ex);
            }
            return "com.talderex.artery.command.QUERY";
        }

        @Override
        public String setDebug(boolean enabled) {
            try {
                Logger.v(TAG, "setDebug() enable=" + enabled);
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.SETTING");
                // extra_type selects which setting the SETTING intent carries: 1 for debug, 2 for
                // the receiver class, 3 for the no-disturb hours.
                intent.putExtra("extra_type", 1);
                intent.putExtra("debug_state", enabled);
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "setDebug() ex=" + ex);
            }
            return "com.talderex.artery.command.SET_DEBUG_MODE";
        }

        @Override
        public String setReceiver(Class<?> clazz) {
            try {
                // clazz.getName() runs inside the try, so a null class is logged as an exception
                // instead of being thrown to the caller.
                Logger.v(TAG, "setReceiver() receiver=" + clazz.getName());
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.SETTING");
                intent.putExtra("extra_type", 2);
                intent.putExtra("class_name", clazz.getName());
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "setReceiver() ex=" + ex);
            }
            return "com.talderex.artery.command.SET_RECEIVER";
        }

        @Override
        public String setNoDisturb(int start, int end) {
            // Checked before the try, so the IllegalArgumentException reaches the caller instead
            // of being logged. start=22 and end=7 pass, since start may exceed end; 24 or -1
            // fails.
            if (start < 0 || end < 0 || start > 23 || end > 23) {
                throw new IllegalArgumentException("start and end must between 0~23");
            }
            try {
                Logger.v(TAG, "setNoDisturb() start=" + start + " end=" + end);
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.SETTING");
                intent.putExtra("extra_type", 3);
                intent.putExtra("extra_start", start);
                intent.putExtra("extra_end", end);
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "setNoDisturb() ex=" + ex);
            }
            return "com.talderex.artery.command.SET_NO_DISTURBING";
        }

        @Override
        public String subscribeTopics(String topics) {
            // Preset to the command name, so that same name is returned if sending throws.
            String result = "com.talderex.artery.command.SUBSCRIBE_TOPIC";
            try {
                Logger.v(TAG, "subscribeTopics");
                Bundle extras = new Bundle();
                extras.putString("topics", topics);
                result = sendCommand("com.talderex.artery.command.SUBSCRIBE_TOPIC", extras);
            } catch (Throwable ex) {
                Logger.e(TAG, "subscribeTopics() ex=" + ex);
            }
            return result;
        }

        @Override
        public String unsubscribeTopics(String topics) {
            String result = "com.talderex.artery.command.UNSUBSCRIBE_TOPIC";
            try {
                Logger.v(TAG, "unsubscribeTopics");
                Bundle bundle = new Bundle();
                bundle.putString("topics", topics);
                result = sendCommand("com.talderex.artery.command.UNSUBSCRIBE_TOPIC", bundle);
            } catch (Throwable ex) {
                Logger.e(TAG, "unsubscribeTopics() ex=" + ex);
            }
            return result;
        }

        @Override
        public String mqttReconnect() {
            String result = "com.talderex.artery.command.MQTT_RECONNECT";
            try {
                Logger.v(TAG, "mqttReconnect()");
                // The command name doubles as the action, and sendCommand returns that same action
                // when it succeeds.
                result = sendCommand(result, null);
            } catch (Throwable ex) {
                Logger.e(TAG, "mqttReconnect() ex=" + ex);
            }
            return result;
        }

        @Override
        public String mqttPing() {
            String result = "com.talderex.artery.command.MQTT_PING";
            try {
                Logger.v(TAG, "mqttPing()");
                result = sendCommand(result, null);
            } catch (Throwable ex) {
                Logger.e(TAG, "mqttPing() ex=" + ex);
            }
            return result;
        }

        @Override
        public String mqttConnect() {
            // Unlike mqttPing and mqttReconnect, this method and the ones after it have no try
            // block, so exceptions from sending reach the caller.
            Logger.v(TAG, "mqttConnect()");
            return sendCommand("com.talderex.artery.command.MQTT_CONNECT", null);
        }

        @Override
        public String mqttDisconnect() {
            Logger.v(TAG, "mqttDisconnect()");
            return sendCommand("com.talderex.artery.command.MQTT_DISCONNECT", null);
        }

        @Override
        public String killService() {
            Logger.v(TAG, "killService()");
            return sendCommand("com.talderex.artery.command.KILL_SERVICE", null);
        }

        @Override
        public String rebootService() {
            Logger.v(TAG, "rebootService()");
            return sendCommand("com.talderex.artery.command.RESTART_SERVICE", null);
        }

        @Override
        public String setMessage(String topic, String message) {
            Logger.v(TAG, "setMessage()");
            Bundle extras = new Bundle();
            // The topic and message travel as the mqtt_topic and extra_message extras merged into
            // the command intent.
            extras.putString("mqtt_topic", topic);
            extras.putString("extra_message", message);
            return sendCommand("com.talderex.artery.command.SET_MESSAGE", extras);
        }

        @Override
        public String dumpInfo(boolean more) {
            Logger.v(TAG, "dumpInfo()");
            Bundle extras = new Bundle();
            extras.putBoolean("extra_verbose", more);
            return sendCommand("com.talderex.artery.command.DUMP_INFO", extras);
        }
    }

    // ======================== util ===========================

    public static class Helper {

        /**
         * Evaluated once when Helper is first loaded; createClient reads the MIUI v6 and Flyme 4
         * flags to choose the transport.
         */
        public static final boolean DEVICE_XIAOMI = ArteryUtils.isXiaomiDevice();
        public static final boolean DEVICE_MEIZU = ArteryUtils.isMeizuDevice();

        public static final boolean OS_FLYME = ArteryUtils.isFlyme();
        public static final boolean OS_FLYME4 = ArteryUtils.isFlyme4();
        public static final boolean OS_MIUI = ArteryUtils.isMIUI();
        public static final boolean OS_MIUIv6 = ArteryUtils.isMIUIv6();

        /**
         * Returns exactly what isMainProcess returns.
         */
        public static boolean shouldInitApp(Context context) {
            boolean main = isMainProcess(context);
            return main;
        }

        /**
         * True only when this process's pid appears in the running list under a name equal to the
         * package name, which Android gives the default process; a process whose name adds a
         * suffix returns false.
         */
        public static boolean isMainProcess(Context context) {
            ActivityManager am =
                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        }

        public static void checkManifest(Context context) {
            PackageUtils.checkManifest(context);
        }

        public static String generateUDID(Context context) {
            return UDID.generate(context);
        }

        /**
         * Tries each running push service in order with flags 0, so the bind creates no service,
         * and stops at the first bind that succeeds. Returns false when none succeeds or an
         * argument is null.
         */
        public static boolean bindService(Context context, ServiceConnection conn) {
            if (context != null && conn != null) {
                List<RunningServiceInfo> runningServices =
                        PackageUtils.getRunningPushServices(context);
                if (runningServices != null) {
                    for (RunningServiceInfo service : runningServices) {
                        Intent intent = new Intent("com.talderex.artery.action.BIND");
                        intent.setComponent(service.service);
                        if (context.bindService(intent, conn, 0)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Exceptions from unbindService, such as for a connection that is not bound, are swallowed
         * and reported as false.
         */
        public static boolean unbindService(Context context, ServiceConnection conn) {
            if (context != null && conn != null) {
                try {
                    context.unbindService(conn);
                    return true;
                } catch (Throwable ex) {
                    // ignored
                }
            }
            return false;
        }

        /**
         * Returns the process name of the first running push service, or an empty string when none
         * is running.
         */
        public static String getRunningPushService(Context context) {
            List<RunningServiceInfo> runningServices = PackageUtils.getRunningPushServices(context);
            if (runningServices != null && !runningServices.isEmpty()) {
                RunningServiceInfo serviceInfo = runningServices.get(0);
                return serviceInfo.process;
            }
            return "";
        }

        public static void wakeUpServices(final Context context) {
            long now = System.currentTimeMillis();
            long lastTime = Settings.getInstance(context).getLastWakeupServicesTime();
            // Skips the wakeup when the last one was less than 1800000 ms (30 minutes) ago; a
            // stored time of 0 or less always lets it run. For example, a wakeup 20 minutes ago
            // skips, and one 31 minutes ago runs.
            if (lastTime > 0 && now - lastTime < 1800000L) {
                Logger.v(TAG, "wakeUpServices() last wakeup in one hour, skip.");
                return;
            }
            // The time is saved before waking, so even a run that starts no service blocks another
            // attempt for 30 minutes.
            Settings.getInstance(context).saveLastWakeupServicesTime();
            Logger.startTrace("wakeUpServices()");
            final int started = PackageUtils.wakeUpServices(context);
            if (started > 0) {
                Logger.d(TAG, "wakeUpServices() good work, started=" + started);
            } else {
                Logger.e(TAG, "wakeUpServices() oops, no service started!");
            }
            Logger.stopTrace("wakeUpServices()");
        }

        /**
         * Each command goes out as an ordered broadcast restricted to CONTROL_SERVICE permission
         * holders; the returned value is the action passed in, not a reply.
         */
        public static String sendCommand(Context context, String action, Bundle extras) {
            Intent intent = createCommandIntent(context, action, extras);
            context.sendOrderedBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
            return action;
        }

        /**
         * Like sendCommand, but the intent is built by createCustomIntent with the given client
         * app SDK and version details.
         */
        public static String sendCustomCommand(Context context, String action, Bundle extras,
                int targetSdkVersion, String packageName, String versionName, int versionCode) {
            Intent intent = IntentHandler.createCustomIntent(context, "com.talderex.artery.action.COMMAND",
                    targetSdkVersion, packageName, versionName, versionCode);
            // Extras are merged after extra_command, so an extras key named extra_command would
            // replace the command.
            intent.putExtra("extra_command", action);
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.sendOrderedBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
            return action;
        }

        static Intent createCommandIntent(Context context, String action, Bundle extras) {
            Intent intent = IntentHandler.createIntent(context, "com.talderex.artery.action.COMMAND");
            intent.putExtra("extra_command", action);
            if (extras != null) {
                intent.putExtras(extras);
            }
            return intent;
        }

    }
}
