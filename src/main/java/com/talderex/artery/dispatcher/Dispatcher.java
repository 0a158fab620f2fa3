/*
 * Delivers messages from the push connection to target apps by broadcast and records each
 * delivered message for later reporting. sendMessageReceived sends the raw message text to the
 * package named in the payload's target, then parses the same text as JSON and saves it through a
 * ReportMan created on first use and shared afterwards. sendDeviceID broadcasts a device id
 * without naming a package. Both broadcasts reach only receivers holding the RECEIVE_MESSAGE
 * permission, including stopped packages, and a null context makes either method do nothing.
 */
package com.talderex.artery.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talderex.artery.model.MqttPayLoad;
import com.talderex.artery.model.PushMessage;
import com.talderex.artery.reporter.ReportMan;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Dispatcher {

    /**
     * Set once by getReportMan and reused for the rest of the process.
     */
    private static ReportMan sReportMan;

    public static void sendMessageReceived (Context context, MqttPayLoad message, String topic){
        if (context != null) {
            PreferenceUtils.getAppInfos(context);
            LogUtils.d("============ dispatch message begin ===============");
            // message and message.target must be non-null, or a NullPointerException is thrown
            // before anything is sent.
            LogUtils.d(message.toString());
            LogUtils.d2f(context, message.toString());
            String packageName = message.target.packageName;
            LogUtils.d("send message received, for " + packageName + ".MessageReceiver");
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction("com.talderex.artery.action.MESSAGE_RECEIVE");
            intent.putExtra("extra_message", message.message);
            intent.putExtra("mqtt_topic", topic);
            intent.putExtra("service_version", 1);
            // FLAG_INCLUDE_STOPPED_PACKAGES (API 12+) lets the broadcast reach apps that are
            // force-stopped or have never run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            context.sendBroadcast(intent, "com.talderex.artery.RECEIVE_MESSAGE");
            LogUtils.d("============ dispatch message end ===============");

            // store the received message so it can be reported later
            try {
                // Parsing comes after the broadcast, so text that is not valid JSON is still
                // delivered but is not saved.
                PushMessage pushMessage = PushMessage.parse(new JSONObject(message.message), System.currentTimeMillis());
                ReportMan reportMan = getReportMan(context);
                reportMan.saveMessage(pushMessage);
            } catch (JSONException e) {
                LogUtils.e(e, "PushMessage report parse error");
            }
        }
    }

    public static void sendDeviceID (Context context,String deviceID){
        if (context != null) {
            LogUtils.d("============ dispatch device id begin ===============");
            Intent intent = new Intent();
            intent.setAction("com.talderex.artery.action.NOTIFY_DEVICE_ID");
            intent.putExtra("extra_device_id", deviceID);
            intent.putExtra("service_version", 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            context.sendBroadcast(intent, "com.talderex.artery.RECEIVE_MESSAGE");
            LogUtils.d("============ dispatch device id end ===============");
        }
    }

    private static ReportMan getReportMan(Context context) {
        if (sReportMan == null) {
            sReportMan = ReportMan.get(context);
        }
        return sReportMan;
    }
}
