/*
 * Routes ad-related messages from the scheduler to reporting, settings and cache updates, and
 * batches per-ad impression counts for later saving. handleMessage2 reads an ordinal from the
 * message bundle and picks one of four private handlers. Ad requests go through recordImpression,
 * which maps a placement to an ad id once, increments that id's count and arms a single delayed
 * flush. flushCounts runs on the scheduler's handler after the delay, merges the counts into
 * settings and clears them only when the merge reports success. Both methods are synchronized on
 * this instance, so counting and flushing do not interleave.
 */
package com.torrobex.sdk.handler;

import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.download.Logger2;
import com.torrobex.sdk.layout.DataStore;
import com.torrobex.sdk.model.AdInfo;
import com.torrobex.sdk.model.PlacementConfig;
import com.torrobex.sdk.playback.EventDispatcher;
import com.torrobex.sdk.playback.EventScheduler;
import com.torrobex.sdk.tracking.EventType;
import com.torrobex.sdk.tracking.ProfileJson;
import com.torrobex.sdk.triggerresponse.ResponseContext;
import com.torrobex.sdk.triggerresponse.TriggerResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AdEventHandler implements EventScheduler.MessageHandler {

    private EventScheduler core = null;
    /**
     * Keyed by ad id, not placement; each value is the number of requests counted since the last
     * successful flush.
     */
    private Map<String, Integer> counts = null;
    /**
     * Placement-to-ad-id cache, filled on the first request for a placement and not cleared here,
     * so a config change does not remap a placement already cached.
     */
    private Map<String, String> placementAdIds = null;
    /**
     * True while a delayed flush is pending, so only one flush is posted at a time.
     */
    private boolean flushScheduled = false;
    private ExecutorService executor = null;
    private Object lock = null;

    public AdEventHandler(final EventScheduler core) {
        this.core = core;

        counts = new HashMap<String, Integer>();
        placementAdIds = new HashMap<String, String>();
        executor = Executors.newSingleThreadExecutor();
        lock = new Object();
    }

    @Override
    public void handleMessage2(Message msg) {
        try {
            Bundle b = msg.getData();
            // The bundle carries the enum ordinal; an out-of-range value throws and is caught and
            // logged below.
            EventDispatcher.MessageType eventType = EventDispatcher.MessageType.values()[b.getInt("type")];

            switch (eventType) {
                case AD_EVENT:
                    onAdEvent(b);
                    break;
                case AD_REQUEST:
                    recordImpressionRequest(b);
                    break;
                case AD_REMOVE:
                    removeAd(b);
                    break;
                case VIDEO_VIEW:
                    onVideoView(b);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    private void removeAd(Bundle data) {
        int adId = data.getInt("adid");
        core.getReporter().onAdRemoved(adId);
        core.getDiskCache().trim();
    }

    private synchronized void recordImpression(String placement) {
        DataStore settings = core.getSettings();
        if (settings == null) {
            return;
        }

        PlacementConfig config = settings.getPlacementConfig();
        if (config == null) {
            return;
        }

        // Only successful lookups are cached, so a placement whose ad is not found is looked up
        // again on its next request.
        if (!placementAdIds.containsKey(placement)) {
            AdInfo ad = config.findAd(placement);
            if (ad != null) {
                placementAdIds.put(placement, ad.getId());
            }
        }

        String adId = placementAdIds.get(placement);
        if (adId != null) {
            // Example: the first request for ad "A" stores 0 and then 1; the second raises it to
            // 2.
            if (!counts.containsKey(adId)) {
                counts.put(adId, 0);
            }
            counts.put(adId, counts.get(adId) + 1);
        }

        // counts are batched and flushed once a minute
        if (!flushScheduled) {
            // Delay is 60 * 1000 = 60000 ms.
            core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushCounts();
                }
            }, 60 * 1000);

            flushScheduled = true;
        }

        core.getTaskManager().markUsed(adId);
    }

    private synchronized void flushCounts() {
        if (counts != null) {
            // If the merge returns false the counts are kept and keep growing, while
            // flushScheduled is still reset so the next request arms another flush.
            if (core.getSettings().mergeCounts(counts)) {
                core.getSettings().save();
                counts.clear();
            }

            flushScheduled = false;
        }
    }

    private void recordImpressionRequest(Bundle data) {
        String placement = data.getString("placement");
        int place = data.getInt("place");

        core.getReporter().onAdRequest(placement, place);
        recordImpression(placement);
    }

    private void onAdEvent(Bundle data) {
        // Same ordinal decoding as the message type, so a bad value throws out to handleMessage2's
        // catch.
        EventType type = EventType.values()[data.getInt("ad_event_type")];
        int adId = data.getInt("adid");
        TriggerResponse response = data.getParcelable("response");
        String placement = data.getString("placement");

        // A failure to build or report the event is swallowed so the settings updates and the
        // response below still run.
        try {
            JSONObject json = ProfileJson.buildAdEvent(data);
            core.getReporter().onAdEvent(type, json);
        } catch (Exception e) {
            // no-op
        }

        if (type == EventType.IMPRESSION) {
            core.getSettings().onImpression(adId);

            // The ad marked used comes from a settings lookup by placement, not from the "adid"
            // value in the bundle.
            AdInfo ad = core.getSettings().getAd(placement);
            if (ad != null) {
                core.getTaskManager().markUsed(ad.getId());
            }
        } else if (type == EventType.CLICK) {
            core.getSettings().onClick(adId);
        }

        try {
            // The response runs last; if the bundle has no "response", the null call throws and is
            // logged here.
            response.handle(ResponseContext.from(core));
        } catch (Exception ex) {
            Logger2.log(ex);
        }
    }

    private void onVideoView(Bundle data) {
        try {
            JSONObject json = ProfileJson.buildVideoView(data);
            core.getReporter().onVideoView(json);
        } catch (Exception e) {
            // no-op
        }
    }

    public int getCount(String placement) {
        return (!counts.containsKey(placement) ? 0 :
                counts.get(placement));
    }

    public Map<String, Integer> getCounts() {
        return counts;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Object getLock() {
        return lock;
    }
}
