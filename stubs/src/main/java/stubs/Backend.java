/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app's backend
 * api.radioapp.example (the code's placeholder host, res/values/settings.xml api_base_url). So far
 * it serves what song recognition and lyrics need:
 *   GET  /v1/shazamkit/token   a new developer token for the recognition catalog, {"developerToken"}
 *   POST /v1/lyrics/resolve    the lyrics of a song of stubs/songs.json, found by its NetEase or QQ
 *                              Music id, else by title and artist: {"status":"matched", ...} or
 *                              {"status":"not_found"}; each request is counted (lyricsRequests)
 *   POST /recognition/metadata/reconcile  {appUserID, deviceID, title, artist, rulesetVersion}: the
 *                              song of stubs/recognition.json whose catalogTitle is title (case
 *                              ignored) and whose artists (names or aliases) hold each part of
 *                              artist ("&", "/", ",", "、" split it), answered as songs.json has it:
 *                              {"status":"matched", title, artist (names joined with " & "),
 *                              "platform":"netease", songID: its NetEase id}, else
 *                              {"status":"not_found"}; no appUserID or deviceID: 400 DEVICE_ID_REQUIRED
 * The account endpoints (/auth/..., /account/me, ...) are Accounts'.
 * The billing endpoints (/billing/..., /account/billing/...) are Billing's: it never pays nor grants Pro.
 * The music-service integration endpoints (/integrations/...) are Integrations' (NetEase QR authorisation).
 * The song-insight (幕后信息) endpoints (/song-insights, /song-insights/feedback) are Insights'.
 * The AI recognition of a sample (/v1/recognition/ai) is AiRecognition's.
 * The live comments and listener presence (/v1/danmaku) are Danmaku's.
 * The catalog host (Catalog) accepts only tokens issued here. Any other path gets 404.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class Backend implements StandInServer.Handler {
    public static final String HOST = "api.radioapp.example";
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();
    /** How many lyric resolutions the backend was asked for. */
    public static final AtomicInteger lyricsRequests = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> songs = MusicPlatforms.loadSongs();
    private final List<Map<String, Object>> recognized = Json.resourceList("/stubs/recognition.json", "songs");
    private final Accounts accounts = new Accounts();
    private final Billing billing = new Billing(accounts);
    private final Integrations integrations = new Integrations();
    private final Insights insights = new Insights(songs);
    private final AiRecognition aiRecognition = new AiRecognition(accounts);
    private final Danmaku danmaku = new Danmaku();
    /** The backend's parts: each answers its own paths and null for the others. */
    private final List<Function<StandInServer.Request, StandInServer.Response>> parts = List.of(
            accounts::handle, billing::handle, integrations::handle, insights::handle, aiRecognition::handle, danmaku::handle);

    /** True for a token that this backend issued. */
    public static boolean issued(String token) {
        return token != null && ISSUED.contains(token);
    }

    @Override
    @SuppressWarnings("unchecked")
    public StandInServer.Response handle(StandInServer.Request request) {
        for (Function<StandInServer.Request, StandInServer.Response> part : parts) {
            StandInServer.Response response = part.apply(request);
            if (response != null) {
                return response;
            }
        }
        if (request.method.equals("GET") && request.path.equals("/v1/shazamkit/token")) {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            ISSUED.add(token);
            return StandInServer.Response.json(200, Map.of("developerToken", token));
        }
        if (request.method.equals("POST") && request.path.equals("/v1/lyrics/resolve")) {
            lyricsRequests.incrementAndGet();
            return StandInServer.Response.json(200, resolveLyrics((Map<String, Object>) Json.parse(new String(request.body, StandardCharsets.UTF_8))));
        }
        if (request.method.equals("POST") && request.path.equals("/recognition/metadata/reconcile")) {
            return reconcile(Accounts.jsonBody(request));
        }
        return StandInServer.Response.text(404, "stand-in backend: no " + request.method + " " + request.path);
    }

    /** The catalog's (Apple) title and artist of a song mapped back to the song as songs.json names it. */
    @SuppressWarnings("unchecked")
    private StandInServer.Response reconcile(Map<String, Object> asked) {
        if (asked == null) {
            return Accounts.error(400, "REQUEST_INVALID");
        }
        if (text(asked.get("appUserID")).isEmpty() || text(asked.get("deviceID")).isEmpty()) {
            return Accounts.error(400, "DEVICE_ID_REQUIRED");
        }
        String title = text(asked.get("title"));
        List<String> parts = List.of(text(asked.get("artist")).toLowerCase(Locale.ROOT).split("\\s*(&|/|,|、)\\s*"));
        for (Map<String, Object> entry : recognized) {
            if (entry.get("catalogTitle") == null || !title.equalsIgnoreCase(text(entry.get("catalogTitle")))) {
                continue;
            }
            for (Map<String, Object> song : songs) {
                Map<String, Object> netease = (Map<String, Object>) song.get("netease");
                List<String> artists = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (Map<String, Object> named : (List<Map<String, Object>>) song.get("artists")) {
                    artists.add(text(named.get("name")));
                    names.add(text(named.get("name")).toLowerCase(Locale.ROOT));
                    for (Object alias : (List<Object>) named.getOrDefault("aliases", List.of())) {
                        names.add(text(alias).toLowerCase(Locale.ROOT));
                    }
                }
                if (netease != null && text(entry.get("title")).equals(text(song.get("title"))) && names.containsAll(parts)) {
                    return StandInServer.Response.json(200, Map.of("status", "matched", "title", text(song.get("title")),
                            "artist", String.join(" & ", artists), "platform", "netease", "songID", text(netease.get("id"))));
                }
            }
        }
        return StandInServer.Response.json(200, Map.of("status", "not_found"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> resolveLyrics(Map<String, Object> asked) {
        String title = text(asked.get("title"));
        String artist = text(asked.get("artist"));
        String netEaseId = text(asked.get("netEaseID"));
        String qqId = text(asked.get("qqMusicID"));
        for (Map<String, Object> song : songs) {
            Map<String, Object> netease = (Map<String, Object>) song.get("netease");
            Map<String, Object> qq = (Map<String, Object>) song.get("qq");
            List<String> artists = new ArrayList<>();
            for (Map<String, Object> named : (List<Map<String, Object>>) song.get("artists")) {
                artists.add(text(named.get("name")));
            }
            boolean byNetEase = !netEaseId.isEmpty() && netease != null && netEaseId.equals(text(netease.get("id")));
            boolean byQq = !qqId.isEmpty() && qq != null && (qqId.equals(text(qq.get("mid"))) || qqId.equals(text(qq.get("id"))));
            boolean byName = title.equals(text(song.get("title"))) && artists.contains(artist);
            if (text(song.get("lrc")).isEmpty() || !(byNetEase || byQq || byName)) {
                continue;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", "matched");
            answer.put("schemaVersion", 1);
            answer.put("rulesetVersion", 1);
            answer.put("source", byQq || netease == null ? Map.of("platform", "qq", "songID", text(qq.get("mid")))
                    : Map.of("platform", "netease", "songID", text(netease.get("id"))));
            answer.put("title", text(song.get("title")));
            answer.put("artist", String.join(" & ", artists));
            answer.put("album", text(song.get("album")));
            answer.put("lyrics", text(song.get("lrc")));
            answer.put("confidence", 0.9);
            answer.put("reasonCodes", List.of(byNetEase || byQq ? "platform_id" : "title_artist"));
            return answer;
        }
        return Map.of("status", "not_found", "schemaVersion", 1);
    }

    private static String text(Object value) {
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            return String.valueOf(((Number) value).longValue());
        }
        return value == null ? "" : value.toString().trim();
    }
}
