/*
 * Wraps one Paho MQTT client for the service. registerMqtt posts this device's generated id to the
 * backend and keeps the returned client id. connect builds the client on first use against the
 * broker named in resources and connects it, and subscribe, unsubscribe and disconnect all act on
 * that same client. A ConnectCallback given through setCallback receives Paho's events and also
 * the success or failure of each connect, and parseMessage turns incoming messages into
 * MqttPayLoad objects. An empty client id, which registerDevice returns on a bad reply, makes
 * connect fail.
 */
package com.talderex.artery.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talderex.artery.R;
import com.talderex.artery.model.AppInfo;
import com.talderex.artery.model.MqttPayLoad;
import com.talderex.artery.model.TargetAppInfo;
import com.talderex.artery.scope.api.ApiError;
import com.talderex.artery.scope.api.http.RequestParams;
import com.talderex.artery.utils.ApiClient;
import com.talderex.artery.utils.DebugConfig;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.MiscUtils;
import com.talderex.artery.utils.NetworkUtils;
import com.talderex.artery.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

class MqttProtocol {


    private final static String TAG = MqttProtocol.class.getSimpleName();


    /**
     * Created once by initMqttClient and reused for every later connect; stays null until a
     * non-empty id is supplied, and also when creation threw.
     */
    private MqttClient mMqttClient;
    private ConnectCallback mMqttCallback;
    /**
     * Last id passed to connect or returned by registerDevice; read back through getClientId.
     */
    private String mClientId;

    private Context mContext;


    public MqttProtocol(Context context) {
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void connect(String clientID) throws MqttException {
        LogUtils.d("mqtt client, connect " + clientID);
        // Once the client exists it is reused, so a later, different clientID only updates
        // mClientId while the live client keeps the id it was built with.
        mClientId = clientID;
        if (mMqttClient == null) {
            initMqttClient(clientID);
        }
        // If creation failed or the id was empty, mMqttClient is still null here and the connect
        // is reported as failed.
        if (mMqttClient == null) {
            MqttException e = new MqttException(MqttException.REASON_CODE_CLIENT_EXCEPTION);
            // The callback hears about the failure before the throw, the same order as the failure
            // path in doConnect.
            if (mMqttCallback != null) {
                mMqttCallback.onConnectFail(e);
            }
            throw e;
        }
        doConnect(clientID);
    }

    public void disconnect() throws MqttException {
        if (mMqttClient != null) {
            LogUtils.d("mqtt client, disconnect " + mMqttClient.getClientId());
            // mMqttClient is kept, so a later connect goes through doConnect again on this same
            // client.
            mMqttClient.disconnect();
        }
    }

    public String registerMqtt(Context context) throws ApiError, IOException {
        // The generated UUID is sent as the device id, and the server's client_id reply becomes
        // both the return value and mClientId.
        String deviceID = MiscUtils.generateUUID(context);
        return registerDevice(deviceID);
    }

    public boolean isConnected() {
        // Logs the client id and broker URI on every call, and both subscribe variants and
        // unsubscribe call it each time.
        boolean connectState = (mMqttClient != null && mMqttClient.isConnected());
        if (mMqttClient != null) {
            LogUtils.d("mqtt client, is connected " + connectState + ", clientID:" + mMqttClient.getClientId() + ", server uri:" + mMqttClient.getServerURI());
        } else {
            LogUtils.d("mqtt client, is connected " + connectState);
        }
        return connectState;
    }

    public int getKeepAliveInterval() {
        // Passed to MqttConnectOptions.setKeepAliveInterval, which Paho reads as seconds, so 330
        // is five and a half minutes between pings.
        return 330;
    }

    public void subscribe(String[] topics) {
        // Does nothing while not connected, and failures are logged rather than thrown, so the
        // caller gets no signal either way.
        if (mMqttClient != null && isConnected()) {
            try {
                // Every topic gets QoS 2, MQTT's exactly-once level; topics and qos pair by index.
                int[] qos = new int[topics.length];
                for (int i = 0; i < qos.length; i++) {
                    qos[i] = 2;
                }
                mMqttClient.subscribe(topics, qos);
            } catch (MqttException e) {
                LogUtils.e2f(mContext, "subscribe failed for %s", e.getMessage());
            }
        }
    }

    public void subscribe(String topic) {
        if (mMqttClient != null && isConnected()) {
            try {
                mMqttClient.subscribe(topic, 2);
            } catch (MqttException e) {
                LogUtils.e2f(mContext, "subscribe failed for %s", e.getMessage());
            }
        }
    }

    public void unsubscribe(String[] topics) {
        if (mMqttClient != null && isConnected()) {
            try {
                mMqttClient.unsubscribe(topics);
            } catch (MqttException e) {
                LogUtils.e2f(mContext, "unsubscribe failed for %s", e.getMessage());
            }
        }
    }

    private void doConnect(String clientID) throws MqttException {
        LogUtils.d("artery1", "doConnect, isConnected:" + mMqttClient.isConnected());

        // An already connected client gets no new connect and fires no callback.
        if (!mMqttClient.isConnected()) {
            MqttConnectOptions options = new MqttConnectOptions();
            // The MQTT user name field carries the pipe-separated device summary from
            // getDeviceInfo.
            options.setUserName(getDeviceInfo(mContext));
            // With a clean session the broker drops earlier subscriptions, so topics have to be
            // subscribed again after each successful connect.
            options.setCleanSession(true);
            options.setKeepAliveInterval(getKeepAliveInterval());
            try {
                mMqttClient.connect(options);
            } catch (MqttException e) {
                mMqttCallback.onConnectFail(e);
                throw e;
            }
            // Reached only when connect returned without throwing.
            mMqttCallback.onConnectSuccess();
        }
    }

    /**
     * 使用 ssl 方式创建 Paho mqtt 客户端
     *
     * @param clientID
     */
    private void initMqttClient(String clientID) {
        LogUtils.d("artery1", "init mqtt client " + clientID);
        // An empty id leaves mMqttClient null, which connect turns into a
        // REASON_CODE_CLIENT_EXCEPTION failure.
        if (!TextUtils.isEmpty(clientID)) {
            try {
                // MemoryPersistence holds in-flight QoS state only in memory, so it is lost with
                // the process.
                mMqttClient = new MqttClient(mContext.getString(R.string.mqtt_broker),
                        clientID, new MemoryPersistence());
                if (mMqttCallback != null) {
                    mMqttClient.setCallback(mMqttCallback);
                }
            } catch (MqttException e) {
                LogUtils.e2f(mContext, "initMqttClient failed for %s", e.getMessage());
            }
        }
    }


    private String registerDevice(String deviceID) throws ApiError, IOException {
        LogUtils.d("get client id of the deviceID:" + deviceID);
        RequestParams requestParams = new RequestParams();
        requestParams.put("device_id", deviceID);
        // ck is derived from the device id by MiscUtils.getEncryptString and sent alongside it.
        requestParams.put("ck", MiscUtils.getEncryptString(deviceID));
        String url = ApiClient.url("/api/register_android_device");
        if (DebugConfig.isDebug()) {
            LogUtils.d("get client url:" + url);
        }
        String content = ApiClient.with(mContext).post(url, requestParams);
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optString gives an empty string when client_id is absent, the same result as an
            // unparseable reply below.
            mClientId = jsonObject.optString("client_id");
            return mClientId;
        } catch (JSONException e) {
            e.printStackTrace();
            mClientId = "";
            return mClientId;
        }
    }

