/*
 * Starts a system download of an install package and, once that download finishes successfully,
 * hands the saved file to the installer. The static method enqueues the request, shows a toast,
 * then registers a receiver on the application context that waits for the completion broadcast
 * carrying the matching download id.
 */
package com.talderex.dongxi.controller;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import android.widget.Toast;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import java.io.File;

public class DownloadController extends AbstractController {

    public DownloadController( Context context ) {
        super( context );
    }

    public static void downloadInstallPackage( final Context context, String downloadUrl ) {
        final DownloadManager manager = ( DownloadManager ) context
                .getSystemService( Context.DOWNLOAD_SERVICE );

        Uri downloadUri = Uri.parse( downloadUrl );
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri );
        request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
        // Allows mobile data as well as Wi-Fi.
        request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI );
        // The title is the text after the last slash of the URL, e.g. a URL ending in
        // /files/app.apk is titled app.apk.
        request.setTitle( new File( downloadUrl.toString() ).getName() );
        final long downloadId;
        try {
            downloadId = manager.enqueue( request );
        } catch ( IllegalArgumentException e ) {
            Toast.makeText( context, R.string.download_manage_disabled_prompt,
                    Toast.LENGTH_LONG ).show();
            return;
        }
        Toast.makeText( context, R.string.app_downloading, Toast.LENGTH_SHORT )
                .show();

        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive( Context context, Intent intent ) {
                // Every completed download sends this broadcast, so other ids, and a missing extra
                // read as -1, are ignored.
                long completedId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1L );
                if ( completedId != downloadId ) {
                    return;
                }

                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById( downloadId );
                Cursor c = manager.query( q );
                boolean statusSuccessful = false;
                // An empty cursor leaves the status unsuccessful, so nothing is installed.
                if ( c.moveToFirst() ) {
                    int status = c.getInt( c
                            .getColumnIndex( DownloadManager.COLUMN_STATUS ) );
                    statusSuccessful = ( status == DownloadManager.STATUS_SUCCESSFUL );
                }

                if ( statusSuccessful ) {
                    // Local file path of the finished download, which is what
                    // UIUtils.showInstallation receives.
                    String icon = c
                            .getString( c
                                    .getColumnIndex( DownloadManager.COLUMN_LOCAL_FILENAME ) );
                    Toast.makeText( context, R.string.app_installing,
                            Toast.LENGTH_SHORT ).show();
                    UIUtils.showInstallation( context, icon );
                }

            }
        };

        // Registered on the application context so it does not depend on the context passed in
        // staying alive.
        DongxiApplication
                .getInstance()
                .getApplicationContext()
                .registerReceiver(
                        receiver,
                        new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ) );

    }

}
