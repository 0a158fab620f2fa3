/*
 * Shows a purchase web page inside an in-app WebView, taking the URL and an optional title from
 * the launching intent. onCreate sets the layout, binds the views, turns on JavaScript and zoom
 * with a custom user agent, and installs a client that drives the progress bar. It also installs a
 * chrome client that turns page alerts into native dialogs, then loads the URL. The back key walks
 * the page history before closing the screen, and a menu item hands the starting URL to an
 * external app. On destroy, dialogs are dismissed, history is cleared and the WebView is torn down
 * after a delay.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class BrowserPurchaseActvitiy extends BaseActivity {

	@InjectView(R.id.web_container)
	WebView mWebView;

	@InjectView(R.id.container)
	FrameLayout mWebViewContainer;

	@InjectView(R.id.web_progressbar)
	SmoothProgressBar mProgressBar;

	private static String TAG = BrowserPurchaseActvitiy.class.getSimpleName();
	/**
	 * Starting URL from extra "extra_data_0". The open-in-browser item reuses it, so it stays the
	 * first URL even after in-page navigation.
	 */
	private String mUrl;
	/**
	 * Optional title from extra "extra_data_1"; when null or empty, the action bar falls back to a
	 * fixed string resource.
	 */
	private String mTitle;

	/**
	 * Created lazily on first show and reused afterwards; dismissed in onDestroy.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * Holds the latest JavaScript alert so onDestroy can dismiss it; each new alert replaces the
	 * reference.
	 */
	AlertDialog mWebviewOnJsAlertDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_browser);
		// Runs before the intent is read, so mTitle is still null here; the real title is set a
		// few lines below.
		initActionBar();
		// Must follow setContentView, since binding looks the views up in the inflated layout;
		// mWebView stays null before this.
		ButterKnife.inject(this);
		
		initWebSettings();
		
		mWebView.setWebViewClient(new PurchaseWebViewClient(this));

		Intent data = getIntent();
		mUrl = data.getStringExtra("extra_data_0");
		mTitle = data.getStringExtra("extra_data_1");
		if (TextUtils.isEmpty(mTitle)) {
			setActionBarTitle(R.string.buy_back_to_story);
		} else {
			setActionBarTitle(mTitle);
		}

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String urlString,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BrowserPurchaseActvitiy.this).setMessage(message)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming releases the page's script. The dialog is not
										// cancelable, so this button is the only way to resolve
										// the alert.
										result.confirm();
									}
								});
				builder.setCancelable(false);
				mWebviewOnJsAlertDialog = builder.create();
				ShowWebviewOnJsAlertDialog();
				// Returning true tells the WebView the alert is handled here, so it shows no
				// default dialog and waits for the result.
				return true;
			}
		});
		registerForContextMenu(mWebView);
		loadUrl(mUrl);
	}
	
	private void initWebSettings(){
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setAllowFileAccess(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Prefixes the WebView's default agent with the app's package and version; see
		// getUserAgent.
		setting.setUserAgentString(getUserAgent(setting));
	}
	
	/**
	 * Keeps the progress bar in step with page loads: shown when a page starts, hidden when it
	 * finishes or fails. URL handling is left to the base client.
	 */
	private class PurchaseWebViewClient extends BaseWebVeiwClient{

		public PurchaseWebViewClient(Context context) {
			super(context);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mProgressBar.setVisibility(View.GONE);
			Toaster.showLong(BrowserPurchaseActvitiy.this, getString(R.string.webpage_not_found));
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds package/versionName(versionCode), then a space and the stock agent. For example,
	 * version name 1.2 and code 5 give "<package>/1.2(5) <default agent>". If the package lookup
	 * fails, only the package name prefixes the default agent.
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

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(mTitle);
		setActionBarIconVisible(false);
	}


	/**
	 * Posts the load to the UI thread, where WebView calls belong; runOnUiThread runs it at once
	 * when already there. A null or empty URL, or a missing web view, is skipped silently.
	 */
	private void loadUrl(final String url) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mWebView != null && !TextUtils.isEmpty(url)) {
					mWebView.loadUrl(url);
				}
			}
		});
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
	protected void onDestroy() {
		super.onDestroy();
		DismissProgressDialog();
		DismissWebviewOnJsAlertDialog();
		clearHistory();
		// Destroy the WebView only after its zoom controls have timed out
		long zoomTime = ViewConfiguration.getZoomControlsTimeout();
		// The timer runs its task on a background thread once the timeout in milliseconds has
		// passed. That is why destroyWebView posts the WebView teardown back to the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				destroyWebView(mWebView);
			}
		}, zoomTime);
	}

	/**
	 * Clears back/forward history on the UI thread; skipped when the view was never bound.
	 */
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

	/**
	 * Detaches the web view from its container, then on the UI thread stops loading, drops child
	 * views and caches, and destroys it. Any exception is printed and swallowed.
	 */
	@SuppressWarnings("deprecation")
	private void destroyWebView(final WebView webView) {
		if (webView != null) {
			try {
				mWebViewContainer.removeView(webView);
				if (null != webView) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							webView.stopLoading();
							webView.removeAllViews();
							webView.clearCache(true);
							webView.destroyDrawingCache();
							webView.destroy();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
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
				// Uses mUrl, the starting URL, not the page currently shown. NEW_TASK with
				// MULTIPLE_TASK starts the external viewer in its own task.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toaster.showShort(BrowserPurchaseActvitiy.this,
						getString(R.string.other_browser_not_found));
			}
			// Returning true marks the item as consumed so the base class does not handle it too.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the dialog once and reuses it. It is shown only when not already visible and the
	 * activity is not finishing, since a dialog cannot attach to a closing activity's window.
	 */
	void ShowProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading_please_wait));
			mProgressDialog.setCancelable(true);
		}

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

	/**
	 * Shows the stored alert unless it is already visible or the activity is finishing.
	 */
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
	
	/**
	 * Steps back through the web view's history; the activity closes only when there is no earlier
	 * page.
	 */
	private void back(){
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here means the default finish never runs, and back() chooses
		// between history and closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
