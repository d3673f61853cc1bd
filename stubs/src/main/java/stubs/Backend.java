/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app's backend
 * api.radioapp.example (the code's placeholder host, res/values/settings.xml api_base_url). So far
 * it serves what song recognition needs:
 *   GET /v1/shazamkit/token   a new developer token for the recognition catalog, {"developerToken"}
 * The catalog host (Catalog) accepts only tokens issued here. Any other path gets 404.
 */
package stubs;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend implements StandInServer.Handler {
    public static final String HOST = "api.radioapp.example";
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** True for a token that this backend issued. */
    public static boolean issued(String token) {
        return token != null && ISSUED.contains(token);
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (request.method.equals("GET") && request.path.equals("/v1/shazamkit/token")) {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            ISSUED.add(token);
            return StandInServer.Response.json(200, Map.of("developerToken", token));
        }
        return StandInServer.Response.text(404, "stand-in backend: no " + request.method + " " + request.path);
    }
}
