package com.talderex.dongxi.receiver;

import android.content.Context;
import android.os.Bundle;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.utility.LogUtils;
import com.talderex.dongxi.utility.MessageUtils;
import com.talderex.push.model.PushMessage;
import com.talderex.push.receiver.BaseMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's push receiver (the push service's default target, <package>.receiver.MessageReceiver).
 * A message's payload is a JSON object
 * {"content": "...", "target_id": 1, "target_type_id": 3090, "target_url": "..."}; it is shown as a
 * notification through MessageUtils, with the whole payload as the extra.
 */
public class MessageReceiver extends BaseMessageReceiver {

    @Override
    protected void onMessageReceived(Context context, PushMessage message, Bundle extras) {
        // A message without a payload is logged and dropped, and no notification is shown.
        if (message.message == null || message.message.payload == null) {
            LogUtils.w(DongxiApplication.TAG, "push message without payload: " + message);
            return;
        }
        try {
            JSONObject payload = new JSONObject(message.message.payload);
            // The opt getters never throw on missing keys. Missing content gives "", missing ids
            // give 0, and a missing target_url gives null.
            MessageUtils.handleMessage(context, payload.optString("content"), payload.optInt("target_id"),
                    payload.optInt("target_type_id"), payload.optString("target_url", null), payload);
        } catch (JSONException e) {
            // Only a payload that is not a JSON object ends here; it is logged and nothing is
            // shown.
            LogUtils.w(DongxiApplication.TAG, "bad push payload: " + message.message.payload);
        }
    }
}
