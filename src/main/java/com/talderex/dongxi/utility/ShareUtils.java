/*
 * Builds the share menu for a story, doulist or web page and carries out shares to WeiXin chat,
 * WeiXin timeline, Weibo and QQ. updateShareIntent registers custom ShareTarget entries on an
 * AdvancedShareActionProvider. Each entry holds a click listener that captures the title, comment,
 * URL and thumbnail, and the method then sets a plain ACTION_SEND intent and raw text for the
 * other apps. A clicked listener calls the matching share method, which tags the URL with a ref
 * through StringUtils.buildShareUrl, cuts long comments to 100 characters and hands off to that
 * app's helper. WeiXin and QQ shares also record a statistic chosen by which activity the context
 * is.
 */
package com.talderex.dongxi.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

import com.talderex.dongxi.R;
import com.talderex.dongxi.app.BrowserWebPageActivity;
import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.WebPage;
import com.talderex.dongxi.toolbox.AdvancedShareActionProvider;
import com.talderex.dongxi.toolbox.ShareTarget;

import java.io.File;
import java.io.IOException;

public class ShareUtils {

    /**
     * Delegates with a null bitmap, so the plain share intent is typed text/plain and the WeiXin
     * and Weibo targets send no thumbnail.
     */
    public static void updateShareIntent(final Activity activity, AdvancedShareActionProvider shareActionProvider,
            final String title, final String comment, final String url, final String thumbNailUrl) {
        updateShareIntent(activity, shareActionProvider, title, comment, url, null, thumbNailUrl);
    }

    public static void updateShareIntent(final Activity activity, AdvancedShareActionProvider shareActionProvider,
            final String title, final String comment, final String url, final Bitmap thumbBitmap, final String thumbNailUrl) {
        // A null provider makes the whole call do nothing. The listeners below capture these final
        // parameters, so a later click shares the values passed in this call.
        if (shareActionProvider != null) {
            OnMenuItemClickListener timelineListener = new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    shareToWeiXin(activity, title, comment, url, thumbBitmap, true);

                    // Returning true reports the menu click as handled.
                    return true;
                }
            };

            ShareTarget weixinTimeLine = new ShareTarget(activity.getString(R.string.share_target_weixin_timeline), activity.getResources()
                    .getDrawable(R.drawable.weixin_timeline), timelineListener);

            OnMenuItemClickListener weixinListener = new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    shareToWeiXin(activity, title, comment, url, thumbBitmap, false);

