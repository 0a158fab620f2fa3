/*
 * Shows a debug screen with fixed build details and the MQTT host, plus a status block that
 * refreshes itself twice a second. The status comes from values kept in preferences (connection
 * state, client id) and the generated device id, not from the live client. The refresh runs
 * through mHandler: each UPDATE_STATE message calls getBaseState, which rebuilds the text and
 * posts the next message, and onDestroy removes the pending one to end the loop. Buttons restart
 * the service through ArteryManager or open LogViewActivity on a log file.
 */
package com.talderex.artery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talderex.artery.R;
import com.talderex.artery.model.AppInfo;
import com.talderex.artery.service.ArteryManager;
import com.talderex.artery.utils.ArteryConstants;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.MiscUtils;
import com.talderex.artery.utils.PreferenceUtils;

import java.util.List;

public class DebugActivity extends Activity {


    TextView mTxtBaseInfo;
    TextView mTxtBaseState;
    Button mBtnReconnectArtery;
    Button mBtnServiceLog;
    Button mBtnPahoLog;

    static final int UPDATE_STATE = 1;


    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * update views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_STATE:
                    String statue = getBaseState();
                    if (mTxtBaseState != null) {
                        mTxtBaseState.setText(statue);
                    }
                    break;
            }

        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.artery_act_debug);

        mTxtBaseInfo = (TextView) findViewById(R.id.artery_base_info);
        mTxtBaseState = (TextView) findViewById(R.id.artery_base_state);
        mBtnReconnectArtery = (Button) findViewById(R.id.artery_reconnect);
        mBtnServiceLog = (Button) findViewById(R.id.artery_service_log);
        mBtnPahoLog = (Button) findViewById(R.id.artery_paho_log);


        mTxtBaseInfo.setText(getBaseInfo());
        // This first call also starts the refresh loop by posting the first delayed UPDATE_STATE.
        mTxtBaseState.setText(getBaseState());

        mBtnReconnectArtery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnectArtery();
            }
        });
        mBtnServiceLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServiceLog();
            }
        });
        mBtnPahoLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPahoLog();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message breaks the self-rescheduling chain; without it the handler
        // would keep refreshing views of a destroyed activity.
        mHandler.removeMessages(UPDATE_STATE);
    }

    private String getBaseInfo() {

        StringBuilder stringBuilder = new StringBuilder();
        // Version values are fixed strings here, not read from the installed package.
        stringBuilder.append("version: ").append(1).append("\n");
        stringBuilder.append("version name: ").append("1.0.7-SNAPSHOT").append("\n");
        stringBuilder.append("Host: ").append(getString(R.string.mqtt_broker)).append("\n");

        return stringBuilder.toString();
    }


    // Also schedules the next state refresh in 500 ms
    private String getBaseState() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Status: ").append(getCurrMqttStatus()).append("\n");
        stringBuilder.append("Client Id: ").append(PreferenceUtils.getClientID(DebugActivity.this)).append("\n");
        stringBuilder.append("Device Id: ").append(MiscUtils.generateUUID(DebugActivity.this)).append("\n");

        // The call from onCreate posts one message and each handled message posts the next, so one
        // refresh stays pending at a time.
        mHandler.sendEmptyMessageDelayed(UPDATE_STATE, 500);


        return stringBuilder.toString();
    }

    private String getCurrMqttStatus() {
        String currStatus = "";

        // Maps the stored status code to a label; a code that matches no case shows as an empty
        // string.
        int status = PreferenceUtils.getMqttStatus(DebugActivity.this);

        switch (status) {
            case ArteryConstants.MQTT_STATUS_CONNECTED:
                currStatus = getString(R.string.artery_connected);
                break;
            case ArteryConstants.MQTT_STATUS_CONNECT_FAIL:
                currStatus = getString(R.string.artery_connect_fail);
                break;
            case ArteryConstants.MQTT_STATUS_CONNECTING:
                currStatus = getString(R.string.artery_connecting);
                break;
            case ArteryConstants.MQTT_STATUS_REGISTERING_DEVICE:
                currStatus = getString(R.string.artery_registing_device);
                break;
            case ArteryConstants.MQTT_STATUS_IN_CONNECT_SCHEDULE:
                currStatus = getString(R.string.artery_in_connect_schedule);
                break;
            case ArteryConstants.MQTT_STATUS_KILL_BY_SYSTEM:
                currStatus = getString(R.string.artery_kill_by_system);
                break;
            case ArteryConstants.MQTT_STATUS_SUICIDE:
                currStatus = getString(R.string.artery_suicide);
                break;
            case ArteryConstants.MQTT_STATUS_WAIT_NETWORK_AVAILABLE:
                currStatus = getString(R.string.artery_wait_network);
        }


        return currStatus;
    }


    private void reconnectArtery() {

        List<AppInfo> appInfo = PreferenceUtils.getAppInfos(DebugActivity.this);
        // Restarts only when at least one app is stored, otherwise the button does nothing; the
        // intent passed carries no extras.
        if (appInfo != null && appInfo.size() > 0) {
            Intent it = new Intent();

            ArteryManager.start(DebugActivity.this, it);
        }

    }


    private void showServiceLog() {
        showLog(LogUtils.getLogFilePath(DebugActivity.this));
    }

    private void showPahoLog() {
        // Paho's debug log is read from a fixed external-storage path.
        showLog("/sdcard/paho_debug/log.txt");
    }

    private void showLog(String logFilePath) {
        Intent intent = new Intent(DebugActivity.this, LogViewActivity.class);
        // LogViewActivity reads the path from this same "log" extra.
        intent.putExtra("log", logFilePath);
        startActivity(intent);
    }


}
