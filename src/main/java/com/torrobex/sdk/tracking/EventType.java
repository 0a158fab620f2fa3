/*
 * Event kinds the tracker sends, with lenient parsing from text and a lowercase name for sending.
 */
package com.torrobex.sdk.tracking;

import java.util.Locale;

public enum EventType {
    UNKNOWN,
    REGISTER,
    UPGRADE,
    OPEN,
    CLOSE,
    FETCH,
    IMPRESSION,
    CLICK,
    VIDEO_VIEW,
    REMOVE,
    MUTE,
    UNMUTE,
    REPLAY,
    AD_REQUEST,
    MULTI;

    /**
     * Parsing ignores case; null or an unknown name yields UNKNOWN, for example "click" gives
     * CLICK and "foo" gives UNKNOWN.
     */
    public static EventType parse(String s) {
        EventType r = null;

        try {
            r = EventType.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (Exception e) { r = UNKNOWN; }

        return r;
    }

    /**
     * For example, VIDEO_VIEW becomes "video_view"; Locale.ROOT keeps the result the same on every
     * device locale.
     */
    public static String toWireName(EventType et) {
        return et.toString().toLowerCase(Locale.ROOT);
    }
}
