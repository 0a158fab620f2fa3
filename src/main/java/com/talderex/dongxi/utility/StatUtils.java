/*
 * Reports user actions in the app to two analytics back ends at once. Each analysis method picks
 * an event name from the private constants, may build an info string with one of the infoAttach
 * overloads, and passes it to MobileStat.onEvent. It then fetches the Tracker from the
 * DongxiApplication instance and sends a MapBuilder event under the category "default", using the
 * event name as the action. The infoAttach overloads turn ids, subject kinds, refs and page names
 * into JSON-like object text. The init, initWithInfo, bind and unBind methods only forward to
 * MobileStat, and the class keeps no mutable state of its own.
 */
package com.talderex.dongxi.utility;

import android.content.Context;

import com.talderex.amonsul.MobileStat;
import com.talderex.dongxi.DongxiApplication;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers reach every constant and method through the class name, and
 * no instance ever carries state between calls.
 */
public class StatUtils {

    /**
     * Public page names are passed in by callers as the page or ref argument. They are also
     * written here as the fixed page value of several info strings, so renaming one changes the
     * recorded data for both paths.
     */
    public static final String PAGE_SEARCH = "search_screen";
    public static final String PAGE_STORY = "story_screen";
    public static final String PAGE_SETTINGS = "settings_screen";
    public static final String PAGE_ABOUT = "settings_screen";
    public static final String PAGE_HOME = "explore_screen";
    public static final String PAGE_PRIMARY_CATEGORY = "primary_category_screen";
    public static final String PAGE_SECONDARY_CATEGORY = "hot_category_screen";
    public static final String PAGE_THIRD_CATEGORY = "leaf_category_screen";
    public static final String PAGE_ALL_SECONDARY_CATEGORY = "all_secondary_category_screen";
    public static final String PAGE_DOULIST = "doulist_screen";
    public static final String PAGE_CATEGORY_STORIES_VIEW = "category_stories_screen";
    public static final String PAGE_USER_DOULIST = "user_doulist_screen";
    public static final String PAGE_USER_LIKE = "user_like_screen";
    public static final String PAGE_USER_PUBLISH = "user_post_screen";    
    public static final String PAGE_LOGIN = "login_screen";

    public static final String PAGE_ADD_TO_DOULIST = "add_to_doulist_screen";
    public static final String PAGE_POST = "post_screen";
    public static final String PAGE_USER_FOLLOW_ADMIN = "user_follow_admin_screen";
    public static final String PAGE_USER_DOUBLIST_DETAIL = "user_doulist_detail_screen";
    public static final String PAGE_WEBPAGE = "webpage_screen";

    /**
     * Subject kinds are written into the subject_kind field of info strings, which tells story,
     * doulist and web page subjects apart when the subject ids look alike.
     */
    public static final String SKIND_STORY = "story";
    public static final String SKIND_CATEGORY = "category";
    public static final String SKIND_DOUBLIST = "doulist";
    public static final String SKIND_WEBPAGE = "webpage";

    /**
     * Private event names are sent unchanged as the MobileStat event name and as the Tracker
     * action. Changing any of them therefore starts a new event series in both systems.
     */
    private static final String TAP_SEARCH = "search";
    private static final String TAP_STORY = "tap_story";
    private static final String ABOUT_VIEW = "about_screen:view";
    /**
     * The value comes from the page constant plus a suffix, which gives "settings_screen:view".
     * Renaming PAGE_SETTINGS renames this event too.
     */
    private static final String SETTINGS_VIEW = PAGE_SETTINGS + ":view";
    private static final String TAP_EXPLORE = "tap_explore";
    private static final String TAP_SLIDE_MENU = "tap_slide_menu";
    private static final String TAP_PRIMARY_CATEGORY = "tap_primary_category";
    private static final String TAP_SECONDARY_CATEGORY = "tap_secondary_category";
    private static final String TAP_THIRD_CATEGORY = "tap_leaf_category";
    private static final String PRIMARY_CATEGORY_VIEW = "tap_category_screen";
    private static final String SECONDARY_CATEGORY_VIEW = "secondary_category_screen:view";
    private static final String THIRD_CATEGORY_VIEW = "secondary_category_screen:view";
    private static final String ALL_SECONDARY_CATEGORY_VIEW = "all_secondary_category_screen:view";
    private static final String CATEGORY_STORIES_VIEW = "category_feed_screen:view";
    private static final String CATEGORY_FEED_NEXT_PAGE = "category_feed_screen:next_page";
    private static final String USER_DOULIST_VIEW = "user_doulist_screen:view";
    private static final String USER_LIKE_VIEW = "user_like_screen:view";
    private static final String USER_PUBLISH_VIEW = "user_create_screen:view";
    private static final String SEARCH_VIEW = "search_screen:next_page";
    private static final String APP_FIRST_LAUNCH = "appFirstLaunch";
    private static final String APP_LAUNCH = "appLaunch";
    private static final String APP_TERMINAL = "app_terminal";

    private static final String LOGOUT = "logout";
    private static final String LOGIN_SUCCESS = "login_success";
    private static final String TRY_LOGIN = "try_login";

