/*
 * Static helpers around the Weixin SDK. Each public send method wraps one media object in a
 * WXMediaMessage and passes it to sendMessage. sendMessage wraps that message in a
 * SendMessageToWX.Req and sends it through a single shared IWXAPI. getWXApi creates that shared
 * instance the first time it is asked for, using the Context passed on that call. isAppInstalled
 * and isSupportTimeline let callers check what the installed app supports before offering a share.
 */
package com.talderex.dongxi.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXFileObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import natalya.log.NLog;

public class WeixinHelper {
	private final static String TAG = WeixinHelper.class.getSimpleName();
	
    /**
     * Edge length, in pixels, of the square thumbnail that sendWebPage scales a bitmap to.
     */
    private static final int THUMB_SIZE = 150;
    
    /**
     * Minimum value from getWXAppSupportAPI for which isSupportTimeline reports true.
     */
    private final static int TIMELINE__VERSION = 0x21020001;
    /**
     * Shared by every helper in this class; getWXApi sets it once and nothing here replaces it.
     */
    private static IWXAPI api = null;
    
    /**
     * Built once by sendAuthReq and sent again on later calls, so it keeps the transaction id from
     * its first build.
     */
    static SendAuth.Req req = null;
    
    public static BaseResp baseResp = null;
    
    /**
     * Only the first caller's Context is used to create the instance; later calls return the
     * cached one whatever context they pass.
     */
    public static IWXAPI getWXApi(Context context) {
    	if(api == null) 
    		api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
        
        return api;
    }
    
	static public boolean isAppInstalled(Context context) {
		IWXAPI api = getWXApi(context);

		return api.isWXAppInstalled();
	}
	
	static public boolean isSupportTimeline(Context context) {
		IWXAPI api = getWXApi(context);
		
		// The app's supported API level must be at least TIMELINE__VERSION for timeline sharing to
		// be reported as available.
		return api.getWXAppSupportAPI() >= TIMELINE__VERSION;
	}
	
	static public boolean register(Context context) {
		IWXAPI api = getWXApi(context);
		return api.registerApp("YOUR_WEIXIN_APP_ID");
	}
	
	static public void unregister(Context context) {
		IWXAPI api = getWXApi(context);
		api.unregisterApp();
	}
	
	private static boolean sendMessage(Context context, WXMediaMessage msg, boolean timeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A true timeline flag targets the timeline scene, and false targets the session scene.
        req.scene = (timeline)? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        
        IWXAPI api = getWXApi(context);
        return api.sendReq(req);
	}
	
	static public boolean sendText(Context context, String text, boolean timeline) {
        // Null or empty text is rejected before any request is built, so false is returned without
        // calling the SDK.
        if(text == null || text.length() == 0) {
        	NLog.d(TAG, "send text to wx time line failed, text is empty");
        	return false;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The same text is used as both the text object's content and the message description.
        msg.description = text;
        
        return sendMessage(context, msg, timeline);
	}
	
	/**
	 * Behaves like the six-argument overload with no thumbnail.
	 */
	static public boolean sendWebPage(Context context, String title, String desc, String url, boolean timeline) {
		return sendWebPage(context, title, desc, url, null, timeline);
	}
	
	static public boolean sendWebPage(Context context, String title, String desc, String url, Bitmap thumbBmp, boolean timeline) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is optional. When given, it is scaled to THUMB_SIZE by THUMB_SIZE with
        // filtering, so a 600x400 bitmap becomes 150x150 and its aspect ratio is not kept.
        if(thumbBmp != null) {
        	Bitmap tmp = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
        	msg.setThumbImage(tmp);
        }
        return sendMessage(context, msg, timeline);
	}
	
	/**
	 * Shares an image by URL. The thumbnail bytes are attached exactly as given, with no scaling
	 * or size check here.
	 */
	static public boolean sendImageUrl(Context context, String url, byte[] thumbnail, boolean timeline) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.thumbData = thumbnail;
        return sendMessage(context, msg, timeline);
	}
	
	/**
	 * Same flow as sendImageUrl, except the image is referred to by a local path instead of a URL.
	 */
	static public boolean sendImage(Context context, String path, byte[] thumbnail, boolean timeline) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = path;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.thumbData = thumbnail;
        return sendMessage(context, msg, timeline);
	}
	
	static public boolean sendVideo(Context context, String title, String url, boolean timeline) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage msg = new WXMediaMessage(video);
        // The title goes into the message description, not its title.
        msg.description = title;
        return sendMessage(context, msg, timeline);
	}
	
	static public boolean sendMusic(Context context, String title, String url, boolean timeline) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        // As in sendVideo, the title is stored as the description.
        msg.description = title;
        return sendMessage(context, msg, timeline);
	}
	
	static public boolean sendFile(Context context, String title, String path, boolean timeline) {
        WXFileObject file = new WXFileObject();
        file.filePath = path;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = file;
        // The file's title is likewise stored as the description.
        msg.description = title;
        return sendMessage(context, msg, timeline);
	}
	
	static public boolean sendAuthReq(Context context) {
		// The request is created only on the first call, with a fixed scope and state.
		if(req == null) {
			req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "douban_dongxi";
			req.transaction = String.valueOf(System.currentTimeMillis());
		}
		IWXAPI api = getWXApi(context);
		return api.sendReq(req);
	}
}
