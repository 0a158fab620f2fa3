/*
 * Decides, for each link a page in the in-app browser opens, whether the app handles it or the
 * WebView loads it. Returning true from shouldOverrideUrlLoading keeps the WebView from loading
 * the link, and false lets it load. The checks run in a fixed order, so a non-http(s) link never
 * reaches the host tests. An .apk link on the site's own domain is caught before the story and
 * doulist routing runs.
 */
package com.talderex.dongxi.app.webviewclient;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.UpdateController;
import com.talderex.dongxi.utility.InternalUriUtils;
import com.talderex.dongxi.utility.UIUtils;

import java.io.File;
import java.util.Locale;

/**
 * Link routing shared by the in-app browsers: other schemes go to outside apps, app packages on
 * the site's hosts are downloaded after a confirm, and the site's story and doulist pages open in
 * the app. Every other http(s) link loads in the WebView.
 */
public class BaseWebVeiwClient extends WebViewClient {

    /**
     * Compared exactly after lower-casing, so any other subdomain of the site does not route into
     * the app.
     */
    private static final String DONGXI_HOST = "dongxi.talderex.com";

    protected Context mContext;

    public BaseWebVeiwClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app takes the link; the page stays as it is.
            }
            return true;
        }
        // Matches the domain itself or any subdomain; the leading dot keeps out a host that merely
        // ends in the same letters. For example, the path "/app/dongxi-2.apk" makes the dialog
        // name "dongxi-2.apk".
        if ((host.equals("talderex.com") || host.endsWith(".talderex.com"))
                && uri.getPath() != null && uri.getPath().endsWith(".apk")) {
            new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.update_confirm, new File(uri.getPath()).getName()))
                    .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateController.doUpdatePackage(mContext, uri);
                        }
                    })
                    .setNegativeButton(R.string.update_cancel, null)
                    .show();
            return true;
        }
        // When the URL carries neither a story id nor a doulist id, control falls through and the
        // page loads in the WebView.
        if (host.equals(DONGXI_HOST)) {
            String storyId = InternalUriUtils.getStoryId(uri);
            if (storyId != null) {
                UIUtils.showStory(mContext, Integer.parseInt(storyId), false);
                return true;
            }
            String doulistId = InternalUriUtils.getDoulistId(uri);
            if (doulistId != null) {
                UIUtils.showDoulist(mContext, Integer.parseInt(doulistId));
                return true;
            }
        }
        return false;
    }
}
