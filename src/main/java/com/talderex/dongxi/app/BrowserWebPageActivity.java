/*
 * Opens a stored web page by id. After the id is checked, WebPageController fetches the WebPage;
 * on success its url loads into a JavaScript-enabled WebView and its title goes to the action bar.
 * The WebViewClient subclass shows the progress bar while a page loads and hides it when loading
 * ends. The options menu is rebuilt after the fetch so the share intent can use the page. Back
 * steps through the WebView's history before leaving the screen.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.webviewclient.BaseWebVeiwClient;
import com.talderex.dongxi.controller.WebPageController;
import com.talderex.dongxi.model.WebPage;
import com.talderex.dongxi.toolbox.AdvancedShareActionProvider;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.ShareUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * A shared web page, fetched by the int id in "extra_data_id" through WebPageController, shown in
 * a WebView and shareable from the action bar.
 */
public class BrowserWebPageActivity extends BaseActivity {
    /**
     * An intent with this action came from a notification, and the tap is logged with its notice
     * type.
     */
    public static final String ACTION_NOTIFICATION = "com.talderex.intent.dongxi.webpage.notification";

    private WebPage mWebPage;
    private WebPageController mWebPageController;
    private AdvancedShareActionProvider mShareActionProvider;

    private WebView mWebView;
    private SmoothProgressBar mProgressBar;
    private FrameLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_browser);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);

        mWebView = (WebView) findViewById(R.id.web_container);
        mProgressBar = (SmoothProgressBar) findViewById(R.id.web_progressbar);
        mContainer = (FrameLayout) findViewById(R.id.container);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new BaseWebVeiwClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        Intent intent = getIntent();
        // A missing extra reads as 0, so the id <= 0 check catches both a missing id and a bad
        // one.
        int id = intent.getIntExtra("extra_data_id", 0);
        if (id <= 0) {
            Toaster.showShort(this, R.string.webpage_not_found);
            finish();
            return;
        }
        if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            StatUtils.analysisTapNotification(this, String.valueOf(id),
                    intent.getStringExtra("extra_ref_notice_type"), "notification");
        }
        mWebPageController = new WebPageController(this);
        mWebPageController.fetchWebPage(id, new WebPageController.OnFetchFinishedListener() {
            @Override
            public void onSuccess(WebPage page) {
                // A null page or one without a url cannot be loaded. No onPageFinished will
                // follow, so the progress bar is hidden here.
                if (page == null || TextUtils.isEmpty(page.url)) {
                    Toaster.showShort(BrowserWebPageActivity.this, R.string.webpage_not_found);
                    mProgressBar.setVisibility(View.GONE);
                    return;
                }
                mWebPage = page;
                setActionBarTitle(page.title);
                mWebView.loadUrl(page.url);
                // The menu may have been built while mWebPage was still null; invalidating it runs
                // onCreateOptionsMenu again with the page's data.
                invalidateOptionsMenu();
            }

            @Override
            public void onError(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                ErrorHandler.handleException(BrowserWebPageActivity.this, error);
            }
        });
    }

    /**
     * Returns null until a fetch has succeeded.
     */
    public WebPage getWebPage() {
        return mWebPage;
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages visited inside the WebView first, and leaves the activity only
        // when there is no history.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its container before destroy, so it is no longer in the view
        // tree when it is released.
        mContainer.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        mShareActionProvider = (AdvancedShareActionProvider) menu.findItem(R.id.menu_share).getActionProvider();
        // The share intent is filled only once the page is known, and the page title is passed as
        // both the subject and the text.
        if (mWebPage != null) {
            ShareUtils.updateShareIntent(this, mShareActionProvider, mWebPage.title, mWebPage.title,
                    mWebPage.url, null);
        }
        return true;
    }
}
