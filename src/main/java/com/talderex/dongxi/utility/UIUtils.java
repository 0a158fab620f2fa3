/*
 * Static launch helpers that start each screen with an explicit intent. Arguments go into extras
 * under keys such as extra_data_0, extra_data_1 and extra_data_id, and the target activities must
 * read them with the same key and type. Login and APK install add NEW_TASK so a non-Activity
 * context can launch them, while home, search and publish use CLEAR_TOP. The last helpers build a
 * confirm dialog and switch the home screen to a tab by posting an event after starting it.
 */
package com.talderex.dongxi.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.app.AboutActivity;
import com.talderex.dongxi.app.AddToDoulistActivity;
import com.talderex.dongxi.app.AllSecondaryCategoryActivity;
import com.talderex.dongxi.app.BrowserActivity;
import com.talderex.dongxi.app.BrowserGeneralActivity;
import com.talderex.dongxi.app.BrowserPurchaseActvitiy;
import com.talderex.dongxi.app.BrowserSignupActivity;
import com.talderex.dongxi.app.BrowserWebPageActivity;
import com.talderex.dongxi.app.CategoryDetailActivity;
import com.talderex.dongxi.app.CategoryStoryFeedActivity;
import com.talderex.dongxi.app.CommentListActivity;
import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.FeedbackActivity;
import com.talderex.dongxi.app.HomeActivity;
import com.talderex.dongxi.app.LoginActivity;
import com.talderex.dongxi.app.PreviewImageActivity;
import com.talderex.dongxi.app.PublishActivity;
import com.talderex.dongxi.app.RecommendAppActivity;
import com.talderex.dongxi.app.SearchActivity;
import com.talderex.dongxi.app.SettingsActivity;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.app.SubscriptionActivity;
import com.talderex.dongxi.app.UserActivity;
import com.talderex.dongxi.app.WelcomeActivity;
import com.talderex.dongxi.event.HomeFragementChangedEvent;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.Post;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;

import java.io.File;
import java.util.ArrayList;

public class UIUtils {

    // Util functions to start Activity
    public static void showLogin(Context context) {
        // NEW_TASK lets this run from a Context that is not an Activity, such as the application
        // object.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // If HomeActivity is already in the task, CLEAR_TOP closes the activities above it instead
        // of stacking another screen on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showPublish(Context context) {
        // A user who is not logged in gets the login screen instead, and the publish screen is not
        // opened by this call.
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            showLogin(context);
        } else {
            Intent intent = new Intent(context, PublishActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public static void showUser(Context context, User user) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("extra_data_0", user);
        context.startActivity(intent);
    }

    /**
     * All three showStory overloads put showReply under extra_data_1. This one sends the whole
     * Story object, while the next two send only an int id under extra_data_id.
     */
    public static void showStory(Context context, Story story, boolean showReply) {
        Intent intent = new Intent(context, ShowActivity.class);
        intent.putExtra("extra_data_0", story);
        intent.putExtra("extra_data_1", showReply);
        context.startActivity(intent);
    }

    public static void showStory(Context context, int id, boolean showReply) {
        Intent intent = new Intent(context, ShowActivity.class);
        intent.putExtra("extra_data_id", id);
        intent.putExtra("extra_data_1", showReply);
        context.startActivity(intent);
    }

    /**
     * Adds the story ref under its own key so the opened story keeps that ref alongside the id.
     */
    public static void showStory(Context context, int id, String storyRef, boolean showReply) {
        Intent intent = new Intent(context, ShowActivity.class);
        intent.putExtra("extra_data_id", id);
        intent.putExtra("extra_data_story_ref", storyRef);
        intent.putExtra("extra_data_1", showReply);
        context.startActivity(intent);
    }

    /**
     * The post list and story travel as parcelables, and the caller gets the result in
     * onActivityResult with the given requestCode.
     */
    public static void showAllCommentsForResult(Activity activity, ArrayList<Post> postList, Story story, int requestCode) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putParcelableArrayListExtra("extra_data_0", postList);
        intent.putExtra("extra_data_1", story);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The three browser helpers that follow all log the URL, pass it in extra_data_0 and the title
     * in extra_data_1, and differ only in the activity they start.
     */
    public static void showWebBrowser(Context context, String url, String title) {
        Log.d("URL", url);
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_data_0", url);
        intent.putExtra("extra_data_1", title);
        context.startActivity(intent);
    }

    public static void showWebBrowserPurchase(Context context, String url, String title) {
        Log.d("URL", url);
        Intent intent = new Intent(context, BrowserPurchaseActvitiy.class);
        intent.putExtra("extra_data_0", url);
        intent.putExtra("extra_data_1", title);
        context.startActivity(intent);
    }

    public static void showWebBrowserEmailSignup(Context context, String url, String title) {
        Log.d("URL", url);
        Intent intent = new Intent(context, BrowserSignupActivity.class);
        intent.putExtra("extra_data_0", url);
        intent.putExtra("extra_data_1", title);
        context.startActivity(intent);
    }

    public static void showWebBrowserWebPageForShare(Context context, int id) {
        Intent intent = new Intent(context, BrowserWebPageActivity.class);
        intent.putExtra("extra_data_id", id);
        context.startActivity(intent);
    }

    /**
     * Unlike the other browser helpers, the title goes under extra_data_title, not extra_data_1.
     */
    public static void showWebBrowserGeneral(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserGeneralActivity.class);
        intent.putExtra("extra_data_0", url);
        intent.putExtra("extra_data_title", title);
        context.startActivity(intent);
    }

