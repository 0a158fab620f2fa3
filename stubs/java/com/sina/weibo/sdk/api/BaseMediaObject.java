// Stand-in for the Sina Weibo share SDK (not served by any registry): common part of the media objects.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String actionUrl;

    /**
     * The bitmap is dropped here, while the Weibo SDK keeps it as thumbData.
     */
    public void setThumbImage(Bitmap bitmap) {
    }
}
