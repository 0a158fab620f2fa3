// Stub API server: the Push SDK's HTTP endpoints (stand-in for the push servers that can't be had).
package stubserver;

import com.sun.net.httpserver.HttpServer;

public class PushApi {
    public static void install(HttpServer server) {
    }
}