    public static void showDoulist(Context context, int id) {
        Intent intent = new Intent(context, DoulistActivity.class);
        // The doulist id is sent as a String, not an int, so the receiver must read it as a string
        // extra.
        intent.putExtra("extra_data_id", String.valueOf(id));
        context.startActivity(intent);
    }

    public static void showSubscription(Context context, long uid) {
        Intent intent = new Intent(context, SubscriptionActivity.class);
        // The user id goes under extra_data_id as a long, not the int used by showStory or the
        // String used by showDoulist.
        intent.putExtra("extra_data_id", uid);
        context.startActivity(intent);
    }

    public static void showAddToDoulist(Context context, Story story) {
        Intent intent = new Intent(context, AddToDoulistActivity.class);
        intent.putExtra("extra_data_0", story);
        context.startActivity(intent);
    }

    public static void showAddToDoulistForResult(Activity activity, Story story) {
        Intent intent = new Intent(activity, AddToDoulistActivity.class);
        intent.putExtra("extra_data_0", story);
        // Uses request code 0, which is the code the caller's onActivityResult receives for this
        // screen.
        activity.startActivityForResult(intent, 0);
    }

    public static void showCategoryDetail(Context context, Category category) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("extra_data_0", category);
        context.startActivity(intent);
    }

    public static void showSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    public static void showAbout(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    public static void showCategoryStoryFeed(Context context, Category category, String pageTitle) {
        Intent intent = new Intent(context, CategoryStoryFeedActivity.class);
        intent.putExtra("extra_data_0", category);
        intent.putExtra("extra_data_1", pageTitle);
        context.startActivity(intent);
    }

    public static void showAllSecondaryCategory(Context context, Category category) {
        Intent intent = new Intent(context, AllSecondaryCategoryActivity.class);
        intent.putExtra("extra_data_0", category);
        context.startActivity(intent);
    }

    public static void showWelcome(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    public static void showFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public static void showInstallation(Context context, Uri mApkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type routes the view to the system package installer, and NEW_TASK allows a
        // non-Activity context.
        intent.setDataAndType(mApkPath, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showInstallation(Context context, String filePath) {
        // Builds a file URI from the path and delegates to the Uri overload.
        Uri mApkPath = Uri.fromFile(new File(filePath));
        showInstallation(context, mApkPath);
    }

    public static void showImagePreview(Context context, Story mStory,
            int currentItemNo) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        // Sends the story and the index of the picture to show first under the preview's own keys.
        intent.putExtra("extra_data_story", mStory);
        intent.putExtra("extra_data_current_pic_no", currentItemNo);
        context.startActivity(intent);
    }

    public static void showAppRecommend(Context context) {
        Intent intent = new Intent(context, RecommendAppActivity.class);
        context.startActivity(intent);
    }

    public static AlertDialog.Builder createConfirmDialog(Context ctx, int title, int negativeString, int positiveString, DialogInterface.OnClickListener listener) {
        // Returns the builder unshown so the caller can add content and call show. The negative
        // button has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(ctx).setTitle(title).setNegativeButton(negativeString, null).setPositiveButton(positiveString, listener);
    }

    public static void showUserCreatedStoryTab(Activity activity) {
        // Requests the home screen first, then posts HomeFragementChangedEvent with 2 on the
        // application event bus. The event is posted right after the start request, before the
        // home screen is necessarily visible.
        showHome(activity);
        DongxiApplication.getInstance().getEventBus().post(new HomeFragementChangedEvent(2));
    }
}
