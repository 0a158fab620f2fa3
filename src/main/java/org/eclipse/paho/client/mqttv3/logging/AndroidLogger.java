package org.eclipse.paho.client.mqttv3.logging;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.paho.client.mqttv3.AndroidMqttClient;

/**
 * Android Logger implementation of {@link Logger} that uses Androids
 * logcat mechanism for logging via {@link Log#VERBOSE} etc.
 */
@SuppressLint("LogTagMismatch")
class AndroidLogger implements Logger {
    /**
     * Every line is logged under this tag. The catalog and resource names given to the logger
     * never change it.
     */
    public static final String TAG = "MQTT";
    /** The log tag. */
    private String mLogTag = TAG;
    /** The message texts loaded from logcat.properties. */
    private volatile Properties mProperties;


    /**
     * Create a Android Logger (LoggerFactory builds it with no arguments); the tag is always {@link #TAG}.
     */
    public AndroidLogger() {
    }

    @Override
    public void initialise(ResourceBundle messageCatalog, String loggerID, String resourceName) {
    }

    @Override
    public void setResourceName(String logContext) {
    }

    @Override
    public boolean isLoggable(int level) {
        // With android.util.Log levels VERBOSE=2, DEBUG=3, INFO=4, WARN=5, ERROR=6: a LOG_LEVEL of
        // 4 lets info, warning and severe through but drops the config, fine, finer, finest, log
        // and trace calls.
        return AndroidMqttClient.LOG_LEVEL <= level;
    }

    /*
     * log a message with a severity level of
     * SEVERE
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.ERROR)) {
            msg = formatMessage(msg, null);
            Log.e(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message with a severity level of
     * SEVERE
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.ERROR)) {
            msg = formatMessage(msg, inserts);
            Log.e(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message and an exception with a severity level of
     * SEVERE
     */
    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.ERROR)) {
            msg = formatMessage(msg, inserts);
            Log.e(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    /*
     * log a message with a severity level of
     * WARNING
     */
    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.WARN)) {
            msg = formatMessage(msg, null);
            Log.w(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message with a severity level of
     * WARNING
     */
    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.WARN)) {
            msg = formatMessage(msg, inserts);
            Log.w(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message and an exception with a severity level of
     * WARNING
     */
    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.WARN)) {
            msg = formatMessage(msg, inserts);
            Log.w(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    /*
     * log a message with a severity level of
     * INFO
     */
    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.INFO)) {
            msg = formatMessage(msg, null);
            Log.i(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message with a severity level of
     * INFO
     */
    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.INFO)) {
            msg = formatMessage(msg, inserts);
            Log.i(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message and an exception with a severity level of
     * INFO
     */
    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.INFO)) {
            msg = formatMessage(msg, inserts);
            Log.i(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    /*
     * log a message with a severity level of
     * CONFIG
     */
    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        // Config and the fine levels all map to Log.VERBOSE, so a single threshold enables or
        // disables them together.
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, null);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message with a severity level of
     * CONFIG
     */
    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message and an exception with a severity level of
     * CONFIG
     */
    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    /*
     * log a message with a severity level of
     * FINE
     */
    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, null);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message with a severity level of
     * FINE
     */
    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message and an exception with a severity level of
     * FINE
     */
    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    /*
     * log a message with a severity level of
     * FINER
     */
    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, null);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message with a severity level of
     * FINER
     */
    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message and an exception with a severity level of
     * FINER
     */
    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    /*
     * log a message with a severity level of
     * FINEST
     */
    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, null);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message with a severity level of
     * FINEST
     */
    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
        }
    }

    /*
     * log a message and an exception with a severity level of
     * FINEST
     */
    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.VERBOSE)) {
            msg = formatMessage(msg, inserts);
            Log.v(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        // The level argument is ignored; log and trace always use Log.DEBUG.
        if (isLoggable(Log.DEBUG)) {
            msg = formatMessage(msg, inserts);
            Log.d(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        if (isLoggable(Log.DEBUG)) {
            msg = formatMessage(msg, inserts);
            Log.d(mLogTag, sourceClass + ":" + sourceMethod + " : " + msg);
            dumpTrace(ex);
        }
    }

    @Override
    public String formatMessage(String msg, Object[] inserts) {
        // A null message yields an empty text but still produces a log line of the form
        // "Class:method : ".
        if (msg == null) {
            return "";
        }
        // The message is treated as a key, and the key itself is used when no text is found.
        String res = getProperty(msg);
        // The key stays visible in brackets. For example, "ping send" with no property becomes
        // "[ping send] ping send". With inserts, the text is a MessageFormat pattern, so "{0}"
        // placeholders are filled and single quotes act as escapes.
        res = "[" + msg + "] " + (inserts != null ? MessageFormat.format(res, inserts) : res);
        return res;
    }


    /**
     * Obtain the property for the corresponding <code>key</code>.
     *
     * @param key the key for the corresponding value.
     * @return the value for the specified <code>key</code>, or the key itself if none is found.
     */
    private String getProperty(final String key) {
        if (mProperties == null) {
            synchronized (AndroidLogger.class) {
                mProperties = new Properties();
                try {
                    // The file is paho's logcat catalog in its jar. If it is absent, the stream is
                    // null, load throws, and the empty Properties is kept, so every message falls
                    // back to its key.
                    InputStream is = AndroidLogger.class.getResourceAsStream("/org/eclipse/paho/client/mqttv3/internal/nls/logcat.properties");
                    mProperties.load(is);
                } catch (final Exception e) {
                    // This error goes straight to Log rather than this logger, which avoids
                    // recursion back into getProperty.
                    Log.e(TAG, "load Properties failed:" + e);
                }
            }
        }
        // The second argument is the default, so this never returns null for a non-null key.
        return mProperties.getProperty(key, key);
    }

    @Override
    public void dumpTrace() {
        // Includes the frames of getStackTrace and dumpTrace themselves at the top.
        dumpTrace(Thread.currentThread().getStackTrace());
    }

    /**
     * Logs the stack trace of the given throwable, if any.
     */
    private void dumpTrace(Throwable ex) {
        // A null exception adds nothing after the message line.
        if (ex != null) {
            dumpTrace(ex.getStackTrace());
        }
    }

    /**
     * Logs each frame as class.method:line at warning level.
     */
    private void dumpTrace(StackTraceElement[] traces) {
        if (traces != null) {
            for (StackTraceElement trace : traces) {
                // Frames are always logged at warning level under TAG, whatever the message's own
                // level. A native or unknown line number appears as a negative value.
                Log.w(TAG, trace.getClassName() + "." + trace.getMethodName() + ":" + trace.getLineNumber());
            }
        }
    }
}
