/*
 * A stream adapter whose StreamHelper is built lazily from only the context and placement, with
 * this adapter registered as its listener. Every getAD overload passes straight to the helper, and
 * subclasses supply getDefaultMinPosition.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.view.View;

abstract public class DeferStreamAdapter extends CrystalExpressStreamAdapter {

    public DeferStreamAdapter(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public StreamHelper getStreamHelper() {
        // The helper is created on first use, and created again after release has cleared the
        // field.
        if (streamHelper == null) {
            streamHelper = new StreamHelper(context, placementId);
            streamHelper.setListener(this);
        }
        return streamHelper;
    }

    @Override
    public View getAD(int position) {
        return getStreamHelper().getAD(position);
    }

    @Override
    public View getAD(int position, int preloadCount) {
        return getStreamHelper().getAD(position, preloadCount);
    }

    @Override
    public View getAD(int position, boolean autoRestart) {
        return getStreamHelper().getAD(position, autoRestart);
    }

    abstract public int getDefaultMinPosition(int minPos);
}
