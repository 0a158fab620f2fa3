// Stand-in for the WeChat SDK (not served by any registry): an image to share, by URL or local path.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imageUrl;
    public String imagePath;
}
