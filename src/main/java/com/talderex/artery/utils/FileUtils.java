/*
 * Writes one UTF-8 line into a file in the app's private storage, reporting success as a boolean
 * and logging any failure through LogUtils instead of throwing.
 */
package com.talderex.artery.utils;

import android.content.Context;

import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Writes data as one line to an app-private file, appended or replacing the file.
     */
    public static boolean saveDataToLocalFile(Context context, String fileName, String data, boolean append) {
        FileOutputStream out = null;
        try {
            // MODE_APPEND adds to an existing file; MODE_PRIVATE truncates it, so a call with
            // append false leaves only this one line.
            out = context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
            out.write((data + "\n").getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogUtils.e(e, "save " + fileName + " failed");
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
