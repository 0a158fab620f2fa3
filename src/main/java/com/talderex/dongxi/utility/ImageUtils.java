/*
 * Makes a rounded copy of a bitmap: a filled rounded rectangle is drawn into a new transparent
 * ARGB bitmap, then the source is drawn over it with SRC_IN, which keeps source pixels only where
 * the shape is opaque.
 */
package com.talderex.dongxi.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtils {

    /**
     * The bitmap cut to a circle (corner radius half its shorter side), for round avatars.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, width, height);
        // For a 200x100 bitmap the radius is 50, so the short ends become semicircles; the result
        // is a full circle only when the bitmap is square.
        float radius = Math.min(width, height) / 2f;

        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
