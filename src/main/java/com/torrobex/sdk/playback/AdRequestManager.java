/*
 * Serves ad profiles to placements and holds requests that cannot be answered yet until the
 * scheduler delivers a profile. loadAd, requestAd and getProfile ask ProfileLoader for a profile.
 * A READY profile, or for requestAd any non-null one, is returned at once; otherwise loadAd and
 * requestAd queue the caller in pendingQueues under the slot key, and getProfile just returns
 * null. When the EventScheduler calls onProfile, the profile is checked against the app and the
 * download policy and handed to one matching queue, which is then emptied. Session and data events
 * clear, release or refill the loader's cache, and a pool-unlock event fails queued requests older
 * than five seconds.
 */
package com.torrobex.sdk.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.torrobex.sdk.config.AdSettings;
import com.torrobex.sdk.config.Config;
import com.torrobex.sdk.config.NetworkSettings;
import com.torrobex.sdk.config.placement.PlacementConfig;
import com.torrobex.sdk.download.DownloadChecker;
import com.torrobex.sdk.download.DownloadPolicy;
import com.torrobex.sdk.download.StorageInfo;
import com.torrobex.sdk.ui.ImageCache;
import com.torrobex.sdk.ui.ImageCache.ImageRequest;
import com.torrobex.sdk.layout.DataStore;
import com.torrobex.sdk.listener.AdLoadListener;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.ADProfile.Creative;
import com.torrobex.sdk.model.ADProfile.CreativeSet;
import com.torrobex.sdk.model.ADProfile.EffectKey;
import com.torrobex.sdk.model.ADProfile.ImageCreative;
import com.torrobex.sdk.model.ADProfile.PricingModel;
import com.torrobex.sdk.model.ADProfile.SlotId;
import com.torrobex.sdk.model.AdSlot;
import com.torrobex.sdk.model.DeliveryMode;
import com.torrobex.sdk.model.ProfileConfig;
import com.torrobex.sdk.playback.EventDispatcher.EventListener;
import com.torrobex.sdk.playback.EventDispatcher.EventType;
import com.torrobex.sdk.playback.EventScheduler.ProfileCallback;
import com.torrobex.sdk.playback.EventScheduler.TaskState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Registered as the scheduler's profile callback in the constructor; as an EventListener it gets
 * bundles for the types in observedEvents through onEvent.
 */
public class AdRequestManager implements EventListener, ProfileCallback {

    /**
     * Callback used by requestAd, answered either right away or later from the pending queue when
     * a profile arrives or the request expires.
     */
    public static interface ReadyCallback {
        void onReady(ADProfile profile);
        void onFailed();
    }

    /**
     * Requests waiting for a profile on one key, kept in enqueue order, so element 0 is the oldest
     * request; onProfile compares that element across queues.
     */
    class PendingQueue {
        public String key = null;
        public List<PendingRequest> requests = null;

        public PendingQueue(String key) {
            this.key = key;
            this.requests = new ArrayList<PendingRequest>();
        }

        /**
         * A request whose requestKey is already queued is dropped, so the first request's listener
         * and enqueuedAt stay in place and its expiry clock is not restarted.
         */
        public void addRequest(PendingRequest req) {
            for (PendingRequest r : requests) {
                if (r.requestKey.equals(req.requestKey)) {
                    return;
                }
            }

            req.enqueuedAt = System.currentTimeMillis();
            requests.add(req);
        }

        /**
         * Removes the first request with this key; addRequest rejects duplicates, so there is at
         * most one. Breaking right after remove keeps the loop from going on over the changed
         * list.
         */
        public void removeByKey(String keyVal) {
            for (PendingRequest r : requests) {
                if (r.requestKey.equals(keyVal)) {
                    requests.remove(r);
                    break;
                }
            }
        }

        /**
         * Same as removeByKey, matching on the request's key rather than on the object itself.
         */
        public void removeRequest(PendingRequest req) {
            for (PendingRequest r : requests) {
                if (r.requestKey.equals(req.requestKey)) {
                    requests.remove(r);
                    break;
                }
            }
        }
    }

