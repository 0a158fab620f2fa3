// Stand-in for Umeng analytics (not served by any registry): keeps the channel; nothing is reported.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }
}
