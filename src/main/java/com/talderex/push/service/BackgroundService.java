/*
 * Runs uploads on IntentService's worker thread. messageFeedback and messageReport build an intent
 * from an action, the caller's extras and message_id, then start the service. onHandleIntent posts
 * either a report for one message or a feedback batch drawn from Settings to the push API.
 * Exceptions are caught and logged. If the feedback post throws, the stored batch is not cleared
 * and remains for a later run.
 */
package com.talderex.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.api.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uploads, off the main thread, the arrival feedback of push messages (in batches, see
 * Settings.needMessageFeedback) and the delivery report of each message.
 */
public class BackgroundService extends IntentService {

    private static final String TAG = "DPush-v206:BackgroundService";
    private static final String ACTION_FEEDBACK = "com.talderex.push.action.MESSAGE_FEEDBACK";
    private static final String ACTION_REPORT = "com.talderex.push.action.MESSAGE_REPORT";

    public BackgroundService() {
        super("BackgroundService");
    }

    public static void messageFeedback(Context context, String messageId, Bundle statusExtras) {
        start(context, ACTION_FEEDBACK, messageId, statusExtras);
    }

    public static void messageReport(Context context, String messageId, Bundle statusExtras) {
        start(context, ACTION_REPORT, messageId, statusExtras);
    }

    /**
     * The extras are added before message_id, so a message_id inside statusExtras is overwritten
     * by the argument.
     */
    private static void start(Context context, String action, String messageId, Bundle statusExtras) {
        Intent intent = new Intent(context, BackgroundService.class).setAction(action);
        if (statusExtras != null) {
            intent.putExtras(statusExtras);
        }
        intent.putExtra("message_id", messageId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent when the service is restarted.
        if (intent == null) {
            return;
        }
        Settings settings = Settings.getInstance(this);
        String deviceId = intent.getStringExtra("extra_device_id");
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to the stored device id when the extra is missing or empty.
        params.put("device_id", TextUtils.isEmpty(deviceId) ? settings.getDeviceId() : deviceId);
        // client_id comes only from the extras and may be null.
        params.put("client_id", intent.getStringExtra("client_id"));
        try {
            Api api = ServiceUtils.newApi(this);
            if (ACTION_REPORT.equals(intent.getAction())) {
                params.put("message_id", intent.getStringExtra("message_id"));
                params.put("package_name", getPackageName());
                api.post(ServiceUtils.url(this, "/push/message_report"), params);
            } else if (ACTION_FEEDBACK.equals(intent.getAction()) && settings.needMessageFeedback()) {
                Set<String> data = settings.getFeedbackData();
                if (data == null) {
                    return;
                }
                List<String> ids = new ArrayList<String>();
                List<String> times = new ArrayList<String>();
                for (String item : data) {
                    // Each entry is "id,time": "m7,1234" yields m7 and 1234, and an entry without
                    // a comma yields an empty time, so both lists stay aligned by index.
                    String[] parts = item.split(",");
                    ids.add(parts[0]);
                    times.add(parts.length > 1 ? parts[1] : "");
                }
                // Both lists are filled in the same loop, so the nth id matches the nth reach
                // time.
                params.put("message_ids", TextUtils.join(",", ids));
                params.put("reach_times", TextUtils.join(",", times));
                api.post(ServiceUtils.url(this, "/push/message_feedback"), params);
                // Reached only after post returns; if post throws, the batch, the count and the
                // report time stay unchanged.
                settings.clearFeedbackData();
                settings.saveMessageCount(0);
                settings.saveLastReportTime(System.currentTimeMillis());
            }
        } catch (Exception ex) {
            Logger.w(TAG, "onHandleIntent() " + intent.getAction() + " failed: " + ex);
        }
    }
}
