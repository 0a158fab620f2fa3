// Stub API server: stand-in for the app's own API server, which can't be had. Plain JDK HTTP server on
// 127.0.0.1:8765 (the app's api_host setting) with the API paths ApiUtils uses under /v2, the OAuth token
// URL, /account/*, placeholder images and packages, the web pages the app's browsers open, and the push and
// artery endpoints (PushApi, ArteryApi). Data lives in memory (Store), seeded from stubs/seed.json.
// Run alone: java -cp <classes and dependencies> stubserver.StubServer
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Store.ApiException;
import stubserver.Store.Category;
import stubserver.Store.Doulist;
import stubserver.Store.Post;
import stubserver.Store.Story;
import stubserver.Store.User;

public class StubServer {

    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static StubServer sInstance;

    private final HttpServer mServer;
    private final Store mStore;
    private final File mDir;

    private StubServer(File dir) throws Exception {
        mDir = dir;
        mStore = new Store(new File(dir, "seed.json"), BASE);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        PushApi.install(mServer);
        ArteryApi.install(mServer);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** Starts the server once per JVM, from the stubs/ folder (or the one -Dstubserver.dir names). */
    public static synchronized StubServer ensureStarted() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer(new File(System.getProperty("stubserver.dir", "stubs")));
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return sInstance;
    }

    public synchronized void stop() {
        mServer.stop(0);
        synchronized (StubServer.class) {
            sInstance = null;
        }
    }

