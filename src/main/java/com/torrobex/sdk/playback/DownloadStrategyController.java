/*
 * Maps an integer download mode onto a download strategy and announces each change on the
 * scheduler's event bus. setMode recomputes only when the mode differs, and a bundle with the
 * DOWNLOAD_STRATEGY_CHANGED ordinal and the strategy name is dispatched only when the strategy
 * itself changes.
 */
package com.torrobex.sdk.playback;

import android.os.Bundle;

import com.torrobex.sdk.tracking.DownloadModeFlags;

public class DownloadStrategyController {

    public static enum DownloadStrategy {
        NONE, IMAGE_FIRST, VIDEO_FIRST
    }

    /**
     * Starts at NONE with mode 0, so a first setMode(0) changes nothing and sends no event.
     */
    private DownloadStrategy strategy = DownloadStrategy.NONE;
    private int downloadMode = 0;
    private EventScheduler sdkHost = null;

    public DownloadStrategyController(EventScheduler host) {
        this.sdkHost = host;
    }

    public void setMode(int mode) {
        boolean shouldUpdate = downloadMode != mode;
        if (shouldUpdate) {
            downloadMode = mode;
            updateStrategy();
        }
    }

    public DownloadStrategy getStrategy() {
        return strategy;
    }

    /**
     * A disabled mode gives NONE; an enabled one gives IMAGE_FIRST or VIDEO_FIRST depending on the
     * image-first flag. Switching between two modes that map to the same strategy sends no event.
     */
    private void updateStrategy() {
        DownloadStrategy newStrategy = DownloadStrategy.NONE;
        if (DownloadModeFlags.isEnabled(downloadMode)) {
            if (DownloadModeFlags.isImageFirst(downloadMode))  {
                newStrategy = DownloadStrategy.IMAGE_FIRST;
            } else {
                newStrategy = DownloadStrategy.VIDEO_FIRST;
            }
        }

        if (newStrategy != strategy) {
            strategy = newStrategy;
            notifyStrategyChanged();
        }
    }

    private void notifyStrategyChanged() {
        Bundle xtra = new Bundle();
        xtra.putInt("type",
                       EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
        xtra.putString("download_strategy",
                       strategy.toString());
        sdkHost.getBus().dispatch(xtra);
    }
}
