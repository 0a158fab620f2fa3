/*
 * Holds the context it is given; no getter exposes that context.
 */
package com.talderex.dongxi.event;

import android.content.Context;

public class FinishAllActivityEvent {
    private Context mContext;

    public FinishAllActivityEvent(Context context) {
        mContext = context;
    }
}
