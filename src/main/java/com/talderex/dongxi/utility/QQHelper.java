/*
 * Wraps the Tencent QQ SDK behind a lazily created shared instance for QQ login, sharing and an
 * installed-app check. Login opens the SDK's login screen, and its JSON result goes to
 * initOpenidAndToken, which stores the access token and openid on the SDK object. A background
 * task then calls requestQQClientId to fetch the openid and client id from the QQ "me" endpoint
 * before RequestListener.onSuccess is reported. The SDK object and client id are shared state for
 * later calls, so getClientId is only filled once a login gets that far. The share methods hand a
 * parameter Bundle to the SDK and ignore its result.
 */
package com.talderex.dongxi.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import roboguice.util.SafeAsyncTask;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHelper {

    public static final String TAG = QQHelper.class.getSimpleName();

    private final String QQ_SCOPE = "get_simple_userinfo";
    private final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * Receives login results; onError may arrive from the background thread of the client-id
     * request as well as from the SDK callbacks.
     */
    public static abstract class RequestListener {
        public abstract void onSuccess();

        public abstract void onError();

        public abstract void onCancel();
    }

    private Tencent mTencent;
    private String client_id;

    private static QQHelper qqHelper;

    /**
     * Created on the first call and reused afterwards; the instance holds the SDK object and the
     * client id.
     */
    public static QQHelper getInstance() {
        if (qqHelper == null) {
            synchronized (QQHelper.class) {
                qqHelper = new QQHelper();
            }
        }
        return qqHelper;
    }

    public Tencent getTecent() {
        if (mTencent == null) {
            // Built with the application context, so the cached SDK object keeps no activity
            // alive.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", DongxiApplication.getInstance()
                    .getApplicationContext());
        }
        return mTencent;
    }

    public String getClientId() {
        return client_id;
    }

    public void setClientId(String clientId) {
        client_id = clientId;
    }

    /**
     * Logs in; a session still valid from an earlier login is logged out first.
     */
    public void Login(Activity activity, final RequestListener listener) {
        if (!getTecent().isSessionValid()) {
            getTecent().login(activity, QQ_SCOPE, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response == null) {
                        listener.onError();
                        return;
                    }
                    JSONObject jsonResponse = (JSONObject) response;
                    // A non-null but empty JSON result counts as a failed login and is not passed
                    // on for token parsing.
                    if (null != jsonResponse && jsonResponse.length() == 0) {
                        listener.onError();
                    } else {
                        initOpenidAndToken((JSONObject) response, listener);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    listener.onError();
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        } else {
            getTecent().logout(activity);
            Login(activity, listener);
        }
    }

    public void initOpenidAndToken(JSONObject jsonObject, final RequestListener listener) {
        try {
            // getString throws JSONException when a key is missing; the empty catch at the end
            // absorbs it, so the client-id task never starts and no listener method is called.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The token and openid are stored only when all three values are non-empty, but the
            // task below runs either way and uses whatever token the SDK then holds.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                getTecent().setAccessToken(token, expires);
                getTecent().setOpenId(openId);
            }

            // requestQQClientId runs off the main thread. It calls listener.onError itself on a
            // parse failure, and onSuccess is then not called.
            new SafeAsyncTask<Void>() {

                private boolean clientIdLoaded;

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                }

                // Cancelling the task reports onCancel to the listener before the normal
                // cancellation.
                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    listener.onCancel();
                    return super.cancel(mayInterruptIfRunning);
                }

                @Override
                protected void onSuccess(Void aVoid) throws Exception {
                    // clientIdLoaded is false after a failed request, which has already reported
                    // onError, so success is reported only once the client id is stored.
                    if (clientIdLoaded) {
                        listener.onSuccess();
                    }
                    super.onSuccess(aVoid);
                }

                @Override
                public Void call() throws Exception {
                    clientIdLoaded = requestQQClientId(listener);
                    return null;
                }
            }.execute();

        } catch (Exception e) {
        }
    }

    private boolean requestQQClientId(RequestListener listener) {
        String url = "https://graph.qq.com/oauth2.0/me?access_token=" +
                getTecent().getQQToken().getAccessToken();

        String response = "";

        try {
            // A failed request leaves response empty, which skips the trimming and then fails JSON
            // parsing, so it ends in onError.
            response = DongxiApplication.getApi().get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Strip the JSONP wrapper around the JSON body
        if (!TextUtils.isEmpty(response)) {
            response = response.subSequence(10, response.length() - 3).toString();
        }

        try {
            JSONObject authJson = new JSONObject(response);
            // The openid from this endpoint overwrites the one set in initOpenidAndToken, and
            // client_id becomes readable through getClientId.
            getTecent().setOpenId(authJson.getString("openid"));
            setClientId(authJson.getString("client_id"));
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
            return false;
        }
        return true;
    }

    public void ShareToQQ(final Activity activity, final String title, final String summary, final String url, final String remoteThumbUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary",  summary);
        params.putString("targetUrl", url);
        // The thumbnail is optional: an empty URL leaves imageUrl out of the bundle.
        if(!TextUtils.isEmpty(remoteThumbUrl)) {
            params.putString("imageUrl", remoteThumbUrl);
        }
        params.putString("appName", activity.getString(R.string.app_name));

        // The share result is not acted on; all three callbacks are empty.
        getTecent().shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void ShareApp(final Activity activity,
                         final String title, final String summary, final String url, final String imgUrl) {
        final Bundle params = new Bundle();
        // req_type 6 shares the app itself.
        params.putInt("req_type", 6);

        params.putString("title", title);
        params.putString("summary", summary);
        // Unlike ShareToQQ, imageUrl is put even when empty or null, and no target URL is sent.
        params.putString("imageUrl", imgUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        getTecent().shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 检测是否安装QQ
     */
    public boolean isQQPackageInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // Same lookup as PackageUtils.IsAppInstalled, but always for the QQ package name.
            packageManager.getPackageInfo(QQ_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