    /**
     * listener holds an AdLoadListener from loadAd or a ReadyCallback from requestAd; delivery
     * code tests for ReadyCallback and casts every other listener to AdLoadListener. enqueuedAt is
     * set by addRequest and drives the five-second expiry.
     */
    class PendingRequest {
        public String requestKey;
        public Object listener;
        public long enqueuedAt;
    }

    /**
     * Loads every image creative of a READY profile before telling the listener the ad loaded. All
     * work starts in the constructor, so loadAd only has to create it; pendingCount counts images
     * still outstanding.
     */
    class ImagePreloader {

        public String adId;
        public ADProfile profile = null;
        public AdLoadListener listener = null;
        public int pendingCount = 0;

        public ImagePreloader(final String adId, final ADProfile profile, final AdLoadListener listener) {
            this.adId = adId;
            this.profile = profile;
            this.listener = listener;

            CreativeSet cSet = profile.getCreativeSet();
            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            for (SlotId slotId : cSet.getSlotIds()) {
                Creative cre = cSet.getCreative(slotId);
                if (cre.getMediaType() == Creative.MediaType.IMAGE) {
                    final ImageCreative ic = (ImageCreative) cre;
                    final String iname = ic.getImageName();
                    // Cache key is the profile id and the image name joined by an underscore, e.g.
                    // id 42 and image bg.png give 42_bg.png.
                    final String key = String.format("%s_%s", String.valueOf(profile.getId()), iname);
                    final String fPath;
                    // Without a context the request reports a null file path.
                    Context ctx = getContext();
                    if (null != ctx) {
                        fPath = String.format("%s%s", StorageInfo.get(ctx).getPathPrefix(), iname);
                    } else {
                        fPath = null;
                    }
                    ImageRequest request = new ImageRequest() {

                        @Override
                        public void onPending() {
                            // Do nothing
                        }

                        @Override
                        public String getKey() {
                            return key;
                        }

                        @Override
                        public String getFilePath() {
                            return fPath;
                        }

                        @Override
                        public void onLoaded(Bitmap img) {
                            onImageLoaded();
                        }

                        // An image that still has to be downloaded fails the whole load: the
                        // profile is marked NEED_CREATIVE in the data store and the listener gets
                        // onFailed with code -1.
                        @Override
                        public void onDownloadNeeded(int adId, String adSetName) {
                            reportNeedCreative(adId, adSetName);
                            fail(profile);
                        }
                    };
                    requests.add(request);
                }
            }

            // The count is set before any load starts, so a synchronous onLoaded cannot reach zero
            // early. With no image creatives onADLoaded is called at once.
            this.pendingCount = requests.size();
            if (0 == this.pendingCount) {
                listener.onADLoaded(adId, profile);
            }
            for (ImageRequest request : requests) {
                imageLoader.load(request);
            }

        }

        /**
         * Reports failure with the profile passed in and code -1.
         */
        public void fail(ADProfile profile) {
            listener.onFailed(profile, -1);
        }

        /**
         * Called once per loaded image; onADLoaded fires when the last one arrives and gets adId,
         * which for loadAd is the caller's request key.
         */
        public void onImageLoaded() {
            pendingCount--;
            if (0 == pendingCount) {
                listener.onADLoaded(adId, profile);
            }
        }
    }

    private DataStore sdkCore = null;
    private ProfileLoader profileLoader = null;
    /**
     * Supplies the task state (mode and priority), the context and the debug listener.
     */
    private EventScheduler hostContext = null;
    private ImageCache imageLoader = null;
    /**
     * Ids of READY profiles whose creative downloads getProfile has already checked this session;
     * cleared in onSessionEnd.
     */
    private Set<Integer> readyAdIds = new HashSet<Integer>();
    /**
     * Queues keyed by slot key, or by a CPH profile's first slot id. Every read or change of the
     * map or its queues in this class happens while holding the map's monitor.
     */
    private Map<String, PendingQueue> pendingQueues = null;

