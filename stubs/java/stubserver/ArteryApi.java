// Stub API server: the Artery SDK's HTTP endpoints (stand-in for the push servers that can't be had).
package stubserver;

import com.sun.net.httpserver.HttpServer;

public class ArteryApi {
    public static void install(HttpServer server) {
    }
}
