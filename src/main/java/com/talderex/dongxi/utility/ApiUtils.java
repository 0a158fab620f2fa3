/*
 * Static factory for the app's API requests. Every path is placed under "/v2" on OkVolley's host,
 * ids in paths are percent-encoded, and each method returns a built BaseApiRequest that the caller
 * still has to send. Requests made through authed() call auth() when built; those made through
 * request() carry no token. GET and DELETE calls put their arguments in the query string with
 * param(), while POST calls put them in the form body with form(). Login requests are delegated to
 * LoginRequest, built with this client's key, secret and redirect URI.
 */
package com.talderex.dongxi.utility;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.Create;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.FeedItem;
import com.talderex.dongxi.model.HotContent;
import com.talderex.dongxi.model.Post;
import com.talderex.dongxi.model.Promotion;
import com.talderex.dongxi.model.PublishUrl;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.SearchResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.UploadPictureResponce;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.model.Version;
import com.talderex.dongxi.model.WebPage;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.volley.toolbox.LoginRequest;
import com.talderex.volley.toolbox.OkVolley;
import com.talderex.volley.toolbox.Session;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Builds every request of the app's API on the host OkVolley takes from the api_host setting.
 * Requests made for the signed-in user carry its token (auth()).
 */
public class ApiUtils {

    /** The same client as AccountController's /account calls. */
    public static final String API_KEY = "YOUR_CLIENT_ID";
    public static final String API_SECRET = "YOUR_CLIENT_SECRET";
    public static final String REDIRECT_URI = "http://dongxi.talderex.com/callback";

    private static final int GET = Request.Method.GET;
    private static final int POST = Request.Method.POST;
    private static final int DELETE = Request.Method.DELETE;
    /**
     * Fixed search page size: page n asks from item n × 20, so page 2 starts at 40.
     */
    private static final int SEARCH_PAGE_SIZE = 20;

    /**
     * LIKES sends type=likes and CREATED sends type=created.
     */
    public enum UserStoryType { CREATED, LIKES }

    /**
     * For example, the path "/feed" becomes the host plus "/v2/feed". The host is read on every
     * call, so a changed host applies to requests built afterwards.
     */
    private static String url(String path) {
        return OkVolley.getInstance().getHost() + "/v2" + path;
    }

    /**
     * Uri.encode also escapes "/", so an id such as "a/b" becomes "a%2Fb" and stays a single path
     * segment.
     */
    private static String enc(String segment) {
        return Uri.encode(segment);
    }

    /**
     * A request without the user's token.
     */
    private static <T> BaseApiRequest<T> request(int method, String path, Type type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        return new BaseApiRequest<T>(method, url(path), type, listener, errorListener);
    }

    /** A request acting for the signed-in user. */
    private static <T> BaseApiRequest<T> authed(int method, String path, Type type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // auth() runs when the request is built. RequestManager.addRequest calls auth() again,
        // after any token refresh, on requests that carry an Authorization header, so the newest
        // token is the one sent.
        BaseApiRequest<T> request = request(method, path, type, listener, errorListener);
        request.auth();
        return request;
    }

    private static LoginRequest loginRequest() {
        // A new LoginRequest on every call, with the application context and the client key,
        // secret and redirect URI.
        return new LoginRequest(DongxiApplication.getInstance(), API_KEY, API_SECRET, REDIRECT_URI);
    }

    // login

    public static Request<Session> getLoginRequest(String account, String password,
            Response.Listener<Session> listener, Response.ErrorListener errorListener) {
        // Password sign-in, yielding a Session.
        return loginRequest().login(account, password, listener, errorListener);
    }

    public static Request<Session> getLoginRequest(String openid, String openidAccessToken,
            String source, String openidType, String openidAppId,
            Response.Listener<Session> listener, Response.ErrorListener errorListener) {
        // Sign-in through a third-party account; the openid, its access token and the source, type
        // and app id are passed through as given.
        return loginRequest().login(openid, openidAccessToken, source, openidType, openidAppId,
                listener, errorListener);
    }

