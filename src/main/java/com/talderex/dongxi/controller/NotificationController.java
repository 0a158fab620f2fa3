/*
 * Builds and posts local notifications that open a show, a doulist or a web page. Each public
 * builder returns early on an empty title, prepares a target intent with id and source-type
 * extras, records home plus target in notificationIntents, and calls buildAndShowNotification.
 * That method loads the optional image asynchronously, falls back to the launcher icon, builds the
 * notification with a PendingIntent whose request code matches the id showNotification will use
 * next, and posts it under a fresh id.
 */
package com.talderex.dongxi.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.talderex.dongxi.R;
import com.talderex.dongxi.app.BrowserWebPageActivity;
import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.HomeActivity;
import com.talderex.dongxi.app.ShowActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 构建并显示本地通知
 */
public class NotificationController extends AbstractController {

    /**
     * LED on and off durations in milliseconds for the blink.
     */
    private static final int LED_ON_MS = 2500;
    private static final int LED_OFF_MS = 3500;

    /**
     * Incremented before each notify, so the first notification gets id 1 and later ones do not
     * replace earlier ones.
     */
    private int mNotificationId = 0;

    private final NotificationManager mNotificationManager;

    /**
     * Two slots: home at index 0, the latest target at index 1. The constructor allocates it, so
     * the builders take the branch that fills it and buildNotification uses getActivities.
     */
    Intent[] notificationIntents = null;

    public NotificationController(Context context) {
        super(context);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationIntents = new Intent[2];
    }

    public void buildAndShowStoryNotification(String title, int showId,
            String imageUrl) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // The show id is an int extra and extra_data_1 is false; the receiving activity has to
        // read the same keys with the same types.
        Intent intent = new Intent(mContext, ShowActivity.class);
        intent.setAction("com.talderex.intent.dongxi.show.notification");
        intent.putExtra("extra_data_id", showId);
        intent.putExtra("extra_data_1", false);
        intent.putExtra("extra_ref_notice_type", "story");

        if (notificationIntents == null) {
            notificationIntents = new Intent[2];
        } else {
            notificationIntents[0] = new Intent(mContext, HomeActivity.class);
            notificationIntents[1] = intent;
        }

        buildAndShowNotification(title, imageUrl, intent);
    }

    public void buildAndShowDoulistNotification(String title, int doulistId,
            String imageUrl) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        Intent intent = new Intent(mContext, DoulistActivity.class);
        intent.setAction("com.talderex.intent.dongxi.doulist.notification");
        // Unlike the show and web page ids, the doulist id is sent as a String.
        intent.putExtra("extra_data_id",
                String.valueOf(doulistId));
        intent.putExtra("extra_ref_notice_type", "doulist");

        if (notificationIntents == null) {
            notificationIntents = new Intent[2];
        } else {
            notificationIntents[0] = new Intent(mContext, HomeActivity.class);
            notificationIntents[1] = intent;
        }

        buildAndShowNotification(title, imageUrl, intent);
    }

    public void buildAndShowWebPageNotification(String title, int webPageId,
            String imageUrl) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        Intent intent = new Intent(mContext, BrowserWebPageActivity.class);
        intent.setAction("com.talderex.intent.dongxi.webpage.notification");
        intent.putExtra("extra_data_id", webPageId);
        intent.putExtra("extra_ref_notice_type", "webpage");

        if (notificationIntents == null) {
            notificationIntents = new Intent[2];
        } else {
            notificationIntents[0] = new Intent(mContext, HomeActivity.class);
            notificationIntents[1] = intent;
        }

        buildAndShowNotification(title, imageUrl, intent);
    }

    /**
     * Public so callers can post a ready-made Notification in the same id sequence; each call uses
     * a new id.
     */
    public void showNotification(Notification notification) {
        mNotificationManager.notify(++mNotificationId, notification);
    }

    private void buildAndShowNotification(final String title,
            String imageUrl, final Intent intent) {

        // Launcher icon decoded up front as the fallback for both the large icon and the wear
        // background.
        final Bitmap largeIcon = BitmapFactory.decodeResource(
                getContext().getResources(), R.drawable.ic_launcher);

        if (!TextUtils.isEmpty(imageUrl)) {

            // Loads asynchronously; failure and cancellation still post the notification with the
            // launcher icon, so the image URL only changes the picture, not whether a notification
            // appears.
            ImageLoader.getInstance().loadImage(imageUrl,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                            Notification notification = buildNotification(
                                    title, largeIcon, largeIcon, intent);
                            showNotification(notification);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            // The loaded image serves as both wear background and large icon.
                            Notification notification = buildNotification(
                                    title, loadedImage, loadedImage, intent);
                            showNotification(notification);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {
                            Notification notification = buildNotification(
                                    title, largeIcon, largeIcon, intent);
                            showNotification(notification);
                        }
                    });

        } else {
            // Without an image URL the notification is posted at once.
            Notification notification = buildNotification(title, largeIcon,
                    largeIcon, intent);
            showNotification(notification);
        }
    }

    /**
     * Reads mNotificationId without changing it; showNotification increments it right after.
     * Example: after two notifications the counter is 2, this uses request code 3, and
     * showNotification posts under id 3.
     */
    private Notification buildNotification(final String title, Bitmap background,
            Bitmap largeIcon, Intent intent) {

        // With intents present, opening the notification starts home below the target so back
        // returns home. The request code is the id the notification is shown under, so each keeps
        // its own target.
        PendingIntent pendingIntent = null;
        // A null or empty array opens only the target and cancels an older PendingIntent with the
        // same request code; otherwise home and target start together and an existing
        // PendingIntent is updated.
        if (notificationIntents == null || notificationIntents.length == 0) {
            pendingIntent = PendingIntent.getActivity(mContext, mNotificationId + 1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            // Uses slot 0 for home and the intent passed in as the target.
            pendingIntent = PendingIntent.getActivities(mContext, mNotificationId + 1,
                    new Intent[] {notificationIntents[0], intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder noticficationBuilder = new NotificationCompat.Builder(
                mContext);

        //使用 WearableExtender 设置 android wear 上显示的背景图
        noticficationBuilder.extend(new NotificationCompat.WearableExtender()
                .setBackground(background));
        noticficationBuilder.setLargeIcon(largeIcon);

        noticficationBuilder.setContentTitle(title)
                .setContentText(mContext.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_stat)
                .setContentIntent(pendingIntent).build();

        Notification notification = noticficationBuilder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // dismiss on click
        notification.defaults |= Notification.DEFAULT_SOUND; // sound
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; // blink
        // The title is also used as ticker text.
        notification.tickerText = title;
        notification.ledARGB = 0xe45639;
        notification.ledOnMS = LED_ON_MS;
        notification.ledOffMS = LED_OFF_MS;

        return notification;

    }
}
