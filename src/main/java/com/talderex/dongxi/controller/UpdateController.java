/*
 * Checks the server for a newer app build, asks the user to update, downloads the package with the
 * system DownloadManager and starts installation when the download finishes. checkUpdate queues a
 * version request. On a reply it compares the server's version code with this build's, and a newer
 * one shows a confirm dialog whose OK button starts doUpdatePackage. The download path enqueues a
 * request, shows a toast and registers a completion receiver on the application context that
 * installs the file once the completed download reports success. The isCheckingUpdate flag keeps
 * at most one version check in flight.
 */
package com.talderex.dongxi.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Version;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.UIUtils;

import java.io.File;

public class UpdateController extends AbstractController {

    /**
     * Must be an Activity, since the update dialog casts the context it is given.
     */
    private Context mContext;
    /**
     * True from queuing a version request until either listener runs; while it is true,
     * checkUpdate does nothing.
     */
    private boolean isCheckingUpdate = false;

    public UpdateController(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * enablePrompt controls only the up-to-date toast: a check with false shows nothing unless an
     * update exists or the request fails.
     */
    public void checkUpdate(final boolean enablePrompt) {
        // Captured once so both listeners use the same context even though they run later.
        final Context acticityContext = mContext;
        final Response.Listener<Version> listener = new Response.Listener<Version>() {
            @Override
            public void onResponse(Version version) {
                // 44 is the version code of this build
                if (version != null && version.versionCode > 44) {
                    // A reply with versionCode 45 opens the dialog; 44, anything lower, or a null
                    // Version falls to the toast branch, which shows only when enablePrompt is
                    // true.
                    doShowUpdatingDialog(acticityContext);
                } else {
                    if (enablePrompt) {
                        Toast.makeText(acticityContext, R.string.update_not_need, Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared after either branch so a later checkUpdate can send a new request.
                isCheckingUpdate = false;
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The inherited context is cast to Activity here, so the controller must be built
                // with one.
                ErrorHandler.handleException((Activity) getContext(), volleyError);
                // Reset on failure too; without this a single network error would block every
                // later check.
                isCheckingUpdate = false;
            }
        };

        // The flag is set before queuing, so a second call made before the reply arrives is
        // dropped rather than sent twice.
        if (!isCheckingUpdate) {

            isCheckingUpdate = true;
            BaseApiRequest<Version> request = ApiUtils.getAppVersion(listener, errorListener);
            addRequest(request.setTag(this));
        }
    }

    /**
     * Cancel only closes the dialog; only OK starts the download.
     */
    private static void doShowUpdatingDialog(final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setMessage(R.string.update_dongxi_confirm)
                .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doUpdatePackage(context);
                    }
                })
                .setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        // Showing a dialog on a finishing Activity can fail with a window error, so the prompt is
        // skipped if the Activity is already finishing.
        if (!((Activity) context).isFinishing()) {
            dialogBuilder.create().show();
        }
    }

    /**
     * Downloads from the api_host string resource with /d/app appended, then follows the same
     * steps as the public overload.
     */
    private static void doUpdatePackage(final Context context) {
        Uri uri = Uri.parse(context.getString(R.string.api_host) + "/d/app");

        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Create request for android download manager
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The system notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The bitwise OR of the two flags lets the download use either mobile data or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // The title is the last path segment of the URI, so a URI ending in /d/app is titled app.
        request.setTitle(new File(uri.toString()).getName());
        try {
            // If enqueue throws IllegalArgumentException, the user is told and the method returns
            // before any receiver is registered.
            manager.enqueue(request);
        } catch (IllegalArgumentException e) {
            // This can happen if a system has been modified to disable the download manager.
            Toast.makeText(context, R.string.download_manage_disabled_prompt, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, R.string.app_downloading, Toast.LENGTH_SHORT).show();
        // Runs for each download-complete broadcast, looks up the download id carried in the
        // intent, and installs only when that row reports success.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor c = manager.query(q);

                // An empty cursor means there is no row for that id, so nothing happens.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        Toast.makeText(context, R.string.app_installing, Toast.LENGTH_SHORT).show();
                        // The local file path of the finished download is handed to UIUtils to
                        // start installation.
                        UIUtils.showInstallation(context, uri);
                    }
                }
            }
        };
        // Register receiver to install downloaded package
        DongxiApplication.getInstance().getApplicationContext().registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Takes any download URI and, from building the request onward, behaves like the private
     * overload, including the install receiver.
     */
    public static void doUpdatePackage(final Context context, Uri uri) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Create request for android download manager
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(new File(uri.toString()).getName());
        try {
            manager.enqueue(request);
        } catch (IllegalArgumentException e) {
            // This can happen if a system has been modified to disable the download manager.
            Toast.makeText(context, R.string.download_manage_disabled_prompt, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, R.string.app_downloading, Toast.LENGTH_SHORT).show();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor c = manager.query(q);

                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        Toast.makeText(context, R.string.app_installing, Toast.LENGTH_SHORT).show();
                        UIUtils.showInstallation(context, uri);
                    }
                }
            }
        };
        // Register receiver to install downloaded package
        DongxiApplication.getInstance().getApplicationContext().registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
