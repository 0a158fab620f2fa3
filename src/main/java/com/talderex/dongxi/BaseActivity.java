/*
 * Ties each screen's lifetime to two shared registries: on creation it joins ActivityStackManager,
 * and each Volley request sent through addRequest is tracked here as well as queued on
 * RequestManager. On destroy the screen cancels its outstanding requests and leaves the stack.
 */
package com.talderex.dongxi;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.volley.Request;
import com.talderex.dongxi.toolbox.RequestManager;
import com.talderex.dongxi.utility.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the action bar's title and icon, Up as Back, the requests a screen
 * sends (cancelled when it is destroyed), and the app's stack of open screens.
 */
public class BaseActivity extends Activity {

    /**
     * Holds only requests added through addRequest, and is emptied in onDestroy, so it keeps them
     * no longer than the activity lives.
     */
    private final List<Request<?>> mRequests = new ArrayList<Request<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.push(this);
    }

    @Override
    protected void onDestroy() {
        // Volley does not deliver responses to cancelled requests, so no callback reaches this
        // destroyed screen.
        for (Request<?> request : mRequests) {
            request.cancel();
        }
        mRequests.clear();
        ActivityStackManager.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void addRequest(Request<?> request) {
        mRequests.add(request);
        RequestManager.getInstance().addRequest(request);
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    /**
     * Shows or hides the action bar's app icon, and does nothing when the theme has no action bar.
     */
    public void setActionBarIconVisible(boolean visible) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(visible);
        }
    }
}
