// Stand-in for the WeChat SDK (not served by any registry): a file to share.
package com.tencent.mm.sdk.openapi;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;
}
