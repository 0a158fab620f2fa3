// Stub API server: the app's data, kept in memory and seeded from stubs/seed.json (stand-in for the
// app's own API server, which can't be had). Users, tokens, categories, stories, comments, doulists,
// promotions, pages and the publish drafts; every change (likes, comments, doulists, follows,
// publishing, registration) stays until the server stops.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** An error as the app's ApiError reads it. */
    public static class ApiException extends RuntimeException {
        final int status, code;

        ApiException(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static class User {
        long id;
        String name, password, phone, color;
        Set<String> likes = new LinkedHashSet<>(), follows = new LinkedHashSet<>();
    }

    static class Story {
        String id, title, text, price, platform, category, product, time;
        long fid, author;
        List<String> pics = new ArrayList<>();
        Set<Long> likers = new LinkedHashSet<>();
        List<Post> posts = new ArrayList<>();
    }

    static class Post {
        String id, story, text, time;
        long author;
        Set<Long> useful = new LinkedHashSet<>();
    }

    static class Doulist {
        String id, title, desc, time;
        long fid, owner;
        List<String> items = new ArrayList<>();
        Set<Long> followers = new LinkedHashSet<>();
    }

    static class Category {
        String id, name, color, parent;
        List<String> children = new ArrayList<>();
    }

    static class Token {
        long user, expires;
        String access, refresh;
    }

    final String clientId, clientSecret;
    final long expiresIn;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Story> stories = new LinkedHashMap<>();
    final Map<String, Doulist> doulists = new LinkedHashMap<>();
    final Map<String, Post> posts = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, Long> loginCodes = new HashMap<>(), authCodes = new HashMap<>(), openids = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), pictures = new HashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final JsonArray promotions, webpages, apps;
    final JsonObject version;
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 1000, mNextFid;

    Store(File seedFile, String base) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8")
                .replace("{host}", base)).getAsJsonObject();
        clientId = seed.get("client_id").getAsString();
        clientSecret = seed.get("client_secret").getAsString();
        expiresIn = seed.get("expires_in").getAsLong();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.name = str(o, "name");
            u.password = str(o, "password");
            u.phone = str(o, "phone");
            u.color = str(o, "color");
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) addCategory(e.getAsJsonObject(), null);
        for (JsonElement e : seed.getAsJsonArray("products")) products.put(str(e.getAsJsonObject(), "url"), e.getAsJsonObject());
        // stories and doulists share the feed, so both take their fid from one counter in seed order
        for (JsonElement e : seed.getAsJsonArray("feed")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("items")) {
                Doulist d = new Doulist();
                d.id = str(o, "id");
                d.title = str(o, "title");
                d.desc = str(o, "desc");
                d.owner = o.get("owner").getAsLong();
                d.time = str(o, "time");
                d.fid = ++mNextFid;
                for (JsonElement i : o.getAsJsonArray("items")) d.items.add(i.getAsString());
                for (JsonElement i : o.getAsJsonArray("followers")) follow(users.get(i.getAsLong()), d);
                doulists.put(d.id, d);
            } else {
                Story s = new Story();
                s.id = str(o, "id");
                s.title = str(o, "title");
                s.text = str(o, "text");
                s.price = str(o, "price");
                s.platform = str(o, "platform");
                s.category = str(o, "category");
                s.product = str(o, "product");
                s.time = str(o, "time");
                s.author = o.get("author").getAsLong();
                s.fid = ++mNextFid;
                for (JsonElement i : o.getAsJsonArray("pics")) s.pics.add(base + "/img/" + i.getAsString() + ".png");
                for (JsonElement i : o.getAsJsonArray("likers")) like(users.get(i.getAsLong()), s);
                stories.put(s.id, s);
                for (JsonElement i : o.getAsJsonArray("comments")) {
                    JsonObject c = i.getAsJsonObject();
                    addPost(s, c.get("author").getAsLong(), str(c, "text"), str(c, "time"));
                }
            }
        }
        promotions = seed.getAsJsonArray("promotions");
        webpages = seed.getAsJsonArray("webpages");
        apps = seed.getAsJsonArray("apps");
        version = seed.getAsJsonObject("version");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void addCategory(JsonObject o, String parent) {
        Category c = new Category();
        c.id = str(o, "id");
        c.name = str(o, "name");
        c.color = str(o, "color");
        c.parent = parent;
        categories.put(c.id, c);
        if (parent != null) categories.get(parent).children.add(c.id);
        if (o.has("children"))
            for (JsonElement e : o.getAsJsonArray("children")) addCategory(e.getAsJsonObject(), c.id);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String newId() {
        return String.valueOf(++mNextId);
    }

    String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(Integer.toHexString(mRandom.nextInt(16)));
        return sb.toString();
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ApiException notFound(String what) {
        return new ApiException(404, 1001, what + " not found");
    }

    static ApiException badRequest(int code, String msg) {
        return new ApiException(400, code, msg);
    }

    // accounts and tokens

    void checkClient(Map<String, String> p) {
        if (!clientId.equals(p.get("client_id")) || !clientSecret.equals(p.get("client_secret")))
            throw new ApiException(401, 101, "invalid_client");
    }

    /** The token reply the OAuth endpoint gives. */
    JsonObject issueToken(long userId) {
        Token t = new Token();
        t.user = userId;
        t.access = randomToken();
        t.refresh = randomToken();
        t.expires = System.currentTimeMillis() + expiresIn * 1000;
        tokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        JsonObject o = new JsonObject();
        o.addProperty("douban_user_id", userId);
        o.addProperty("access_token", t.access);
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("expires_in", expiresIn);
        return o;
    }

    JsonObject grant(Map<String, String> p) {
        checkClient(p);
        String type = require(p, "grant_type");
        Long userId;
        switch (type) {
            case "password":
                userId = null;
                for (User u : users.values())
                    if (p.get("username") != null && (p.get("username").equals(u.name) || p.get("username").equals(u.phone))
                            && u.password != null && u.password.equals(p.get("password")))
                        userId = u.id;
                if (userId == null) throw badRequest(120, "username_password_mismatch");
                break;
            case "openid":
                String openidType = require(p, "openid_type");
                if (!openidType.equals("103") && !openidType.equals("104")) throw badRequest(121, "unsupported openid_type");
                require(p, "openid_access_token");
                String key = openidType + ":" + require(p, "openid");
                userId = openids.get(key);
                if (userId == null) {
                    userId = addUser((openidType.equals("103") ? "qq_" : "weibo_") + p.get("openid"), null, null).id;
                    openids.put(key, userId);
                }
                break;
            case "web_register":
                userId = loginCodes.remove(require(p, "login_code"));
                if (userId == null) throw badRequest(122, "invalid_login_code");
                break;
            case "authorization_code":
                userId = authCodes.remove(require(p, "code"));
                if (userId == null) throw badRequest(123, "invalid_authorization_code");
                break;
            case "refresh_token":
                Token old = refreshTokens.remove(require(p, "refresh_token"));
                if (old == null) throw badRequest(124, "invalid_refresh_token");
                tokens.remove(old.access);
                userId = old.user;
                break;
            default:
                throw badRequest(125, "unsupported_grant_type");
        }
        return issueToken(userId);
    }

    User addUser(String name, String password, String phone) {
        for (User u : users.values())
            if (u.name.equals(name)) throw badRequest(130, "name already taken");
        User u = new User();
        u.id = Long.parseLong(newId());
        u.name = name;
        u.password = password;
        u.phone = phone;
        u.color = "grey";
        users.put(u.id, u);
        return u;
    }

    /** The confirm number goes out by "SMS", here the server's console. */
    JsonObject sendMobileConfirm(Map<String, String> p) {
        checkClient(p);
        String phone = require(p, "phone");
        if (!phone.matches("\\+?\\d{6,15}")) throw badRequest(131, "invalid phone number");
        String code = String.format("%06d", mRandom.nextInt(1000000));
        smsCodes.put(code, phone);
        System.out.println("[stub sms] confirm number for " + phone + ": " + code);
        JsonObject o = new JsonObject();
        o.addProperty("r", 0);
        return o;
    }

    /** The confirm number last sent to a phone: the SMS its owner reads. */
    public synchronized String smsFor(String phone) {
        for (Map.Entry<String, String> e : smsCodes.entrySet()) if (e.getValue().equals(phone)) return e.getKey();
        return null;
    }

    JsonObject registerWithMobileConfirm(Map<String, String> p) {
        checkClient(p);
        String phone = smsCodes.get(require(p, "confirm_no"));
        if (phone == null) throw badRequest(132, "invalid confirm number");
        if (require(p, "password").length() < 6) throw badRequest(133, "password too short");
        User u = addUser(require(p, "name"), p.get("password"), phone);
        smsCodes.remove(p.get("confirm_no"));
        String code = randomToken();
        loginCodes.put(code, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("login_code", code);
        return o;
    }

    /** The signup web page's form: a new user and an authorization code for the app. */
    String signup(Map<String, String> p) {
        User u = addUser(require(p, "name"), require(p, "password"), null);
        String code = randomToken();
        authCodes.put(code, u.id);
        return code;
    }

    /** The user a Bearer header names, or null with no header; a bad or expired token is an error. */
    User viewer(String authorization) {
        if (authorization == null) return null;
        if (!authorization.startsWith("Bearer ")) throw new ApiException(401, 103, "invalid_access_token");
        Token t = tokens.get(authorization.substring(7).trim());
        if (t == null) throw new ApiException(401, 103, "invalid_access_token");
        if (t.expires < System.currentTimeMillis()) throw new ApiException(401, 106, "access_token_has_expired");
        return users.get(t.user);
    }

    static User signedIn(User viewer) {
        if (viewer == null) throw new ApiException(401, 102, "need_login");
        return viewer;
    }

    static String require(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw badRequest(1002, "missing parameter: " + name);
        return v;
    }

    // lookups

    User user(String id) {
        User u = null;
        try {
            u = users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            // falls through to not found
        }
        if (u == null) throw notFound("user " + id);
        return u;
    }

    Story story(String id) {
        Story s = stories.get(id);
        if (s == null) throw notFound("story " + id);
        return s;
    }

    Doulist doulist(String id) {
        Doulist d = doulists.get(id);
        if (d == null) throw notFound("doulist " + id);
        return d;
    }

    Category category(String id) {
        Category c = categories.get(id);
        if (c == null) throw notFound("category " + id);
        return c;
    }

    /** A category and every category under it. */
    Set<String> subtree(String id) {
        Set<String> set = new LinkedHashSet<>();
        set.add(id);
        for (String child : category(id).children) set.addAll(subtree(child));
        return set;
    }

    // changes

    void like(User u, Story s) {
        s.likers.add(u.id);
        u.likes.add(s.id);
    }

    void unlike(User u, Story s) {
        s.likers.remove(u.id);
        u.likes.remove(s.id);
    }

    void follow(User u, Doulist d) {
        d.followers.add(u.id);
        u.follows.add(d.id);
    }

    void unfollow(User u, Doulist d) {
        d.followers.remove(u.id);
        u.follows.remove(d.id);
    }

    Post addPost(Story s, long author, String text, String time) {
        Post p = new Post();
        p.id = newId();
        p.story = s.id;
        p.author = author;
        p.text = text;
        p.time = time == null ? now() : time;
        s.posts.add(p);
        posts.put(p.id, p);
        return p;
    }

    Doulist createDoulist(User owner, String title, String desc) {
        Doulist d = new Doulist();
        d.id = newId();
        d.title = title;
        d.desc = desc;
        d.owner = owner.id;
        d.time = now();
        d.fid = ++mNextFid;
        doulists.put(d.id, d);
        return d;
    }

    Doulist ownDoulist(User u, String id) {
        Doulist d = doulist(id);
        if (d.owner != u.id) throw new ApiException(403, 1003, "not the owner of doulist " + id);
        return d;
    }

    /** How many doulists hold a story. */
    int collects(Story s) {
        int n = 0;
        for (Doulist d : doulists.values()) if (d.items.contains(s.id)) n++;
        return n;
    }

    // publishing

    /** The first link in pasted text, without its fragment. */
    String parseLink(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("https?://[^\\s#]+").matcher(text);
        if (!m.find()) throw badRequest(2001, "no link found");
        return m.group();
    }

    JsonObject product(String url) {
        JsonObject product = products.get(url.replaceAll("\\?.*", ""));
        if (product == null) throw new ApiException(404, 2002, "this shop's items are not supported");
        return product;
    }

    String pictureSignature(String url) {
        return sha1(url + ":" + clientSecret);
    }

    String uploadPicture(String url, String signature) {
        if (!pictureSignature(url).equals(signature)) throw badRequest(2003, "bad picture signature");
        String pid = "p" + newId();
        pictures.put(pid, url);
        return pid;
    }

    Story publish(User author, Map<String, String> p) {
        Story s = new Story();
        s.title = require(p, "title");
        for (String pid : require(p, "image_list").split(",")) {
            String url = pictures.get(pid.trim());
            if (url == null) throw badRequest(2004, "unknown picture " + pid);
            s.pics.add(url);
        }
        if (p.get("category_id") != null) category(p.get("category_id"));
        s.id = newId();
        s.text = p.get("desc");
        s.price = p.get("price");
        s.category = p.get("category_id");
        s.product = p.get("url");
        JsonObject product = s.product == null ? null : products.get(s.product);
        s.platform = product == null ? null : str(product, "platform");
        s.author = author.id;
        s.time = now();
        s.fid = ++mNextFid;
        stories.put(s.id, s);
        return s;
    }
}
