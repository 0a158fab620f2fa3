package com.talderex.dongxi.utility;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as a JPEG into the app's external cache (readable by the app it is shared
     * with), or the internal cache when there is no external storage; the same file is reused.
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap) throws IOException {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, "share_image.jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG has no alpha channel, so transparent pixels do not survive; 90 is the quality
            // on a 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // Closed in finally so the file handle is released even when compress throws.
            out.close();
        }
        return file;
    }
}
