// Stand-in for Umeng analytics (not served by any registry): the channel is dropped; nothing is reported.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setChannel(String channel) {
    }
}
