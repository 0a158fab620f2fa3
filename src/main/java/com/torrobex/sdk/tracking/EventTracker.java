/*
 * Collects app, ad and custom analytics events, turns each into JSON through an event builder, and
 * hands it to a persistent store that is drained later. Until init finds a tracker config there is
 * no store, so recorded events wait in an in-memory queue that init replays. Storing an event
 * posts one delayed flush on the scheduler's handler. When that flush fires, it first turns the
 * per-item request counters into one aggregate event, then drains the store on a single background
 * thread. Session and user ids are fetched on the first event and then cached.
 */
package com.torrobex.sdk.tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.SparseIntArray;

import com.torrobex.sdk.config.AdSettings;
import com.torrobex.sdk.config.Config;
import com.torrobex.sdk.config.TrackerConfig;
import com.torrobex.sdk.debug.DebugServer;
import com.torrobex.sdk.download.DeviceInfo2;
import com.torrobex.sdk.download.DeviceInfo3;
import com.torrobex.sdk.download.Logger2;
import com.torrobex.sdk.playback.EventScheduler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    /**
     * Per-item tally of request result codes, keyed by integer code.
     */
    private class CounterBucket {

        private SparseIntArray counts;

        public CounterBucket() {
            counts = new SparseIntArray();
        }

        /**
         * SparseIntArray returns 0 for a missing key, so both branches add count to the current
         * tally; for example, code 200 at 2 plus 1 becomes 3.
         */
        public void increment(int c, int count) {
            if (counts.get(c) == 0) {
                counts.put(c, count);
            } else {
                counts.put(c, counts.get(c) + count);
            }
        }

        /**
         * Returns null when nothing was counted; otherwise it maps each code, as a string, to its
         * count, for example {"200":3,"404":1}.
         */
        public JSONObject toJson() {
            JSONObject j = null;
            int size = counts.size();
            try {
                if (size > 0) {
                    j = new JSONObject();
                    for (int i = 0, len = counts.size(); i < len; i++) {
                        int c = counts.keyAt(i);
                        int count = counts.valueAt(i);
                        j.put(String.valueOf(c), count);
                    }
                }
            } catch (Exception e) {
                // ignored, no counts are reported
            }

            return j;
        }
    }

    private EventScheduler core = null;
    private DebugServer listener = null;
    private String sessionId = null;
    /**
     * Passed unchanged into every event builder; nothing in this class changes it.
     */
    private int batchSize = 5;
    /**
     * Stamped on every event; set through setSource.
     */
    private int source = 0;
    /**
     * True from the moment a flush is posted until the drain finishes, so later events ride the
     * same flush instead of posting more callbacks.
     */
    private boolean flushScheduled = false;
    /**
     * Delay between the first stored event and the flush; the 60 s default is replaced by the
     * tracker config in init.
     */
    private long flushInterval = 60 * 1000;
    /**
     * Threshold compared against a video view's duration field; the default 3000 is replaced by
     * the tracker config in init.
     */
    private long minVideoDuration = 3 * 1000;
    private EventStore eventStore = null;
    private ExecutorService executor = null;
    /**
     * Events recorded before the store exists; init replays them.
     */
    private List<String> pendingEvents = null;
    /**
     * Item key to its code tally; emptied on every flush.
     */
    private Map<String, CounterBucket> requestCounters = null;
    private String userId = null;
    private String endpoint = null;

    /**
     * Runs on the handler. Request counts are recorded first so the aggregate event is already
     * stored when the drain runs. Because flushScheduled is still true, that recordEvent call
     * posts no second flush.
     */
    private Runnable flushRunnable = new Runnable() {

        @Override
        public void run() {
            flushRequestCounts();
            executor.execute(drainRunnable);
        }
    };

    /**
     * Runs on the executor thread. A failed drain is logged and the flag is still cleared, so the
     * next recorded event schedules a fresh flush.
     */
    private Runnable drainRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                eventStore.flush();
            } catch (Exception e) {
                Logger2.logException(e);
            }
            flushScheduled = false;
        }
    };

    /**
     * No store or executor exists yet; events are queued until init succeeds.
     */
    public EventTracker(EventScheduler c) {
        core = c;
        pendingEvents = new LinkedList<String>();
        requestCounters = new HashMap<String, CounterBucket>();
    }

    /**
     * Does nothing once a store exists. Without a tracker config, the tracker stays in queueing
     * mode and init can be called again later.
     */
    public void init() {
        if (eventStore == null) {
            AdSettings settings = core.getSettings().getAdSettings();
            if (settings != null && settings.getTrackerConfig() != null) {
                TrackerConfig conf = settings.getTrackerConfig();
                endpoint = conf.getEndpoint();
                flushInterval = conf.getFlushInterval();
                minVideoDuration = conf.getMinVideoDuration();
                // The store lives in an app-private directory; the config supplies its options.
                eventStore = EventStoreFactory.create(
                    core.getContext(),
                    core.getContext().getDir("I2WEVENTS", Context.MODE_PRIVATE),
                    conf
                );
                executor = Executors.newSingleThreadExecutor();
                // Runs after the executor is created, because the flush it may post hands the
                // drain to that executor.
                flushPending();
            }
        }
    }

    public void setListener(DebugServer l) {
        listener = l;
    }

    public void setSource(int s) {
        source = s;
    }

    private void logDebug(String msg) {
        if (Config.DEBUG) {
            Logger2.log(String.format("[TRACKER] %s", msg));
        }
    }

    /**
     * The debug listener sees every event, even when tracking is disabled or the store is not
     * ready yet.
     */
    private synchronized void recordEvent(String data) {
        if (listener != null) {
            listener.sendEvent(data);
        }

        // With tracking disabled, the event is dropped rather than queued.
        if (core.getSettings() != null && core.getSettings().isTrackingDisabled() == true) {
            return;
        }

        // events are queued until the store is ready
        if (eventStore == null) {
            pendingEvents.add(data);
            return;
        }

        try {
            eventStore.add(data, endpoint);
            // Only the first event since the last drain posts a flush.
            if (!flushScheduled) {
                flushScheduled = true;
                this.core.getHandler().postDelayed(flushRunnable, flushInterval);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Replays queued events into the store, logging and skipping any add that fails, and schedules
     * one flush if anything was queued.
     */
    private synchronized void flushPending() {
        for (String data : pendingEvents) {
            try {
                eventStore.add(data, endpoint);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        if (pendingEvents.size() > 0) {
            flushScheduled = true;
            this.core.getHandler().postDelayed(flushRunnable, flushInterval);
        }

        // The queue is replaced rather than cleared, so the list just iterated stays unchanged.
        pendingEvents = new LinkedList<String>();
    }

    /**
     * Both overloads build the same common fields; this one takes a built-in event type, the other
     * a free-form type name.
     */
    private EventBuilder createBuilder(EventType type, EventCategory category) {
        initSessionInfo();
        int network = this.core.getNetworkType();
        return new EventBuilder(
            sessionId, batchSize, type,
            source, core.getSettings().getAdvertisingId(), category, userId, network
        );
    }

    private EventBuilder createBuilder(String type, EventCategory category) {
        initSessionInfo();
        int network = this.core.getNetworkType();
        return new EventBuilder(
            sessionId, batchSize, type,
            source, core.getSettings().getAdvertisingId(), category, userId, network
        );
    }

    /**
     * Each id is cached once non-null; a null from settings is fetched again on the next event.
     */
    private void initSessionInfo() {
        if (sessionId == null) {
            sessionId = core.getSettings().getSessionId(0, null);
        }
        if (userId == null) {
            userId = core.getSettings().getUserId();
        }
    }

    /**
     * Register and upgrade events carry the same device and version fields, plus whatever
     * DeviceInfo2 adds.
     */
    public void trackRegister() {
        try {
            EventBuilder eb = this.createBuilder(EventType.REGISTER, EventCategory.APP)
                .put(DeviceField.OS_TYPE, 0)
                .put(DeviceField.OS_VERSION, DeviceInfo3.getOsVersion())
                .put(DeviceField.DEVICE_MODEL, DeviceInfo3.getDeviceModel())
                .put(DeviceField.MANUFACTURER, DeviceInfo3.getManufacturer())
                .put(DeviceField.APP_VERSION, DeviceInfo3.getAppVersion(core.getContext()))
                .put(DeviceField.SDK_VERSION, DeviceInfo3.getSdkVersion());

            // Device info is added before toJson so that it appears in the serialized event.
            dispatch(eb);
            JSONObject j = eb.toJson();
            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    public void trackUpgrade() {
        try {
            EventBuilder eb = this.createBuilder(EventType.UPGRADE, EventCategory.APP)
                .put(DeviceField.OS_TYPE, 0)
                .put(DeviceField.OS_VERSION, DeviceInfo3.getOsVersion())
                .put(DeviceField.DEVICE_MODEL, DeviceInfo3.getDeviceModel())
                .put(DeviceField.MANUFACTURER, DeviceInfo3.getManufacturer())
                .put(DeviceField.APP_VERSION, DeviceInfo3.getAppVersion(core.getContext()))
                .put(DeviceField.SDK_VERSION, DeviceInfo3.getSdkVersion());

            dispatch(eb);
            JSONObject j = eb.toJson();
            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Lets DeviceInfo2 write its device fields into the builder.
     */
    private void dispatch(EventBuilder eb) throws JSONException {
        DeviceInfo2.collectDeviceInfo(core.getContext(), eb);
    }

    /**
     * Adds the last location known to the passive provider when there is one. Any exception while
     * reading it, including a null manager, leaves the event without location.
     */
    public void trackOpen() {
        try {
            EventBuilder eb = this.createBuilder(EventType.OPEN, EventCategory.APP);

            try {
                LocationManager manager = (LocationManager) core.getContext().getSystemService(Context.LOCATION_SERVICE);
                Location loc = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (loc != null) {
                    eb.put(DeviceField.LONGITUDE, loc.getLongitude());
                    eb.put(DeviceField.LATITUDE, loc.getLatitude());
                }
            } catch (Exception e) {
                // location is optional
            }

            JSONObject j = eb.toJson();
            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Records the caller's period as the event's duration.
     */
    public void trackClose(int period) {
        try {
            JSONObject j = this
                .createBuilder(EventType.CLOSE, EventCategory.APP)
                .put(DeviceField.DURATION, period)
                .toJson();

            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Ad-category event with the caller's fields merged into the common ones.
     */
    public void trackEvent(EventType et, JSONObject data) {
        try {
            JSONObject j = this
                .createBuilder(et, EventCategory.AD)
                .putAll(data)
                .toJson();

            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }

    }

    public void trackFetch(JSONObject data) {
        try {
            JSONObject j = this
                .createBuilder(EventType.FETCH, EventCategory.AD)
                .putAll(data)
                .toJson();

            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    public void trackRemove(int itemId) {
        try {
            JSONObject j = this
                .createBuilder(EventType.REMOVE, EventCategory.AD)
                .put(DeviceField.ITEM_ID, itemId)
                .toJson();

            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    public void trackVideoView(JSONObject data) {
        // skip views shorter than the minimum duration
        if (data.optInt(DeviceField.keyOf(DeviceField.DURATION)) < minVideoDuration) {
            return;
        }

        try {
            JSONObject j = this
                .createBuilder(EventType.VIDEO_VIEW, EventCategory.AD)
                .putAll(data)
                .toJson();

            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Custom category; the caller's type string is passed to the builder as the event type.
     */
    public void trackCustomEvent(String customEventType, JSONObject data) {
        try {
            JSONObject j = this
                .createBuilder(customEventType, EventCategory.CUSTOM)
                .putAll(data)
                .toJson();

            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    /**
     * For example, two calls with ("x", 200) produce {"x":{"200":2}} at the next flush.
     */
    public void countRequest(String item, int code) {
        CounterBucket bucket = requestCounters.get(item);
        if (bucket == null) {
            requestCounters.put(item, new CounterBucket());
            bucket = requestCounters.get(item);
        }

        bucket.increment(code, 1);
    }

    /**
     * Called from flushRunnable on the handler thread. It builds {item:{code:count}} for every
     * counted item and sends it as one ad-request event.
     */
    private void flushRequestCounts() {
        if (requestCounters.size() == 0) {
            return; // empty, skip
        }

        try {
            JSONObject r = new JSONObject();
            Set<String> keys = requestCounters.keySet();
            for (String k: keys) {
                CounterBucket s = requestCounters.get(k);
                r.put(k, s.toJson());
            }

            // Counters are emptied before the event is recorded, so each count is reported at most
            // once.
            requestCounters.clear();

            EventBuilder eb = this.createBuilder(EventType.AD_REQUEST, EventCategory.ADREQ)
                .put(DeviceField.REQUESTS, r);

            JSONObject j = eb.toJson();
            recordEvent(j.toString());
            logDebug(j.toString());
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

}
