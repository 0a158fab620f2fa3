/*
 * Places flip-style ads into a ViewPager at positions chosen together with the app. getAD for a
 * page with no ad may start one asynchronous load through the AdRequestManager. When onADLoaded
 * delivers a profile, addFlipView asks the app's AppADListener where to put it, builds a
 * FlipAdView and caches it by position. The pager listener tracks the selected page and, once
 * scrolling goes idle, moves the current view from the page left to the page landed on. The
 * loading flag allows only one load at a time and is cleared on every outcome.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.torrobex.sdk.view.FlipAdView;
import com.torrobex.sdk.callback.AdLoadListener;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdRequestManager;

public class FlipADDeferHelper implements ViewPager.OnPageChangeListener, AdLoadListener {

    class ADHolder {
        public boolean mReady = false;
        public int mPosition = 0;
        public FlipAdView mView;

        public ADHolder(FlipAdView adView, int pos) {
            mView = adView;
            mPosition = pos;
        }
    }

    /**
     * Given the earliest suggested position, returns the position where the app inserts the ad, or
     * -1 to drop the ad.
     */
    public interface AppADListener {
        int onADLoaded(int pos);
    }

    /**
     * addFlipView suggests positions past selectedPage plus this limit.
     */
    private int offScreenLimit = 2;
    private Handler handler = null;
    private boolean loading = false;
    private boolean paused = false;
    private FlipADDeferHelper.AppADListener appListener = null;

    private String sessionId = null;
    private Activity activity = null;
    private String placementId = null;
    private int requestCount = 0;
    private AdRequestManager adLoader = null;
    private FlipAdView currentView = null;
    private int activePosition = -1;
    private ADProfile pendingProfile = null;
    private int selectedPage = -1;
    private int preloadCount = 3;
    private int lastLoadedPosition = -1;
    private int startIndex = 1;
    private SparseArray<ADHolder> holders = null;

    public FlipADDeferHelper(Activity activity, String placementId) {
        this.activity = activity;
        handler = new Handler();
        this.placementId = placementId;
        currentView = null;
        holders = new SparseArray<ADHolder>();
        requestCount = 1;
        adLoader = AdManager.get(activity).getRequestManager();

        sessionId = String.valueOf(this.placementId + "_" + String.valueOf(System.currentTimeMillis()));

        pendingProfile = null;
        // With startIndex 1 and preloadCount 3 this is -3, so lastLoadedPosition + preloadCount is
        // 0 and the first load can start from position 1.
        lastLoadedPosition = startIndex - preloadCount - 1;
    }

    /**
     * Clearing handler and appListener makes later load results drop their profile and only reset
     * loading.
     */
    public void destroy() {
        activity = null;
        handler = null;
        appListener = null;
    }

    public void setOffScreenPageLimit(int limit) {
        offScreenLimit = limit;
    }

    /**
     * A profile that arrived before any listener was set is placed now, on the caller's thread
     * instead of through the handler.
     */
    public void setAppADListener(FlipADDeferHelper.AppADListener listener) {
        appListener = listener;
        if (pendingProfile != null) {
            addFlipView(pendingProfile);
            pendingProfile = null;
        }
    }

    /**
     * Example: with selectedPage -1, offScreenLimit 2 and lastLoadedPosition -3, max(2, 0) is 2,
     * so the suggestion is 3. requestCount advances and loading clears even when the app returns
     * -1 and the profile is dropped.
     */
    private synchronized void addFlipView(ADProfile profile) {
        int pos = Math.max(selectedPage + offScreenLimit + 1, lastLoadedPosition + preloadCount);
        pos = pos + 1;
        int adPos = appListener.onADLoaded(pos);
        if (adPos != -1) {
            lastLoadedPosition = adPos;
            FlipAdView adView = new FlipAdView(activity);
            adView.show(profile, requestCount, placementId);
            holders.put(lastLoadedPosition, new ADHolder(adView, lastLoadedPosition));

            // An ad placed on the active, unpaused page gets the same pause() then stop() pair
            // that getAD and the idle handler give the current page.
            if (activePosition == adPos && !paused) {
                adView.pause();
                adView.stop();
            }
        }
        loading = false;
        requestCount++;
    }

    public void setActive() {
        AdManager.get(activity).activate(placementId);
    }

    private void loadAds() {
        adLoader.loadAd(sessionId, placementId, requestCount, this, null);
    }

    /**
     * Clears paused and, if the active page holds an ad, gives the current view pause() then
     * stop(); onStop instead sets paused and gives the current view resume() then release().
     */
    public void onStart() {
        paused = false;
        if (isFlipAd(activePosition) && currentView != null) {
            currentView.pause();
            currentView.stop();
        }
    }

    public void onStop() {
        paused = true;
        if (currentView != null) {
            currentView.resume();
            currentView.release();
        }
    }

    public boolean isFlipAd(int pos) {
        return holders.get(pos) != null;
    }

    /**
     * Pages before startIndex, and any call after destroy, get null. A page without an ad also
     * returns null, but it may first start a load. That needs three things: no load is running,
     * the page is at least preloadCount past the last placed ad, and the page lies on the grid
     * startIndex, startIndex+3 and so on. For example, after an ad at 5 the next load starts at
     * page 10, because pages 8 and 9 are off the grid.
     */
    public synchronized FlipAdView getAD(int position) {
        if (position < startIndex) {
            return null;
        }
        if (activity == null) {
            return null;
        }
        ADHolder holder = holders.get(position);
        if (holder == null) {
            if (!loading && position >= lastLoadedPosition + preloadCount) {
                if ((position - startIndex) % preloadCount != 0) {
                    return null;
                }
                // A true result from isPlacementAvailable stops the request here.
                if (AdManager.get(activity).isPlacementAvailable(placementId)) {
                    return null;
                }
                AdManager.get(activity).markRequested(placementId, requestCount);

                loading = true;
                loadAds();
            }
            return null;
        }
        currentView = holder.mView;
        if (activePosition == position && !paused) {
            currentView.pause();
            currentView.stop();
        }
        return currentView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // release previous view when scroll state to idle
            synchronized (this) {
                // Runs only when the landed page differs from the active one. The view of the page
                // left gets resume() then release(), and the landed page's ad, if it has one,
                // becomes currentView.
                if (selectedPage != activePosition) {
                    if (currentView != null) {
                        currentView.resume();
                        currentView.release();
                        currentView = null;
                    }
                    ADHolder holder = holders.get(selectedPage);
                    if (holder != null) {
                        currentView = holder.mView;
                        if (!paused) {
                            holder.mView.pause();
                            holder.mView.stop();
                        }
                    }
                    activePosition = selectedPage;
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
    }

    /**
     * If no AppADListener is set yet, the profile is kept and loading stays set until
     * setAppADListener places it, so no further load starts meanwhile; otherwise placement is
     * posted to the handler's thread.
     */
    @Override
    public void onADLoaded(String sessionId, final ADProfile profile) {
        if (handler == null) {
            loading = false;
            return;
        }
        if (appListener == null) {
            pendingProfile = profile;
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // destroy may have run since the post; the profile is then dropped.
                    if (appListener == null) {
                        loading = false;
                        return;
                    }
                    addFlipView(profile);
                }
            });
        }
    }

    /**
     * Failure only clears loading, so the next qualifying getAD call can try again.
     */
    @Override
    public void onFailed(ADProfile profile, int reason) {
        loading = false;
    }
}