    /**
     * Event types returned by getEventTypes and handled in onEvent.
     */
    final static private EventType [] observedEvents = { EventType.SESSION_START,
                                                         EventType.SESSION_END,
                                                         EventType.DATA_PH_CFG_CHANGED,
                                                         EventType.DATA_ADLIST_CHANGED,
                                                         EventType.DATA_SERVING_CFG_CHANGED,
                                                         EventType.TASK_UNLOCK_REQUEST_POOL
                                                        };

    public AdRequestManager(EventScheduler host, DataStore core, ImageCache cache) {
        this.hostContext = host;
        this.sdkCore = core;
        this.profileLoader = new ProfileLoader(this.sdkCore.getStorageDir());
        this.imageLoader = cache;
        this.pendingQueues = new HashMap<String, PendingQueue>();
        // Profiles already in the data store are passed to the loader before this manager
        // registers as the scheduler's callback.
        reloadProfiles();
        this.hostContext.setCallback(this);
    }

    /**
     * Fails and removes every queued request older than 5000 ms; runs on TASK_UNLOCK_REQUEST_POOL.
     * The comparison is strict, so a request queued at t=1000 survives a check at 6000 and expires
     * at a check at 6500.
     */
    private void expirePendingRequests() {
        if (null != this.pendingQueues) {
            synchronized (this.pendingQueues) {
                long t = System.currentTimeMillis();
                for (String sKey : this.pendingQueues.keySet()) {
                    PendingQueue pendingQ = this.pendingQueues.get(sKey);
                    // Expired requests are collected first and removed afterwards so the list is
                    // not changed while it is being iterated.
                    List<PendingRequest> shouldRemove = new ArrayList<PendingRequest>();
                    for (PendingRequest req : pendingQ.requests) {
                        if (t - req.enqueuedAt > 5000L) {
                            shouldRemove.add(req);
                        }
                    }

                    for (PendingRequest req : shouldRemove) {
                        if (req.listener instanceof ReadyCallback) {
                            ReadyCallback cb = (ReadyCallback) req.listener;
                            cb.onFailed();
                        } else {
                            // Expired AdLoadListeners get a null profile and code -1.
                            AdLoadListener listener = (AdLoadListener) req.listener;
                            listener.onFailed(null, -1);
                        }
                        pendingQ.removeRequest(req);
                    }
                }
            }
        }
    }

