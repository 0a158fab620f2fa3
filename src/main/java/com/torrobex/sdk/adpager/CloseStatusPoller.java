package com.torrobex.sdk.adpager;

import android.content.Context;

import com.torrobex.sdk.download.AdTracker;
import com.torrobex.sdk.model.LoadState;
import com.torrobex.sdk.playback.AdManager;

/**
 * Checks the load state once per run and posts itself again one second later while no ready or
 * error state has matched.
 */
class CloseStatusPoller implements Runnable {

    final AdCloseMonitor monitor;

    CloseStatusPoller(AdCloseMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.enabled) {
            LoadState loadState = AdManager.getInstance((Context) monitor.context).getLoadState();
            switch (loadState) {
                case NETWORK_ERROR:
                    monitor.stopPolling();
                    AdTracker.trackNetworkError(monitor.context);
                    break;
                case ERROR:
                    monitor.stopPolling();
                    AdTracker.trackError(monitor.context);
                    break;
                // These states are still loading, so the check is posted again.
                case NONE:
                case GETTING_ASSETS:
                case COMPLETE_ASSETS:
                    monitor.handler.postDelayed(monitor.pollTask, 1000L);
                    break;
                case COMPLETE_ADLIST:
                    // COMPLETE_ADLIST is the state that reports ready; the errors stop polling
                    // before they are tracked.
                    monitor.finishLoading();
                    AdTracker.trackReady(monitor.context);
                    break;
                default:
                    // try again later if not ready
                    monitor.handler.postDelayed(monitor.pollTask, 1000L);
            }
        }
    }
}