    private static final String STORY_VIEW = "story_screen:view";
    private static final String DOULIST_VIEW = "doulist_screen:view";
    private static final String POST_DETAIL_VIEW = "post_screen:view";
    private static final String LOGIN_VIEW = "login_screen:view";

    /**
     * The value comes from PAGE_ADD_TO_DOULIST plus ":view", which gives
     * "add_to_doulist_screen:view". It moves with that page constant.
     */
    private static final String ADD_TO_DOULIST_VIEW = PAGE_ADD_TO_DOULIST + ":view";

    private static final String LIKE = "like";
    private static final String UNLIKE = "unlike";
    private static final String ADD_TO_DOULIST = "tap_add_to_doulist_success";

    private static final String TAP_DOULIST = "tap_doulist";
    private static final String TAP_FOLLOW_DOULIST = "subscribe_doulist";
    private static final String TAP_UNFOLLOW_DOULIST = "unsubscribe_doulist";

    private static final String TAP_POST = "tap_all_posts";
    private static final String ADD_POST = "add_post";
    private static final String TAP_BUY = "purchase";

    private static final String TAP_ADD_TO_DOULIST = "tap_add_to_doulist";
    private static final String TAP_USER_DOULIST = "tap_user_doulist";
    private static final String TAP_USER_LIKE = "tap_user_like";
    private static final String TAP_USER_PUBLISH = "tap_user_publish";
    private static final String DISABLE_NOTIFICATION = "disable_notification";
    private static final String ENABLE_NOTIFICATION = "enable_notification";
    private static final String RECV_NOTIFICATION = "recv_notification";
    private static final String TAP_NOTIFICATION = "tap_notification";
    private static final String EXPLORE_NEXT_PAGE = "explore_screen:next_page";
    private static final String TAP_REGISTER = "tap_register";
    private static final String AD_CREATE_FAILURE = "ad_create_failure";

    /**
     * This is the category for every Tracker event the class sends. Only the action, label and
     * value differ between calls, so reports have to split events by action.
     */
    private static final String CATEGORY_DEFAULT = "default";
    private static final String TAP_REFRESH = "tap_refresh";
    private static final String PUBLISH_URL_VIEW = "publish_url_screen";
    private static final String PUBLISH_CREATE_VIEW = "publish_create_screen";
    private static final String PUBLISH_ERROR = "publish_error";
    private static final String PUBLISH_SUCCESS = "publish_success";
    
    private static final String SHARE_STORY = "share_story";
    private static final String SHARE_DOULIST = "share_doulist";
    private static final String SHARE_WEBPAGE = "share_webpage";
    private static final String TAP_PROMOTE_DOULIST = "tap_promote_doulist";
    private static final String TAP_CATEGORY_HOT_CATEGORY = "tap_category_hot_category";
    private static final String TAP_FORGET_PWD = "tap_forget_pwd";
    private static final String TAP_HOT_CATEGORY_DOULIST = "tap_hot_category_doulist";

    /**
     * The tag is the class's simple name, "StatUtils". The methods that log their event pass it to
     * LogUtils.v.
     */
    static final String TAG = StatUtils.class.getSimpleName();

    /**
     * Passes the context straight to MobileStat.init. No analysis method here calls it, so the
     * caller decides when this setup runs relative to the first event.
     */
    public static void init(Context context) {
        MobileStat.init(context);
    }

    /**
     * Works like init but also hands MobileStat an app id. The boxed Long is forwarded as given,
     * so a null reaches MobileStat unchanged.
     */
    public static void initWithInfo(Context context, Long appId) {
        MobileStat.initWithInfo(context, appId);
    }

    /**
     * Links a user id to MobileStat through onBind. unBind below is the counterpart and takes only
     * the context.
     */
    public static void bind(Context context, Long uid) {
        MobileStat.onBind(context, uid);
    }


    /**
     * Forwards to MobileStat.unBind with no user id. Any link made by bind is undone there, not in
     * this class.
     */
    public static void unBind(Context context) {
        MobileStat.unBind(context);
    }
    /**
     * Info:
     *     subject_id
     *     subject_kind
     *     ref // 此次action需要ref指向
     *     page
     * @param subject_id
     * @param subject_kind
     * @param ref
     * @param page
     */
    public static String infoAttach(String subject_id, String subject_kind, String ref, String page) {
        // Positional template: the odd slots take the quoted key constants and the even slots take
        // the raw values. For example ("42", "story", "feed", "explore_screen") yields
        // {"subject_id": "42", "subject_kind": "story", "ref": "feed", "page": "explore_screen"}.
        String info = "{%1$s: \"%2$s\", %3$s: \"%4$s\", %5$s: \"%6$s\", %7$s: \"%8$s\"}";
        // The key constants carry their own double quotes, so the template only has to quote the
        // values that sit in the even slots.
        final String SUBJECT_ID = "\"subject_id\"";
        final String SUBJECT_KIND = "\"subject_kind\"";
        final String REF = "\"ref\"";
        final String PAGE = "\"page\"";
        // String.format renders a null argument as the text null. A missing id therefore still
        // gives a field such as "subject_id": "null" rather than an exception.
        info = String.format(info, SUBJECT_ID, subject_id, SUBJECT_KIND, subject_kind, REF, ref, PAGE, page);
        return info;
    }
    