    public Store store() {
        return mStore;
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stub API server on " + BASE);
        Thread.currentThread().join();
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            Map<String, String> p = PushApi.parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(PushApi.parseForm(new String(PushApi.readAll(ex.getRequestBody()), "UTF-8")));
            if (path.startsWith("/img/")) {
                File f = new File(mDir, "img/" + new File(path.substring(5)).getName());
                if (!f.isFile()) throw Store.notFound("image");
                reply(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                return;
            }
            if (path.equals("/d/app") || mStore.apps.toString().contains("\"" + BASE + path + "\"")) {
                reply(ex, 200, "application/vnd.android.package-archive", placeholderPackage(path));
                return;
            }
            Object answer;
            synchronized (mStore) {
                answer = route(method, path, p, ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (answer instanceof String) {
                reply(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes("UTF-8"));
            } else {
                reply(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson((JsonElement) answer).getBytes("UTF-8"));
            }
        } catch (ApiException e) {
            JsonObject o = new JsonObject();
            o.addProperty("code", e.code);
            o.addProperty("msg", e.getMessage());
            o.addProperty("request", method + " " + path);
            reply(ex, e.status, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "application/json; charset=utf-8",
                    ("{\"code\":500,\"msg\":\"internal error\",\"request\":\"" + path + "\"}").getBytes("UTF-8"));
        }
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The update's and the recommended apps' package: a placeholder zip that names what it stands for. */
    private static byte[] placeholderPackage(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("placeholder.txt"));
        zip.write(("placeholder package for " + path + "\n").getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    private static ApiException wrongMethod() {
        return new ApiException(405, 1004, "method not allowed");
    }

    /** The answer: a JSON element, or a String of HTML. */
    private Object route(String method, String path, Map<String, String> p, String authorization) {
        Store s = mStore;
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        String head = seg[0], id = seg.length > 1 ? seg[1] : null, sub = seg.length > 2 ? seg[2] : "";
        boolean get = method.equals("GET"), post = method.equals("POST"), delete = method.equals("DELETE");
        if (path.equals("/service/auth2/token")) {
            if (!post) throw wrongMethod();
            return s.grant(p);
        }
        if (path.equals("/account/send_mobile_confirm")) return s.sendMobileConfirm(p);
        if (path.equals("/account/register_with_mobile_confirm")) return s.registerWithMobileConfirm(p);
        if (path.equals("/account/signup")) return post ? Pages.signedUp(s.signup(p)) : Pages.signup();
        if (path.equals("/app/android/dongxi")) return Pages.apps(s.apps);
        if (head.equals("page") && id != null) return Pages.page(find(s.webpages, id));
        if (head.equals("purchase") && id != null) return Pages.purchase(s.story(id));
        if (head.equals("story") && id != null) return Pages.story(s.story(id));
        if (head.equals("item") && id != null) return Pages.item(s.product(BASE + path));
        if (!head.equals("v2") || seg.length < 2) throw new ApiException(404, 1000, "no such api");

        if (p.containsKey("apiKey") && !s.clientId.equals(p.get("apiKey")))
            throw new ApiException(400, 104, "invalid_apikey");
        User viewer = s.viewer(authorization);
        // shift past "v2"
        head = seg[1];
        id = seg.length > 2 ? seg[2] : null;
        sub = seg.length > 3 ? seg[3] : "";
        int start = num(p.get("start"), 0), count = num(p.get("count"), 20);

        switch (head) {
            case "feed": {
                List<Object> items = new ArrayList<Object>(s.stories.values());
                for (Doulist d : s.doulists.values()) if (!d.items.isEmpty()) items.add(d);
                return feed(items, p, viewer);
            }
            case "categories": {
                JsonArray data = new JsonArray();
                for (Category c : s.categories.values()) if (c.parent == null) data.add(category(c));
                return page(data, 0, data.size());
            }
            case "category": {
                Category c = s.category(id);
                if (sub.equals("children")) {
                    JsonArray data = new JsonArray();
                    for (String child : c.children) data.add(category(s.categories.get(child)));
                    return page(data, 0, data.size());
                }
                if (sub.equals("feed")) {
                    List<Object> items = new ArrayList<Object>();
                    for (Story st : s.stories.values()) if (s.subtree(c.id).contains(st.category)) items.add(st);
                    return feed(items, p, viewer);
                }
                if (sub.equals("hot")) {
                    List<Doulist> hot = new ArrayList<>();
                    for (Doulist d : s.doulists.values())
                        for (String sid : d.items)
                            if (!hot.contains(d) && s.subtree(c.id).contains(s.stories.get(sid).category)) hot.add(d);
                    Collections.sort(hot, Comparator.comparingInt((Doulist d) -> -d.followers.size()));
                    JsonArray doulists = new JsonArray(), categories = new JsonArray();
                    for (Doulist d : hot) doulists.add(doulist(d, viewer));
                    for (String child : c.children) categories.add(category(s.categories.get(child)));
                    JsonObject o = new JsonObject();
                    o.add("hot_doulists", page(doulists, 0, 2));
                    o.add("hot_categories", page(categories, 0, categories.size()));
                    return o;
                }
                break;
            }
            case "story": {
                Story st = s.story(id);
                if (sub.isEmpty() && get) return story(st, viewer);
                if (sub.equals("like")) {
                    if (post) s.like(Store.signedIn(viewer), st);
                    else if (delete) s.unlike(Store.signedIn(viewer), st);
                    else throw wrongMethod();
                    return story(st, viewer);
                }
                if (sub.equals("comments")) {
                    if (post) return post(s.addPost(st, Store.signedIn(viewer).id, Store.require(p, "text"), null), viewer);
                    JsonArray data = new JsonArray();
                    for (Post po : st.posts) data.add(post(po, viewer));
                    return page(data, start, count);
                }
                break;
            }
            case "post": {
                Post po = s.posts.get(id);
                if (po == null) throw Store.notFound("post " + id);
                if (!sub.equals("useful")) break;
                if (post) po.useful.add(Store.signedIn(viewer).id);
                else if (delete) po.useful.remove(Store.signedIn(viewer).id);
                else throw wrongMethod();
                return post(po, viewer);
            }
            case "user": {
                User u = s.user(id);
                JsonArray data = new JsonArray();
                if (sub.isEmpty()) return user(u, viewer);
                if (sub.equals("doulists")) {
                    for (Doulist d : reversed(s.doulists.values())) if (d.owner == u.id) data.add(doulist(d, viewer));
                } else if (sub.equals("subscriptions")) {
                    for (String did : u.follows) data.add(doulist(s.doulists.get(did), viewer));
                } else if (sub.equals("stories")) {
                    if ("likes".equals(p.get("type"))) {
                        for (String sid : u.likes) data.add(story(s.stories.get(sid), viewer));
                    } else {
                        for (Story st : reversed(s.stories.values())) if (st.author == u.id) data.add(story(st, viewer));
                    }
                } else {
                    break;
                }
                return page(data, start, count);
            }
            case "doulists": {
                if (!post) throw wrongMethod();
                return doulist(s.createDoulist(Store.signedIn(viewer), Store.require(p, "title"), p.get("desc")), viewer);
            }
            case "doulist": {
                Doulist d = s.doulist(id);
                if (sub.isEmpty() && get) return doulist(d, viewer);
                if (sub.equals("items")) {
                    if (post) {
                        Doulist own = s.ownDoulist(Store.signedIn(viewer), id);
                        String sid = s.story(Store.require(p, "story_id")).id;
                        if (!own.items.contains(sid)) own.items.add(0, sid);
                        own.time = Store.now();
                        return doulist(own, viewer);
                    }
                    if (delete && seg.length > 4) {
                        Doulist own = s.ownDoulist(Store.signedIn(viewer), id);
                        if (!own.items.remove(seg[4])) throw Store.notFound("story " + seg[4] + " in doulist " + id);
                        return doulist(own, viewer);
                    }
                    JsonArray data = new JsonArray();
                    for (String sid : d.items) data.add(story(s.stories.get(sid), viewer));
                    return page(data, start, count);
                }
                if (sub.equals("subscribe")) {
                    User u = Store.signedIn(viewer);
                    if (p.get("user_id") != null && !p.get("user_id").equals(String.valueOf(u.id)))
                        throw new ApiException(403, 1003, "can only follow for yourself");
                    if (post) s.follow(u, d);
                    else if (delete) s.unfollow(u, d);
                    else throw wrongMethod();
                    return doulist(d, viewer);
                }
                break;
            }
            case "search": {
                String type = p.get("type");
                String[] words = Store.require(p, "q").toLowerCase().trim().split("\\s+");
                JsonArray shows = new JsonArray(), doulists = new JsonArray();
                if (!"doulist".equals(type))
                    for (Story st : reversed(s.stories.values()))
                        if (matches(words, st.title, st.text)) shows.add(story(st, viewer));
                if (!"story".equals(type))
                    for (Doulist d : reversed(s.doulists.values()))
                        if (matches(words, d.title, d.desc)) doulists.add(doulist(d, viewer));
                JsonObject o = new JsonObject();
                o.add("shows", page(shows, start, count));
                o.add("articles", page(new JsonArray(), 0, count));
                o.add("doulists", page(doulists, start, count));
                return o;
            }
            case "promotions": {
                JsonArray data = new JsonArray();
                for (JsonElement e : s.promotions) {
                    JsonElement channel = e.getAsJsonObject().get("channel");
                    if (channel == null ? p.get("channel") == null : channel.getAsString().equals(p.get("channel")))
                        data.add(e);
                }
                return page(data, 0, data.size());
            }
            case "publish": {
                User u = Store.signedIn(viewer);
                if (id == null) break;
                if (id.equals("parse")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("url", s.parseLink(Store.require(p, "url")));
                    return o;
                }
                if (id.equals("item")) {
                    String url = Store.require(p, "url");
                    JsonObject product = s.product(url);
                    JsonObject o = new JsonObject();
                    o.add("title", product.get("title"));
                    o.add("category_id", product.get("category"));
                    o.add("commodity_item_id", product.get("id"));
                    o.add("display_price", product.get("price"));
                    boolean isNew = true;
                    for (Story st : s.stories.values()) if (url.equals(st.product)) isNew = false;
                    o.addProperty("is_new_item", isNew);
                    JsonArray pics = new JsonArray(), sigs = new JsonArray();
                    for (JsonElement c : product.getAsJsonArray("pics")) {
                        String pic = BASE + "/img/" + c.getAsString() + ".png";
                        pics.add(pic);
                        sigs.add(s.pictureSignature(pic));
                    }
                    o.add("pics", pics);
                    o.add("pics_signatures", sigs);
                    return o;
                }
                if (id.equals("picture") && post) {
                    JsonObject o = new JsonObject();
                    o.addProperty("pid", s.uploadPicture(Store.require(p, "url"), p.get("signature")));
                    o.addProperty("r", 0);
                    return o;
                }
                if (id.equals("story") && post) return story(s.publish(u, p), viewer);
                break;
            }
            case "app":
                if ("version".equals(id)) return s.version;
                break;
            case "webpage": {
                JsonObject page = find(s.webpages, id);
                JsonObject o = new JsonObject();
                o.add("id", page.get("id"));
                o.add("title", page.get("title"));
                o.addProperty("url", BASE + "/page/" + id);
                return o;
            }
            case "feedback": {
                if (!post) throw wrongMethod();
                Store.require(p, "content");
                JsonObject o = new JsonObject();
                o.addProperty("r", 0);
                return o;
            }
            default:
        }
        throw new ApiException(404, 1000, "no such api: " + method + " " + path);
    }

    private static int num(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw Store.badRequest(1002, "not a number: " + value);
        }
    }

    private static <T> List<T> reversed(java.util.Collection<T> values) {
        List<T> list = new ArrayList<>(values);
        Collections.reverse(list);
        return list;
    }

    private static boolean matches(String[] words, String... fields) {
        String text = "";
        for (String f : fields) text += " " + (f == null ? "" : f.toLowerCase());
        for (String w : words) if (!text.contains(w)) return false;
        return true;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw Store.notFound("page " + id);
    }

    /** ResultSet: count, start, total, data. */
    private static JsonObject page(JsonArray all, int start, int count) {
        JsonArray data = new JsonArray();
        for (int i = Math.max(start, 0); i < all.size() && data.size() < count; i++) data.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("count", data.size());
        o.addProperty("start", start);
        o.addProperty("total", all.size());
        o.add("data", data);
        return o;
    }

    /** Newest first, the items before the until_id cursor (a feed id; none or 0 for the top). */
    private JsonObject feed(List<Object> items, Map<String, String> p, User viewer) {
        long until = num(p.get("until_id"), 0);
        List<Object> sorted = new ArrayList<>(items);
        Collections.sort(sorted, Comparator.comparingLong((Object o) -> -fid(o)));
        JsonArray data = new JsonArray();
        for (Object o : sorted)
            if (until <= 0 || fid(o) < until)
                data.add(o instanceof Story ? story((Story) o, viewer) : doulist((Doulist) o, viewer));
        JsonObject o = page(data, 0, num(p.get("count"), 20));
        o.addProperty("total", sorted.size());
        return o;
    }

    private static long fid(Object o) {
        return o instanceof Story ? ((Story) o).fid : ((Doulist) o).fid;
    }

    // models as the app's Gson reads them

    private static JsonObject image(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        JsonArray size = new JsonArray();
        size.add(120);
        size.add(120);
        o.add("size", size);
        return o;
    }

    private static JsonObject pictureSet(String url) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"small", "medium", "large", "slarge", "xlarge"}) o.add(key, image(url));
        return o;
    }

