/*
 * Schedules MQTT keep-alive pings with the Android alarm service rather than a timer. start arms
 * one alarm a keep-alive interval ahead, schedule re-arms it for a given delay, and stop cancels
 * it. The alarm only fires the PendingIntent passed to the constructor. init must run before
 * start, because start reads the keep-alive from the stored ClientComms. An optional callback
 * hears each new trigger time and each cancel.
 */
package org.eclipse.paho.client.mqttv3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * MQTT ping sender driven by AlarmManager: each schedule sets an alarm that fires the given
 * PendingIntent (the service's ping action), whose handler then pings through the client.
 */
public class AndroidPingSender implements MqttPingSender {

    public interface PingCallback {
        void onSchedule(long nextAtMillis);

        void onCancel();
    }

    private final Context mContext;
    private final PendingIntent mPingIntent;
    private ClientComms mComms;
    /**
     * Read once into a local before each use, so a concurrent setCallback(null) between the null
     * check and the call cannot cause a NullPointerException.
     */
    private volatile PingCallback mCallback;

    public AndroidPingSender(Context context, PendingIntent pingIntent) {
        mContext = context.getApplicationContext();
        mPingIntent = pingIntent;
    }

    public void setCallback(PingCallback callback) {
        mCallback = callback;
    }

    @Override
    public void init(ClientComms comms) {
        mComms = comms;
    }

    @Override
    public void start() {
        schedule(mComms.getKeepAlive());
    }

    @Override
    public void stop() {
        getAlarmManager().cancel(mPingIntent);
        PingCallback callback = mCallback;
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        long next = System.currentTimeMillis() + delayInMilliseconds;
        // set replaces any alarm pending for the same PendingIntent, so repeated schedule calls
        // keep a single alarm; RTC_WAKEUP counts in wall-clock time and wakes the device.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, next, mPingIntent);
        PingCallback callback = mCallback;
        if (callback != null) {
            callback.onSchedule(next);
        }
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }
}