    /** Signs in with the login_code that mobile registration returns. */
    public static Request<Session> getLoginRequest(String loginCode,
            Response.Listener<Session> listener, Response.ErrorListener errorListener) {
        return loginRequest().loginWithCode(loginCode, listener, errorListener);
    }

    public static Request<Session> getReLoginRequest(Session session,
            Response.Listener<Session> listener, Response.ErrorListener errorListener) {
        return loginRequest().relongin(session, listener, errorListener);
    }

    // feeds and categories

    public static BaseApiRequest<ResultSet<FeedItem>> getFeedRequest(String untilId, int count,
            Response.Listener<ResultSet<FeedItem>> listener, Response.ErrorListener errorListener) {
        // The signed-in user's mixed feed; items parse as FeedItem through the adapter that
        // BaseApiRequest registers.
        BaseApiRequest<ResultSet<FeedItem>> request = authed(GET, "/feed",
                new TypeToken<ResultSet<FeedItem>>() {}.getType(), listener, errorListener);
        // Pages by cursor: until_id is the id to continue from and count is how many items are
        // asked for, unlike the offset-based listings below.
        request.param("until_id", untilId).param("count", String.valueOf(count));
        return request;
    }

    public static BaseApiRequest<ResultSet<Story>> getHotFeed(String categoryId, String untilFeedId,
            int count, Response.Listener<ResultSet<Story>> listener,
            Response.ErrorListener errorListener) {
        // A category's story feed, paged by until_id like the main feed.
        BaseApiRequest<ResultSet<Story>> request = authed(GET, "/category/" + enc(categoryId) + "/feed",
                new TypeToken<ResultSet<Story>>() {}.getType(), listener, errorListener);
        request.param("until_id", untilFeedId).param("count", String.valueOf(count));
        return request;
    }

    public static BaseApiRequest<HotContent> getHotContent(String categoryId,
            Response.Listener<HotContent> listener, Response.ErrorListener errorListener) {
        // Built with request(), so unlike the category feed it carries no token.
        return request(GET, "/category/" + enc(categoryId) + "/hot", HotContent.class, listener,
                errorListener);
    }

    public static BaseApiRequest<ResultSet<Category>> getPrimaryCategory(
            Response.Listener<ResultSet<Category>> listener, Response.ErrorListener errorListener) {
        // Top-level categories; a leaf among them has nothing for getAllChildrenCategory to
        // return.
        return request(GET, "/categories", new TypeToken<ResultSet<Category>>() {}.getType(),
                listener, errorListener);
    }

    public static BaseApiRequest<ResultSet<Category>> getAllChildrenCategory(String categoryId,
            Response.Listener<ResultSet<Category>> listener, Response.ErrorListener errorListener) {
        // Children of one category, with the id encoded into the path.
        return request(GET, "/category/" + enc(categoryId) + "/children",
                new TypeToken<ResultSet<Category>>() {}.getType(), listener, errorListener);
    }

    public static BaseApiRequest<ResultSet<Promotion>> getPromotionRequest(
            Response.Listener<ResultSet<Promotion>> listener, Response.ErrorListener errorListener) {
        // Promotions for every channel, sent without the token.
        return request(GET, "/promotions", new TypeToken<ResultSet<Promotion>>() {}.getType(),
                listener, errorListener);
    }

    public static BaseApiRequest<ResultSet<Promotion>> getXiaoMiPromotionRequest(
            Response.Listener<ResultSet<Promotion>> listener, Response.ErrorListener errorListener) {
        // The plain promotions request plus a channel query parameter naming the market.
        BaseApiRequest<ResultSet<Promotion>> request = getPromotionRequest(listener, errorListener);
        request.param("channel", "Xiaomi_Market");
        return request;
    }

    // search

    private static <T> BaseApiRequest<SearchResultSet<T>> search(String q, String type, int page,
            Type resultType, Response.Listener<SearchResultSet<T>> listener,
            Response.ErrorListener errorListener) {
        // Shared by both search kinds; only the type string and the result type differ.
        BaseApiRequest<SearchResultSet<T>> request = authed(GET, "/search", resultType, listener,
                errorListener);
        request.param("q", q).param("type", type)
                .param("start", String.valueOf(page * SEARCH_PAGE_SIZE))
                .param("count", String.valueOf(SEARCH_PAGE_SIZE));
        return request;
    }

