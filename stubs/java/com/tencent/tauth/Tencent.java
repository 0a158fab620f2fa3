// Stand-in for the Tencent QQ open SDK (not served by any registry): QQ is never installed here, so sign-in and
// share go nowhere and their listeners get an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static class QQToken {
        private String mAccessToken;

        public String getAccessToken() {
            return mAccessToken;
        }
    }

    private final QQToken mToken = new QQToken();
    private String mOpenId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return mToken.mAccessToken != null && mOpenId != null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError());
    }

    public void logout(Context context) {
        mToken.mAccessToken = null;
        mOpenId = null;
    }

    /**
     * expiresIn is ignored, so a session here never expires, unlike in the QQ SDK.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.mAccessToken = accessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError());
    }
}
