package com.talderex.artery.utils;

/**
 * Debug switch of the service: turns on verbose and debug logging (ArteryReceiver sets it on DEBUG_STATE).
 */
public class DebugConfig {

    /**
     * volatile, so a change made on one thread is seen at once by the others.
     */
    private static volatile boolean sDebug = false;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
