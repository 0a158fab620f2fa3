/*
 * A stream adapter for ads at fixed row positions. It builds its StreamHelper lazily with the
 * extra true flag and registers itself as the listener. Each getAD overload returns null until a
 * subclass has stored fixPositions through setFixPositions.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.view.View;

abstract public class FixPositionStreamAdapter extends CrystalExpressStreamAdapter {

    protected int[] fixPositions = null;

    public FixPositionStreamAdapter(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public StreamHelper getStreamHelper() {
        if (streamHelper == null) {
            streamHelper = new StreamHelper(context, placementId, true);
            streamHelper.setListener(this);
        }
        return streamHelper;
    }

    /**
     * Same gate as the other overloads: while fixPositions is null, the helper is never asked.
     */
    @Override
    public View getAD(int position) {
        if (fixPositions == null) {
            return null;
        } else {
            return getStreamHelper().getAD(position);
        }
    }

    @Override
    public View getAD(int position, int preloadCount) {
        // fixPositions is set by the subclass's setFixPositions; while it is null no ad is given.
        if (fixPositions == null) {
            return null;
        } else {
            return getStreamHelper().getAD(position, preloadCount);
        }
    }

    @Override
    public View getAD(int position, boolean autoRestart) {
        if (fixPositions == null) {
            return null;
        } else {
            return getStreamHelper().getAD(position, autoRestart);
        }
    }

    abstract public void setFixPositions(int[] positions);
}