    /**
     * Called by the scheduler with a fetched profile. Does nothing if a dependency is missing or
     * the profile has no slot ids, and only requests queued under one of the profile's slot ids
     * can be answered.
     */
    @Override
    public void onProfile(ADProfile profile) {
        if (null == this.sdkCore || null == this.imageLoader || null == this.pendingQueues) {
            return;
        }

        if (null != profile && null != profile.getSlotIds()) {
            PendingQueue pendingQ = null;

            // Check targeting
            boolean isValid = profile.matchesApp(this.sdkCore.getAppId());

            // Check download policy
            TaskState.Mode mode = TaskState.Mode.UNKNOWN;
            // Without scheduler state the policy is evaluated with mode UNKNOWN and priority 0.
            if (null != this.hostContext.getState()) {
                mode = this.hostContext.getState().getMode();
            }

            int priority = 0;
            if (null != this.hostContext.getState()) {
                priority = this.hostContext.getState().getPriority();
            }

            NetworkSettings settings = null;
            if (this.sdkCore.getAdSettings() != null) {
                settings = this.sdkCore.getAdSettings().getNetworkSettings();
            }

            // A true result fails the waiting requests below even when the profile targets this
            // app.
            boolean isRestricted = DownloadPolicy.evaluate(profile, mode, settings, priority);

            // notify image loader to download remaining creatives
            if (isValid && ADProfile.AdFormat.isVideo(profile.getFormat())) {
                // For a video profile that targets this app, image creatives are loaded in the
                // background as well; the bitmap is ignored and only a needed download is
                // reported, which marks the profile NEED_CREATIVE.
                CreativeSet set = profile.getCreativeSet();
                for (SlotId slotId : set.getSlotIds()) {
                    Creative cre = set.getCreative(slotId);
                    if (cre.getMediaType() == Creative.MediaType.IMAGE) {
                        final ImageCreative ic = (ImageCreative) cre;
                        final String iname = ic.getImageName();
                        final String key = String.format("%s_%s", String.valueOf(profile.getId()), iname);
                        final String fPath;
                        Context ctx = getContext();
                        if (null != ctx) {
                            fPath = String.format("%s%s", StorageInfo.get(ctx).getPathPrefix(), iname);
                        } else {
                            fPath = null;
                        }
                        ImageRequest request = new ImageRequest() {

                            @Override
                            public void onPending() {
                                // Do nothing
                            }

                            @Override
                            public String getKey() {
                                return key;
                            }

                            @Override
                            public String getFilePath() {
                                return fPath;
                            }

                            @Override
                            public void onLoaded(Bitmap img) {
                                // Do nothing
                            }

                            @Override
                            public void onDownloadNeeded(int adId, String adSetName) {
                                reportNeedCreative(adId, adSetName);
                            }
                        };

                        this.imageLoader.load(request);
                    }
                }
            }

            synchronized (this.pendingQueues) {
                // Pick the pending queue with the most recent first request and notify it
                for (String sId : profile.getSlotIds()) {
                    PendingQueue q = this.pendingQueues.get(sId);
                    if (null == q || q.requests.size() == 0) {
                        continue;
                    }

                    // On equal times the queue seen first is kept, following the order of
                    // profile.getSlotIds().
                    if (null == pendingQ) {
                        pendingQ = q;
                    } else {
                        if (pendingQ.requests.get(0).enqueuedAt < q.requests.get(0).enqueuedAt) {
                            pendingQ = q;
                        }
                    }
                }

                // If no slot id has waiting requests, the profile is delivered to nobody.
                if (null == pendingQ) {
                    return;
                }

                // The delivery time is stamped before applySettings copies the profile, so the
                // copy carries it too.
                profile.setTimestamp(System.currentTimeMillis());
                String sKey = pendingQ.key;
                // The slot comes from the data store by the queue's key; a missing slot leaves
                // dMode null and applySettings returns the profile unchanged.
                AdSlot sot = this.sdkCore.findSlot(sKey);
                DeliveryMode dMode = null;
                if (null != sot) {
                    dMode = sot.getDeliveryMode();
                }
                PricingModel pricingModel = profile.getPricingModel();

                // Listeners get queryProfile, the copy with the placement's dismiss time, while
                // the stream cache below stores the original profile.
                ADProfile queryProfile = applySettings(sot, profile);

                // CPD and CPH profiles are shared: every waiting request gets the same profile, or
                // a failure if it is not valid or is restricted.
                if (pricingModel == PricingModel.CPD || pricingModel == PricingModel.CPH) {
                    for (PendingRequest req : pendingQ.requests) {
                        if (req.listener instanceof ReadyCallback) {
                            ReadyCallback cb = (ReadyCallback) req.listener;
                            if (isValid && !isRestricted) {
                                cb.onReady(queryProfile);
                            } else {
                                cb.onFailed();
                            }
                        } else {
                            AdLoadListener listener = (AdLoadListener) req.listener;
                            if (isValid && !isRestricted) {
                                listener.onADLoaded(req.requestKey, queryProfile);

                                // Cache the profile for stream placements.
                                if (dMode != null && dMode == DeliveryMode.STREAM) {
                                    // Cache key is the request key, an underscore and the pricing
                                    // model's string form.
                                    profileLoader.cacheProfile(this.sdkCore.getAppId(), profile, String.format("%s_%s", req.requestKey, pricingModel));
                                }
                            } else {
                                // Failed AdLoadListeners get the profile here, unlike the other
                                // failure paths, which pass null.
                                listener.onFailed(queryProfile, -1);
                            }
                        }
                    }
                } else {
                    // Other pricing models go to one consumer only: request 0, the oldest, gets
                    // the profile if it is valid and unrestricted, and every other request fails,
                    // so three waiters give at most one success and at least two failures.
                    for (int i = 0; i < pendingQ.requests.size(); ++i) {
                        PendingRequest req = pendingQ.requests.get(i);
                        if (0 == i && isValid && !isRestricted) {
                            if (req.listener instanceof ReadyCallback) {
                                ReadyCallback cb = (ReadyCallback) req.listener;
                                cb.onReady(queryProfile);
                            } else {
                                AdLoadListener listener = (AdLoadListener) req.listener;
                                listener.onADLoaded(req.requestKey, queryProfile);
                            }
                        } else {
                            if (req.listener instanceof ReadyCallback) {
                                ReadyCallback cb = (ReadyCallback) req.listener;
                                cb.onFailed();
                            } else {
                                AdLoadListener listener = (AdLoadListener) req.listener;
                                listener.onFailed(null, -1);
                            }
                        }
                    }
                }
                // The queue is emptied after answering, so a request is never answered twice by
                // later profiles.
                pendingQ.requests.clear();
            }
        }
    }

