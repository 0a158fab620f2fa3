// Stand-in for Google Analytics v3 (not served by any registry): hits go to logcat; nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", mTrackingId + " " + params);
    }
}