    /**
     * Six-field form for events that carry both a doulist id and a category id. The layout and
     * null handling match the four-field form, with doulist_id and then category_id added after
     * page.
     */
    public static String infoAttach(String subject_id, String subject_kind, String ref, String page, String doulist_id, String category_id) {
        String info = "{%1$s: \"%2$s\", %3$s: \"%4$s\", %5$s: \"%6$s\", %7$s: \"%8$s\", %9$s: \"%10$s\", %11$s: \"%12$s\"}";
        final String SUBJECT_ID = "\"subject_id\"";
        final String SUBJECT_KIND = "\"subject_kind\"";
        final String REF = "\"ref\"";
        final String PAGE = "\"page\"";
        final String DOULIST_ID = "\"doulist_id\"";
        final String CATEGORY_ID = "\"category_id\"";
        info = String.format(info, SUBJECT_ID, subject_id, SUBJECT_KIND, subject_kind, REF, ref, PAGE, page, DOULIST_ID, doulist_id, CATEGORY_ID, category_id);
        return info;
    }
    
    /**
     * Five-field form whose last field is people_id. The long-user-id overload of analysisTapStory
     * fills it with String.valueOf(user_id), so 1001 becomes "people_id": "1001".
     */
    public static String infoAttach(String subject_id, String subject_kind, String ref, String page, String people_id) {
        String info = "{%1$s: \"%2$s\", %3$s: \"%4$s\", %5$s: \"%6$s\", %7$s: \"%8$s\", %9$s: \"%10$s\"}";
        final String SUBJECT_ID = "\"subject_id\"";
        final String SUBJECT_KIND = "\"subject_kind\"";
        final String REF = "\"ref\"";
        final String PAGE = "\"page\"";
        final String PEOPLE_ID = "\"people_id\"";
        info = String.format(info, SUBJECT_ID, subject_id, SUBJECT_KIND, subject_kind, REF, ref, PAGE, page, PEOPLE_ID, people_id);
        return info;
    }

