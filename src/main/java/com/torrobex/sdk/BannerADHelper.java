/*
 * Creates BannerAD views for one placement and fills them asynchronously. requestAD returns an
 * empty banner at once and asks the AdRequestManager for a profile; the ready callback then hands
 * that profile to the banner on the UI thread. The helper keeps the last filled banner so that
 * destory can tear it down.
 */
package com.torrobex.sdk;

import android.app.Activity;

import com.torrobex.sdk.download.DeviceInfo;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdRequestManager;
import com.torrobex.sdk.playback.AdVideoPlayer;

public class BannerADHelper {

    private Activity activity = null;
    private String placementId = null;
    private AdRequestManager adLoader = null;
    private AdVideoPlayer sizer = null;
    private boolean enabled = true;
    private BannerAD bannerAd = null;
    private int requestCount = 0;

    public BannerADHelper(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
        this.adLoader = AdManager.get(this.activity).getRequestManager();
        this.sizer = new AdVideoPlayer(activity);
        // Fixed at construction: on a device that DeviceInfo reports as limited, every requestAD
        // call returns null.
        this.enabled = !DeviceInfo.isLimited();
        requestCount = 0;
    }

    public void destory() {
        activity = null;
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * Returns null when disabled, when isPlacementAvailable reports true for the placement, or
     * when any exception is thrown. Otherwise the returned banner stays empty until onReady runs,
     * and it stays empty if loading fails. markRequested gets the count before the increment, so
     * the first call passes 0 and the next passes 1.
     */
    public BannerAD requestAD() {
        if (!enabled) {
            return null;
        }
        try {
            if (AdManager.get(activity).isPlacementAvailable(placementId)) {
                return null;
            }
            AdManager.get(activity).markRequested(placementId, requestCount++);
            final BannerAD banner = new BannerAD(activity, sizer);
            adLoader.requestAd(placementId, 1,
                    new AdRequestManager.ReadyCallback() {

                @Override
                public void onReady(final ADProfile profile) {
                    // Once destory has cleared activity, the profile is dropped and the banner is
                    // never filled; bannerAd points at a banner only after that banner has been
                    // filled.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (banner != null) {
                                    banner.updateView(profile, placementId);
                                    bannerAd = banner;
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                }
            }, null);
            return banner;
        } catch (Exception e) {
            return null;
        }
    }
}
