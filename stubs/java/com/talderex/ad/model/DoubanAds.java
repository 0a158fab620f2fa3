// Stand-in for the in-house ad SDK (not in the project): the data of an open-screen ad.
package com.talderex.ad.model;

public class DoubanAds {
    public static class DoubanAd {
        public static class AppInfo {
            public String pkgName;
            public String redirectUrl;
        }

        public static class OpenScreenInfo {
            public String buttonUrl;
        }

        public int duration;
        public String redirectUrl;
        public String type;
        public String appRedirectUrl;
        public AppInfo appInfo;
        public OpenScreenInfo openScreenInfo;
    }
}
