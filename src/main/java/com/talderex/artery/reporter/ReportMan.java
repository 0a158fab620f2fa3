/*
 * Decides when to upload the stored arrival records and does saving and uploading on a background
 * thread. Each get call builds a new instance with its own single-thread executor, a keeper on the
 * "message_record" file and a reporter. Instances share state only through that file and the
 * reporter's preferences.
 */
package com.talderex.artery.reporter;

import android.content.Context;

import com.talderex.artery.model.PushMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于处理消息上传的类
 */
public class ReportMan {
    public static final int REPORT_MESSAGE_COUNT = 200;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    public static final long REPORT_MESSAGE_INTERVAL = 24 * 60 * 60 * 1000;

    private MsgStateReporter reporter;
    ExecutorService mThreadPool;

    private ReportMan() {
    }

    public static ReportMan get(Context context) {
        ReportMan reportMan = new ReportMan();
        MessageDataKeeper dataKeeper = new MessageDataKeeper(context, "message_record");
        reportMan.reporter = new MsgStateReporter(context, dataKeeper);

        reportMan.mThreadPool = Executors.newFixedThreadPool(1);

        return reportMan;
    }

    // 保存接收到的消息
    public void saveMessage(PushMessage message) {

        final PushMessage finalMsg = message;
        // 用异步执行上报和文件读写
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The check and upload run before the new message is saved, so it joins the next
                // batch; with count 201 a report runs, resets the count to 0, and this save makes
                // it 1.
                if (needReport()) {
                    reporter.report();
                }
                reporter.saveMessage(finalMsg);
            }
        });
    }

    private boolean needReport() {
        boolean needReport = false;

        int count = reporter.getUnreportCount();

        long lastReportTime = reporter.getLastReportTime();
        long timeInterval = System.currentTimeMillis() - lastReportTime;

        // Reports once more than 200 messages are pending, or a day has passed with at least one
        // pending; before any report the time is -1, so the second message ever saved triggers an
        // upload.
        if (count > REPORT_MESSAGE_COUNT
                || (timeInterval > REPORT_MESSAGE_INTERVAL && count > 0)) {
            needReport = true;
        }
        return needReport;
    }

}
