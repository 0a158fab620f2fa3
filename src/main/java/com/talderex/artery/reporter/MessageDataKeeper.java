/*
 * Stores push messages in one app-private file and reads them back line by line. saveMessage hands
 * each message's string form to FileUtils. getAllMessages parses each line into a PushMessage.
 * getEventJsonArrayString joins the raw lines into JSON array text. Both readers stop at the end
 * of the file or at the first empty line. clearAllMessage deletes the file, so later reads give an
 * empty list or an empty string.
 */
package com.talderex.artery.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.artery.model.PushMessage;
import com.talderex.artery.utils.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MessageDataKeeper {

    private Context mContext;
    private String mFileName;

    public MessageDataKeeper(Context context, String fileName) {
        mContext = context;
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * 保存接收到的消息到本地文件
     */
    public boolean saveMessage(PushMessage message) {
        if (message == null) {
            return false;
        }

        // The saved text is whatever PushMessage.toString produces, and getAllMessages reads it
        // back with PushMessage.parseJson, so the two formats must stay matched.
        String data = message.toString();

        return FileUtils.saveDataToLocalFile(mContext, mFileName, data, true);
    }

    /**
     * 批量获取记录的消息
     */
    public List<PushMessage> getAllMessages() {
        FileInputStream fin = null;

        List<PushMessage> msgs = new ArrayList<PushMessage>();

        try {
            fin = mContext.openFileInput(mFileName);
            InputStreamReader inputreader = new InputStreamReader(fin);

            BufferedReader buffreader = new BufferedReader(inputreader);

            String line = buffreader.readLine();
            // readLine returns null at end of file, which isEmpty treats as empty, so the loop
            // also ends on the first blank line and never reads any lines after it.
            while (!TextUtils.isEmpty(line)) {
                PushMessage p = PushMessage.parseJson(line);
                msgs.add(p);
                line = buffreader.readLine();
            }
        } catch (Exception e) {
            // A missing file or a parse failure lands here, and the messages collected so far are
            // returned, so callers get a possibly partial or empty list but never null.
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return msgs;
    }

    public String getEventJsonArrayString() {
        FileInputStream fin = null;
        StringBuffer arrayString = new StringBuffer();

        try {
            fin = mContext.openFileInput(mFileName);
            InputStreamReader inputreader = new InputStreamReader(fin);
            BufferedReader buffreader = new BufferedReader(inputreader);

            // The bracket is added only after the file opens, so if opening fails the method
            // returns an empty string rather than "[]".
            arrayString.append("[");

            String line = buffreader.readLine();
            while (!TextUtils.isEmpty(line)) {
                arrayString.append(line).append(",");
                line = buffreader.readLine();
            }
            // 去掉末尾多余的逗号
            if (arrayString.charAt(arrayString.length() - 1) == ',') {
                arrayString.deleteCharAt(arrayString.length() - 1);
            }
            arrayString.append("]");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return arrayString.toString();
    }

    /**
     * 删除记录的消息
     */
    public void clearAllMessage() {
        try {
            mContext.deleteFile(mFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
