// Stand-in for the WeChat SDK (not served by any registry): a music link to share.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
