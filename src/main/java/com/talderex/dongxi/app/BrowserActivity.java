/*
 * Shows one web page inside the app, taking its address and optional title from the launching
 * intent. onCreate sets up the WebView's settings, a custom user agent and two clients, then posts
 * the load. The inner WebViewClient steers each navigation: non-web schemes go to other apps, APK
 * links on matching hosts ask to update, and show or doulist paths on one host open native
 * screens. The three dialog fields are shared between the clients, the show/dismiss helpers and
 * onDestroy, which closes them and then tears down the WebView after a delay.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.UpdateController;
import com.talderex.dongxi.utility.InternalUriUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BrowserActivity extends BaseActivity {

	@InjectView(R.id.web_container)
	WebView mWebView;

	@InjectView(R.id.web_progressbar)
	SmoothProgressBar mProgressBar;

	private static String TAG = BrowserActivity.class.getSimpleName();
	/**
	 * Page address read from the "extra_data_0" intent extra; the "open in browser" menu item
	 * reuses it, so it stays the first address even after the user navigates elsewhere.
	 */
	private String mUrl;
	/**
	 * Optional action bar title from "extra_data_1"; when it is null or empty a fixed string
	 * resource is used instead.
	 */
	private String mTitle;

	ProgressDialog mProgressDialog = null;
	AlertDialog mUpdateAlertDialog = null;
	AlertDialog mWebviewOnJsAlertDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_browser);
		initActionBar();
		ButterKnife.inject(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.loading_please_wait));
		mProgressDialog.setCancelable(true);

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setAllowFileAccess(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		// The agent string is built from the app's own package details followed by the WebView
		// default; see getUserAgent.
		setting.setUserAgentString(getUserAgent(setting));
		mWebView.setWebViewClient(new MyWebViewClient());
		Intent data = getIntent();
		mUrl = data.getStringExtra("extra_data_0");
		mTitle = data.getStringExtra("extra_data_1");
		if (TextUtils.isEmpty(mTitle)) {
			setActionBarTitle(R.string.buy_back_to_story);
		} else {
			setActionBarTitle(mTitle);
		}
		mWebView.setWebChromeClient(new WebChromeClient() {

			// Returning true tells the WebView the app shows the alert itself. The dialog can't be
			// cancelled and has only one button, so the script stays paused until that button
			// calls result.confirm().
			@Override
			public boolean onJsAlert(WebView view, String urlString,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this)
						.setMessage(message).setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								});
				builder.setCancelable(false);
				mWebviewOnJsAlertDialog = builder.create();
				ShowWebviewOnJsAlertDialog();
				return true;
			}
		});
		registerForContextMenu(mWebView);
		loadUrl(mUrl);
	}

	/**
	 * Does nothing for a null or empty address. Otherwise the load is posted to the view's message
	 * queue, so it runs later on the UI thread and not inside the caller.
	 */
	private void loadUrl(final String url) {
		if (mWebView != null && !TextUtils.isEmpty(url)) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl(url);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DismissProgressDialog();
		DismissUpdateAlertDialog();
		DismissWebviewOnJsAlertDialog();
		// clearHistory is posted, so it runs before the timer's destroy, which only starts after
		// the zoom-controls timeout.
		clearHistory();
		// Destroy the WebView only after its zoom controls have timed out
		long zoomTime = ViewConfiguration.getZoomControlsTimeout();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Timer fires on its own background thread, so the destroy is passed back to
				// the UI thread before it touches the WebView.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						destroyWebView(mWebView);
					}
				});
			}
		}, zoomTime);
	}

	void clearHistory() {
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.clearHistory();
				}
			});
		}
	}

	/**
	 * Each show helper skips a missing or already visible dialog and skips while the activity is
	 * finishing. Each dismiss helper only acts on a visible dialog, so onDestroy can call all
	 * three in any state.
	 */
	void ShowProgressDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()
				&& !isFinishing()) {
			mProgressDialog.show();
		}
	}

	void DismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	void ShowUpdateAlertDialog() {
		if (mUpdateAlertDialog != null && !mUpdateAlertDialog.isShowing()
				&& !isFinishing()) {
			mUpdateAlertDialog.show();
		}
	}

	void DismissUpdateAlertDialog() {
		if (mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()) {
			mUpdateAlertDialog.dismiss();
		}
	}

	void ShowWebviewOnJsAlertDialog() {
		if (mWebviewOnJsAlertDialog != null
				&& !mWebviewOnJsAlertDialog.isShowing() && !isFinishing()) {
			mWebviewOnJsAlertDialog.show();
		}
	}

	void DismissWebviewOnJsAlertDialog() {
		if (mWebviewOnJsAlertDialog != null
				&& mWebviewOnJsAlertDialog.isShowing()) {
			mWebviewOnJsAlertDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_browser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (R.id.menu_open_in_browser == item.getItemId()) {
			try {
				// NEW_TASK with MULTIPLE_TASK starts the external viewer in a separate task. If no
				// app can handle the address, a short toast is shown instead.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toaster.showShort(BrowserActivity.this,
						getString(R.string.other_browser_not_found));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		setActionBarIconVisible(false);
	}
	
	/**
	 * Steps back in page history, but finishes the activity when there is no history or when the
	 * current URL contains either hard-coded prefix. On those pages the activity closes and does
	 * not return to the page before them.
	 */
	private void back(){
		if(mWebView.canGoBack() && mWebView.getUrl().trim().indexOf("http://dou.bz/") == -1 
				&& mWebView.getUrl().trim().indexOf("https://shuo.talderex.com/url/") == -1){
			mWebView.goBack();
		}else{
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (!uri.getScheme().equalsIgnoreCase("http")
					&& !uri.getScheme().equalsIgnoreCase("https")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			} else if (isDoubanHost(uri.getHost())
					&& url.endsWith(".apk")) {
				final Uri downloadUri = uri;
				AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this)
						.setMessage(
								getString(R.string.update_confirm,
										new File(url.toString()).getName()))
						.setPositiveButton(R.string.update_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										UpdateController.doUpdatePackage(BrowserActivity.this, downloadUri);																
									}
								})
						.setNegativeButton(R.string.update_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
				mUpdateAlertDialog = builder.create();
				ShowUpdateAlertDialog();
			} else if(uri.getHost().equalsIgnoreCase("dongxi.talderex.com")){
				// String.matches must match the whole path, so "/show/123/" goes to the native
				// story screen but "/show/123" has no trailing slash and is loaded as a normal
				// page.
				if (uri.getPath().matches("/show/.*/")) { // shows
					String show_id = InternalUriUtils.getStoryId(uri);
					if (show_id != null) {
						try {
							// A parsed id that is not a number falls through to the "story does
							// not exist" toast. The link is still consumed, so the WebView stays
							// on the current page.
							int show_id_int = Integer.parseInt(show_id);
							UIUtils.showStory(BrowserActivity.this, show_id_int, false);
							return true;
						} catch (NumberFormatException e) {
						}
					}
					Toaster.showShort(BrowserActivity.this,
							getString(R.string.error_story_not_exist));
					return true;
				}else if (uri.getPath().matches("/doulist/.*/")) { // doulist
					String doulist_id = InternalUriUtils.getDoulistId(uri);
					if (doulist_id != null) {
						try {
							int doulist_id_int = Integer.parseInt(doulist_id);
							UIUtils.showDoulist(BrowserActivity.this, doulist_id_int);
							return true;
						} catch (NumberFormatException e) {
						}
					}
					Toaster.showShort(BrowserActivity.this,
								getString(R.string.doulist_not_exist));
					return true;			
				}else{
					view.loadUrl(url);
				}
			}else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the WebView's error description as a toast and leaves the error page handling
			// to the WebView.
			Toaster.showShort(BrowserActivity.this, description);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// The bar is made visible at each page start and hidden at each page finish, so it is
			// shown only while a page is loading.
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			mProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Lowercases the host, then accepts the exact hard-coded domain or any subdomain ending in a
	 * dot and that domain. For example, "M.Domain" becomes "m.domain" and matches, while a host
	 * that only ends with the same letters without the dot does not.
	 */
	private static boolean isDoubanHost(String host) {
		String lowerHost = host.toLowerCase(Locale.US);
		return lowerHost.equals("talderex.com") || lowerHost.endsWith(".talderex.com");
	}

	/**
	 * With package "p", versionName "1.2" and versionCode 34, the result is "p/1.2(34) " plus the
	 * default agent. If the package lookup fails, only "p " plus the default agent is returned.
	 */
	private String getUserAgent(WebSettings webSettings) {
		String userAgent = getPackageName();
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			userAgent = userAgent + "/" + packageInfo.versionName + "("
					+ packageInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return userAgent + " " + webSettings.getUserAgentString();
	}

	/**
	 * Stops loading, drops child views and caches, then destroys. Any exception is printed so the
	 * delayed teardown can't crash the app.
	 */
	private void destroyWebView(WebView webView) {
		if (webView != null && null != webView) {
			try {
				webView.stopLoading();
				webView.removeAllViews();
				webView.clearCache(true);
				webView.destroyDrawingCache();
				webView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
