/*
 * Binds the three views of BrowserGeneralActivity. inject asks the finder for the web view, the
 * progress bar and the frame under their ids, casts each to its field type and stores it on the
 * target. reset sets all three fields back to null.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BrowserGeneralActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.app.BrowserGeneralActivity target, Object source) {
    View view;
     view = finder.findRequiredView(source, R.id.web_container, "field 'mWebView'");
    target.mWebView = (WebView)view;
     view = finder.findRequiredView(source, R.id.web_progressbar, "field 'mProgressBar'");
    target.mProgressBar = (SmoothProgressBar)view;
     // This frame is the parent that destroyWebView removes the web view from before destroying
     // it.
     view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (FrameLayout)view;
  }

  public static void reset(com.talderex.dongxi.app.BrowserGeneralActivity target) {
    target.mWebView = null;
    target.mProgressBar = null;
    target.container = null;
  }
}