    /**
     * Synchronous lookup that never queues: returns a resolved READY profile or null, including
     * when the data store is not ready. The slot id is passed to fetchProfile as both the request
     * key and the slot.
     */
    public synchronized ADProfile getProfile(String slotId, int timestamp, ConfigManager.ConfigCallback cb) {
        ADProfile profile = null;
        if (!this.sdkCore.isReady()) {
            return null;
        }

        TaskState.Mode mode = TaskState.Mode.UNKNOWN;
        NetworkSettings settings = null;
        if (this.sdkCore.getAdSettings() != null) {
            settings = this.sdkCore.getAdSettings().getNetworkSettings();
        }

        int priority = 0;
        if (null != this.hostContext.getState()) {
            mode = this.hostContext.getState().getMode();
            priority = this.hostContext.getState().getPriority();
        }

        profile = profileLoader.fetchProfile(this.sdkCore.getAppId(), slotId, slotId,
                                                      timestamp, this.sdkCore.getDeviceId(),
                                                      priority, true, mode, settings, cb);
        if (null != profile && profile.getStatus() == ADProfile.ProfileStatus.READY) {
            // Only the first READY lookup of an id in a session checks that all its creatives are
            // downloaded. A failed check marks the profile NEED_CREATIVE and returns null; later
            // lookups of that id skip the check until onSessionEnd clears readyAdIds.
            if (!readyAdIds.contains(profile.getId())) {
                readyAdIds.add(profile.getId());
                if (!DownloadChecker.isAllDownloaded(this.hostContext.getContext(), profile.getCreativeSet())) {
                    reportNeedCreative(profile.getId(), null);
                    return null;
                }
            }

            profile = resolveProfile(slotId, profile);
        } else {
            profile = null;
        }

        return profile;
    }

    /**
     * Answers through the listener: failure with code -1 when the store is not ready or the slot
     * or its key is missing, success after image preloading for a READY profile, otherwise the
     * request waits in a queue until onProfile answers it or it expires.
     */
    public synchronized void loadAd(String requestKey, String slotId, int timestamp, AdLoadListener listener, ConfigManager.ConfigCallback cb) {
        ADProfile profile = null;
        if (!this.sdkCore.isReady()) {
            listener.onFailed(null, -1);
            return;
        }

        AdSlot sot = this.sdkCore.getSlot(slotId);
        if (null == sot) {
            listener.onFailed(null, -1);
            return;
        }

        String key = sot.getKey();
        if (null == key) {
            listener.onFailed(null, -1);
            return;
        }

        TaskState.Mode mode = TaskState.Mode.UNKNOWN;
        NetworkSettings settings = null;
        if (this.sdkCore.getAdSettings() != null) {
            settings = this.sdkCore.getAdSettings().getNetworkSettings();
        }

        int priority = 0;
        if (null != this.hostContext.getState()) {
            mode = this.hostContext.getState().getMode();
            priority = this.hostContext.getState().getPriority();
        }

        profile = profileLoader.fetchProfile(this.sdkCore.getAppId(), requestKey, slotId,
                                                      timestamp, this.sdkCore.getDeviceId(),
                                                      priority, true, mode, settings, cb);
        if (null != profile && profile.getStatus() == ADProfile.ProfileStatus.READY) {
            profile = resolveProfile(slotId, profile);
            // The preloader starts in its constructor and reports to the listener itself, so no
            // reference to it is kept.
            new ImagePreloader(requestKey, profile, listener);
            return;
        }

        synchronized (this.pendingQueues) {
            // A non-READY CPH profile puts the request under the profile's first slot id instead
            // of the slot key.
            if (null != profile && profile.getPricingModel() == PricingModel.CPH) {
                key = profile.getSlotIds()[0];
            }

            // Queues are created on first use of a key.
            if (!this.pendingQueues.containsKey(key)) {
                this.pendingQueues.put(key, new PendingQueue(key));
            }

            PendingQueue q = this.pendingQueues.get(key);

            PendingRequest req = new PendingRequest();
            req.requestKey = requestKey;
            req.listener = listener;

            // A second loadAd with the same request key on this queue is ignored by addRequest.
            q.addRequest(req);
        }
    }