    public static BaseApiRequest<SearchResultSet<Story>> getSearchStories(String q, int page,
            Response.Listener<SearchResultSet<Story>> listener, Response.ErrorListener errorListener) {
        // type=story makes the results parse as stories.
        return search(q, "story", page, new TypeToken<SearchResultSet<Story>>() {}.getType(),
                listener, errorListener);
    }

    public static BaseApiRequest<SearchResultSet<Doulist>> getSearchDoulists(String q, int page,
            Response.Listener<SearchResultSet<Doulist>> listener,
            Response.ErrorListener errorListener) {
        // type=doulist makes the results parse as doulists.
        return search(q, "doulist", page, new TypeToken<SearchResultSet<Doulist>>() {}.getType(),
                listener, errorListener);
    }

    // stories and comments

    public static BaseApiRequest<Story> getStory(String storyId, Response.Listener<Story> listener,
            Response.ErrorListener errorListener) {
        return authed(GET, "/story/" + enc(storyId), Story.class, listener, errorListener);
    }

    public static BaseApiRequest<Story> getLikeStoryRequest(String storyId, String ref,
            Response.Listener<Story> listener, Response.ErrorListener errorListener) {
        // Like is a POST with ref in the form body, while unlike is a DELETE on the same path with
        // ref in the query string.
        BaseApiRequest<Story> request = authed(POST, "/story/" + enc(storyId) + "/like",
                Story.class, listener, errorListener);
        request.form("ref", ref);
        return request;
    }

    public static BaseApiRequest<Story> getUnlikeStoryRequest(String storyId, String ref,
            Response.Listener<Story> listener, Response.ErrorListener errorListener) {
        BaseApiRequest<Story> request = authed(DELETE, "/story/" + enc(storyId) + "/like",
                Story.class, listener, errorListener);
        request.param("ref", ref);
        return request;
    }

    public static BaseApiRequest<ResultSet<Post>> getStoryComments(String storyId, int start,
            int count, Response.Listener<ResultSet<Post>> listener,
            Response.ErrorListener errorListener) {
        // start and count are item offsets, not pages, as in the user and doulist listings below.
        BaseApiRequest<ResultSet<Post>> request = authed(GET, "/story/" + enc(storyId) + "/comments",
                new TypeToken<ResultSet<Post>>() {}.getType(), listener, errorListener);
        request.param("start", String.valueOf(start)).param("count", String.valueOf(count));
        return request;
    }

