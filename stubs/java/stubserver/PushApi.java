// Stub API server: the push SDK's HTTP endpoints (stand-in for the push servers that can't be had).
// It hands out an MQTT client id per device and acknowledges message feedback and delivery reports.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushApi {

    /** device id -> client id */
    private static final Map<String, String> sClientIds = Collections.synchronizedMap(new HashMap<String, String>());

    public static void install(HttpServer server) {
        server.createContext("/push/register_device", new Handler() {
            @Override
            String answer(Map<String, String> form) {
                String deviceId = form.get("device_id");
                if (deviceId == null || deviceId.isEmpty()) {
                    return null;
                }
                synchronized (sClientIds) {
                    String clientId = sClientIds.get(deviceId);
                    if (clientId == null) {
                        clientId = "dp" + (sClientIds.size() + 1) + "-" + deviceId.substring(0, Math.min(8, deviceId.length()));
                        sClientIds.put(deviceId, clientId);
                    }
                    return "{\"client_id\":\"" + clientId + "\"}";
                }
            }
        });
        server.createContext("/push/message_feedback", new Handler() {
            @Override
            String answer(Map<String, String> form) {
                String ids = form.get("message_ids");
                return ids == null || ids.isEmpty() ? null : "{\"r\":0}";
            }
        });
        server.createContext("/push/message_report", new Handler() {
            @Override
            String answer(Map<String, String> form) {
                String id = form.get("message_id");
                return id == null || id.isEmpty() ? null : "{\"r\":0}";
            }
        });
    }

    abstract static class Handler implements HttpHandler {
        /** @return the JSON answer, or null for a bad request */
        abstract String answer(Map<String, String> form);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String body = answer(form);
            int status = body == null ? 400 : 200;
            StubServer.reply(exchange, status, "application/json; charset=utf-8",
                    (body == null ? "{\"msg\":\"bad request\"}" : body).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
