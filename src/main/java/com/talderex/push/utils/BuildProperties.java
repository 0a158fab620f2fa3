/*
 * Loads the system build.prop once into a Properties object behind a synchronized lazy singleton;
 * every lookup then reads that object. If the file can't be read, or loading fails, the object
 * stays empty or partly filled, and lookups return null or the given default.
 */
package com.talderex.push.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system build properties, read from /system/build.prop.
 */
public class BuildProperties {

    private static BuildProperties sDefault;

    private final Properties mProperties = new Properties();

    public static synchronized BuildProperties getDefault() {
        if (sDefault == null) {
            sDefault = new BuildProperties();
        }
        return sDefault;
    }

    private BuildProperties() {
        File file = new File(Environment.getRootDirectory(), "build.prop");
        // An unreadable file skips loading entirely.
        if (file.canRead()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // A failure partway through loading keeps whatever entries were read before it.
                mProperties.load(in);
            } catch (Exception ignored) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public String getProperty(String key) {
        return mProperties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
