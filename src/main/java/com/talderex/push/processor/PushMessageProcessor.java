/*
 * Turns each incoming MQTT message into a push and routes it. The message is parsed and validated,
 * then dropped if it is a repeat or arrives inside the target package's no-disturbing window.
 * Otherwise feedback is saved and reported, and the message is dispatched by type id: a broadcast
 * to the target app, a status-bar notification, or (in debug builds) a debug notification. Repeats
 * are caught by combining an in-memory id set with the last id persisted in Settings. Both
 * notification paths draw ids from one counter that counts down, so each notification gets a fresh
 * id.
 */
package com.talderex.push.processor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.talderex.push.DebugConfig;
import com.talderex.push.R;
import com.talderex.push.app.ControlActivity;
import com.talderex.push.internal.DebugSender;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.model.MessageNotification;
import com.talderex.push.model.PushMessage;
import com.talderex.push.service.BackgroundService;
import com.talderex.push.service.PushService;
import com.talderex.push.utils.ArteryUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushMessageProcessor implements MessageProcessor {

    private static final String TAG = PushMessageProcessor.class.getSimpleName();

    private PushService mService;
    private DebugSender mSender;
    /**
     * Ids seen by this instance. Entries are only added here, so any id that repeats while this
     * processor lives is rejected.
     */
    private volatile Set<String> mMessageIds;

    /**
     * Decremented before each use, so the first notification gets Integer.MAX_VALUE - 1, the next
     * MAX_VALUE - 2, and so on.
     */
    private int mNotificationId = Integer.MAX_VALUE;

    public PushMessageProcessor(PushService service) {
        mService = service;
        mSender = DebugSender.get(service);
        mMessageIds = new HashSet<String>();
    }

    @Override
    public void process(String topic, MqttMessage message) {
        onMessageReceived(topic, message);
    }

    private void onMessageReceived(String topic, MqttMessage message) {

        PushMessage pm = PushMessage.from(message, topic);

        // Parsing can yield null. Either failure drops the message before its id is recorded as
        // seen.
        if (pm == null || pm.isInvalid()) {
            mSender.w("onMessageReceived() invalid push.");
            return;
        }

        mSender.v("onMessageReceived() message id=" + pm.id);
        if (DebugConfig.DEBUG) {
            String s = "message received " + pm.id + " to " + pm.target.packageName;
            Logger.fd(TAG, s);
        }

        // The repeat check runs before the quiet-hours check, so a message dropped during quiet
        // hours is still recorded; a redelivery of it after the period ends is then treated as a
        // duplicate.
        if (isDuplicateMessage(pm)) {
            mSender.d("onMessageReceived() duplicate id=" + pm.id + ", ignore message");
            return;
        }

        if (isNoDisturbingPeriod(pm.target.packageName)) {
            mSender.d("onMessageReceived() in no disturbing period, ignore message");
            return;
        }

        // Feedback is stored and reported for every message that gets this far, including type 3
        // and unknown types that are then not dispatched.
        checkMessageFeedback(pm);

        handleMessageReceived(pm);
    }

    private void handleMessageReceived(PushMessage pm) {

        mSender.v("handleMessageReceived() type=" + pm.type);
        // Type 1 is broadcast to the app and type 2 becomes a notification. Type 3 gets nothing
        // beyond feedback, and type 4 is shown only in debug builds.
        switch (pm.typeId) {
            case 1:
                broadcastMessageToApp(pm);
                break;
            case 2:
                showMessageNotification(pm);
                break;
            case 3:
                break;
            case 4:
                if (DebugConfig.DEBUG) {
                    showDebugNotification(pm);
                }
                break;
            default:
                mSender.w("handleMessageReceived() unknown type");
                break;
        }
    }

    private void showMessageNotification(PushMessage message) {
        mSender.v("showMessageNotification() id=" + message.id);

        MessageNotification notification = message.notification;
        // Unknown handler ids and packages without a launch activity give a null intent; then no
        // notification is shown and no delivery report is sent.
        Intent intent = getClickIntent(message);
        if (intent == null) {
            mSender.w("showMessageNotification() can't create intent");
            return;
        }

        intent.putExtra("extra_message", message.rawJson);
        intent.putExtra("mqtt_topic", message.topic);
        intent.putExtras(mService.createStatusBundle(false));
        // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, so it is added only there; it lets the
        // intent reach apps in the stopped state.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        if (DebugConfig.DEBUG) {
            mSender.d("show message(" + message.id + ") notification for " + message.target.packageName);
        }

        showNotification(notification, intent);

        // report that the message is delivered
        BackgroundService.messageReport(mService, message.id, mService.createStatusBundle(false));
    }

    private void showNotification(MessageNotification messageNotification, Intent intent) {

        final String title = messageNotification.title;
        final String text = messageNotification.text;
        // An empty or null ticker falls back to the body text.
        final String tickerText = TextUtils.isEmpty(messageNotification.ticker) ? messageNotification.text
                : messageNotification.ticker;

        // The same value serves as the PendingIntent request code and the notification id.
        // Distinct request codes keep FLAG_UPDATE_CURRENT from overwriting the extras of an
        // earlier notification's intent.
        int nid = --mNotificationId;
        final PendingIntent pi = PendingIntent.getActivity(mService, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationManager nm = (NotificationManager) mService
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService);
        builder.setSmallIcon(getNotificationIcon(messageNotification))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(tickerText);
        builder.setContentIntent(pi);

        // BigTextStyle shows the whole text when the notification is expanded.
        Notification notification = new NotificationCompat.BigTextStyle(builder)
                .bigText(text)
                .build();

        mSender.v("showNotification() nid=" + nid + " title=" + title);

        nm.notify(nid, notification);
    }

    private Intent getClickIntent(PushMessage message) {

        String targetPackage = message.target.packageName;
        MessageNotification messageNotification = message.notification;
        Intent intent = null;
        // 101 opens the uri with ACTION_VIEW and 102 uses the message's own action with the uri;
        // both are limited to the target package. 103 uses the package's launcher intent, and 104
        // names an activity class in the package.
        switch (message.handlerId) {
            case 101:
                intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(messageNotification.uri));
                intent.setPackage(targetPackage);
                break;
            case 102:
                intent = new Intent(messageNotification.action).setData(Uri.parse(messageNotification.uri));
                intent.setPackage(targetPackage);
                break;
            case 103:
                PackageManager pm = mService.getPackageManager();
                intent = pm.getLaunchIntentForPackage(targetPackage);
                break;
            case 104:
                intent = new Intent().setClassName(targetPackage, messageNotification.activity);
                break;
            default:
                break;
        }
        return intent;
    }

    private int getNotificationIcon(MessageNotification messageNotification) {
        // Each lookup result of 0 is treated as not found. The chain is: the message's icon, then
        // stat_notify_push, then ic_launcher, then the system error icon, so a nonzero id is
        // always returned.
        int resId = 0;
        if (!TextUtils.isEmpty(messageNotification.icon)) {
            resId = ArteryUtils.getDrawableId(mService, messageNotification.icon);
        }

        if (resId == 0) {
            resId = ArteryUtils.getDrawableId(mService, "stat_notify_push");
        }

        if (resId == 0) {
            resId = ArteryUtils.getDrawableId(mService, "ic_launcher");
        }

        if (resId == 0) {
            resId = android.R.drawable.stat_notify_error;
        }
        return resId;
    }

    private void broadcastMessageToApp(PushMessage message) {

        mSender.d("broadcastMessageToApp() [" + message.rawJson + "]");

        String targetPackage = message.target.packageName;
        String targetClass = message.target.className;

        // for debug
        if (DebugConfig.DEBUG) {
            // In debug builds, a target app that is not installed makes the broadcast go to a
            // fixed test package instead.
            boolean installed = PackageUtils.isAppInstalled(mService, targetPackage);
            if (!installed) {
                mSender.w("broadcastMessageToApp() target app not found: " + targetPackage);

                targetPackage = "com.talderex.arterytest";
                Settings.getInstance(mService).removeAppPackage(targetPackage);
            }
        }

        if (DebugConfig.DEBUG) {
            mSender.d("broadcast message to " + targetPackage);
        }

        Intent intent = new Intent("com.talderex.artery.action.MESSAGE_RECEIVE");
        intent.putExtra("extra_message", message.rawJson);
        intent.putExtra("mqtt_topic", message.topic);

        // The intent is delivered explicitly to the target package and class named in the message.
        mService.sendExplicitBroadcastToPackage(targetPackage, targetClass, intent);
    }

    public void checkMessageFeedback(PushMessage message) {
        mSender.v("checkMessageFeedback() new id=" + message.id);

        // The feedback item is persisted before the report is sent.
        Settings.getInstance(mService).saveFeedbackItem(message);

        BackgroundService.messageFeedback(mService, message.id, mService.createStatusBundle(false));
    }

    private boolean isNoDisturbingPeriod(String targetPackage) {
        Settings settings = Settings.getInstance(mService);
        boolean enabled = settings.isNoDisturbingEnabled(targetPackage);
        if (!enabled) {
            return false;
        }

        // Local hour of day, 0 to 23.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        int start = settings.getNoDisturbingStart(targetPackage);
        int end = settings.getNoDisturbingEnd(targetPackage);

        // Both bounds are exclusive. With start 9 and end 17, hours 10 to 16 are quiet. With start
        // 22 and end 7 the window wraps midnight: 23 and 0 to 6 are quiet, while 22 and 7 are not.
        // Equal bounds never match.
        if (start < end) {
            return hour > start && hour < end;
        } else if (start > end) {
            return hour > start || hour < end;
        } else {
            return false;
        }
    }

    /**
     * The in-memory set catches any repeat within this instance. The persisted last id catches a
     * repeat of only the most recent message after the set has been lost.
     */
    private boolean isDuplicateMessage(PushMessage message) {
        if (mMessageIds.contains(message.id)) {
            return true;
        }
        mMessageIds.add(message.id);

        Settings settings = Settings.getInstance(mService);
        String lastMessageId = settings.getLastPushMessageId();

        if (message.id.equals(lastMessageId)) {
            return true;
        } else {
            settings.saveLastPushMessageId(message.id);
            return false;
        }
    }

    private void showDebugNotification(PushMessage pm) {
        CharSequence title;
        CharSequence text;
        // The text source is the message payload if present, else the notification title and text,
        // else the creation time and extras.
        if (pm.message != null) {
            title = pm.message.payload;
            text = pm.message.payload;
        } else if (pm.notification != null) {
            title = pm.notification.title;
            text = pm.notification.text;
        } else {
            title = pm.createdAt;
            text = pm.extras;
        }
        showDebugNotification(title, text);
    }

    private void showDebugNotification(CharSequence shortText, CharSequence longText) {
        final NotificationManager nm = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService);
        builder.setSmallIcon(R.drawable.artery_stat_notify_icon)
                .setAutoCancel(true)
                .setContentTitle(mService.getString(R.string.artery_debug_notification_title))
                .setContentText(shortText)
                .setTicker(shortText);

        Intent intent = new Intent(mService, ControlActivity.class);
        // Request code 0 and no flags, so all debug notifications share one PendingIntent that
        // opens ControlActivity.
        final PendingIntent pi = PendingIntent.getActivity(mService, 0, intent, 0);
        builder.setContentIntent(pi);

        Notification notification;
        // Below API 16 the plain builder output is used; from API 16 the expanded big-text style
        // shows longText.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = new NotificationCompat.BigTextStyle(builder).bigText(longText).build();
        }

        // Shares the counter with showNotification, so debug and message notifications never reuse
        // each other's ids.
        nm.notify(--mNotificationId, notification);
    }

}
