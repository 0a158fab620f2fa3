/*
 * Writes a Bitmap as a full-quality JPEG into a named folder under the external Pictures
 * directory, picks a name that leaves existing files untouched, and asks the media scanner to
 * index it. The absolute path is returned on success, while a folder that cannot be created or an
 * I/O error yields null. The listener goes straight to MediaScannerConnection, which scans
 * asynchronously, so it may fire after this method returns.
 */
package com.talderex.dongxi.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    public static String saveToMedia(Context ctx, Bitmap bitmap, final String bucketDirName, final String
            filePrefix, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
        OutputStream outputStream = null;
        File file;
        String filePath;

        // The folder hangs off the external storage root, and mkdirs below creates any missing
        // parent folders in one call.
        String bucket = Environment.getExternalStorageDirectory() + File.separator + "Pictures";
        File bucketDir = new File(bucket + File.separator + bucketDirName);

        if (!bucketDir.exists()) {
            if (!bucketDir.mkdirs()) {
                return null;
            }
        }

        file = new File(bucketDir, filePrefix + ".jpg");

        try {

            // On a name clash the new file is suffixed with the count of files starting with the
            // prefix, raised until the name is free. With "a.jpg" and "a-1.jpg" present the count
            // is 2, giving "a-2.jpg".
            if (file.exists()) {
                File[] files = bucketDir.listFiles(new FilenameFilter() {
                    // listFiles passes bare names, so lastIndexOf finds no slash, index is -1 and
                    // the whole name is tested; other names sharing the prefix, such as "ab.jpg"
                    // for prefix "a", also raise the starting count.
                    public boolean accept(File filedir, String filename) {
                        int index = filename.lastIndexOf("/");
                        String newFileName = filename.substring(index + 1);
                        return newFileName.startsWith(filePrefix);
                    }
                });
                int suffix = files.length;
                file = new File(bucketDir, filePrefix + "-" + suffix + ".jpg");
                while (file.exists()) {
                    suffix++;
                    file = new File(bucketDir, filePrefix + "-" + suffix + ".jpg");
                }
            }

            /**
             * File IO
             */
            outputStream = new FileOutputStream(file);
            // The stream is closed here so the file is complete before the scanner reads it; the
            // second close in finally then has no effect.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            MediaScannerConnection.scanFile(ctx, new String[] { file.getAbsolutePath() },
                    new String[] { "image/jpg" }, onScanCompletedListener);

            filePath = file.getAbsolutePath();
            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

}
