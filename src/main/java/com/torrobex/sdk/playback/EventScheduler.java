/*
 * Turns SDK events from an EventDispatcher into messages on one background HandlerThread, where
 * each event is routed by its type ordinal to one of six handler objects. The constructor builds
 * the shared collaborators: task state, HTTP fetcher, metrics, a disk cache sized from ad
 * settings, task manager, event tracker and download strategy controller. Handlers reach these
 * through the getters. onEvent wraps each incoming Bundle in a Message whose what is the bundle's
 * "type" int, and the thread's Handler finds the MessageHandler for it in a SparseArray.
 * onProfileReady marks a profile READY, reports it, and passes it to an optional callback.
 */
package com.torrobex.sdk.playback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.torrobex.sdk.config.AdSettings;
import com.torrobex.sdk.config.Config;
import com.torrobex.sdk.debug.DebugServer;
import com.torrobex.sdk.download.AdTracker;
import com.torrobex.sdk.download.Logger2;
import com.torrobex.sdk.image.ImageLoader2;
import com.torrobex.sdk.metrics.Metrics;
import com.torrobex.sdk.handler.AdEventHandler;
import com.torrobex.sdk.handler.DataChangeHandler;
import com.torrobex.sdk.handler.LifecycleHandler;
import com.torrobex.sdk.handler.NetworkHandler;
import com.torrobex.sdk.handler.SessionHandler;
import com.torrobex.sdk.handler.TrackingHandler;
import com.torrobex.sdk.layout.DataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.queue.DiskCache;
import com.torrobex.sdk.tracking.EventTracker;
import com.torrobex.sdk.tracking.ProfileJson;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Every type listed in eventTypes has an entry in registerHandlers. A type added to the list
 * without a matching handlers.put reaches the thread but is silently ignored.
 */
public class EventScheduler implements EventDispatcher.EventListener {

    private Context context = null;
    private TaskState state = null;
    private EventDispatcher bus = null;
    private DiskCache diskCache = null;
    private DataStore settings = null;
    private TaskManager taskManager = null;
    private HttpFetcher tracker = null;
    private EventTracker reporter = null;
    private DebugServer listener = null;
    private DownloadStrategyController pipeline = null;
    /**
     * Keyed by EventType ordinal, which is the same int that onEvent puts into Message.what.
     */
    private SparseArray<MessageHandler> handlers = null;
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    private ProfileCallback callback = null;
    private Metrics metrics = null;

    /**
     * These are built during field initialization, so each one receives this before the
     * constructor body has set context, settings, the caches or the background Handler.
     */
    private LifecycleHandler lifecycleHandler = new LifecycleHandler(this);
    private DataChangeHandler dataHandler = new DataChangeHandler(this);
    private SessionHandler sessionHandler = new SessionHandler(this);
    private AdEventHandler adHandler = new AdEventHandler(this);
    private NetworkHandler networkHandler = new NetworkHandler(this);
    private TrackingHandler trackingHandler = new TrackingHandler(this);

    /**
     * Subscription list returned by getEventTypes.
     */
    private final EventDispatcher.EventType[] eventTypes = {
            EventDispatcher.EventType.SDK_INIT,
            EventDispatcher.EventType.SDK_FINI,
            EventDispatcher.EventType.SESSION_START,
            EventDispatcher.EventType.SESSION_END,
            EventDispatcher.EventType.DATA_ADLIST_CHANGED,
            EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED,
            EventDispatcher.EventType.DATA_PH_CFG_CHANGED,
            EventDispatcher.EventType.DATA_ASSET_READY,
            EventDispatcher.EventType.ACTIVE_PLACEMENT,
            EventDispatcher.EventType.TASK_BACKGROUND_FETCH,
            EventDispatcher.EventType.TASK_ADPREVIEW,
            EventDispatcher.EventType.TASK_SNAPSHOT,
            EventDispatcher.EventType.TASK_DOWNLOAD_PREVIEW_OK,
            EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED,
            EventDispatcher.EventType.AD_EVENT,
            EventDispatcher.EventType.AD_REQUEST,
            EventDispatcher.EventType.AD_REMOVE,
            EventDispatcher.EventType.VIDEO_VIEW,
            EventDispatcher.EventType.NETWORK_CHANGED,
            EventDispatcher.EventType.EVENT_TRACKING
    };

