// Stand-in for the WeChat SDK (not served by any registry): a video link to share.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
