package com.talderex.dongxi.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.UpdateController;
import com.talderex.dongxi.utility.Toaster;
import com.google.gson.Gson;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Locale;

public class RecommendAppActivity extends BaseActivity {

    public static final String OTHER_APP_SCHEME = "package://";
    /**
     * Evaluated when the class loads, so the application instance must already exist.
     * onPageFinished matches it by exact string equality.
     */
    public static final String APP_LIST_URL = DongxiApplication.getInstance().getString(R.string.api_host) + "/app/android/dongxi";

    @InjectView(R.id.webview_app_recommend)
    WebView appListWebview;
    @InjectView(R.id.web_progressbar)
    SmoothProgressBar loadingProgressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_recommend);
        ButterKnife.inject(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.actionbar_logo);
        getActionBar().setTitle(R.string.recommend_apps);
        initAppList();
    }

    private void initAppList() {
        appListWebview.getSettings().setJavaScriptEnabled(true);
        // The bridge name "android" is what setAppsStatus calls as window.android.
        appListWebview.addJavascriptInterface(new JsInterface(), "android");
        appListWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error both the page and the progress bar are hidden.
                view.setVisibility(View.GONE);
                if (loadingProgressbar != null && loadingProgressbar.getVisibility() == View.VISIBLE) {
                    loadingProgressbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start makes the web view visible again, which undoes a previous
                // error's hiding.
                view.setVisibility(View.VISIBLE);
                if (loadingProgressbar != null && loadingProgressbar.getVisibility() == View.GONE) {
                    loadingProgressbar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the list page itself triggers the install-status exchange; other pages
                // opened in the view do not.
                if (url.equals(APP_LIST_URL)) {
                    setAppsStatus();
                }
                // The loaded page's title replaces the action bar title.
                if (view.getTitle() != null) {
                    try {
                        getActionBar().setTitle(view.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (loadingProgressbar != null && loadingProgressbar.getVisibility() == View.VISIBLE) {
                    loadingProgressbar.setVisibility(View.GONE);
                }
            }

            // Returning true stops the WebView from loading the URL itself. Only the final branch
            // hands the decision back to the default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                if (url.startsWith(OTHER_APP_SCHEME)) {
                    String pkgName = url.substring(OTHER_APP_SCHEME.length());
                    Intent intent;
                    try {
                        PackageManager manager = getPackageManager();
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launchable activity, and that case shows the not-found toast.
                        intent = manager.getLaunchIntentForPackage(pkgName);
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Toaster.showLong(RecommendAppActivity.this, R.string.recommend_apps_not_found);
                        }
                    } catch (ActivityNotFoundException e) {
                        Toaster.showLong(RecommendAppActivity.this, R.string.recommend_apps_not_found);
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).endsWith(".apk")
                        || url.toLowerCase(Locale.ENGLISH).contains(".apk?")) {
                    // Matches URLs ending in ".apk" or containing ".apk?", ignoring case, so both
                    // "x.APK" and "x.apk?v=2" are passed to the updater.
                    UpdateController.doUpdatePackage(RecommendAppActivity.this, Uri.parse(url));
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
        appListWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        appListWebview.loadUrl(APP_LIST_URL);
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the WebView; any exception it throws is only printed, so super.onDestroy
            // still runs.
            appListWebview.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void setAppsStatus() {
        // Depends on the loaded page defining getPkg(), which must return a JSON string of package
        // names for processPackage.
        appListWebview.loadUrl("javascript:window.android.processPackage(getPkg())");
    }

    /**
     * Class used to deliver results back to Javascript
     */
    private class JsInterface {
        /**
         * Fetched once when the bridge is constructed and reused for every lookup.
         */
        private PackageManager pm;

        public JsInterface() {
            pm = getPackageManager();
        }

        @JavascriptInterface
        public void processPackage(String packages) {
            // When the string is empty, the method returns before calling back, and the page never
            // receives a status.
            if (TextUtils.isEmpty(packages)) {
                return;
            }

            Gson gson = new Gson();
            // Expects a JSON array of strings, for example ["a.b","c.d"].
            String[] packageList = gson.fromJson(packages, String[].class);
            if (packageList == null || packageList.length == 0) {
                return;
            }

            // isInstallList runs parallel to packageList, so entry i gives the status of package
            // i.
            Boolean[] isInstallList = new Boolean[packageList.length];
            for (int i = 0; i < packageList.length; i++) {
                isInstallList[i] = isInstall(packageList[i]);
            }
            // For example, ["a.b","c.d"] with only a.b installed produces "[true,false]".
            final String installListParam = gson.toJson(isInstallList);

            // Bridge methods run off the UI thread, but the WebView must be used on the UI thread,
            // so the callback is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The JSON array is inserted directly as the JavaScript argument, for example
                    // setDownloadStatus([true,false]).
                    appListWebview.loadUrl(String.format("javascript:setDownloadStatus(%1$s)", installListParam));
                }
            });
        }

        private Boolean isInstall(String packageName) {
            boolean result = false;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                result = packageInfo != null;
            } catch (PackageManager.NameNotFoundException e) {
                result = false;
            }
            return result;
        }
    }
}
