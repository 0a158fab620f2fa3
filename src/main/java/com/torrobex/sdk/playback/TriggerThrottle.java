/*
 * Keeps, per ad key, the last fire time of each trigger key and TriggerType, and dispatches the
 * profile's matching trigger response through the EventDispatcher when the interval allows.
 * recordTrigger creates a ThrottleEntry for an ad key on first use, holding the data store's
 * profile for the id, and lets that entry decide whether to fire.
 */
package com.torrobex.sdk.playback;

import android.os.Bundle;

import com.torrobex.sdk.layout.DataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.tracking.ProfileJson;
import com.torrobex.sdk.tracking.TriggerType;
import com.torrobex.sdk.triggerresponse.TriggerResponse;

import java.util.HashMap;
import java.util.Map;

// Trigger throttle is to allow the triggers be fired no more than a predefined frequency.
// If the trigger already been fired within the interval, it's just ignored.
public class TriggerThrottle {

    class ThrottleEntry {

        private ADProfile profile = null;
        /**
         * Trigger key to the last fire time per TriggerType; a missing entry means that trigger
         * has never fired.
         */
        private Map<String, Map<TriggerType, Long>> triggerTimes = null;

        public ThrottleEntry(ADProfile profile) {
            this.profile = profile;
            this.triggerTimes = new HashMap<String, Map<TriggerType, Long>>();
        }

        public void tryTrigger(int adPh, String tabName, String key, TriggerType type) {
            if (null == this.triggerTimes.get(key)) {
                this.triggerTimes.put(key, new HashMap<TriggerType, Long>());
            }

            Map<TriggerType, Long> triggers = this.triggerTimes.get(key);
            // Read on each call, so setInterval affects every entry at once.
            final long MIN_TRIGGER_INTERVAL = TriggerThrottle.this.intervalMillis;

            long t = System.currentTimeMillis();

            // With the default 15000 ms, a trigger last recorded at t=10000 is ignored at 20000
            // and fires again at 25000.
            if (!triggers.containsKey(type) || (t - triggers.get(type)) >= MIN_TRIGGER_INTERVAL) {
                boolean isSuppressed = false;

                // With no profile nothing is dispatched, but the fire time is still recorded.
                if (null != this.profile) {
                    TriggerResponse resp = this.profile.getTriggerResponder().findResponse(key, type);
                    if (null != resp) {
                        Bundle xtra = ProfileJson.buildTriggerBundle(this.profile, type, adPh, tabName, resp);
                        TriggerThrottle.this.eventHandler.dispatch(xtra);

                        isSuppressed = resp.isSuppressed();
                    }
                }

                // A suppressed response leaves the last time unchanged, so the next attempt is not
                // throttled by this one.
                if (!isSuppressed) {
                    triggers.put(type, t);
                }
            }
        }
    }

    private DataStore sdk = null;
    private EventDispatcher eventHandler = null;
    private Map<String, ThrottleEntry> throttles = null;
    private long intervalMillis = 15 * 1000;

    public TriggerThrottle(DataStore sdk, EventDispatcher handler) {
        this.sdk = sdk;
        this.eventHandler = handler;
        this.throttles = new HashMap<String, ThrottleEntry>();
    }

    public void clearThrottles() {
        this.throttles.clear();
    }

    public void setInterval(long t) {
        this.intervalMillis = t;
    }

    public void recordTrigger(int adId, int adPh, String tabName, String adKey, String key, TriggerType type) {
        if (null == this.throttles.get(adKey)) {
            // The profile is fetched once per ad key; later calls reuse the entry even with a
            // different adId.
            this.throttles.put(adKey, new ThrottleEntry(this.sdk.getProfile(adId)));
        }
        this.throttles.get(adKey).tryTrigger(adPh, tabName, key, type);
    }
}