    /**
     * Removes the queued request whose key is id and count joined by an underscore, the format
     * requestAd builds from slot id and timestamp, so cancelPending("home", 7) drops
     * requestAd("home", 7). The removed request gets no callback.
     */
    public synchronized void cancelPending(String id, int count) {
        AdSlot slot = this.sdkCore.getSlot(id);
        if (null == slot) {
            return;
        }

        String key = slot.getKey();
        if (null == key) {
            return;
        }

        synchronized (this.pendingQueues) {
            if (!this.pendingQueues.containsKey(key)) {
                this.pendingQueues.put(key, new PendingQueue(key));
            }

            PendingQueue q = this.pendingQueues.get(key);
            String reqKey = String.format("%s_%d", id, count);
            q.removeByKey(reqKey);
        }
    }

    /**
     * Unlike getProfile and loadAd, any non-null profile goes to the callback at once without a
     * status check; only a null result queues the request.
     */
    public synchronized void requestAd(String slotId, int timestamp, ReadyCallback cb, ConfigManager.ConfigCallback configCallback) {
        if (!this.sdkCore.isReady()) {
            cb.onFailed();
            return;
        }

        AdSlot slot = this.sdkCore.getSlot(slotId);
        if (null == slot) {
            cb.onFailed();
            return;
        }

        String key = slot.getKey();
        if (null == key) {
            cb.onFailed();
            return;
        }

        TaskState.Mode mode = TaskState.Mode.UNKNOWN;
        NetworkSettings settings = null;
        if (this.sdkCore.getAdSettings() != null) {
            settings = this.sdkCore.getAdSettings().getNetworkSettings();
        }

        int priority = 0;
        if (null != this.hostContext.getState()) {
            mode = this.hostContext.getState().getMode();
            priority = this.hostContext.getState().getPriority();
        }

        ADProfile profile = profileLoader.fetchProfile(this.sdkCore.getAppId(), slotId, slotId,
                                         timestamp, this.sdkCore.getDeviceId(),
                                         priority, true, mode, settings, configCallback);
        if (null != profile) {
            cb.onReady(resolveProfile(slotId, profile));
            return;
        }

        synchronized (this.pendingQueues) {
            if (!this.pendingQueues.containsKey(key)) {
                this.pendingQueues.put(key, new PendingQueue(key));
            }

            PendingQueue q = this.pendingQueues.get(key);

            PendingRequest req = new PendingRequest();
            // Request key is slot id, an underscore and the timestamp, e.g. home and 7 give
            // home_7; repeated calls with the same pair collapse into one queued request.
            req.requestKey = String.format("%s_%d", slotId, timestamp);
            req.listener = cb;

            q.addRequest(req);
        }
    }

    private void onSessionStart() {
        profileLoader.clear();
    }

    /**
     * Ending a session also forgets which ids passed the download check and clears the image
     * cache's loaded set, so the next session checks again.
     */
    private void onSessionEnd() {
        profileLoader.release();
        readyAdIds.clear();
        ImageCache.clearLoaded();
    }