                    return true;
                }
            };

            ShareTarget weixin = new ShareTarget(activity.getString(R.string.share_target_weixin), activity.getResources().getDrawable(
                    R.drawable.ic_share_wechat), weixinListener);

            // When WeiXin is installed, its package is removed from the provider and replaced by
            // the two custom targets, added chat first and timeline second. Otherwise the package
            // name goes to addCustomPackage instead.
            if (WeixinHelper.isAppInstalled(activity)) {
                shareActionProvider.removePackage("com.tencent.mm");
                shareActionProvider.addShareTarget(weixin);
                shareActionProvider.addShareTarget(weixinTimeLine);
            } else {
                shareActionProvider.addCustomPackage("com.tencent.mm");
            }

            // Weibo gets a custom target only when its app is installed; when it is not, the
            // provider is not changed for that package.
            if (WeiboHelper.isAppInstalled(activity)) {
                ShareTarget weibo = getWeiboTarget(activity, title, comment, url, thumbBitmap);
                shareActionProvider.removePackage("com.sina.weibo");
                shareActionProvider.addShareTarget(weibo);
            }

            OnMenuItemClickListener mobileQQListener = new OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    shareToQQ(activity, title, comment, url, thumbNailUrl);
                    return true;
                }
            };

            ShareTarget mobileQQ = new ShareTarget(activity.getString(R.string.share_target_mobileqq), activity.getResources().getDrawable(
                    R.drawable.ic_login_qq), mobileQQListener);

            // QQ follows the same pattern as WeiXin, but the install check goes through the
            // QQHelper singleton.
            if (QQHelper.getInstance().isQQPackageInstalled(activity)) {
                shareActionProvider.removePackage("com.tencent.mobileqq");
                shareActionProvider.addShareTarget(mobileQQ);
            } else {
                shareActionProvider.addCustomPackage("com.tencent.mobileqq");
            }
            shareActionProvider.setDefaultLength(5);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (thumbBitmap != null) {
                shareIntent.setType("image/*");

                File file = null;
                try {
                    file = BitmapUtils.saveBitmapToFile(activity, thumbBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            } else {
                shareIntent.setType("text/plain");
            }
            shareActionProvider.setShareIntent(shareIntent);
            // Title and URL go to the provider separately as raw share text, after the intent has
            // been set.
            shareActionProvider.setRawShareText(activity, title, url);
        }
    }

    /**
     * Same share with no thumbnail bitmap.
     */
    public static void shareToWeiXin(final Context context, String title, String comment, String url, boolean isTimeLine) {
        shareToWeiXin(context, title, comment, url, null, isTimeLine);
    }

    /**
     * The ref is chosen from isTimeLine, the share is recorded, and then the URL is tagged. For
     * example, a timeline share appends dcs=android-share and dcm=weixin-timeline to the URL.
     */
    public static void shareToWeiXin(final Context context, String title, String comment, String url, final Bitmap thumbBitmap, boolean isTimeLine) {
        String ref = "weixin";
        if (isTimeLine) {
            ref = "weixin-timeline";
        }

        shareStatAnlasis(context, ref);

        String shareUrl = StringUtils.buildShareUrl(url, ref);
        // A comment of 100 or more characters keeps only its first 100, so a 250-character comment
        // becomes 100 characters and one of exactly 100 is unchanged. A null comment passes
        // through as null.
        if (comment != null && comment.length() >= 100) {
            comment = TextUtils.substring(comment, 0, 100);
        }

        WeixinHelper.sendWebPage(context, title, comment, shareUrl, thumbBitmap, isTimeLine);
    }

    /**
     * Builds the Weibo menu entry. Its listener tags the URL with ref weibo, applies the same
     * 100-character cut and sends through WeiboHelper with the bitmap passed in.
     */
    private static ShareTarget getWeiboTarget(final Activity activity, final String title, final String comment, final String url, final Bitmap thumbBitmap) {
        String description = activity.getString(R.string.share_target_weibo);
        OnMenuItemClickListener listener = new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String ref = "weibo";
                String shareUrl = StringUtils.buildShareUrl(url, ref);

                // A separate local is needed because the captured comment is final and cannot be
                // reassigned inside the listener.
                String comment1 = comment;
                if (comment != null && comment.length() >= 100) {
                    comment1 = TextUtils.substring(comment, 0, 100);
                }
                WeiboHelper.sendWebPage(activity, title, comment1, shareUrl, thumbBitmap);

                return true;
            }
        };

        Drawable icon = activity.getResources().getDrawable(R.drawable.ic_share_weibo);
        return new ShareTarget(description, icon, listener);
    }

    /**
     * Unlike the WeiXin and Weibo paths, QQ receives the thumbnail as a URL string rather than a
     * bitmap.
     */
    private static void shareToQQ(final Activity activity, final String title, final String comment, final String url, String thumbNailUrl) {
        String ref = "mobileqq";

        shareStatAnlasis(activity, ref);

        String shareUrl = StringUtils.buildShareUrl(url, ref);

        String comment1 = comment;
        if (comment != null && comment.length() >= 100) {
            comment1 = TextUtils.substring(comment, 0, 100);
        }

        // Two newlines and the append string are added after the cut, so the text sent can be
        // longer than 100 characters.
        comment1 += "\n\n" + activity.getString(R.string.share_target_append);

        QQHelper.getInstance().ShareToQQ(activity, title, comment1, shareUrl, thumbNailUrl);
    }

    /**
     * Records a share only when the context is a ShowActivity, DoulistActivity or
     * BrowserWebPageActivity and its content object is loaded. Any other context, or a null story,
     * doulist or page, records nothing. For web pages the numeric id is turned into a string and
     * the ref is sent empty.
     */
    private static void shareStatAnlasis(Context context, String target) {
        if (context instanceof ShowActivity) {
            Story story = ((ShowActivity) context).getStory();
            if (story != null) {
                StatUtils.analysisShareStory(context, story.id, story.ref, target);
            }
        } else if (context instanceof DoulistActivity) {
            Doulist doulist = ((DoulistActivity) context).getDoulist();
            if (doulist != null) {
                StatUtils.analysisShareDoulist(context, doulist.id, doulist.ref, target);
            }
        } else if (context instanceof BrowserWebPageActivity) {
            WebPage webPage = ((BrowserWebPageActivity) context).getWebPage();
            if (webPage != null) {
                StatUtils.analysisShareWebPage(context, "" + webPage.id, "", target);
            }
        }
    }
}
