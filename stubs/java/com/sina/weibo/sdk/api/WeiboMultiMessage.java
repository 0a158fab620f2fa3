// Stand-in for the Sina Weibo share SDK (not served by any registry): a text + media + image message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
    public ImageObject imageObject;
}
