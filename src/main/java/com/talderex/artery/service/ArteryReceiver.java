/*
 * Reacts only to the DEBUG_STATE action, setting the global debug flag from its boolean extra; a
 * missing extra counts as false. Other actions are just logged, and a null intent is ignored.
 */
package com.talderex.artery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talderex.artery.utils.DebugConfig;
import com.talderex.artery.utils.LogUtils;

public class ArteryReceiver extends BroadcastReceiver {

    public ArteryReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            LogUtils.v("receive intent " + intent);
            if (TextUtils.equals(intent.getAction(), ArteryService.ACTION_DEBUG_STATE)) {
                boolean isDebug = intent.getBooleanExtra(ArteryService.EXTRA_DEBUG_STATE, false);
                DebugConfig.setDebug(isDebug);
            }

        }
    }
}
