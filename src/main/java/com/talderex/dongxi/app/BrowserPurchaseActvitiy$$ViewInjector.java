/*
 * Binds the purchase browser's web view, progress bar and frame container to the activity's fields
 * by resource id. Inject must run after the layout is set so the finder can locate them, and reset
 * drops all three references so the views can be released.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BrowserPurchaseActvitiy$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, BrowserPurchaseActvitiy target, Object source) {
    View webView = finder.findRequiredView(source, R.id.web_container, "field 'mWebView'");
    target.mWebView = ((WebView)webView);
    View progressBar = finder.findRequiredView(source, R.id.web_progressbar, "field 'mProgressBar'");
    target.mProgressBar = ((SmoothProgressBar)progressBar);
    // The container is the parent that destroyWebView later removes the web view from.
    View container = finder.findRequiredView(source, R.id.container, "field 'mWebViewContainer'");
    target.mWebViewContainer = ((FrameLayout)container);
  }

  public static void reset(BrowserPurchaseActvitiy target) {
    target.mWebView = null;
    target.mProgressBar = null;
    target.mWebViewContainer = null;
  }
}
