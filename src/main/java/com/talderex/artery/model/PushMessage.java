/*
 * Record of a received push message kept for reporting: its id, receive time, reported flag and
 * payload. parse reads an incoming message whose fields sit under a "message" object, while
 * parseJson reads the flat form that toString writes. toString leaves out payload, so going
 * through toString and then parseJson gives an empty payload.
 */
package com.talderex.artery.model;

import com.talderex.artery.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public static final String COLUMN_EXT_ID = "id";
    public static final String COLUMN_RECEIVE_DATE = "receive_date";
    public static final String COLUMN_REPORTED = "reported";
    public static final String COLUMN_PAYLOAD = "payload";
    private static final String TAG = "PushMessage";

    public String id;
    public long receiveDate;
    /**
     * 0 means not yet reported; every construction path starts at 0 unless parseJson reads a
     * different value.
     */
    public int isReported;
    /**
     * 消息载体
     */
    public String payload;

    public PushMessage() {
        isReported = 0;
    }


    public static PushMessage parse(JSONObject jo, long receiveDate) {
        PushMessage pm = new PushMessage();
        JSONObject messageObj = jo.optJSONObject("message");
        // A missing or non-object "message" becomes an empty object, so id and payload both become
        // "" instead of failing.
        if (messageObj == null) {
            messageObj = new JSONObject();
        }
        pm.id = messageObj.optString("id","");
        pm.receiveDate = receiveDate;
        pm.payload = messageObj.optString("payload");
        pm.isReported = 0;
        return pm;
    }

    public static PushMessage parseJson(String strPushMessage) {
        PushMessage pushMessage = new PushMessage();
        try {
            JSONObject messageObj =  new JSONObject(strPushMessage);
            pushMessage.id = messageObj.optString("id","");
            pushMessage.receiveDate = messageObj.optLong("receive_date",0);
            pushMessage.payload = messageObj.optString("payload");
            pushMessage.isReported = messageObj.optInt("reported",0);
        } catch (JSONException e) {
            // On invalid JSON nothing has been set yet, so the returned object has null id and
            // payload; null is never returned.
            LogUtils.e(e,"parseJson + " + e.getMessage());
        }

        return pushMessage;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // A null id makes put remove the key, so parseJson later reads the id as "".
            object.put("id",id);
            object.put("receive_date",receiveDate);
            object.put("reported",isReported);
        } catch (JSONException e) {
            LogUtils.e(e,"toString + " + e.getMessage());
        }

        return object.toString();
    }
}
