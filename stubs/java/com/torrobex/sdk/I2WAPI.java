// Stand-in for the vendor ad SDK's public API (its core is not in the project): no ad is ever served.
package com.torrobex.sdk;

import android.content.Context;

public class I2WAPI {
    public static void init(Context context, boolean testMode) {
    }

    public static void onActivityResume(Context context) {
    }

    public static void onActivityPause(Context context) {
    }

    public static SplashAD requesSingleOfferAD(Context context, String placement) {
        return new SplashAD();
    }
}
