/*
 * Routes event Bundles to registered listeners by matching the bundle's integer "type" against the
 * ordinals of the EventType values each listener declared. addListener wraps a new listener in a
 * Subscription that reads its types once. dispatch walks subscriptions in registration order and
 * calls onEvent on each whose set contains the type. Exceptions from listeners or the bundle are
 * swallowed, so one failing listener does not stop later ones.
 */
package com.torrobex.sdk.playback;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher {
    /**
     * Ordinals are the values sent as "type", so reordering or inserting constants changes which
     * listeners receive a given number.
     */
    public enum EventType {
        UNKNOWN,
        SDK_INIT,
        SDK_FINI,
        SESSION_START,
        SESSION_END,
        DATA_SERVING_CFG_CHANGED,
        DATA_PH_CFG_CHANGED,
        DATA_ADLIST_CHANGED,
        DATA_ASSET_READY,
        TASK_BACKGROUND_FETCH,
        TASK_UNLOCK_REQUEST_POOL,
        TASK_ADPREVIEW,
        TASK_DOWNLOAD_PREVIEW_OK,
        TASK_SNAPSHOT,
        ACTIVE_PLACEMENT,
        DOWNLOAD_STRATEGY_CHANGED,
        AD_EVENT,
        AD_REQUEST,
        AD_REMOVE,
        VIDEO_VIEW,
        NETWORK_CHANGED,
        EVENT_TRACKING
    }

    public interface EventListener {
        List<EventType> getEventTypes();
        void onEvent(Bundle args);
    }

    private List<Subscription> listeners = null;

    public EventDispatcher() {
        listeners = new ArrayList<Subscription>();
    }

    public void addListener(EventListener listener) {
        if (listener != null) {
            try {
                boolean found = false;
                Iterator<Subscription> itr = listeners.iterator();
                while (itr.hasNext()) {
                    Subscription sub = itr.next();
                    // Identity comparison: re-adding the same instance is ignored, even if its
                    // declared types have changed.
                    if (sub.listener == listener) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    listeners.add(new Subscription(listener));
                }
            } catch (Exception e) {
                // suppress
            }
        }
    }

    public void dispatch(Bundle b) {
        if (b != null) {
            try {
                // A missing key yields 0, the ordinal of UNKNOWN, so only listeners that declared
                // UNKNOWN receive such bundles.
                int type = b.getInt("type");
                Iterator<Subscription> itr = listeners.iterator();
                while (itr.hasNext()) {
                    Subscription sub = itr.next();
                    // The sparse array returns false for types the listener never declared.
                    if (sub.eventTypes.get(type) && sub.listener != null) {
                        // Inner catch keeps a throwing listener from skipping the remaining
                        // subscriptions.
                        try {
                            sub.listener.onEvent(b);
                        } catch (Exception e) {
                            // suppress
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    class Subscription {
        public SparseBooleanArray eventTypes;
        public EventListener listener;

        public Subscription(EventListener listener) {
            this.listener = listener;
            this.eventTypes = new SparseBooleanArray();

            // Types are read once at registration; later changes to the returned list are not
            // seen, and null subscribes to nothing.
            List<EventType> types = listener.getEventTypes();
            if (types != null) {
                Iterator<EventType> itr = types.iterator();
                while (itr.hasNext()) {
                    EventType type = itr.next();
                    eventTypes.put(type.ordinal(), true);
                }
            }
        }
    }
}
