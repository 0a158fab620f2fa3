package com.talderex.push.internal;

/**
 * Process-wide state of the push service.
 */
public final class Globals {
    /**
     * volatile makes each write visible to all threads, but a read followed by a write is not
     * atomic.
     */
    public static volatile boolean sServiceRunning;
    public static volatile boolean sServerConnected;
    public static volatile int sServiceStatus;
}
