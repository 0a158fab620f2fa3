/*
 * Reacts to data-change messages from the scheduler by refreshing cache limits, the task manager,
 * the reporter and image prefetching. handleMessage2 decodes the message type from the bundle's
 * ordinal and dispatches to one handler per type, logging any exception. An active-placement
 * change restarts the task manager only when the placement resolves to a different ad than the one
 * currently active.
 */
package com.torrobex.sdk.handler;

import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.config.AdSettings;
import com.torrobex.sdk.download.Logger2;
import com.torrobex.sdk.model.AdInfo;
import com.torrobex.sdk.playback.EventDispatcher;
import com.torrobex.sdk.playback.EventScheduler;

public class DataChangeHandler implements EventScheduler.MessageHandler {
    private EventScheduler core = null;

    public DataChangeHandler(EventScheduler core) {
        this.core = core;
    }

    @Override
    public void handleMessage2(Message msg) {
        try {
            Bundle b = msg.getData();
            // Ordinal of the message type; types without a case here are ignored.
            EventDispatcher.MessageType eventType = EventDispatcher.MessageType.values()[b.getInt("type")];

            switch (eventType) {
                case DATA_SERVING_CFG_CHANGED:
                    onServingConfigChanged(b);
                    break;
                case DATA_PH_CFG_CHANGED:
                    onPhConfigChanged(b);
                    break;
                case DATA_ADLIST_CHANGED:
                    onAdListChanged(b);
                    break;
                case DATA_ASSET_READY:
                    onAssetReady(b);
                    break;
                case ACTIVE_PLACEMENT:
                    onActivePlacement(b);
                default:
                    break;
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    private void onServingConfigChanged(Bundle data) {
        AdSettings mSettings = core.getSettings().getAdSettings();

        // Without ad settings nothing is refreshed, including the listener notification and the
        // background fetch.
        if (mSettings != null) {
            // Cache limits, task manager and reporter are refreshed before the listener is told
            // and a background fetch starts.
            core.getDiskCache().setMaxSize(mSettings.getMaxCacheSize());
            core.getDiskCache().setMaxAge(mSettings.getMaxCacheAge());

            core.getTaskManager().update();
            core.getReporter().update();

            if (core.getListener() != null) {
                core.getListener().onConfigChanged();
            }

            core.backgroundFetch();
        }
    }

    private void onPhConfigChanged(Bundle data) {
        core.getTaskManager().update();
        core.getTaskManager().start();
    }

    private void onAdListChanged(Bundle data) {
        core.getTaskManager().update();
        core.getTaskManager().start();
        // Image prefetch follows the task manager restart for the new ad list.
        core.getImageLoader().prefetch(core);
    }

    private void onAssetReady(Bundle data) {
        core.getTaskManager().resume(true);
    }

    private void onActivePlacement(Bundle data) {
        final String placement;
        final String oldActiveAdId;
        final AdInfo ad;

        placement = data.getString("placement");
        // Read before the state changes so it can be compared with the newly resolved ad.
        oldActiveAdId = core.getState().getActiveAdId();
        ad = core.getSettings().getAd(placement);

        // The placement is recorded as active even when no ad is found for it.
        core.getState().setActivePlacement(placement);

        // Example: old id "A" and the placement resolves to "A" gives no restart; resolving to
        // "B", or an old id of null, sets the new id and starts tasks.
        if (ad != null && (oldActiveAdId == null || !ad.getId().equals(oldActiveAdId))) {
            core.getState().setActiveAdId(ad.getId());
            core.getTaskManager().start();
        }
    }
}
