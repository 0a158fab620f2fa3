// Stand-in for the Sina Weibo share SDK (not served by any registry): the Weibo app is never installed here,
// so every check answers no and every request goes nowhere.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Log.d(TAG, "Weibo not installed, request " + request.transaction + " not sent");
                return false;
            }
        };
    }
}
