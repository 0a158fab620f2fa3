/*
 * Turns a pushed message into a local notification by routing on its target type id to a
 * NotificationController builder, then records receipt with StatUtils.
 */
package com.talderex.dongxi.utility;

import android.content.Context;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.controller.NotificationController;

import org.json.JSONObject;

public class MessageUtils {

    public static void handleMessage(Context context, String content, int targetId, int targetTypeId, String targetUrl, JSONObject extra) {
        int id = targetId;
        String coverUrl = targetUrl;

        NotificationController notificationController = DongxiApplication.getInstance().getNotificationController();
        // Each recognized type id picks one builder, and all builders get the same content, id and
        // URL; an unknown type only logs the extra payload and returns before the statistics call,
        // so it is not counted.
        switch (targetTypeId) {
            case 3090:
                notificationController.buildAndShowStoryNotification(content, id, coverUrl);
                break;
            case 3093:
                notificationController.buildAndShowDoulistNotification(content, id, coverUrl);
                break;
            case 3108:
                notificationController.buildAndShowWebPageNotification(content, id, coverUrl);
                break;
            default:
                LogUtils.w(DongxiApplication.TAG, "unknown notification type: " + extra.toString());
                return;
        }
        StatUtils.analysisRecvNotification(context, String.valueOf(id), String.valueOf(targetTypeId));
    }

}
