/*
 * Shows one banner ad inside a transparent RelativeLayout sized from the DimensionConfig banner
 * width and height. updateView takes a loaded ADProfile, drops any earlier AdController, and
 * attaches a new one that the factory builds for the profile's ad type. The controller's start and
 * click callbacks send impression and click events through AdManager, and both events carry the
 * same request id. The host passes its lifecycle through onStart, onStop, onShow and onHide, which
 * act only after updateView has stored a profile, and destroy ends use of the view.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.torrobex.sdk.ad.banner.AdController;
import com.torrobex.sdk.ad.view.banner.AdControllerFactory;
import com.torrobex.sdk.ad.banner.AdControllerListener;
import com.torrobex.sdk.layout.DimensionConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdVideoPlayer;
import com.torrobex.sdk.tracking.EventType;

public class BannerAD extends RelativeLayout {

    /**
     * Gets onADReady once per updateView call, or at once from setAdListener when a profile is
     * already loaded.
     */
    public interface BannerAdListener {
        void onADReady();
    }

    private Activity activity = null;
    private ADProfile profile = null;
    private String adUnitId = null;
    private String requestId = null;
    private AdController adRenderer = null;
    private BannerAdListener adListener = null;
    private DimensionConfig screenMetrics = null;
    private AdVideoPlayer adConfig = null;

    /**
     * The context must be an Activity because it is cast directly; the AdVideoPlayer is handed to
     * each controller that updateView creates.
     */
    public BannerAD(Context context, AdVideoPlayer config) {
        super(context);
        this.activity = (Activity) context;
        this.adConfig = config;
        setup();
    }

    private void setup() {
        screenMetrics = DimensionConfig.create(activity);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A listener set after updateView has already run is told at once, so late registration still
     * learns that the banner is ready.
     */
    public void setAdListener(BannerAdListener listener) {
        this.adListener = listener;
        if (profile != null) {
            this.adListener.onADReady();
        }
    }

    public void updateView(ADProfile profile, String adUnitId) {

        this.profile = profile;
        this.adUnitId = adUnitId;
        // The millisecond timestamp becomes the request id for every impression and click tracked
        // for this profile, until the next updateView call replaces it.
        this.requestId = String.valueOf(System.currentTimeMillis());

        int width = screenMetrics.getDimension(DimensionConfig.ConfigKey.BANNER_WIDTH);
        int height = screenMetrics.getDimension(DimensionConfig.ConfigKey.BANNER_HEIGHT);
        LayoutParams params = new LayoutParams(width, height);

        setLayoutParams(params);

        // The earlier controller is stopped and released before its views are removed, so only one
        // controller drives this layout at a time.
        if (adRenderer != null) {
            adRenderer.stop();
            adRenderer.release();
        }
        removeAllViews();
        adRenderer = AdControllerFactory.create(this.profile.getAdType())
                .load(activity, AdFormat.BANNER, this.profile,
                new AdControllerListener.EventListener() {

                    @Override
                    public void onStart() {
                        trackImpression();
                    }

                    @Override
                    public void onStop() {
                        handleStop();
                    }

                    @Override
                    public void onClick() {
                        trackClick();
                    }

                    @Override
                    public void onMute() {
                    }

                    @Override
                    public void onUnmute() {
                    }

                    @Override
                    public void onReplay() {
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onHide() {
                    }
        });

        // The factory result may be null; then no controller is configured or attached, yet the
        // listener below is still told the ad is ready.
        if (adRenderer != null) {
            adRenderer.setConfig(adConfig);
            adRenderer.setAdUnitId(this.adUnitId);
            adRenderer.attach(this);
        }

        invalidate();

        if (adListener != null) {
            adListener.onADReady();
        }
    }

    /**
     * Runs when the controller reports onStart. It sends an IMPRESSION event for the profile's
     * placement with count 1, the stored unit and request ids, and the event parameters the
     * profile builds for the same "*" argument.
     */
    private void trackImpression() {
        EventType eventType = EventType.IMPRESSION;
        AdManager.get(activity).trackEvent(profile.getPlacementId(), 1,
                adUnitId, requestId, "*", eventType,
                profile.getEventParams("*", eventType));
    }

    private void handleStop() {
    }

    /**
     * Sends a CLICK event the same way trackImpression sends an impression, but does nothing
     * before a profile is loaded or after destroy has cleared activity.
     */
    private void trackClick() {
        if (activity == null) {
            return;
        }
        if (profile == null) {
            return;
        }
        EventType eventType = EventType.CLICK;
        AdManager.get(activity).trackEvent(profile.getPlacementId(), 1,
                adUnitId, requestId, "*", eventType,
                profile.getEventParams("*", eventType));
    }

    /**
     * Each of the four lifecycle methods does nothing before the first updateView or after
     * destroy; otherwise it passes the call to the current controller.
     */
    public void onStart() {
        if (activity == null) {
            return;
        }
        if (profile == null) {
            return;
        }
        if (adRenderer != null) {
            adRenderer.start();
        }
    }

    public void onStop() {
        if (activity == null) {
            return;
        }
        if (profile == null) {
            return;
        }
        if (adRenderer != null) {
            adRenderer.stop();
        }
    }

    public void onShow() {
        if (activity == null) {
            return;
        }
        if (profile == null) {
            return;
        }
        if (adRenderer != null) {
            adRenderer.show();
        }
    }

    public void onHide() {
        if (activity == null) {
            return;
        }
        if (profile == null) {
            return;
        }
        if (adRenderer != null) {
            adRenderer.hide();
        }
    }

    /**
     * The controller is stopped and released, but the field still holds it. Clearing activity
     * makes a second destroy skip view removal and turns the lifecycle methods into no-ops.
     * Exceptions from removeAllViews are ignored.
     */
    public void destroy() {
        if (adRenderer != null) {
            adRenderer.stop();
            adRenderer.release();
        }
        if (activity != null) {
            try {
                removeAllViews();
            } catch (Exception e) {
            }
            activity = null;
        }
    }
}
