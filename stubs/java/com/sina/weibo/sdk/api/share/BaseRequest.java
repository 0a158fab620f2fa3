// Stand-in for the Sina Weibo share SDK (not served by any registry): common part of the share requests.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
