// Stand-in for the Sina Weibo share SDK (not served by any registry): a web page card.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String title;
    public String description;
}