    private JsonObject category(Category c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("picture", BASE + "/img/" + c.color + ".png");
        o.addProperty("is_leaf", c.children.isEmpty());
        return o;
    }

    private JsonObject user(User u, User viewer) {
        int stories = 0, doulists = 0, gainedLikes = 0, gainedFollows = 0;
        for (Story st : mStore.stories.values())
            if (st.author == u.id) {
                stories++;
                gainedLikes += st.likers.size();
            }
        for (Doulist d : mStore.doulists.values())
            if (d.owner == u.id) {
                doulists++;
                gainedFollows += d.followers.size();
            }
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("uid", u.name);
        o.addProperty("name", u.name);
        o.addProperty("url", BASE + "/user/" + u.id);
        o.addProperty("avatar", BASE + "/img/" + u.color + ".png");
        o.addProperty("large_avatar", BASE + "/img/" + u.color + ".png");
        o.addProperty("is_suicide", false);
        o.addProperty("story_count", stories);
        o.addProperty("doulist_count", doulists);
        o.addProperty("likes_count", u.likes.size());
        o.addProperty("subscribe_count", u.follows.size());
        o.addProperty("is_following", false);
        o.addProperty("has_full_info", true);
        o.addProperty("gained_likes_count", gainedLikes);
        o.addProperty("gained_subscribe_count", gainedFollows);
        return o;
    }