    /** Stock paho's callback plus the outcome of each connect, which doConnect reports. */
    interface ConnectCallback extends MqttCallback {
        void onConnectSuccess();
        void onConnectFail(Throwable throwable);
    }

    public void setCallback(ConnectCallback callback) {
        this.mMqttCallback = callback;
        // If the client does not exist yet, initMqttClient attaches this callback when it creates
        // it, so either call order wires it up.
        if (mMqttClient != null && mMqttCallback != null) {
            mMqttClient.setCallback(this.mMqttCallback);
        }
    }

    public MqttPayLoad parseMessage(MqttMessage message) {
        MqttPayLoad payLoad = null;
        try {
            payLoad = new MqttPayLoad();
            // Decoded with the platform default charset.
            String msg = new String(message.getPayload());
            JSONObject jsonObject = new JSONObject(msg);
            // Valid JSON without a target key still returns an MqttPayLoad with target and message
            // unset; only invalid JSON gives null.
            if (jsonObject.has("target")) {
                payLoad.target = new TargetAppInfo(jsonObject.optJSONObject("target"));
                payLoad.message = msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payLoad = null;
        }
        return payLoad;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getDeviceInfo(Context context) {
        String devicInfo = "";
        try {
            // Fields join with '|' as brand|model|sdk|release|network|operator|pid|tid|packages;
            // two stored apps give a tail like "a.b, c.d, " with a trailing separator.
            String model = Build.BRAND + "|" + Build.MODEL;
            String version = Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE;
            String netType = NetworkUtils.getNetworkTypeName(context);
            String netOperator = NetworkUtils.getOperator(context);
            int pid = android.os.Process.myPid();
            int tid = android.os.Process.myTid();
            String pkgName = "";
            List<AppInfo> appInfos = PreferenceUtils.getAppInfos(context);
            for (AppInfo appInfo : appInfos) {
                pkgName += appInfo.packageName + ", ";
            }
            devicInfo = model + "|" + version + "|" + netType + "|" + netOperator
                    + "|" + pid + "|" + tid + "|" + pkgName;
            LogUtils.d(TAG, "device info = " + devicInfo);
        } catch (Throwable t) {
            devicInfo = "";
        }
        return devicInfo;
    }
}
