/*
 * A ListView that routes events to a CrystalExpressStreamAdapter when one is set. Scroll callbacks
 * reach that adapter even if the app registers no scroll listener. Item click, long click and
 * selection callbacks for positions the adapter marks as ads are kept from the app's listeners.
 * Each listener setter wraps the app's listener in one that first asks the adapter, through isAd,
 * whether the position or view is an ad. With any other adapter, every event passes through
 * unchanged.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CrystalExpressListView extends ListView {

    /**
     * Recomputed on each setAdapter call; the wrappers read it at event time, so they follow an
     * adapter swap without being registered again.
     */
    private boolean isStreamAdapter = false;
    private ListAdapter adapter = null;

    public CrystalExpressListView(Context context) {
        super(context);
        // Every constructor installs the forwarder, so the stream adapter gets scroll events
        // before any app listener exists.
        installScrollForwarder();
    }

    public CrystalExpressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScrollForwarder();
    }

    public CrystalExpressListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        installScrollForwarder();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // instanceof is already false for null, so a null adapter clears the flag.
        isStreamAdapter = this.adapter != null && this.adapter instanceof CrystalExpressStreamAdapter;
        super.setAdapter(adapter);
    }

    private void installScrollForwarder() {
        super.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isStreamAdapter) {
                    ((CrystalExpressStreamAdapter) adapter).onScrollStateChanged(view,
                            scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (isStreamAdapter) {
                    ((CrystalExpressStreamAdapter) adapter).onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * On both scroll callbacks the app's listener runs first and the adapter's second. Passing
     * null removes the forwarder too, so the adapter gets no scroll callbacks until a non-null
     * listener is set.
     */
    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        if (listener == null) {
            super.setOnScrollListener(listener);
            return;
        }
        super.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(view, scrollState);
                if (isStreamAdapter) {
                    ((CrystalExpressStreamAdapter) adapter).onScrollStateChanged(view,
                            scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (isStreamAdapter) {
                    ((CrystalExpressStreamAdapter) adapter).onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Taps on ad positions are swallowed, so the app's handler sees only its own rows; a null
     * listener goes straight to ListView.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(listener);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isAdPosition(position)) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * For an ad position this reports the long press as not consumed, without calling the app's
     * listener.
     */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(listener);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (isAdPosition(position)) {
                    return false;
                }
                return listener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    /**
     * Selection of an ad position is hidden from the app, but onNothingSelected is always passed
     * on.
     */
    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(listener);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (!isAdPosition(position)) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * The app's long-click listener is called only when the adapter's isAd(View) says the given
     * view is not an ad; otherwise false is returned, reporting the press as not handled.
     */
    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        if (listener == null) {
            super.setOnLongClickListener(listener);
            return;
        }
        super.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return isAdView(v) ? false : listener.onLongClick(v); }
            });
    }

    /**
     * Returns false whenever the adapter is not a stream adapter, so the casts in the wrappers run
     * only when isStreamAdapter is true.
     */
    private boolean isAdPosition(int position) {
        return isStreamAdapter && ((CrystalExpressStreamAdapter) adapter).isAd(position);
    }

    private boolean isAdView(View v) {
        return isStreamAdapter && ((CrystalExpressStreamAdapter) adapter).isAd(v);
    }
}
