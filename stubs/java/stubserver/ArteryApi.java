// Stub API server: the Artery SDK's HTTP endpoints (stand-in for the push servers that can't be had).
// POST /api/register_android_device gives each device a client id; POST /api/message_feedback records when
// messages reached a device. Both check ck = SHA-1(device_id + salt), as the SDK computes it. Data stays in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArteryApi {
    /** The salt the SDK's Privacy.CK_SALT holds. */
    static final String CK_SALT = "YOUR_CK_SALT";

    private static final Map<String, String> sClientIds = new HashMap<>();
    private static final Map<String, List<String>> sReached = new HashMap<>();

    public static void install(HttpServer server) {
        server.createContext("/api/register_android_device", ArteryApi::register);
        server.createContext("/api/message_feedback", ArteryApi::feedback);
    }

    /** "id@reach time" of each message the device reported, in order. */
    public static synchronized List<String> reached(String deviceId) {
        List<String> list = sReached.get(deviceId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private static void register(HttpExchange ex) throws IOException {
        Map<String, String> form = checkedForm(ex);
        if (form == null) {
            return;
        }
        String deviceId = form.get("device_id");
        String clientId;
        synchronized (ArteryApi.class) {
            clientId = sClientIds.get(deviceId);
            if (clientId == null) {
                // MQTT 3.1 allows client ids of up to 23 characters
                clientId = "a" + sha1("client" + deviceId).substring(0, 22);
                sClientIds.put(deviceId, clientId);
            }
        }
        reply(ex, 200, "{\"client_id\":\"" + clientId + "\"}");
    }

    private static void feedback(HttpExchange ex) throws IOException {
        Map<String, String> form = checkedForm(ex);
        if (form == null) {
            return;
        }
        List<String> ids = split(form.get("message_ids"));
        List<String> times = split(form.get("reach_times"));
        if (ids.size() != times.size()) {
            reply(ex, 400, "{\"msg\":\"message_ids and reach_times differ in length\"}");
            return;
        }
        synchronized (ArteryApi.class) {
            List<String> list = sReached.get(form.get("device_id"));
            if (list == null) {
                list = new ArrayList<>();
                sReached.put(form.get("device_id"), list);
            }
            for (int i = 0; i < ids.size(); i++) {
                list.add(ids.get(i) + "@" + times.get(i));
            }
        }
        reply(ex, 200, "{\"count\":" + ids.size() + "}");
    }

    /** The posted form, or null after answering a wrong method, a missing device id or a wrong ck. */
    private static Map<String, String> checkedForm(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"msg\":\"POST only\"}");
            return null;
        }
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            reply(ex, 400, "{\"msg\":\"device_id missing\"}");
            return null;
        }
        if (!sha1(deviceId + CK_SALT).equals(form.get("ck"))) {
            reply(ex, 403, "{\"msg\":\"bad ck\"}");
            return null;
        }
        return form;
    }

    private static List<String> split(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            for (String s : value.split(",")) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
