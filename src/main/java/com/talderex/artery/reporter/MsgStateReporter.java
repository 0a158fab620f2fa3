/*
 * Uploads stored message-arrival records and keeps report state in the "push_report" shared
 * preferences. saveMessage writes a message through MessageDataKeeper and raises the unreported
 * count. report reads every stored message and posts their ids, receive times, the device id and a
 * salted SHA-1 check value. Only a post that succeeds resets the count, records the report time
 * and deletes the stored file. Callers read the count and time to decide when to call report.
 */
package com.talderex.artery.reporter;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderex.artery.model.Privacy;
import com.talderex.artery.model.PushMessage;
import com.talderex.artery.scope.api.ApiError;
import com.talderex.artery.scope.api.http.RequestParams;
import com.talderex.artery.utils.ApiClient;
import com.talderex.artery.utils.MiscUtils;
import com.talderex.artery.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 上传消息到达记录的工具类
 */
public class MsgStateReporter {

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final String KEY_MESSAGE_IDS = "message_ids";
    static final String KEY_REACH_TIMES = "reach_times";
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_CK = "ck";

    /**
     * Appended after every id and every time, including the last one, so messages 5 and 7 give
     * message_ids "5,7,".
     */
    static final char SEPARATOR = ',';
    Context mContext;
    MessageDataKeeper mMsgDataKeeper;

    public MsgStateReporter(Context context, MessageDataKeeper msgDataKeeper) {
        mContext = context;
        mMsgDataKeeper = msgDataKeeper;
        init(context);
    }

    private void init(Context context) {

    }

    public void report() {
        doPostReport();
    }

    /**
     * 保存到达的消息
     */
    public void saveMessage(PushMessage messge) {
        mMsgDataKeeper.saveMessage(messge);
        // The count is read, raised and written back in separate steps, whatever saveMessage on
        // the keeper returned.
        int count = getUnreportCount();
        count++;
        setUnreportCount(count);
    }

    // 未上报消息个数
    public void setUnreportCount(int count) {
        SharedPreferences sf = mContext.getSharedPreferences("push_report", Context.MODE_PRIVATE);

        // commit writes synchronously and returns only once the value is stored.
        sf.edit().putInt("unreport_count", count).commit();
    }

    public int getUnreportCount() {
        SharedPreferences sf = mContext.getSharedPreferences("push_report", Context.MODE_PRIVATE);

        int count = sf.getInt("unreport_count", 0);
        return count;
    }

    // 上次上报消息的时间
    public long getLastReportTime() {
        SharedPreferences sf = mContext.getSharedPreferences("push_report", Context.MODE_PRIVATE);

        // -1 means no successful report yet, so the elapsed time computed from it is the whole
        // current clock value, larger than any interval.
        long time = sf.getLong("last_report_time", -1);
        return time;
    }

    private void setLastReportTime(long time) {
        SharedPreferences sf = mContext.getSharedPreferences("push_report", Context.MODE_PRIVATE);
        sf.edit().putLong("last_report_time", time).commit();
    }

    private void doPostReport() {
        StringBuilder msgIds = new StringBuilder();
        StringBuilder msgDate = new StringBuilder();

        String deviceId = MiscUtils.generateUUID(mContext);

        String ck = null;
        try {
            // ck is the SHA-1 of the device id followed by Privacy.CK_SALT; if hashing throws, ck
            // stays null and the request is still sent.
            ck = Utils.SHA1(deviceId + Privacy.CK_SALT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If the file is missing this list is empty, the id and time parameters become empty
        // strings, and the post is still made.
        List<PushMessage> messages = mMsgDataKeeper.getAllMessages();

        for (PushMessage message : messages) {
            msgIds.append(message.id).append(SEPARATOR);
            msgDate.append(format.format(new Date(message.receiveDate))).append(SEPARATOR);
        }

        RequestParams rp = new RequestParams();
        rp.put(KEY_MESSAGE_IDS, msgIds.toString());
        rp.put(KEY_REACH_TIMES, msgDate.toString());
        rp.put(KEY_DEVICE_ID, deviceId);
        rp.put(KEY_CK, ck);

        boolean result = false;

        String url = ApiClient.url("/api/message_feedback");

        try {
            // result becomes true only when post returns without throwing; ApiError and
            // IOException are printed, and other exceptions propagate to the caller.
            ApiClient.with(mContext).post(url, rp, true);
            result = true;
        } catch (ApiError apiError) {
            apiError.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On failure the file and count are kept, so the same messages are sent again by the next
        // report.
        if (result) {
            setUnreportCount(0);
            setLastReportTime(System.currentTimeMillis());
            mMsgDataKeeper.clearAllMessage();
        }
    }

}