    private JsonObject story(Story st, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", st.id);
        o.addProperty("fid", String.valueOf(st.fid));
        o.addProperty("feed_type", "story");
        o.addProperty("title", st.title);
        o.addProperty("text", st.text);
        o.addProperty("url", BASE + "/story/" + st.id);
        o.addProperty("platform_name", st.platform);
        o.addProperty("ref", "feed");
        o.addProperty("price", st.price);
        o.addProperty("share_reason", st.text);
        o.addProperty("likes_count", st.likers.size());
        o.addProperty("posts_count", st.posts.size());
        o.addProperty("collects_count", mStore.collects(st));
        o.addProperty("purchase_url", BASE + "/purchase/" + st.id);
        o.addProperty("is_liked", viewer != null && st.likers.contains(viewer.id));
        o.addProperty("creation_time", st.time);
        o.add("author", user(mStore.users.get(st.author), viewer));
        JsonArray pictures = new JsonArray();
        for (String pic : st.pics) pictures.add(pictureSet(pic));
        o.add("pictures", pictures);
        return o;
    }

    private JsonObject doulist(Doulist d, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("fid", String.valueOf(d.fid));
        o.addProperty("feed_type", "doulist");
        o.addProperty("title", d.title);
        o.addProperty("desc", d.desc);
        o.addProperty("url", BASE + "/doulist/" + d.id);
        o.addProperty("ref", "feed");
        o.addProperty("follows_count", d.followers.size());
        o.addProperty("items_count", d.items.size());
        o.addProperty("is_subscribed", viewer != null && d.followers.contains(viewer.id));
        o.addProperty("update_time", d.time);
        o.add("owner", user(mStore.users.get(d.owner), viewer));
        o.add("picture", pictureSet(d.items.isEmpty() ? BASE + "/img/grey.png" : mStore.stories.get(d.items.get(0)).pics.get(0)));
        return o;
    }

