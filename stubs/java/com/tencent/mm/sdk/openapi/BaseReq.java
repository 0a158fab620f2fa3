// Stand-in for the WeChat SDK (not served by any registry): common part of the requests to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{transaction=" + transaction + "}";
    }
}
