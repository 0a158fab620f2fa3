/*
 * Wraps the Weibo SDK share API. A single static IWeiboShareAPI is created and registered on first
 * use, and every other method reaches it through getWeiboShareAPI. sendText posts one text
 * message, while sendWebPage posts a multi-message holding text, a web page card and an image
 * object. Both scale the bitmap to fixed square sizes and send the request from the calling
 * activity.
 */
package com.talderex.dongxi.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.talderex.dongxi.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboHelper {
    private static final String TAG = WeiboHelper.class.getSimpleName();
    /**
     * Created on first call to getWeiboShareAPI and reused by every later call, whichever Context
     * that call passes.
     */
    private static IWeiboShareAPI weiboShareAPI = null;
    /**
     * Edge lengths in pixels. Bitmaps are scaled to squares of these sizes, so the source aspect
     * ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;
    private static final int IMAGE_SIZE = 400;

    public static IWeiboShareAPI getWeiboShareAPI(Context context) {
        // The registerApp result is ignored here. register calls it again and returns that result.
        if (weiboShareAPI == null) {
            weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
            weiboShareAPI.registerApp();
        }

        return weiboShareAPI;
    }

    public static boolean isAppInstalled(Context context) {
        return getWeiboShareAPI(context).isWeiboAppInstalled();
    }

    public static boolean isAppSupported(Context context) {
        return getWeiboShareAPI(context).isWeiboAppSupportAPI();
    }

    public static boolean register(Context context) {
        return getWeiboShareAPI(context).registerApp();
    }

    public static boolean sendText(final Activity activity, String title, String comment, String url, final Bitmap thumbBitmap) {
        final WeiboMessage weiboMessage = new WeiboMessage();
        final TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        // The text reads comment, the title in brackets, the URL, then the app's append string.
        textObject.text = comment + "[" + title + "] " + url + " " + activity.getString(R.string.share_target_append);
        if (thumbBitmap != null) {
            // Filtering is on, so the 150-pixel thumbnail is smoothed rather than
            // nearest-neighbour sampled.
            textObject.setThumbImage(Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        textObject.actionUrl = url;
        weiboMessage.mediaObject = textObject;
        final SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        return getWeiboShareAPI(activity).sendRequest(activity, request);
    }

    public static boolean sendWebPage(Activity activity, String title, String comment, String url) {
        return sendWebPage(activity, title, comment, url, null);
    }

    /**
     * The text object carries comment, bracketed title and the append string. The web page card
     * uses the app description as its title, the comment as its description and url as its action
     * URL.
     */
    public static boolean sendWebPage(Activity activity, String title, String comment, String url, Bitmap thumbBitmap) {
        final WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        final TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        textObject.text = comment + "[ " + title + " ] " + activity.getString(R.string.share_target_append);
        final WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = " [ " + activity.getString(R.string.app_description) + "]";
        webpageObject.description = comment;

        if (thumbBitmap != null) {
            thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
            webpageObject.setThumbImage(thumbBitmap);
        }

        webpageObject.actionUrl = url;

        final ImageObject imageObject = new ImageObject();
        imageObject.identify = Utility.generateGUID();
        // Without a bitmap, the image object is still attached to the message, just with no image
        // set.
        if (thumbBitmap != null) {
            thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, IMAGE_SIZE, IMAGE_SIZE, true);
            imageObject.setImageObject(thumbBitmap);
        }

        weiboMultiMessage.textObject = textObject;
        weiboMultiMessage.mediaObject = webpageObject;
        weiboMultiMessage.imageObject = imageObject;

        final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMultiMessage;

        // All three objects travel in one multi-message request through the shared API instance.
        return getWeiboShareAPI(activity).sendRequest(activity, request);
    }

}
