/*
 * Callback contract for showing a decoded Bitmap in a given ImageView.
 */
package com.talderex.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {

    public void display(Bitmap bitmap, ImageView imageView);

}