    /** Posts a comment; callers pass the story's ref as the third argument. */
    public static BaseApiRequest<JSONObject> storyPost(String storyId, String content, String ref,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
            throws IOException {
        // The reply is taken as a raw JSONObject instead of a model type.
        BaseApiRequest<JSONObject> request = authed(POST, "/story/" + enc(storyId) + "/comments",
                JSONObject.class, listener, errorListener);
        request.form("text", content).form("ref", ref);
        return request;
    }

    public static BaseApiRequest<Post> setCommentUseful(Post post, Response.Listener<Post> listener,
            Response.ErrorListener errorListener) {
        // post.id is a String and is encoded like the other path ids. Marking and unmarking a
        // comment as useful are a POST and a DELETE on the same path.
        return authed(POST, "/post/" + enc(post.id) + "/useful", Post.class, listener,
                errorListener);
    }

    public static BaseApiRequest<Post> deleteCommentUseful(Post post,
            Response.Listener<Post> listener, Response.ErrorListener errorListener) {
        return authed(DELETE, "/post/" + enc(post.id) + "/useful", Post.class, listener,
                errorListener);
    }

    // users

    public static BaseApiRequest<User> getUser(long userId, Response.Listener<User> listener,
            Response.ErrorListener errorListener) {
        // User ids are longs and go into the path unencoded, since digits need no escaping.
        return authed(GET, "/user/" + userId, User.class, listener, errorListener);
    }

    public static BaseApiRequest<ResultSet<Doulist>> getUserDoulist(long userId, int start,
            int count, Response.Listener<ResultSet<Doulist>> listener,
            Response.ErrorListener errorListener) {
        // A user's own doulists, paged by item offset.
        BaseApiRequest<ResultSet<Doulist>> request = authed(GET, "/user/" + userId + "/doulists",
                new TypeToken<ResultSet<Doulist>>() {}.getType(), listener, errorListener);
        request.param("start", String.valueOf(start)).param("count", String.valueOf(count));
        return request;
    }

    public static BaseApiRequest<ResultSet<Doulist>> getUserDoulists(long userId, int start,
            int count, Response.Listener<ResultSet<Doulist>> listener,
            Response.ErrorListener errorListener) {
        // Builds the same request as getUserDoulist under a second name.
        return getUserDoulist(userId, start, count, listener, errorListener);
    }

    public static BaseApiRequest<ResultSet<Story>> getUserStories(long userId, UserStoryType type,
            int start, int count, Response.Listener<ResultSet<Story>> listener,
            Response.ErrorListener errorListener) {
        // Stories the user created or liked, chosen by UserStoryType.
        BaseApiRequest<ResultSet<Story>> request = authed(GET, "/user/" + userId + "/stories",
                new TypeToken<ResultSet<Story>>() {}.getType(), listener, errorListener);
        request.param("type", type == UserStoryType.LIKES ? "likes" : "created")
                .param("start", String.valueOf(start)).param("count", String.valueOf(count));
        return request;
    }

    /** The doulists a user follows; page counts from 0. */
    public static BaseApiRequest<ResultSet<Doulist>> getSubscription(long userId, int page,
            int pageSize, Response.Listener<ResultSet<Doulist>> listener,
            Response.ErrorListener errorListener) {
        BaseApiRequest<ResultSet<Doulist>> request = authed(GET, "/user/" + userId + "/subscriptions",
                new TypeToken<ResultSet<Doulist>>() {}.getType(), listener, errorListener);
        // page × pageSize gives the offset; for example, page 3 with pageSize 10 asks for items
        // from 30 onward.
        request.param("start", String.valueOf(page * pageSize))
                .param("count", String.valueOf(pageSize));
        return request;
    }

    // doulists

    public static BaseApiRequest<Doulist> getDoulist(String doulistId,
            Response.Listener<Doulist> listener, Response.ErrorListener errorListener) {
        return authed(GET, "/doulist/" + enc(doulistId), Doulist.class, listener, errorListener);
    }

    public static BaseApiRequest<Doulist> createDoulist(String title, String desc,
            Response.Listener<Doulist> listener, Response.ErrorListener errorListener) {
        // title and desc go in the form body, and the reply is the new Doulist.
        BaseApiRequest<Doulist> request = authed(POST, "/doulists", Doulist.class, listener,
                errorListener);
        request.form("title", title).form("desc", desc);
        return request;
    }

    public static BaseApiRequest<ResultSet<Story>> getDoulistItem(String doulistId, int start,
            int count, Response.Listener<ResultSet<Story>> listener,
            Response.ErrorListener errorListener) {
        // Stories in a doulist, paged by item offset.
        BaseApiRequest<ResultSet<Story>> request = authed(GET, "/doulist/" + enc(doulistId) + "/items",
                new TypeToken<ResultSet<Story>>() {}.getType(), listener, errorListener);
        request.param("start", String.valueOf(start)).param("count", String.valueOf(count));
        return request;
    }

    public static BaseApiRequest<Doulist> addDoulistItem(String doulistId, String storyId,
            Response.Listener<Doulist> listener, Response.ErrorListener errorListener) {
        // The story id goes in the form body here but in the path when removing an item.
        BaseApiRequest<Doulist> request = authed(POST, "/doulist/" + enc(doulistId) + "/items",
                Doulist.class, listener, errorListener);
        request.form("story_id", storyId);
        return request;
    }

    public static BaseApiRequest<Doulist> removeDoulistItem(String doulistId, String storyId,
            Response.Listener<Doulist> listener, Response.ErrorListener errorListener) {
        // Both ids are encoded into the path.
        return authed(DELETE, "/doulist/" + enc(doulistId) + "/items/" + enc(storyId),
                Doulist.class, listener, errorListener);
    }

    public static BaseApiRequest<Doulist> subscribeDoulist(String doulistId, String userId,
            Response.Listener<Doulist> listener, Response.ErrorListener errorListener) {
        // Follow and unfollow share one path as POST and DELETE, with user_id in the form body or
        // the query string respectively.
        BaseApiRequest<Doulist> request = authed(POST, "/doulist/" + enc(doulistId) + "/subscribe",
                Doulist.class, listener, errorListener);
        request.form("user_id", userId);
        return request;
    }

    public static BaseApiRequest<Doulist> unsubscribeDoulist(String doulistId, String userId,
            Response.Listener<Doulist> listener, Response.ErrorListener errorListener) {
        BaseApiRequest<Doulist> request = authed(DELETE, "/doulist/" + enc(doulistId) + "/subscribe",
                Doulist.class, listener, errorListener);
        request.param("user_id", userId);
        return request;
    }

    // publishing: parse a pasted link, fetch the item, upload its pictures, publish

    public static BaseApiRequest<PublishUrl> getParsedUrl(String url,
            Response.Listener<PublishUrl> listener, Response.ErrorListener errorListener) {
        // The first step of publishing: the pasted text goes up as url, and the reply's url is the
        // product link to hand to getFetchItem.
        BaseApiRequest<PublishUrl> request = authed(GET, "/publish/parse", PublishUrl.class,
                listener, errorListener);
        request.param("url", url);
        return request;
    }

    public static BaseApiRequest<Create> getFetchItem(String url, Response.Listener<Create> listener,
            Response.ErrorListener errorListener) {
        // Returns the Create whose categoryId, commodityItemId and displayPrice startPublish later
        // sends.
        BaseApiRequest<Create> request = authed(GET, "/publish/item", Create.class, listener,
                errorListener);
        request.param("url", url);
        return request;
    }

    public static BaseApiRequest<UploadPictureResponce> uploadAPicture(String pictureUrl,
            String signature, String loadedUrl, Response.Listener<UploadPictureResponce> listener,
            Response.ErrorListener errorListener) {
        // One picture per request; pictureUrl, signature and loadedUrl are sent as the form fields
        // url, signature and loaded_url.
        BaseApiRequest<UploadPictureResponce> request = authed(POST, "/publish/picture",
                UploadPictureResponce.class, listener, errorListener);
        request.form("url", pictureUrl).form("signature", signature).form("loaded_url", loadedUrl);
        return request;
    }

    /** imageList: the uploaded pictures' pids, comma-joined, cover first. */
    public static BaseApiRequest<Story> startPublish(Create create, String title, String desc,
            String imageList, String loadedUrl, Response.Listener<Story> listener,
            Response.ErrorListener errorListener) {
        BaseApiRequest<Story> request = authed(POST, "/publish/story", Story.class, listener,
                errorListener);
        // The link goes up as url, and the category, item id and price come from the fetched
        // Create, so startPublish needs the result of getFetchItem.
        request.form("title", title).form("desc", desc).form("image_list", imageList)
                .form("url", loadedUrl).form("category_id", create.categoryId)
                .form("commodity_item_id", create.commodityItemId)
                .form("price", create.displayPrice);
        return request;
    }

    // app

    public static BaseApiRequest<Version> getAppVersion(Response.Listener<Version> listener,
            Response.ErrorListener errorListener) {
        // Sent without the token, like getWebPage below.
        return request(GET, "/app/version", Version.class, listener, errorListener);
    }

    public static BaseApiRequest<WebPage> getWebPage(int id, Response.Listener<WebPage> listener,
            Response.ErrorListener errorListener) {
        // The int id goes into the path unencoded.
        return request(GET, "/webpage/" + id, WebPage.class, listener, errorListener);
    }

    /** Feedback, signed in or not; contact may be null. */
    public static BaseApiRequest<JSONObject> sendFeedback(String content, String contact,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        BaseApiRequest<JSONObject> request = authed(POST, "/feedback", JSONObject.class, listener,
                errorListener);
        // contact is passed to form() as given, null included.
        request.form("content", content).form("contact", contact);
        return request;
    }
}