    public EventScheduler(final Context context, EventDispatcher bus, DataStore settings) {
        this.context = context;
        this.bus = bus;
        this.settings = settings;
        this.state = new TaskState();
        this.tracker = new HttpFetcher();
        this.metrics = new Metrics();

        // The defaults are 300 MiB (314,572,800 bytes) for the limit and 50 MiB (52,428,800 bytes)
        // for the reserve. They apply only when the DataStore has no AdSettings. settings is
        // dereferenced here without a null check, so a null DataStore throws NullPointerException,
        // unlike in getNetworkType.
        long storeLimit = 300 * 1024 * 1024L;
        long storeReserve = 50 * 1024 * 1024L;
        if (this.settings.getAdSettings() != null) {
            storeLimit = this.settings.getAdSettings().getCacheLimit();
            storeReserve = this.settings.getAdSettings().getCacheReserve();
        }
        this.diskCache = new DiskCache(this.context, storeLimit, storeReserve);

        this.taskManager = new TaskManager(this);
        this.reporter = new EventTracker(this);
        this.pipeline = new DownloadStrategyController(this);

        // The thread runs at background priority, and all dispatched messages, plus the reporter
        // init, run one at a time on its looper.
        this.handlerThread = new HandlerThread("SchedulerThread", Process.THREAD_PRIORITY_BACKGROUND);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // An int with no registered handler returns null and the message is dropped.
                MessageHandler handler = handlers.get(msg.what);
                if (handler != null) {
                    handler.handleMessage2(msg);
                }
            }
        };

        // reporter.init is queued before any message that onEvent can send, so it runs first on
        // the scheduler thread rather than on the constructing thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                reporter.init();
            }
        });

        // handleMessage reads handlers, which stays null until this call, so events must not be
        // delivered before the constructor returns.
        registerHandlers();
    }

    private void registerHandlers() {
        this.handlers = new SparseArray<>();

        this.handlers.put(EventDispatcher.EventType.SDK_INIT.ordinal(), lifecycleHandler);
        this.handlers.put(EventDispatcher.EventType.SDK_FINI.ordinal(), lifecycleHandler);
        this.handlers.put(EventDispatcher.EventType.TASK_ADPREVIEW.ordinal(), lifecycleHandler);
        this.handlers.put(EventDispatcher.EventType.TASK_SNAPSHOT.ordinal(), lifecycleHandler);
        this.handlers.put(EventDispatcher.EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), lifecycleHandler);

        this.handlers.put(EventDispatcher.EventType.SESSION_START.ordinal(), sessionHandler);
        this.handlers.put(EventDispatcher.EventType.SESSION_END.ordinal(), sessionHandler);
        this.handlers.put(EventDispatcher.EventType.TASK_BACKGROUND_FETCH.ordinal(), sessionHandler);

        this.handlers.put(EventDispatcher.EventType.DATA_ADLIST_CHANGED.ordinal(), dataHandler);
        this.handlers.put(EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED.ordinal(), dataHandler);
        this.handlers.put(EventDispatcher.EventType.DATA_PH_CFG_CHANGED.ordinal(), dataHandler);
        this.handlers.put(EventDispatcher.EventType.DATA_ASSET_READY.ordinal(), dataHandler);
        this.handlers.put(EventDispatcher.EventType.ACTIVE_PLACEMENT.ordinal(), dataHandler);

        this.handlers.put(EventDispatcher.EventType.AD_EVENT.ordinal(), adHandler);
        this.handlers.put(EventDispatcher.EventType.AD_REQUEST.ordinal(), adHandler);
        this.handlers.put(EventDispatcher.EventType.AD_REMOVE.ordinal(), adHandler);
        this.handlers.put(EventDispatcher.EventType.VIDEO_VIEW.ordinal(), adHandler);

        this.handlers.put(EventDispatcher.EventType.NETWORK_CHANGED.ordinal(), networkHandler);
        this.handlers.put(EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), networkHandler);

        this.handlers.put(EventDispatcher.EventType.EVENT_TRACKING.ordinal(), trackingHandler);
    }

    public void setCallback(ProfileCallback callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return this.context;
    }

    public TaskState getState() {
        return this.state;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public EventDispatcher getBus() {
        return this.bus;
    }

    public DataStore getSettings() {
        return this.settings;
    }

    public HttpFetcher getTracker() {
        return this.tracker;
    }

    public DiskCache getDiskCache() {
        return this.diskCache;
    }

    public DownloadStrategyController getPipeline() {
        return this.pipeline;
    }

    public EventTracker getReporter() {
        return this.reporter;
    }

    /**
     * Returns -1 when there is no DataStore.
     */
    public int getNetworkType() {
        return this.settings != null ?
            this.settings.getNetworkType() : -1;
    }

    public TaskManager getTaskManager() {
        return this.taskManager;
    }

    /**
     * The same server is also handed to the reporter, so both refer to one instance.
     */
    public void setDebugServer(DebugServer listener) {
        this.listener = listener;
        this.reporter.setDebugServer(this.listener);
    }

    public DebugServer getDebugServer() {
        return this.listener;
    }

    /**
     * The count comes from adHandler for the given ad type; no other lookup happens here.
     */
    public int resolveId(String adType)
    {
        return adHandler.getCount(adType);
    }

    /**
     * This runs on the caller's thread, not through the scheduler's message queue.
     */
    public void initSdk() {
        this.lifecycleHandler.init();
    }

    /**
     * Like initSdk, this calls the lifecycle handler directly on the caller's thread.
     */
    public void finiSdk() {
        this.lifecycleHandler.fini();
    }

    /**
     * The fetch is delegated directly to the session handler on the caller's thread, rather than
     * posted as a TASK_BACKGROUND_FETCH message.
     */
    public void backgroundFetch() {
        this.sessionHandler.backgroundFetch();
    }

    public Map<String, Integer> getCounters() {
        return this.adHandler.getCounts();
    }

    /**
     * The steps run in this order on the caller's thread: mark READY in the store, report the
     * profile's JSON through trackFetch, track it via AdTracker, then notify the callback if one
     * is set. The log line runs only in debug builds.
     */
    public void onProfileReady(ADProfile profile) {
        if (Config.DEBUG) {
            Logger2.log("Profile Ready [%d] %s", profile.getId(), Arrays.toString(profile.getLabels()));
        }
        this.settings.updateProfile(profile, ADProfile.ProfileStatus.READY);
        JSONObject eventJson = ProfileJson.toJson(profile);
        this.reporter.trackFetch(eventJson);

        AdTracker.trackProfile(this.settings, this.bus, profile);

        if (this.callback != null) {
            this.callback.onProfile(profile);
        }
    }

    /**
     * Called by the dispatcher, possibly from another thread; the work is handed to the scheduler
     * thread instead of being done here.
     */
    @Override
    public void onEvent(Bundle msgData) {
        // The bundle's "type" int must be an EventType ordinal to match a handlers key.
        // Bundle.getInt yields 0 when the key is absent. The whole bundle becomes the message
        // data, so handlers read their parameters from it.
        Message msg = Message.obtain(this.handler, msgData.getInt("type"));
        msg.setData(msgData);
        msg.sendToTarget();
    }

    @Override
    public List<EventDispatcher.EventType> getEventTypes() {
        // Arrays.asList returns a fixed-size view backed by eventTypes.
        return Arrays.asList(eventTypes);
    }

    /**
     * Returns null when the DataStore is null or has no AdSettings.
     */
    public AdSettings getAdConfig() {
        return (this.settings != null) ? this.settings.getAdSettings() : null;
    }

    /**
     * The executor is owned by adHandler; callers share it rather than getting a new one.
     */
    public ExecutorService getExecutor() {
        return this.adHandler.getExecutor();
    }

    /**
     * The lock object also belongs to adHandler, so anything synchronizing on it contends with
     * that handler.
     */
    public Object getSyncLock() {
        return this.adHandler.getLock();
    }

    /**
     * The image loader is taken from the Metrics instance created in the constructor.
     */
    public ImageLoader2 getImageLoader() {
        return this.metrics.getImageLoader();
    }


    /**
     * A mutable holder shared through getState. It starts at priority 0, mode BACKGROUND, and null
     * title and description, and it has no synchronization.
     */
    public static class TaskState {

        private int priority = 0;
        private Mode mode = Mode.BACKGROUND;
        private String title = null;
        private String description = null;

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return this.priority;
        }

        public void setMode(Mode mode) {
            this.mode = mode;
        }

        public Mode getMode() {
            return this.mode;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public enum Mode {
            UNKNOWN, FOREGROUND, BACKGROUND
        }
    }

    /**
     * Implemented by the six handlers and called on the scheduler thread with the dispatched
     * message.
     */
    public interface MessageHandler {
        void handleMessage2(Message msg);
    }

    /**
     * Called at the end of onProfileReady, on whichever thread invoked that method, and only if a
     * callback was set.
     */
    public interface ProfileCallback {
        void onProfile(ADProfile profile);
    }
}