    public static String infoAttach(String subject_id, String subject_kind, String ref, String page, Map<String, String> infos) {
        // This template leaves off the closing brace. The map entries are appended first and the
        // brace is added only on return.
        String info = "{%1$s: \"%2$s\", %3$s: \"%4$s\", %5$s: \"%6$s\", %7$s: \"%8$s\"";
        final String SUBJECT_ID = "\"subject_id\"";
        final String SUBJECT_KIND = "\"subject_kind\"";
        final String REF = "\"ref\"";
        final String PAGE = "\"page\"";
        info = String.format(info, SUBJECT_ID, subject_id, SUBJECT_KIND, subject_kind, REF, ref, PAGE, page);
        // Each entry is appended as ,"key": "value" with no space after the comma. HashMap has no
        // fixed iteration order, so with two or more entries the field order can differ from the
        // order of put calls.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            info += ",\"" + entry.getKey() + "\": " + "\"" + entry.getValue() + "\"";
        }
        // The brace closes the text after the loop. An empty map yields exactly the four-field
        // form, and a null map throws NullPointerException at entrySet(). Example: {doulist_id=7}
        // gives ..."page": "home","doulist_id": "7"}.
        return info + "}";
    }

    /**
     * Two-field form for category events. The first key written is category_id, not subject_id.
     * Example: ("12", "leaf_category_screen") gives {"category_id": "12", "page":
     * "leaf_category_screen"}.
     */
    public static String infoAttach(String category_id, String page) {
        String info = "{%1$s: \"%2$s\", %3$s: \"%4$s\"}";
        final String SUBJECT_ID = "\"category_id\"";
        final String PAGE = "\"page\"";
        info = String.format(info, SUBJECT_ID, category_id, PAGE, page);
        return info;
    }

    public static String infoAttach(Map<String, String> infos) {
        String info = "{";
        final String fixedEnd = "\",";
        // Each entry is written as "key": "value" followed by a comma. One entry {user_id=5} first
        // gives {"user_id": "5", and the cut below then removes the trailing comma.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            info += "\"" + entry.getKey() + "\": \"" + entry.getValue() + fixedEnd;
        }
        // Dropping the last character removes the comma left by the final entry. Every caller in
        // this class passes a map with exactly one entry, so there is always such a comma to drop.
        info = info.substring(0, info.length() - 1);
        info += "}";
        return info;
    }

    /**
     * Like on a story. The info has the four base fields with kind story, and the Tracker event
     * uses subject_id as its label with no value.
     */
    public static void analysisLike(Context context, String subject_id, String ref, String page) {
        String eventName = LIKE;
        String info = infoAttach(subject_id, SKIND_STORY, ref, page);

        // MobileStat receives the full info text, while the Tracker receives only the id as its
        // label. ref and page are therefore recorded by MobileStat alone.
        MobileStat.onEvent(context, eventName, info);
        // The Tracker is looked up from the application instance on each call and is not cached
        // here. The event always goes to whatever tracker DongxiApplication returns at that
        // moment.
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * Successful add to a doulist. The doulist id travels as an extra map entry, so the info ends
     * with ,"doulist_id": "7"} for doulist 7, after the four base fields.
     */
    public static void analysisAddToDoulist(Context context, String subject_id, String ref, String page, String doulist_id) {
        String eventName = ADD_TO_DOULIST;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("doulist_id", doulist_id);
        String info = infoAttach(subject_id, SKIND_STORY, ref, page, infos);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 浏览文章
     * @param context
     * @param subject_id
     */
    public static void analysisStoryView(Context context, String subject_id) {
        // Story view. ref is blank and page is fixed to PAGE_STORY, so callers only supply the
        // story id, which also becomes the Tracker label.
        String eventName = STORY_VIEW;
        String info = infoAttach(subject_id, SKIND_STORY, "", PAGE_STORY);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 浏览豆列
     * @param context
     */
    public static void analysisDoulistView(Context context) {
        // No info string here: MobileStat.onEvent gets only the event name, and the Tracker event
        // has neither label nor value. A count of calls is all that is recorded.
        String eventName = DOULIST_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 点击显示左侧模板
     * @param context
     */
    public static void analysisTapSlideMenu(Context context) {
        // Sends the name only, with no info and no label, so each call adds one to the count in
        // both systems.
        String eventName = TAP_SLIDE_MENU;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 点击 Feed 页面左上角的东西 logo, 就是从主页面切换到左侧菜单的时候
     * @param context
     */
    public static void analysisExploreFeed(Context context) {
        // Name-only event, like the slide-menu tap above. Nothing identifies the page or the user
        // beyond what the back ends record for themselves.
        String eventName = TAP_EXPLORE;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * Story tapped inside a doulist. It sends the same four base fields as the plain story tap
     * plus a doulist_id entry built through the map overload of infoAttach.
     */
    public static void analysisTapStory(Context context, String subject_id, String ref, String page, String doulist_id) {
        String eventName = TAP_STORY;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("doulist_id", doulist_id);
        String info = infoAttach(subject_id, SKIND_STORY, ref, page, infos);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * Plain story tap. This and the other story-tap methods all send TAP_STORY and differ only in
     * the extra fields the info carries.
     */
    public static void analysisTapStory(Context context, String subject_id, String ref, String page) {
        String eventName = TAP_STORY;
        String info = infoAttach(subject_id, SKIND_STORY, ref, page);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    //ref_subject_id, ref_subject_kind
    public static void analysisTapStoryFromStory(Context context, String subject_id, String ref, String page, String ref_subject_id) {
        // Story opened from another story. The source story is recorded as ref_subject_id, with
        // ref_subject_kind fixed to story, and the two entries appear in HashMap order after page.
        String eventName = TAP_STORY;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("ref_subject_id", ref_subject_id);
        infos.put("ref_subject_kind", SKIND_STORY);
        String info = infoAttach(subject_id, SKIND_STORY, ref, page, infos);
        MobileStat.onEvent(context, eventName, info);
        // Writes the finished info through LogUtils.v under TAG. The bracketed label names
        // analysisTapStory, so these lines share a label with the long-user-id overload.
        LogUtils.v(TAG, "[StatUtils][analysisTapStory] eventName = " + eventName + " ; info = " + info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * Puts the given user id into the people_id field through the five-field infoAttach. A long of
     * 1001, for example, is written as "people_id": "1001".
     */
    public static void analysisTapStory(Context context, String subject_id, String ref, String page, long user_id) {
        String eventName = TAP_STORY;
        String info = infoAttach(subject_id, SKIND_STORY, ref, page, String.valueOf(user_id));
        MobileStat.onEvent(context, eventName, info);
        LogUtils.v(TAG, "[StatUtils][analysisTapStory] eventName = " + eventName + " ; info = " + info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }
    /**
     * No page argument: the page field becomes the fully qualified class name of the given
     * context. The recorded value changes if that class is renamed or moved to another package.
     */
    public static void analysisTapStory(Context context, String subject_id, String ref) {
        String eventName = TAP_STORY;
        String info = infoAttach(subject_id, SKIND_STORY, ref, context.getClass().getName());
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * Story tapped in a category feed. page is left blank, and the category id is added as a
     * category_id entry after the base fields.
     */
    public static void analysisTapCategoryStory(Context context, String subject_id, String ref, String category_id) {
        String eventName = TAP_STORY;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("category_id", category_id);
        String info = infoAttach(subject_id, SKIND_STORY, ref, "", infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 打开设置页面
     * @param context
     */
    public static void analysisSettingsView(Context context) {
        // Sends SETTINGS_VIEW, that is "settings_screen:view", with no info and no Tracker label.
        String eventName = SETTINGS_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 打开关于页面
     * @param context
     */
    public static void analysisAboutView(Context context) {
        // The about-view event is the literal "about_screen:view". It is not built from any page
        // constant, so renaming pages does not affect it.
        String eventName = ABOUT_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 浏览文章评论页面的次数... -_-# 评论内容的人气
     * @param context
     * @param subject_id 
     */
    public static void analysisPostView(Context context, String subject_id) {
        // The info records the story id with page PAGE_POST and a blank ref. The Tracker event
        // here carries no label, so the id reaches MobileStat only.
        String eventName = POST_DETAIL_VIEW;
        String info = infoAttach(subject_id, SKIND_STORY, "", PAGE_POST);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 从文章页切换到评论页
     * @param context
     * @param subject_id
     */
    public static void analysisTapPost(Context context, String subject_id) {
        // page is fixed to PAGE_STORY rather than taken from the caller, and ref is blank. The
        // story id is both the subject_id and the Tracker label.
        String eventName = TAP_POST;
        String info = infoAttach(subject_id, SKIND_STORY, "", PAGE_STORY);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 发表评论
     * @param context
     * @param subject_id
     */
    public static void analysisAddPost(Context context, String subject_id, String page) {
        // The caller supplies the page and ref stays blank. The story id goes into both the info
        // and the Tracker label.
        String eventName = ADD_POST;
        String info = infoAttach(subject_id, SKIND_STORY, "", page);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 买买买
     * @param context
     * @param subject_id
     */
    public static void analysisTapBuy(Context context, String subject_id, String ref, String page) {
        // Purchase tap, sent as the event "purchase" with the full four-field info and the story
        // id as the Tracker label.
        String eventName = TAP_BUY;
        String info = infoAttach(subject_id, SKIND_STORY, ref, page);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 取消喜欢
     * @param context
     * @param subject_id
     */
    public static void analysisUnlike(Context context, String subject_id, String ref, String page) {
        // Mirror of analysisLike using UNLIKE. The info layout is the same, so like and unlike
        // records can be paired by subject_id and page.
        String eventName = UNLIKE;
        String info = infoAttach(subject_id, SKIND_STORY, ref, page);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 添加到豆列
     * @param context
     * @param subject_id
     */
    public static void analysisTapAddToDoulist(Context context, String subject_id, String page) {
        // The info fixes page to PAGE_ADD_TO_DOULIST and leaves ref blank. The story id becomes
        // the Tracker label, as it does for the success event.
        String eventName = TAP_ADD_TO_DOULIST;
        String info = infoAttach(subject_id, SKIND_STORY, "", PAGE_ADD_TO_DOULIST);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * Info:
     *   user_id
     * @param context
     * @param user_id 
     */
    public static void analysisTapUserDoulist(Context context, long user_id) {
        // user_id goes through the map-only infoAttach, so 5 gives {"user_id": "5"}. The Tracker
        // event has no label and records only the action.
        String eventName = TAP_USER_DOULIST;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("user_id", String.valueOf(user_id));
        String info = infoAttach(infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * Sends TAP_USER_PUBLISH with no info and no Tracker label. The long overload below sends the
     * same event with a user_id field.
     */
    public static void analysisTapUserPublish(Context context, String page) {
        String eventName = TAP_USER_PUBLISH;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }
    
    /**
     * The user id is written as the single map entry, for example {"user_id": "5"}, so it
     * satisfies the one-entry shape the map-only infoAttach expects.
     */
    public static void analysisTapUserPublish(Context context, long user_id) {
        String eventName = TAP_USER_PUBLISH;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("user_id", String.valueOf(user_id));
        String info = infoAttach(infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * Name-only form of the user-like tap. It counts the tap but records no user.
     */
    public static void analysisTapUserLike(Context context, String page) {
        String eventName = TAP_USER_LIKE;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }
    
    /**
     * Same event as above, but the id is carried as {"user_id": "..."} in the MobileStat info. The
     * Tracker still sees only the action.
     */
    public static void analysisTapUserLike(Context context, long user_id) {
        String eventName = TAP_USER_LIKE;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("user_id", String.valueOf(user_id));
        String info = infoAttach(infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * Doulist tap. The kind is SKIND_DOUBLIST ("doulist"), the doulist id is the Tracker label,
     * and the finished info is also written to LogUtils.v for inspection.
     */
    public static void analysisTapDoulist(Context context, String subject_id, String ref, String page) {
        String eventName = TAP_DOULIST;
        String info = infoAttach(subject_id, SKIND_DOUBLIST, ref, page);

        MobileStat.onEvent(context, eventName, info);
        LogUtils.v(TAG, "[StatUtils][analysisTapDoulist] eventName = " + eventName + " ; info = " + info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }
    
    /**
     * Adds a category_id entry to the doulist tap. The log label marks these calls as coming from
     * the category detail path.
     */
    public static void analysisTapDoulist(Context context, String subject_id, String ref, String page, String category_id) {
        String eventName = TAP_DOULIST;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("category_id", category_id);
        String info = infoAttach(subject_id, SKIND_DOUBLIST, ref, page, infos);
        MobileStat.onEvent(context, eventName, info);
        LogUtils.v(TAG, "[StatUtils][analysisTapDoulist][category detail] eventName = " + eventName + " ; info = " + info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * Follow and unfollow build the same info, with page PAGE_DOULIST and a blank ref. Only the
     * event name tells the two actions apart.
     */
    public static void analysisTapFollowDoulist(Context context, String subject_id) {
        String eventName = TAP_FOLLOW_DOULIST;
        String info = infoAttach(subject_id, SKIND_DOUBLIST, "", PAGE_DOULIST);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * Unsubscribe counterpart of the follow event above. The info and the Tracker label are
     * identical, and only the action differs.
     */
    public static void analysisTapUnfollowDoulist(Context context, String subject_id) {
        String eventName = TAP_UNFOLLOW_DOULIST;
        String info = infoAttach(subject_id, SKIND_DOUBLIST, "", PAGE_DOULIST);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /**
     * 从主分类切换到分类页面
     * @param context
     */
    public static void analysisTapPrimaryCategory(Context context, String category_id) {
        // Uses the two-field infoAttach with page fixed to PAGE_PRIMARY_CATEGORY. The category id
        // is also the Tracker label, so both systems can group by category.
        String eventName = TAP_PRIMARY_CATEGORY;
        String info = infoAttach(category_id, PAGE_PRIMARY_CATEGORY);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, category_id, null).build());
    }

    /**
     * 从二级分类切换到某个二级分类下的所有文章页
     * @param category_id
     */
    public static void analysisTapSecondaryCategory(Context context, String category_id, String page) {

        // Same as the primary tap, except the page comes from the caller instead of a fixed
        // constant.
        String eventName = TAP_SECONDARY_CATEGORY;
        String info = infoAttach(category_id, page);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, category_id, null).build());
    }

    /**
     * 登录
     * @param context
     */
    public static void analysisTryLogin(Context context) {
        // The login events (try, success and logout) pass the constant directly, with no info and
        // no Tracker label.
        MobileStat.onEvent(context, TRY_LOGIN);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, TRY_LOGIN, null, null).build());
    }

    /**
     * 登陆成功
     * @param context
     */
    public static void analysisLogin(Context context) {
        MobileStat.onEvent(context, LOGIN_SUCCESS);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, LOGIN_SUCCESS, null, null).build());
    }

    /**
     * 退出登陆
     * @param context
     */
    public static void analysisLogout(Context context) {
        MobileStat.onEvent(context, LOGOUT);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, LOGOUT, null, null).build());
    }

    // NEW USER ACTION


    /** 进入到分类页面 */
    public static void analysisTapCategoryView(Context context) {
        // Sends "tap_category_screen" as the view event for the category page, with no info.
        String eventName = PRIMARY_CATEGORY_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 进入分类页面,看到每个分类的排名前10的文章,点亮次数（换一批不算)
     * @param context
     */
    public static void analysisSecondaryCategoryView(Context context) {

        // Name-only view event. Each call counts one view, with no category id attached.
        String eventName = SECONDARY_CATEGORY_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 进入二级分类页面,看到每个分类的排名前10的文章,点亮次数（换一批不算)
     * @param context
     */
    public static void analysisAllSecondaryCategoryView(Context context) {

        // Name-only view event for the list of all secondary categories.
        String eventName = ALL_SECONDARY_CATEGORY_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 打开某个分类文章页
     * @param context
     */
    public static void analysisCategoryStoriesView(Context context) {
        // The Tracker call names CATEGORY_STORIES_VIEW directly instead of using eventName. Both
        // hold the same value now, but changing only the assignment above would leave the Tracker
        // on the old name.
        String eventName = CATEGORY_STORIES_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, CATEGORY_STORIES_VIEW, null, null).build());
    }

    /**
     * 打开用户豆列
     * @param context
     */
    public static void analysisUserDoulistView(Context context) {
        // As with the category stories view, the Tracker action is written as the constant itself,
        // so both lines must change together.
        String eventName = USER_DOULIST_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, USER_DOULIST_VIEW, null, null).build());
    }

    /**
     * 打开用户自己发表的文章列表
     * @param context
     */
    public static void analysisUserPublishView(Context context) {
        // Same pattern: MobileStat uses eventName and the Tracker uses USER_PUBLISH_VIEW directly.
        // They currently hold the same text.
        String eventName = USER_PUBLISH_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, USER_PUBLISH_VIEW, null, null).build());
    }

    /**
     * 打开用户喜欢的文章列表
     * @param context
     */
    public static void analysisUserLikeView(Context context) {
        // Same pattern for the user's liked list: the constant is repeated in the Tracker call
        // rather than read from eventName.
        String eventName = USER_LIKE_VIEW;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, USER_LIKE_VIEW, null, null).build());
    }

    /**
     * 搜索
     * @param context
     * @param query
     */
    public static void analysisSearchView(Context context, String query) {
        // The query goes into the info as {"query": "..."}. The Tracker event leaves the query out
        // and carries only the action.
        String eventName = SEARCH_VIEW;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("query", query);
        String info = infoAttach(infos);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, SEARCH_VIEW, null, null).build());
    }

    /**
     * 第一次打开app
     * @param context
     */
    public static void analysisAppFirstLaunch(Context context) {
        // Launch events send fixed names with no info, so each call adds only to a count.
        MobileStat.onEvent(context, APP_FIRST_LAUNCH);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, APP_FIRST_LAUNCH, null, null).build());
    }
    /**
     * 打开app
     * @param context
     */
    public static void analysisAppLaunch(Context context) {
        MobileStat.onEvent(context, APP_LAUNCH);
        // Logs the launch event name through LogUtils.v after MobileStat has been told, before the
        // Tracker send.
        LogUtils.v(TAG, "[StatUtils][analysisAppLaunch] eventName = " + APP_LAUNCH);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, APP_LAUNCH, null, null).build());
    }

    /**
     * 退出app
     * @param context
     */
    public static void analysisAppTerminal(Context context) {
        // Name-only event for leaving the app, recorded in both systems.
        MobileStat.onEvent(context, APP_TERMINAL);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, APP_TERMINAL, null, null).build());
    }

    /**
     * 点击注册按钮
     * @param context
     */
    public static void analysisTapRegister(Context context) {
        // Name-only event for the register button.
        MobileStat.onEvent(context, TAP_REGISTER);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.
                createEvent(CATEGORY_DEFAULT, TAP_REGISTER, null, null).build());
    }

    /**
     * Each load of another explore page sends this name once, with no page number or info
     * attached.
     */
    public static void analysisExploreNextPage(Context context) {
        String eventName = EXPLORE_NEXT_PAGE;
        MobileStat.onEvent(context, eventName);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * The info names the story and PAGE_ADD_TO_DOULIST with a blank ref. It has the same layout as
     * analysisTapAddToDoulist, but it sends the ":view" event and no Tracker label.
     */
    public static void analysisAddToDoulistView(Context context, String subject_id) {
        String eventName = ADD_TO_DOULIST_VIEW;
        String info = infoAttach(subject_id, SKIND_STORY, "", PAGE_ADD_TO_DOULIST);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * Next page of a category feed. The two-field info has page PAGE_CATEGORY_STORIES_VIEW, so
     * category 12 gives {"category_id": "12", "page": "category_stories_screen"}.
     */
    public static void analysisCategoryFeedNextPage(Context context, String category_id) {
        String eventName = CATEGORY_FEED_NEXT_PAGE;
        String info = infoAttach(category_id, PAGE_CATEGORY_STORIES_VIEW);
        MobileStat.onEvent(context, eventName, info);

        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, category_id, null).build());
    }

    /**
     * 点击3级分类
     * @param context
     * @param category_id
     */
    public static void analysisTapThirdCategory(Context context, String category_id) {
        // Leaf-category tap. The page is PAGE_THIRD_CATEGORY ("leaf_category_screen"), and the
        // category id is the label.
        String eventName = TAP_THIRD_CATEGORY;
        String info = infoAttach(category_id, PAGE_THIRD_CATEGORY);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, category_id, null).build());
    }
    
    
    /**
     * 点击分享文章按钮
     * @param context
     * @param storyId
     * dcm: direct, sinaweibo,tencent,whatsapp...
     */
    public static void analysisShareStory(Context context, String storyId, String previousPage, String dcm) {
        // The share channel dcm goes in as an extra entry, previousPage fills ref and page is
        // fixed to PAGE_STORY. ("42", "explore_screen", "direct") ends with "ref":
        // "explore_screen", "page": "story_screen","dcm": "direct"}.
        String eventName = SHARE_STORY;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("dcm", dcm);
        String info = infoAttach(storyId, SKIND_STORY, previousPage, PAGE_STORY, infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, storyId, null).build());
    }
    

    /**
     * 点击分享豆列
     * @param context
     * @param doulistId
     * dcm: direct, sinaweibo,tencent,whatsapp...
     */
    public static void analysisShareDoulist(Context context, String doulistId, String previousPage, String dcm) {
        // Same layout as the story share, but the kind is SKIND_DOUBLIST and the page is
        // PAGE_DOULIST. The doulist id is the Tracker label.
        String eventName = SHARE_DOULIST;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("dcm", dcm);
        String info = infoAttach(doulistId, SKIND_DOUBLIST, previousPage, PAGE_DOULIST, infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, doulistId, null).build());
    }

    /**
     * Web page share. The kind is SKIND_WEBPAGE and the page is PAGE_WEBPAGE, and the dcm entry is
     * added through the map overload.
     */
    public static void analysisShareWebPage(Context context, String subjectId, String previousPage, String dcm) {
        String eventName = SHARE_WEBPAGE;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("dcm", dcm);
        String info = infoAttach(subjectId, SKIND_WEBPAGE, previousPage, PAGE_WEBPAGE, infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subjectId, null).build());
    }

    /**
     * Promoted doulist on the home feed. ref holds refSubjectId and page is PAGE_HOME
     * ("explore_screen"), with the doulist id as the label.
     */
    public static void analysisTapPromoteDoulist(Context context, String doulistId, String refSubjectId) {
        String eventName = TAP_PROMOTE_DOULIST;
        String info = infoAttach(doulistId, SKIND_DOUBLIST, refSubjectId, PAGE_HOME);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, doulistId, null).build());
    }
    

    /**
     * Hot category tap. The page is PAGE_SECONDARY_CATEGORY, which holds "hot_category_screen",
     * and the category id is the label.
     */
    public static void analysisTapCategoryHotCategory(Context context, String category_id) {
        String eventName = TAP_CATEGORY_HOT_CATEGORY;
        String info = infoAttach(category_id, PAGE_SECONDARY_CATEGORY);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, category_id, null).build());
        
    }

    /**
     * Name-only event for the forgot-password link.
     */
    public static void analysisTapForgetPassword(Context context) {
        String eventName = TAP_FORGET_PWD;
        MobileStat.onEvent(context, eventName);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * Builds the same info as the category doulist tap but under a separate event name, so
     * hot-category taps are counted apart from other doulist taps.
     */
    public static void analysisTapHotCategoryDoulist(Context context, String subject_id, String ref, String page, String category_id) {
        String eventName = TAP_HOT_CATEGORY_DOULIST;

        Map<String, String> infos = new HashMap<String, String>();
        infos.put("category_id", category_id);
        String info = infoAttach(subject_id, SKIND_DOUBLIST, ref, page, infos);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();

        tracker.send(MapBuilder
                .createEvent(CATEGORY_DEFAULT, eventName, subject_id, null).build());
    }

    /** 搜索的关键词是什么(从主页进入的搜索也要统计)*/
    public static void analysisTapSearch(Context context, String query) {
        
        // The query text is sent as {"query": "..."}. A null query becomes the text null, because
        // string concatenation prints null that way.
        String eventName = TAP_SEARCH;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("query", query);
        String info = infoAttach(infos);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }


    /**
     * Notification receipt. id and kind come from the caller, and ref and page are blank strings.
     * The kind is taken as passed rather than from an SKIND constant.
     */
    public static void analysisRecvNotification(Context context, String id, String kind) {
        String eventName = RECV_NOTIFICATION;
        String info = infoAttach(id, kind, "", "");
        MobileStat.onEvent(context, eventName, info);
        LogUtils.v(TAG, "[StatUtils][analysisRecvNotification] eventName = " + eventName + " , info = " + info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, id, null).build());
    }


    /**
     * Tap on a notification. previousPage fills ref, page stays blank, and the id is the Tracker
     * label.
     */
    public static void analysisTapNotification(Context context, String id, String kind, String previousPage) {
        String eventName = TAP_NOTIFICATION;
        String info = infoAttach(id, kind, previousPage, "");
        MobileStat.onEvent(context, eventName, info);
        LogUtils.v(TAG, "[StatUtils][analysisTapNotification] eventName = " + eventName  + " , info = " + info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, id, null).build());
    }


    /**
     * Notification toggles send only the event name and also log it through LogUtils.v.
     */
    public static void analysisEnableNotification(Context context) {
        String eventName = ENABLE_NOTIFICATION;
        MobileStat.onEvent(context, eventName);
        LogUtils.v(TAG, "[StatUtils][analysisEnableNotification] eventName = " + eventName);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * Counterpart of the enable event, with the same name-only shape and log line.
     */
    public static void analysisDisableNotification(Context context) {
        String eventName = DISABLE_NOTIFICATION;
        MobileStat.onEvent(context, eventName);
        LogUtils.v(TAG, "[StatUtils][analysisDisableNotification] eventName = " + eventName);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /** 自己的文章列表,点击刷新按钮，在每个分类里面的刷新按钮也算 */
    public static void analysisTapRefresh(Context context, String page) {

        // The page goes into the map as a "page" entry, so a refresh on PAGE_USER_PUBLISH gives
        // {"page": "user_post_screen"}.
        String eventName = TAP_REFRESH;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("page", page);
        String info = infoAttach(infos);

        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /** 展示可以发布的url的页面*/
    public static void analysisShowPublishUrl(Context context) {
        // Name-only event shown when the URL publishing screen appears.
        String eventName = PUBLISH_URL_VIEW;
        MobileStat.onEvent(context, eventName);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /** 展示编辑转私信页面或者其他的型的页面*/
    public static void analysisShowPublishCreate(Context context) {
        // Name-only event for the create-publish screen.
        String eventName = PUBLISH_CREATE_VIEW;
        MobileStat.onEvent(context, eventName);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, null, null).build());
    }

    /**
     * 发布数据报错 
     * @param errorCode
     */
    public static void analysisShowPublishError(Context context, String errorCode) {
        // The error code is both the error_code info entry and the Tracker label, so it can be
        // read from either system.
        String eventName = PUBLISH_ERROR;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("error_code", errorCode);
        String info = infoAttach(infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, errorCode, null).build());
    }

    /**
     * The published id appears as subject_id in the one-entry info and as the Tracker label.
     */
    public static void analysisPublishStorySuccess(Context context, String id) {
        String eventName = PUBLISH_SUCCESS;
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("subject_id", id);
        String info = infoAttach(infos);
        MobileStat.onEvent(context, eventName, info);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, id, null).build());
    }
    /**
     * The int code becomes text only for the Tracker label, through String.valueOf, so 3 becomes
     * "3". MobileStat receives just the event name.
     */
    public static void analysisAdLoadFailure(Context context,int errorCode) {
        String eventName = AD_CREATE_FAILURE;
        MobileStat.onEvent(context, eventName);
        Tracker tracker = DongxiApplication.getInstance().getTracker();
        tracker.send(MapBuilder.createEvent(CATEGORY_DEFAULT, eventName, String.valueOf(errorCode), null).build());
    }
    
}
