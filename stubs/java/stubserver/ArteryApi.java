// Stub API server: the Artery SDK's HTTP endpoints (stand-in for the push servers that can't be had).
// POST /api/register_android_device gives each device a client id; POST /api/message_feedback takes when
// messages reached a device. Both check ck = SHA-1(device_id + salt), as the SDK computes it. Data stays in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArteryApi {
    /** The salt the SDK's Privacy.CK_SALT holds. */
    static final String CK_SALT = "YOUR_CK_SALT";

    private static final Map<String, String> sClientIds = new HashMap<>();

    public static void install(HttpServer server) {
        server.createContext("/api/register_android_device", ArteryApi::register);
        server.createContext("/api/message_feedback", ArteryApi::feedback);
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
                clientId = "a" + Store.sha1("client" + deviceId).substring(0, 22);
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
        reply(ex, 200, "{\"count\":" + ids.size() + "}");
    }

    /** The posted form, or null after answering a wrong method, a missing device id or a wrong ck. */
    private static Map<String, String> checkedForm(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"msg\":\"POST only\"}");
            return null;
        }
        Map<String, String> form = PushApi.parseForm(new String(PushApi.readAll(ex.getRequestBody()), "UTF-8"));
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            reply(ex, 400, "{\"msg\":\"device_id missing\"}");
            return null;
        }
        if (!Store.sha1(deviceId + CK_SALT).equals(form.get("ck"))) {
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

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        StubServer.reply(ex, status, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }
}
