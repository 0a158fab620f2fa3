package com.talderex.dongxi.utility;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.app.Screens;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.Create;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.FeedItem;
import com.talderex.dongxi.model.HotContent;
import com.talderex.dongxi.model.Post;
import com.talderex.dongxi.model.PublishUrl;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.SearchResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.UploadPictureResponce;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.toolbox.RefreshTokenHelper;
import com.talderex.dongxi.toolbox.RequestManager;
import com.talderex.volley.toolbox.Reply;
import com.talderex.volley.toolbox.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each API area through ApiUtils against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    private static <T> Reply<T> reply() {
        return new Reply<T>();
    }

    private static Session signIn(String name, String password) throws Exception {
        Reply<Session> r = reply();
        Session session = r.send(ApiUtils.getLoginRequest(name, password, r, r));
        DongxiApplication.getInstance().setSession(session);
        return session;
    }

    @Test
    public void feedPagesByCursorAndMixesTypes() throws Exception {
        Reply<ResultSet<FeedItem>> r = reply();
        List<FeedItem> first = r.send(ApiUtils.getFeedRequest("0", 6, r, r)).data;
        assertEquals(6, first.size());
        boolean stories = false, doulists = false;
        for (FeedItem item : first) {
            stories |= item instanceof Story;
            doulists |= item instanceof Doulist;
        }
        assertTrue(stories && doulists);
        String cursor = first.get(5).getFeedId();
        Reply<ResultSet<FeedItem>> next = reply();
        FeedItem after = next.send(ApiUtils.getFeedRequest(cursor, 6, next, next)).data.get(0);
        assertTrue(Long.parseLong(after.getFeedId()) < Long.parseLong(cursor));
    }

    @Test
    public void categoriesChildrenAndHotContent() throws Exception {
        Reply<ResultSet<Category>> r = reply();
        Category first = r.send(ApiUtils.getPrimaryCategory(r, r)).data.get(0);
        assertFalse(first.isLeaf);
        Reply<ResultSet<Category>> children = reply();
        Category child = children.send(ApiUtils.getAllChildrenCategory(first.id, children, children)).data.get(0);
        Reply<ResultSet<Category>> leaves = reply();
        assertTrue(leaves.send(ApiUtils.getAllChildrenCategory(child.id, leaves, leaves)).data.get(0).isLeaf);

        Reply<HotContent> hot = reply();
        HotContent content = hot.send(ApiUtils.getHotContent(first.id, hot, hot));
        assertEquals(child.name, content.hotCategories.data.get(0).name);
        Reply<ResultSet<Story>> feed = reply();
        assertTrue(feed.send(ApiUtils.getHotFeed(first.id, null, 18, feed, feed)).count > 0);
    }

    @Test
    public void likesChangeCountsAndCommentsPost() throws Exception {
        signIn("bob", "bob12345");
        Reply<Story> before = reply();
        int likes = before.send(ApiUtils.getStory("4", before, before)).likesCount;
        Reply<Story> liked = reply();
        Story story = liked.send(ApiUtils.getLikeStoryRequest("4", "feed", liked, liked));
        assertEquals(likes + 1, story.likesCount);
        assertTrue(story.isLiked);
        Reply<Story> unliked = reply();
        assertEquals(likes, unliked.send(ApiUtils.getUnlikeStoryRequest("4", "feed", unliked, unliked)).likesCount);

        Reply<JSONObject> posted = reply();
        posted.send(ApiUtils.storyPost("4", "nice lamp", "feed", posted, posted));
        Reply<ResultSet<Post>> comments = reply();
        ArrayList<Post> posts = comments.send(ApiUtils.getStoryComments("4", 0, 18, comments, comments)).data;
        assertEquals("nice lamp", posts.get(posts.size() - 1).text);
        assertEquals("bob", posts.get(posts.size() - 1).author.name);
    }

    @Test
    public void doulistsCreateCollectAndFollow() throws Exception {
        Session carol = signIn("carol", "carol123");
        Reply<Doulist> created = reply();
        Doulist doulist = created.send(ApiUtils.createDoulist("Lamps", "bright", created, created));
        Reply<Doulist> added = reply();
        assertEquals(1, added.send(ApiUtils.addDoulistItem(doulist.id, "1", added, added)).itemsCount);
        Reply<ResultSet<Story>> items = reply();
        assertEquals("1", items.send(ApiUtils.getDoulistItem(doulist.id, 0, 6, items, items)).data.get(0).id);
        Reply<Doulist> removed = reply();
        assertEquals(0, removed.send(ApiUtils.removeDoulistItem(doulist.id, "1", removed, removed)).itemsCount);

        String me = String.valueOf(carol.userId);
        Reply<Doulist> followed = reply();
        assertTrue(followed.send(ApiUtils.subscribeDoulist("502", me, followed, followed)).isSubscribed);
        Reply<ResultSet<Doulist>> subscriptions = reply();
        List<Doulist> list = subscriptions.send(ApiUtils.getSubscription(carol.userId, 0, 3000, subscriptions, subscriptions)).data;
        assertEquals("502", list.get(list.size() - 1).id);
        Reply<Doulist> unfollowed = reply();
        assertFalse(unfollowed.send(ApiUtils.unsubscribeDoulist("502", me, unfollowed, unfollowed)).isSubscribed);
    }

    @Test
    public void userAndTheirLists() throws Exception {
        Reply<User> r = reply();
        User alice = r.send(ApiUtils.getUser(1, r, r));
        assertEquals("alice", alice.name);
        Reply<ResultSet<Story>> created = reply();
        ResultSet<Story> stories = created.send(ApiUtils.getUserStories(1, ApiUtils.UserStoryType.CREATED, 0, 20, created, created));
        assertEquals(alice.storyCount, stories.total);
        Reply<ResultSet<Story>> likes = reply();
        assertEquals("1", likes.send(ApiUtils.getUserStories(2, ApiUtils.UserStoryType.LIKES, 0, 20, likes, likes)).data.get(0).id);
        Reply<ResultSet<Doulist>> doulists = reply();
        assertEquals(alice.doulistCount, doulists.send(ApiUtils.getUserDoulists(1, 0, 20, doulists, doulists)).total);
    }

    @Test
    public void searchByKeyword() throws Exception {
        Reply<SearchResultSet<Story>> r = reply();
        ResultSet<Story> shows = r.send(ApiUtils.getSearchStories("T恤", 0, r, r)).shows;
        assertEquals(2, shows.total);
        assertTrue(shows.data.get(0).title.contains("T恤"));
        Reply<SearchResultSet<Doulist>> d = reply();
        assertEquals("502", d.send(ApiUtils.getSearchDoulists("数码", 0, d, d)).doulists.data.get(0).id);
    }

    @Test
    public void publishFromALinkShowsInTheFeed() throws Exception {
        signIn("dave", "dave1234");
        Reply<PublishUrl> parsed = reply();
        String url = parsed.send(ApiUtils.getParsedUrl("look " + StubServer.BASE + "/item/1003 !", parsed, parsed)).url;
        Reply<Create> fetched = reply();
        Create create = fetched.send(ApiUtils.getFetchItem(url, fetched, fetched));
        StringBuilder pids = new StringBuilder();
        for (int i = 0; i < create.pics.size(); i++) {
            Reply<UploadPictureResponce> up = reply();
            pids.append(i > 0 ? "," : "").append(up.send(ApiUtils.uploadAPicture(create.pics.get(i),
                    create.picSignatures.get(i), url, up, up)).getId());
        }
        Reply<Story> published = reply();
        Story story = published.send(ApiUtils.startPublish(create, "Board", "bamboo", pids.toString(), url, published, published));
        assertEquals(create.pics.size(), story.pictures.size());

        Reply<ResultSet<FeedItem>> feed = reply();
        assertEquals(story.getFeedId(), feed.send(ApiUtils.getFeedRequest("0", 1, feed, feed)).data.get(0).getFeedId());
    }

    @Test
    public void expiredTokenIsRefreshedThroughRelogin() throws Exception {
        Session old = signIn("alice", "alice123");
        RefreshTokenHelper.getInstance().setLastRefreshTime(System.currentTimeMillis() / 1000 - old.expiresIn);
        Reply<User> r = reply();
        RequestManager.getInstance().addRequest(ApiUtils.getUser(1, r, r));
        // relogin stores the new session, reloads the user and restarts the clock
        Screens.await("the refresh",
                () -> !RefreshTokenHelper.getInstance().isExpired(DongxiApplication.getInstance().getSession()));
        assertNotEquals(old.accessToken, DongxiApplication.getInstance().getSession().accessToken);
    }

    @Test
    public void errorsForUnknownIdsAndTokens() throws Exception {
        Reply<Story> missing = reply();
        assertEquals(404, missing.fail(ApiUtils.getStory("99999", missing, missing)).status);
        Reply<Story> anonymous = reply();
        assertEquals(401, anonymous.fail(ApiUtils.getLikeStoryRequest("1", "feed", anonymous, anonymous)).status);

        Session bad = new Session();
        bad.userId = 1;
        bad.accessToken = "revoked";
        DongxiApplication.getInstance().setSession(bad);
        Reply<User> r = reply();
        assertEquals(103, r.fail(ApiUtils.getUser(1, r, r)).code);
    }
}
