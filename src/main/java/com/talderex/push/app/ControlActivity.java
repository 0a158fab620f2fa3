/*
 * Shows a debug panel for the push service. onCreate wires three buttons and binds through
 * PushClient.Helper. When the connection arrives, the binder is wrapped as IPushService, the
 * callback stub is registered, and the status text is rebuilt by querying the service over IPC.
 * Callback events and failed calls are appended to a log view. AIDL callbacks arrive on binder
 * threads, so every log write, and the status refresh from onStatusChanged, is posted with
 * runOnUiThread. A null mService means not bound.
 */
package com.talderex.push.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.talderex.push.IPushService;
import com.talderex.push.IPushServiceCallback;
import com.talderex.push.PushClient;
import com.talderex.push.R;
import com.talderex.push.utils.ArteryUtils;

/**
 * The push debug control panel: binds to the running PushService, shows its status and the
 * messages it reports, and asks it to reconnect or ping.
 */
public class ControlActivity extends Activity implements View.OnClickListener {

    private TextView mStatusView;
    private TextView mLogView;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every method that calls
     * the service checks it first.
     */
    private IPushService mService;

    /**
     * The service calls back into this stub on binder threads, so each method routes its output
     * through log, which posts to the UI thread.
     */
    private final IPushServiceCallback.Stub mCallback = new IPushServiceCallback.Stub() {
        @Override
        public void onNewDeviceId(String deviceId) {
            log("device id: " + deviceId);
        }

        @Override
        public void onCommandResult(String command, int resultCode, String message) {
            log("command " + command + " result=" + resultCode + " " + message);
        }

        @Override
        public void onMessageReceived(String content, String topic) {
            log("message on " + topic + ": " + content);
        }

        @Override
        public void onDebugMessage(String message) {
            log(message);
        }

        @Override
        public void onStatusChanged(int status) {
            log("status: " + ArteryUtils.getMessageByServiceStatus(status));
            // showStatus touches mStatusView and makes further IPC calls, so it is posted to the
            // UI thread instead of running on the binder thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStatus();
                }
            });
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IPushService.Stub.asInterface(binder);
            try {
                // A failed registration is only logged; the status is still shown, because the
                // service itself is bound.
                mService.registerCallback(mCallback);
            } catch (RemoteException ex) {
                log("registerCallback failed: " + ex);
            }
            showStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes showStatus show the not-running text and makes the next
            // button click try to bind again.
            mService = null;
            showStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_act_control);
        mStatusView = (TextView) findViewById(R.id.push_control_status);
        mLogView = (TextView) findViewById(R.id.push_control_log);
        findViewById(R.id.push_control_reconnect).setOnClickListener(this);
        findViewById(R.id.push_control_ping).setOnClickListener(this);
        findViewById(R.id.push_control_refresh).setOnClickListener(this);
        bind();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and unbinding happen only while a service reference is held.
        if (mService != null) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException ignored) {
            }
            // Unbinding comes after unregistering so that the callback removal is sent while the
            // binder is still in use.
            PushClient.Helper.unbindService(this, mConnection);
        }
        super.onDestroy();
    }

    private void bind() {
        // Binds only when not already bound; if bindService reports false, no onServiceConnected
        // will follow, so the not-running text is shown at once.
        if (mService == null && !PushClient.Helper.bindService(this, mConnection)) {
            showStatus();
        }
    }

    @Override
    public void onClick(View v) {
        // While unbound, every button, including reconnect and ping, only retries the bind.
        if (mService == null) {
            bind();
            return;
        }
        try {
            // The refresh button matches neither branch, so it only redraws the status below.
            int id = v.getId();
            if (id == R.id.push_control_reconnect) {
                mService.reconnect();
            } else if (id == R.id.push_control_ping) {
                mService.ping();
            }
        } catch (RemoteException ex) {
            log("call failed: " + ex);
        }
        // Runs whether or not the call threw, so the panel reflects the state after the request.
        showStatus();
    }

    private void showStatus() {
        if (mService == null) {
            mStatusView.setText(R.string.push_control_not_running);
            return;
        }
        try {
            // Each part is a separate IPC call; a RemoteException from any of them replaces the
            // whole text with the exception.
            mStatusView.setText("service: " + ArteryUtils.getMessageByServiceStatus(mService.getStatus())
                    + "\nmqtt: " + ArteryUtils.getMessageByMqttStatus(mService.getMqttStatus())
                    + "\nversion: " + mService.getVersion() + "  process: " + mService.getProcessName()
                    + "\ndevice id: " + mService.getDeviceId()
                    + "\nclient id: " + mService.getClientId()
                    + "\ntopics: " + mService.getTopics()
                    + "\nlast message: " + mService.getLastMessage()
                    + ArteryUtils.toString(mService.getDebug(false)));
        } catch (RemoteException ex) {
            mStatusView.setText(ex.toString());
        }
    }

    /**
     * Can be called from binder threads, because the append itself is posted to the UI thread.
     */
    private void log(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLogView.append(message + "\n");
            }
        });
    }
}
