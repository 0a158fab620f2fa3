/*
 * Base for list adapters that mix ads into their rows. It delegates ad detection, view types,
 * lifecycle and scroll handling to a StreamHelper that each subclass supplies through
 * getStreamHelper, and it receives that helper's ad callbacks as its ADListener.
 * CrystalExpressListView feeds it scroll events.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CrystalExpressStreamAdapter extends BaseAdapter
    implements AbsListView.OnScrollListener, StreamHelper.ADListener {

    protected StreamHelper streamHelper = null;
    protected Context context = null;
    protected String placementId = null;

    public CrystalExpressStreamAdapter(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void preroll() {
    }

    public void setActive() {
        getStreamHelper().setActive();
    }

    public void onPause() {
        getStreamHelper().onPause();
    }

    public void onResume() {
        getStreamHelper().onResume();
    }

    /**
     * Uses the field directly, so it must follow a getStreamHelper call. Afterwards the field is
     * null, and the subclasses here build a new helper on the next getStreamHelper call.
     */
    public void release() {
        streamHelper.release();
        streamHelper = null;
    }

    public void reset() {
        getStreamHelper().reset();
    }

    public boolean isAd(int position) {
        return getStreamHelper().isAd(position);
    }

    public boolean isAd(View v) {
        return getStreamHelper().isAd(v);
    }

    public List<Integer> getAddedPosition() {
        return getStreamHelper().getAddedPosition();
    }

    /**
     * Ad positions take their view type from the helper; other rows get the inherited BaseAdapter
     * result.
     */
    @Override
    public int getItemViewType(int position) {
        if (isAd(position)) {
            return getStreamHelper().getItemViewType(position);
        } else {
            return super.getItemViewType(position);
        }
    }

    public abstract View getAD(int position);
    public abstract View getAD(int position, int preloadCount);
    public abstract StreamHelper getStreamHelper();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        getStreamHelper().onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        getStreamHelper().onScrollStateChanged(view, scrollState);
    }

    public abstract View getAD(int position, boolean autoRestart);
}
