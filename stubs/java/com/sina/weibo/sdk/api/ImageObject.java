// Stand-in for the Sina Weibo share SDK (not served by any registry): an image message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    /**
     * The bitmap is dropped here, while the Weibo SDK keeps it as imageData.
     */
    public void setImageObject(Bitmap bitmap) {
    }
}
