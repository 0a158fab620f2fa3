/*
 * Binds the two views of BrowserSignupActivity. inject asks the finder for the web view and the
 * progress bar under their ids, casts each to its field type and stores it on the target. reset
 * sets both fields back to null.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BrowserSignupActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.app.BrowserSignupActivity target, Object source) {
    View view;
     view = finder.findRequiredView(source, R.id.web_container, "field 'mWebView'");
    target.mWebView = (WebView)view;
     view = finder.findRequiredView(source, R.id.web_progressbar, "field 'mProgressBar'");
    target.mProgressBar = (SmoothProgressBar)view;
  }

  public static void reset(com.talderex.dongxi.app.BrowserSignupActivity target) {
    target.mWebView = null;
    target.mProgressBar = null;
  }
}
