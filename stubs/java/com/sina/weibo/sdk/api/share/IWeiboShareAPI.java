// Stand-in for the Sina Weibo share SDK (not served by any registry): the share API handle.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, BaseRequest request);
}
