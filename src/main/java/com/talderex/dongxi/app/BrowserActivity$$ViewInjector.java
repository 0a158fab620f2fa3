/*
 * Binds the browser screen's web view and progress bar to the activity's fields by resource id,
 * and clears both again on reset. ButterKnife's finder fails, quoting the field name, when either
 * view is missing from the layout.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BrowserActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, BrowserActivity target, Object source) {
    View webView = finder.findRequiredView(source, R.id.web_container, "field 'mWebView'");
    target.mWebView = ((WebView)webView);
    View progressBar = finder.findRequiredView(source, R.id.web_progressbar, "field 'mProgressBar'");
    target.mProgressBar = ((SmoothProgressBar)progressBar);
  }

  public static void reset(BrowserActivity target) {
    target.mWebView = null;
    target.mProgressBar = null;
  }
}
