// Stand-in for the WeChat SDK (not served by any registry): WeChat is never installed here, so checks answer no,
// requests go nowhere, and an intent handed back is answered with a user cancel.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.d(TAG, "WeChat not installed, " + req + " not sent");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Even a sign-in gets this share response, while WeChat's SDK answers a sign-in
                // with SendAuth.Resp.
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
