/*
 * Receives control broadcasts from the push service and dispatches them by action: status changes,
 * debug messages and command results. Each goes to an overridable hook that does nothing by
 * default. The last status and command are stored after the hook runs, so a getter called inside a
 * hook returns the previous value.
 */
package com.talderex.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.talderex.push.internal.Logger;
import com.talderex.push.utils.ArteryUtils;

public class BaseControlReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "DPush-v206";

    private int mLastStatus;
    private String mLastCommand;

    public BaseControlReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // Hooks receive the application context rather than the receiver's context.
        final Context applicationContext = context.getApplicationContext();
        String action = intent.getAction();

        if ("com.talderex.artery.action.STATUS_CHANGE".equals(action)) {
            handleStatusChanged(intent, applicationContext);
        } else if ("com.talderex.artery.action.DEBUG_MESSAGE".equals(action)) {
            handleDebugMessage(intent, applicationContext);
        } else if ("com.talderex.artery.action.COMMAND_RESULT".equals(action)) {
            handleCommandResult(intent, applicationContext);
        } else {
            Logger.w(TAG, "received unknown broadcast ,action=" + action);
        }
    }

    private void handleCommandResult(Intent intent, Context context) {

        String command = intent.getStringExtra("extra_command");
        // A missing or empty command is ignored and leaves mLastCommand unchanged.
        if (TextUtils.isEmpty(command)) {
            return;
        }

        // Defaults to 0 when the broadcast carries no result code.
        int resultCode = intent.getIntExtra("result_code", 0);
        Logger.v(TAG, "handleCommandResult() command=" + command + " resultCode=" + resultCode);

        onCommandResult(context, command, resultCode, intent.getExtras());

        mLastCommand = command;
    }

    private void handleDebugMessage(Intent intent, Context context) {
        String message = intent.getStringExtra("debug_message");
        if (TextUtils.isEmpty(message)) {
            return;
        }

        onDebugMessage(context, message, intent.getExtras());
    }

    private void handleStatusChanged(Intent intent, Context context) {
        // Defaults to 1 when the status extra is missing.
        int status = intent.getIntExtra("service_status", 1);
        Logger.v(TAG, "handleStatusChanged() status=" + ArteryUtils.getMessageByServiceStatus(status));

        onStatusChanged(context, status, intent.getExtras());

        mLastStatus = status;
    }

    protected void onStatusChanged(Context context, int serviceStatus, Bundle intentExtras) {}

    protected void onDebugMessage(Context context, String message, Bundle intentExtras) {}

    protected void onCommandResult(Context context, String command, int resultCode, Bundle intentExtras) {}

    /**
     * Returns 0 until a status broadcast has been handled by this instance.
     */
    protected int getLastServiceStatus() {
        return mLastStatus;
    }

    protected String getLastCommand() {
        return mLastCommand;
    }

}
