/*
 * Displays one web page with its title in the action bar. onCreate reads the URL and title from
 * intent extras and sets up JavaScript, zoom and a user agent that starts with the app's package
 * and version. It installs a page client that drives the progress bar and a chrome client that
 * turns page alerts into modal dialogs, then loads the URL. A menu item hands the same URL to
 * another browser, and the back key closes the screen. onDestroy dismisses the alert, clears
 * history and has a Timer tear the WebView down on the UI thread once the zoom controls timeout
 * has passed.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.webviewclient.BaseWebVeiwClient;
import com.talderex.dongxi.utility.Toaster;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class BrowserGeneralActivity extends BaseActivity {
    private static String TAG = BrowserGeneralActivity.class.getSimpleName();

    @InjectView(R.id.web_container)
    WebView mWebView;

    @InjectView(R.id.web_progressbar)
    SmoothProgressBar mProgressBar;

    @InjectView(R.id.container)
    FrameLayout container;

    private String mTitle;
    private String mUrl;

    /**
     * Holds only the latest page alert. Each onJsAlert replaces it, so onDestroy can dismiss at
     * most that one.
     */
    AlertDialog mWebviewOnJsAlertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_browser);
        // Must follow setContentView so the ids resolve, and must precede initWebSettings and the
        // client setup, which read mWebView.
        ButterKnife.inject(this);

        Intent intent = getIntent();
        // A missing or empty URL makes loadUrl do nothing, which leaves the page blank.
        mUrl = intent.getStringExtra("extra_data_0");
        mTitle = intent.getStringExtra("extra_data_title");

        initActionBar();

        initWebSettings();
        mWebView.setWebViewClient(new GeneralWebViewClient(this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        BrowserGeneralActivity.this)
                        .setMessage(message)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Confirming the JsResult lets the page's script continue
                                        // past its alert call.
                                        result.confirm();
                                    }
                                });
                // Not cancelable, so back or an outside touch cannot close it without confirming
                // the result.
                alert.setCancelable(false);
                mWebviewOnJsAlertDialog = alert.create();

                ShowWebviewOnJsAlertDialog();
                // Returning true tells the WebView the alert is handled here, so it shows no
                // dialog of its own.
                return true;
            }
        });
        registerForContextMenu(mWebView);
        loadUrl(mUrl);
    }

    private void initWebSettings() {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        String userAgent = getUserAgent(mWebSettings);
        mWebSettings.setUserAgentString(userAgent);
    }

    private String getUserAgent(WebSettings mWebSettings) {
        // Builds "package/versionName(versionCode) " followed by the default, for example
        // "pkg/2.1(21) " plus the WebView's own string. If the package lookup fails, the version
        // part is left out and the result is "pkg " plus the default.
        String userAgent = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            userAgent += "/" + info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The default is read before initWebSettings sets the new value, so it is the WebView's
        // own string and not an already prefixed one.
        userAgent += " " + mWebSettings.getUserAgentString();
        return userAgent;
    }

    private class GeneralWebViewClient extends BaseWebVeiwClient {

        public GeneralWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // A failed load hides the bar here; onPageStarted shows it again for the next page.
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The bar is hidden after each finished or failed page, so this check shows it again
            // for every new load.
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            mProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(mTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DismissWebviewOnJsAlertDialog();
        // clearHistory and destroyWebView post their work to the UI thread, so that work runs
        // after onDestroy returns.
        clearHistory();

        // Destroy the WebView only after its zoom controls have timed out
        long delay = ViewConfiguration.getZoomControlsTimeout();
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread; destroyWebView moves the WebView calls back to
                // the UI thread.
                destroyWebView(mWebView);
            }
        };
        timer.schedule(task, delay);
    }

    private void destroyWebView(final WebView webView) {
        if (webView == null) {
            return;
        }

        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (webView != null) {
                        // Detaching from the frame first takes the view out of the layout. destroy
                        // comes last because the WebView cannot be used after it.
                        container.removeView(webView);
                        webView.stopLoading();
                        webView.removeAllViews();
                        // Passing true also deletes the disk cache files, not only the in-memory
                        // cache.
                        webView.clearCache(true);
                        webView.destroyDrawingCache();
                        webView.destroy();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void clearHistory() {
        if (mWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.clearHistory();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadUrl(final String url) {
        // A null WebView or a null or empty URL is ignored.
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (R.id.menu_open_in_browser == item.getItemId()) {
            try {
                // Opens mUrl as passed in, not the page now shown, which may differ after links
                // were followed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                // These flags start the other app in a new task of its own, separate from this
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can handle the view intent, so a toast is shown instead.
                Toaster.showShort(this, getString(R.string.other_browser_not_found));
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    void ShowWebviewOnJsAlertDialog() {
        // Skips showing if the dialog is already visible or the activity is finishing.
        if (mWebviewOnJsAlertDialog != null && !mWebviewOnJsAlertDialog.isShowing()
                && !isFinishing()) {
            mWebviewOnJsAlertDialog.show();
        }
    }

    void DismissWebviewOnJsAlertDialog() {
        if (mWebviewOnJsAlertDialog != null && mWebviewOnJsAlertDialog.isShowing()) {
            mWebviewOnJsAlertDialog.dismiss();
        }
    }

    private void back() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // Back always finishes the screen; it does not step back through the page history.
            case KeyEvent.KEYCODE_BACK:
                back();
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
