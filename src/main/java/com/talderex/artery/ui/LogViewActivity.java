/*
 * Displays a log file and follows it as it grows. realtimeShowLog opens the file and starts at
 * most 100000 bytes before its end, then a single background thread polls every 100 ms and reads
 * new lines from the saved offset. Each batch is posted as an UPDATE_LOG_VIEW message so the
 * main-thread handler appends it to the TextView, and onDestroy shuts the executor down to stop
 * polling.
 */
package com.talderex.artery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.talderex.artery.R;
import com.talderex.artery.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogViewActivity extends Activity {

    TextView mTitle;
    TextView mLogView;
    File mLog;

    ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
    /**
     * Byte offset where the next read starts; set once in realtimeShowLog, then advanced only by
     * the polling thread.
     */
    private long lastTimeFileSize;
    static final int UPDATE_LOG_VIEW = 1;
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LOG_VIEW:

                    String log = msg.getData().getString("log");
                    if (!TextUtils.isEmpty(log)) {

                        mLogView.append(log);
                    }
                    break;
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.artery_act_logview);

        String path = getIntent().getStringExtra("log");

        mTitle = (TextView) findViewById(R.id.artery_title);
        mLogView = (TextView) findViewById(R.id.artery_context);

        // With no path or a missing file the screen stays empty and no polling starts.
        if (!TextUtils.isEmpty(path)) {
            mLog = new File(path);
        }
        if (mLog != null && mLog.exists()) {
            try {
                realtimeShowLog(mLog);
                mTitle.setText(mLog.getParent() + "/" + mLog.getName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        exec.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    final int DEFAULT_READ_LENGTH = 100000;
    final String DEFAULT_ENCODE = "UTF-8";


    // Shows the tail of the file and polls it every 100 ms for new lines
    public void realtimeShowLog(final File log) throws IOException {

        final RandomAccessFile randomFile = new RandomAccessFile(log, "r");
        // Starts near the tail: a 250000-byte file starts at 150000, while a 60000-byte file
        // starts at 0.
        lastTimeFileSize = log.length() > DEFAULT_READ_LENGTH ? randomFile.length() - DEFAULT_READ_LENGTH : 0;
        exec.scheduleWithFixedDelay(new Runnable() {
            public void run() {


                try {


                    // Nothing is read or posted until the file grows past the saved offset.
                    if (lastTimeFileSize < randomFile.length()) {

                        LogUtils.d("artery1", "catching log");

                        randomFile.seek(lastTimeFileSize);

                        StringBuilder logPiece = new StringBuilder();

                        String tmp;
                        int lines = 0;
                        // Reads at most 41 lines per tick.
                        while ((tmp = randomFile.readLine()) != null && lines <= 40) {
                            logPiece.append(new String(tmp.getBytes(DEFAULT_ENCODE))).append("\n");
                            // Advances by the line's character count plus one for the newline that
                            // readLine removed.
                            lastTimeFileSize += tmp.length() + 1;
                            lines++;
                        }

                        Message appendString = new Message();
                        appendString.what = UPDATE_LOG_VIEW;
                        Bundle bundle = new Bundle();
                        bundle.putString("log", logPiece.toString());
                        appendString.setData(bundle);
                        // Views may only be touched on the main thread, so the text travels in a
                        // Bundle to mHandler.
                        mHandler.sendMessage(appendString);
                    }
                } catch (Throwable t) {
                    LogUtils.e(t.toString());
                }
            }
        }, 0, 100, TimeUnit.MILLISECONDS);

    }


}