    /**
     * Passes profiles to the loader only when the store has a non-empty profile list, a profile
     * config and a serving config; otherwise the loader's cache is left as it is.
     */
    private void reloadProfiles() {
        List<ADProfile> profiles = this.sdkCore.getProfiles();
        ProfileConfig config = this.sdkCore.getProfileConfig();
        AdSettings settings = this.sdkCore.getAdSettings();

        if (null != profiles && 0 != profiles.size()
          && null != config
          && null != settings && null != settings.getServingConfig()) {
            profileLoader.cacheProfiles(profiles, config, settings.getServingConfig());
        }
    }

    @Override
    public void onEvent(Bundle xtra) {
        // The bundle's int "type" is an EventType ordinal, the same form
        // DownloadStrategyController dispatches, so sender and receiver depend on the enum's
        // order.
        EventType event = EventType.values()[xtra.getInt("type")];
        if (event == EventType.SESSION_START) {
            onSessionStart();
        } else if (event == EventType.SESSION_END) {
            onSessionEnd();
        } else if ((event == EventType.DATA_PH_CFG_CHANGED)
                   || (event == EventType.DATA_ADLIST_CHANGED)
                   || (event == EventType.DATA_SERVING_CFG_CHANGED)) {
            reloadProfiles();
        } else if (event == EventType.TASK_UNLOCK_REQUEST_POOL) {
            expirePendingRequests();
        }
    }

    @Override
    public List<EventType> getEventTypes() {
        return Arrays.asList(observedEvents);
    }

    /**
     * Returns null when no scheduler is set; callers then build a null file path.
     */
    private Context getContext() {
        return null != this.hostContext ? this.hostContext.getContext() : null;
    }

    /**
     * Looks the slot up through the ConfigManager singleton rather than the data store before
     * applying placement settings.
     */
    private ADProfile resolveProfile(String slot, ADProfile profile) {
        ConfigManager config = ConfigManager.getInstance(getContext());
        AdSlot adSlot = config.getSlot(slot);
        return applySettings(adSlot, profile);
    }

    /**
     * Returns a copy with the placement's dismiss time written into effect_setting under the
     * lower-cased DISMISS_TIME key when an entry of the placement's type order names this
     * profile's format ("VIDEO" for video, "IMAGE" otherwise). With no slot, settings, placement
     * or match, the original profile is returned.
     */
    private ADProfile applySettings(AdSlot slot, ADProfile profile) {
        ADProfile result = profile;
        if (null != slot) {
            ConfigManager config = ConfigManager.getInstance(getContext());
            AdSettings settings = config.getAdSettings();
            if (null != settings) {
                PlacementConfig placementCfg = settings.getPlacement(slot.getKey());
                if (null != placementCfg) {
                    long dismissTime = placementCfg.getDismissTime();
                    String[] typeOrder = placementCfg.getTypeOrder();
                    boolean isVideo = ADProfile.AdFormat.isVideo(profile.getFormat());
                    for (String type : typeOrder) {
                        if ((type.equals("VIDEO") && isVideo)
                          || (type.equals("IMAGE") && !isVideo)) {

                            JSONObject json = null;
                            try {
                                // The profile is copied by a JSON round trip so the original is
                                // not changed. If building the copy throws, json stays null and
                                // the original is used; if only the put throws, the copy without
                                // the new time is used.
                                json = new JSONObject(profile.toJson().toString());
                                json.optJSONObject("effect_setting").put(EffectKey.DISMISS_TIME.toString().toLowerCase(), dismissTime);
                            } catch (Exception ex) {
                                // ignore
                            }

                            if (null != json) {
                                result = ADProfile.fromJson(json);
                            }

                            // Only the first matching type entry is applied.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Marks the profile NEED_CREATIVE in the data store, logging first in debug builds when the
     * scheduler has a listener.
     */
    private void reportNeedCreative(int adId, String adSetName) {
        if (Config.DEBUG && this.hostContext.getListener() != null) {
            this.hostContext.getListener().log(String.format("adid(%d) Asses not Vaild mark NEED_CREATIVE %s", adId, (adSetName != null ? "name(" + adSetName + ")" : "")));
        }
        if (this.sdkCore != null) {
            ADProfile p = this.sdkCore.getProfile(adId);
            this.sdkCore.updateProfileStatus(p, ADProfile.ProfileStatus.NEED_CREATIVE);
        }
    }
}
