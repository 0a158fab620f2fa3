/*
 * Looks up the recommend screen's web view and progress bar by resource id and assigns them to the
 * activity's fields; reset nulls both fields again.
 */
package com.talderex.dongxi.app;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.talderex.dongxi.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class RecommendAppActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.dongxi.app.RecommendAppActivity target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent from the source's layout.
    view = finder.findRequiredView(source, R.id.webview_app_recommend, "field 'appListWebview'");
    target.appListWebview = (WebView) view;
    view = finder.findRequiredView(source, R.id.web_progressbar, "field 'loadingProgressbar'");
    target.loadingProgressbar = (SmoothProgressBar) view;
  }

  public static void reset(com.talderex.dongxi.app.RecommendAppActivity target) {
    target.appListWebview = null;
    target.loadingProgressbar = null;
  }
}