    private JsonObject post(Post po, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", po.id);
        o.addProperty("story_id", po.story);
        o.addProperty("text", po.text);
        o.addProperty("url", BASE + "/story/" + po.story + "#post-" + po.id);
        o.add("author", user(mStore.users.get(po.author), viewer));
        o.addProperty("useful_count", po.useful.size());
        o.addProperty("comment_count", 0);
        o.addProperty("creation_time", po.time);
        o.addProperty("update_time", po.time);
        o.addProperty("is_voted_useful", viewer != null && po.useful.contains(viewer.id));
        return o;
    }

    /** The web pages the app's browsers open. */
    static class Pages {
        private static String esc(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        private static String html(String title, String body) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        }

        static String page(JsonObject page) {
            return html(page.get("title").getAsString(), "<p>" + esc(page.get("body").getAsString()) + "</p>");
        }

        static String story(Story st) {
            return html(st.title, "<p>" + esc(st.text) + "</p><p>" + esc(st.price) + "</p>");
        }

        static String item(JsonObject product) {
            return html(product.get("title").getAsString(), "<p>" + esc(product.get("price").getAsString()) + "</p>");
        }

        static String purchase(Story st) {
            return html(st.title, "<p>" + esc(st.platform) + " " + esc(st.price) + "</p>"
                    + "<button id=\"buy\" onclick=\"this.innerHTML='Ordered'\">Buy</button>");
        }

        /** Phone signup shown first; #switch-to-email (the app clicks it through $) shows the e-mail form. */
        static String signup() {
            return html("Sign up", "<script>function $(q){var e=document.querySelector(q);"
                    + "return {trigger:function(){if(e)e.click();}};}</script>"
                    + "<div id=\"phone\">Sign up with your phone in the app. "
                    + "<a id=\"switch-to-email\" href=\"#\" onclick=\"document.getElementById('phone').style.display='none';"
                    + "document.getElementById('email').style.display='block';return false;\">Use e-mail</a></div>"
                    + "<form id=\"email\" style=\"display:none\" method=\"post\" action=\"/account/signup\">"
                    + "<input name=\"email\" placeholder=\"e-mail\"><input name=\"name\" placeholder=\"name\">"
                    + "<input name=\"password\" type=\"password\" placeholder=\"password\"><button>Sign up</button></form>");
        }

        static String signedUp(String code) {
            return html("Signed up", "<p>Your authorization code: <b id=\"code\">" + esc(code) + "</b></p>");
        }

        /** Recommended apps; the app calls getPkg() and answers through setDownloadStatus(installed[]). */
        static String apps(JsonArray apps) {
            StringBuilder list = new StringBuilder("<ul>");
            JsonArray pkgs = new JsonArray();
            for (int i = 0; i < apps.size(); i++) {
                JsonObject a = apps.get(i).getAsJsonObject();
                pkgs.add(a.get("package"));
                list.append("<li>").append(esc(a.get("name").getAsString())).append(" <a id=\"app").append(i)
                        .append("\" href=\"").append(esc(a.get("url").getAsString())).append("\">Download</a></li>");
            }
            return html("Recommended apps", list + "</ul><script>function getPkg(){return '" + pkgs + "';}"
                    + "function setDownloadStatus(s){for(var i=0;i<s.length;i++){var a=document.getElementById('app'+i);"
                    + "if(a&&s[i])a.innerHTML='Installed';}}</script>");
        }
    }
}
