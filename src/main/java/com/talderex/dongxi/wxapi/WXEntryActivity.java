/*
 * Acts as a hidden activity that receives callbacks from the WeChat SDK and reports the outcome as
 * a short toast. onCreate and onNewIntent pass each incoming intent to the SDK's handleIntent,
 * which calls back onReq or onResp on this object. Both callbacks set mPendingFinish. onResp also
 * stores the response on WeixinHelper.baseResp and finishes at once. onStart finishes the activity
 * when the flag is already set, so a restarted instance does not linger.
 */
package com.talderex.dongxi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.StringUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.WeixinHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * The success and cancel type constants share the same values, 1 and 2, so onResp compares
     * resp.getType() against 1 in both outcome branches.
     */
    private static int RESPOND_TYPE_LOGIN_SUCCESS = 1;
    private static int RESPOND_TYPE_SAHRE_SUCCESS = 2;
    private static int RESPOND_TYPE_LOGIN_CANCEL = 1;
    private static int RESPOND_TYPE_SAHRE_CANCEL = 2;

    private String mRecTitle;
    private String mRecUrl;
    private String mText;

    /**
     * Set by either SDK callback, then read and cleared in onStart so the activity closes itself
     * instead of staying on screen.
     */
    private boolean mPendingFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the window before any callback arrives, since the activity only exists to receive
        // the SDK result.
        setVisible(false);
        Intent intent = getIntent();
        WeixinHelper.getWXApi(this).handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent reaching an already running instance is dispatched the same way as in
        // onCreate, so a second SDK result is handled too.
        WeixinHelper.getWXApi(this).handleIntent(intent, this);
    }

    private void handleIntent(Intent intent) {
        WeixinHelper.getWXApi(this).handleIntent(getIntent(), this);
        mRecTitle = intent.getStringExtra("rec_title");
        mRecUrl = intent.getStringExtra("rec_url");
        mText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (intent.getStringExtra("extra_subject_kind").equals(
                "story")) {
            StatUtils.analysisShareStory(getBaseContext(),
                    intent.getStringExtra("extra_subject_id"),
                    intent.getStringExtra("extra_subject_ref"),
                    "weixin-friend");
        } else if (intent.getStringExtra("extra_subject_kind").equals(
                "doulist")) {
            StatUtils.analysisShareDoulist(getBaseContext(),
                    intent.getStringExtra("extra_subject_id"),
                    intent.getStringExtra("extra_subject_ref"),
                    "weixin-friend");
        }
        WeixinHelper.sendWebPage(this, mRecTitle, mText,
                StringUtils.buildShareUrl(mRecUrl, "weixin-friend"), true);
    }

    @Override
    public void onReq(BaseReq req) {
        // Only logs the request; setting the flag lets onStart close the activity later.
        mPendingFinish = true;
        Log.d(TAG, req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        mPendingFinish = true;
        int result = 0;
        switch (resp.errCode) {

        case BaseResp.ErrCode.ERR_OK:
            // A type of 1 picks the login message; any other type, for example 2, falls through to
            // the share message.
            if (resp.getType() == RESPOND_TYPE_LOGIN_SUCCESS) {
                result = R.string.login_weixin_success;
            } else {
                result = R.string.share_weixin_success;
            }
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            if (resp.getType() == RESPOND_TYPE_LOGIN_CANCEL) {
                result = R.string.login_weixin_cancel;
            } else {
                result = R.string.share_weixin_cancel;
            }
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.login_weixin_auth_denied;
            break;
        default:
            // Do nothing
        }

        Toaster.showShort(this, result);
        // Publishes the raw response on WeixinHelper so other code can read the result after this
        // activity has finished.
        WeixinHelper.baseResp = resp;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(false);

        // The flag is cleared after finishing, so a later onStart on the same instance does not
        // finish it again.
        if (mPendingFinish) {
            finish();
            mPendingFinish = false;
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
