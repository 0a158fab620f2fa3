package org.eclipse.paho.client.mqttv3;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.eclipse.paho.client.mqttv3.internal.ClientState;
import org.eclipse.paho.client.mqttv3.logging.Logger;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.util.Debug;

/**
 * Android specific MqttClient that uses in-memory persistence and exposes
 * the internal communications and state objects of the underlying client.
 */
public class AndroidMqttClient extends MqttClient {
    /* Minimum level logged by the Android logger. */
    public static int LOG_LEVEL = 7;
    /* Connection states */
    public static final byte  MQTT_CONNECTED        = 0x00;
    public static final byte  MQTT_CONNECTING       = 0x01;
    public static final byte  MQTT_DISCONNECTING    = 0x02;
    public static final byte  MQTT_DISCONNECTED     = 0x03;
    public static final byte  MQTT_CLOSED           = 0x04;
    private static final String CLASS_NAME = AndroidMqttClient.class.getSimpleName();
    /**
     * Log messages are keys looked up in the logger's property file, so "ping send" is printed as
     * is unless the file defines that key.
     */
    private static final Logger log = LoggerFactory.getLogger("org.eclipse.paho.client.mqttv3.internal.nls.logcat",
            CLASS_NAME);
    private Context mContext;

    /**
     * Creates a client with in-memory persistence and stores the supplied context.
     *
     * @param ctx       Android Context, typically the application context
     * @param serverURI the address of the MQTT server to connect to
     * @param clientId
     * @throws MqttException
     */
    public AndroidMqttClient(Context ctx, String serverURI,
                             String clientId)
            throws MqttException {
        // Persistence is always in memory, so unacknowledged messages do not survive a process
        // restart.
        super(serverURI, clientId, new MemoryPersistence());
        // Must run after super(), because the context is only stored here and ping() needs it.
        setUp(ctx);
    }

    /**
     * Creates a client with in-memory persistence and the supplied ping sender,
     * and stores the supplied context.
     *
     * @param ctx
     * @param serverURI  the address of the MQTT server to connect to
     * @param clientId
     * @param pingSender
     * @throws MqttException
     * @see MqttAsyncClient#MqttAsyncClient(String, String, MqttClientPersistence, MqttPingSender)
     */
    public AndroidMqttClient(Context ctx, String serverURI,
                             String clientId, MqttPingSender pingSender)
            throws MqttException {
        super(serverURI, clientId, new MemoryPersistence());
        aClient = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence(), pingSender);
        setUp(ctx);
    }

    /**
     * Utility to set the values to be used during initialisation
     *
     * @param ctx the context passed on when pinging the server
     */
    private void setUp(final Context ctx) {
        // May be null; it is passed unchanged to checkPing on every ping.
        this.mContext = ctx;
    }

    /**
     * Ping server to see if connection still alive, waiting for the ping to complete.
     */
    public boolean ping() throws MqttException {
        try {
            log.fine(CLASS_NAME, "ping", "ping send", null);
            // Blocks the calling thread until the ping token completes, so this should not run on
            // the main thread.
            IMqttToken tok = aClient.checkPing(mContext, null);
            // A null token means no ping was issued; the method still reports success.
            if (tok != null) {
                tok.waitForCompletion();
            } else {
                log.fine(CLASS_NAME, "ping", "ping send, token is null", null);
            }
        } catch (MqttException e) {
            log.warning(CLASS_NAME, "ping", "ping error", null, e);
            // The failure is logged and then rethrown, so callers see the original exception.
            throw e;
        }
        // Always true on return; failures surface only as MqttException.
        return true;
    }

    /**
     * @return the underlying Eclipse Paho MQTT client
     */
    public MqttAsyncClient getClient() {
        return aClient;
    }

    /**
     * @return the keep alive interval used by the client communications object
     */
    public long getKeepAlive() {
        return getClientComms().getKeepAlive();
    }

    /**
     * @return a reference to the client communications object
     */
    public ClientComms getClientComms() {
        // Reads the field directly, so the result can be null; the getters below would then throw
        // NullPointerException.
        return getClient().comms;
    }

    /**
     * @return a reference to the client state object
     */
    public ClientState getClientState() {
        return getClientComms().getClientState();
    }

    /**
     * @return the current options used by the client
     */
    public MqttConnectOptions getOptions() {
        return getClientComms().getConOptions();
    }

    /**
     * @return the current state of the connection that the client manages
     */
    public int getConnState() {
        // Compare with the MQTT_* constants; the value is an int here but the constants are bytes.
        return (Integer) getClientComms().getDebug().get("conState");
    }

    /**
     * Collects the client's identity, connection state and the debug values
     * of the client state and connect options into a bundle.
     *
     * @return a bundle of values
     */
    public Bundle dump() {
        Bundle res = new Bundle();
        // Identity is always included, even when there is no communications object.
        res.putString("ServerURI", aClient.getServerURI());
        res.putString("ClientId", aClient.getClientId());
        ClientComms clientComms = aClient.comms;
        if (clientComms != null) {
            res.putString("ConnectionState", String.valueOf(clientComms.getDebug().get("conState")));
            res.putString("StoppingConnection", String.valueOf(clientComms.getDebug().get("stoppingComms")));
            ClientState cs = clientComms.getClientState();
            if (cs != null) {
                // Keys share the bundle namespace with the fixed entries above, so a debug key
                // with the same name replaces them.
                Set<Map.Entry<Object, Object>> debug = cs.getDebug().entrySet();
                for (Map.Entry<Object, Object> entry : debug) {
                    // Keys and values go through String.valueOf, so nulls become the string
                    // "null".
                    res.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
                // Options are added only when client state exists. Their entries are added last,
                // so they win on duplicate keys.
                MqttConnectOptions co = clientComms.getConOptions();
                if (co != null) {
                    Set<Map.Entry<Object, Object>> coDebug = co.getDebug().entrySet();
                    for (Map.Entry<Object, Object> entry : coDebug) {
                        res.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
        }
        return res;
    }

    /**
     * Delegates to the underlying client.
     */
    @Override
    public Debug getDebug() {
        return getClient().getDebug();
    }
}
