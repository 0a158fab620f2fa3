/*
 * Supplies video ad views for the pages of a ViewPager: one AdVideoView per page position, cached
 * in a SparseArray of holders so a page can ask for its view repeatedly without new requests.
 * Profiles are fetched synchronously from the AdRequestManager under a session id made from the
 * placement and the creation time. As the pager's page listener, it stops the previous page's ad
 * when another page is selected. The host calls start and stop to drive the current page, and
 * destroy to recycle every cached view.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.torrobex.sdk.view.AdVideoView;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdRequestManager;

public class ContentADHelper implements ViewPager.OnPageChangeListener {

    /**
     * Per-page record. mIsStart tracks whether startHolder has run without a matching stopHolder,
     * so neither method acts twice in a row.
     */
    class ADHolder {
        public boolean mIsStart = false;
        public AdVideoView mView = null;
        public StreamHelper.TransientProperties mProps = null;
        public int mPosition = 0;
        public boolean mReady = false;

        /**
         * construct ADHolder
         *
         * @param view ad view
         */
        public ADHolder(AdVideoView view, StreamHelper.TransientProperties props, int pos) {
            mView = view;
            mProps = props;
            mPosition = pos;
            mReady = false;
        }

        /**
         * destroy ad view
         */
        public void destroy() {
            if (mView != null) {
                mView.recycle();
                mView = null;
            }
        }
    }

    private Activity activity = null;
    private String placementId = null;
    private int adCount = 0;
    private SparseArray<ADHolder> holders = null;
    private String sessionId = null;
    private AdRequestManager adLoader = null;
    private int currentPage = -1;

    public ContentADHelper(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
        holders = new SparseArray<ADHolder>();
        // adCount stays 1 for the helper's whole life and is passed as the count to every profile
        // request, every cancel and every TransientProperties.
        adCount = 1;
        adLoader = AdManager.get(activity).getRequestManager();
        sessionId = placementId + "_" + String.valueOf(System.currentTimeMillis());
    }

    /**
     * Views are recycled and nulled, but the holders stay in the map, so a later requestAD for
     * those positions returns null instead of requesting again.
     */
    public synchronized void destroy() {
        for (int i = 0; i < holders.size(); ++i) {
            int key = holders.keyAt(i);
            if (holders.get(key) != null) {
                holders.get(key).destroy();
            }
        }
    }

    public void setActive() {
        AdManager.get(activity).activate(placementId);
    }

    /**
     * Called from stop; cancels pending requests for the placement with the fixed count of 1.
     */
    private void preload() {
        adLoader.cancelPending(placementId, adCount);
    }

    public synchronized View requestAD(int position) {
        return requestAD(position, -1 , true);
    }

    public synchronized View requestAD(int position, boolean autoRestart) {
        return requestAD(position, -1 , autoRestart);
    }

    /**
     * The two shorter overloads pass -1 for preloadCount, and one of them also passes true for
     * autoRestart. When getProfile returns null, nothing is cached, so a later call for the same
     * position tries again; only a successful bind stores a holder.
     */
    public synchronized View requestAD(int position, int preloadCount, boolean autoRestart) {
        ADHolder holder = holders.get(position);
        if (holder != null) {
            return holder.mView;
        }
        try {
            if (AdManager.get(activity).isPlacementAvailable(placementId)) {
                return null;
            }
            // The count passed to markRequested here is always 1, not the position.
            AdManager.get(activity).markRequested(placementId, 1);
            AdVideoView adView = null;
            ADProfile profile = adLoader.getProfile(placementId, adCount, null);
            if (profile != null) {
                adView = new AdVideoView(activity);
                StreamHelper.TransientProperties props = new StreamHelper.TransientProperties(sessionId, position, adCount);
                adView.bind(placementId, sessionId, profile, props, preloadCount, autoRestart);
                holders.put(position, new ADHolder(adView, props, position));
            }
            return adView;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * currentPage is -1 until the first onPageSelected, so calling start before that finds no
     * holder and does nothing.
     */
    public void start() {
        startHolder(currentPage);
    }

    public void stop() {
        stopHolder(currentPage);
        preload();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    /**
     * Only the page being left is stopped; the newly selected page starts only when the host calls
     * start.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentPage != -1) {
            stopHolder(currentPage);
        }
        currentPage = position;
    }

    /**
     * On start the view gets resume() then suspend(), and on stop it gets pause() then restart().
     * The mIsStart flag turns repeated start or stop calls on the same page into no-ops.
     */
    private synchronized void startHolder(int page) {
        ADHolder holder = holders.get(page);
        if (holder != null && !holder.mIsStart) {
            holder.mView.resume();
            holder.mView.suspend();
            holder.mIsStart = true;
        }
    }

    private synchronized void stopHolder(int page) {
        ADHolder holder = holders.get(page);
        if (holder != null && holder.mIsStart) {
            holder.mView.pause();
            holder.mView.restart();
            holder.mIsStart = false;
        }
    }
}
