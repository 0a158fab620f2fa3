// Stand-in for the Tencent QQ open SDK (not served by any registry): an error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
