/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app backend's
 * song-insight ("幕后信息") endpoints on api.radioapp.example (Backend hands them over), as
 * ApiClient.fetchSongInsights, LyricsResolver.parseResponse, RecognitionData.parseStoryInfo and
 * BackgroundTask (kind 0) call them. The insights are the "insight" objects of stubs/songs.json.
 *   GET  /song-insights            ?app_user_id&device_id&title&artist[&track_id][&album]
 *                                  [&lyric_platform&lyric_song_id][&retry=1] -> 200 {status, cacheKey,
 *                                  message[, payload]}. The song is the one of songs.json with that title
 *                                  (trimmed, case-insensitive) whose artists (names or aliases) hold each
 *                                  part of artist ("陈一苇 & 林远", "/", ",", "、" split it). A song with an
 *                                  insight has cacheKey "insight-" + its NetEase id; its insight is prepared
 *                                  the first time it is asked for: that request answers PROCESSING
 *                                  ("幕后信息整理中"), every later one READY with payload {story, credits:
 *                                  [{role, name, source: {title, url}, excerpt, sourceTier}], creatorWorks:
 *                                  [{role, creator, title, artist, url: ""}] (the other catalog songs of
 *                                  each credited person who is a catalog artist), sources: [{title, url}]
 *                                  (the credits' distinct sources)}. retry=1 (the user's own request) does
 *                                  not skip the preparing. No such song or no insight: UNAVAILABLE
 *                                  (cacheKey ""); no title: FAILED. LOCKED is never answered.
 *   POST /song-insights/feedback   {cacheKey, feedbackType, description?, contact?} -> {} and kept
 *                                  (feedback()); not JSON: 400 REQUEST_INVALID; blank feedbackType: 400
 *                                  FEEDBACK_TYPE_REQUIRED; a cacheKey never asked for: 404 INSIGHT_NOT_FOUND
 * handle answers null for any other request.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Insights {
    private static final String SOURCE_TITLE = "拾音 FM 资料库";
    private static final String SOURCE_URL = "https://" + Backend.HOST + "/insights/sources/";
    private static final List<Map<String, String>> FEEDBACK = new ArrayList<>();
    private final List<Map<String, Object>> songs;
    /** The cacheKeys of the insights prepared so far (asked for at least once). */
    private final Set<String> prepared = new LinkedHashSet<>();

    Insights(List<Map<String, Object>> songs) {
        this.songs = songs;
    }

    /** The feedback posted so far, oldest first: {cacheKey, feedbackType, description, contact}. */
    public static List<Map<String, String>> feedback() {
        synchronized (FEEDBACK) {
            return List.copyOf(FEEDBACK);
        }
    }

    public synchronized StandInServer.Response handle(StandInServer.Request request) {
        String route = request.method + " " + request.path;
        if (route.equals("GET /song-insights")) {
            return StandInServer.Response.json(200, insight(request.query));
        }
        if (!route.equals("POST /song-insights/feedback")) {
            return null;
        }
        Map<String, Object> in = Accounts.jsonBody(request);
        if (in == null) {
            return Accounts.error(400, "REQUEST_INVALID");
        }
        if (Accounts.text(in, "feedbackType").isEmpty()) {
            return Accounts.error(400, "FEEDBACK_TYPE_REQUIRED");
        }
        if (!prepared.contains(Accounts.text(in, "cacheKey"))) {
            return Accounts.error(404, "INSIGHT_NOT_FOUND");
        }
        synchronized (FEEDBACK) {
            FEEDBACK.add(Map.of("cacheKey", Accounts.text(in, "cacheKey"), "feedbackType", Accounts.text(in, "feedbackType"),
                    "description", Accounts.text(in, "description"), "contact", Accounts.text(in, "contact")));
        }
        return StandInServer.Response.json(200, Map.of());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> insight(Map<String, String> query) {
        String title = fold(query.get("title"));
        if (title.isEmpty()) {
            return Map.of("status", "FAILED", "cacheKey", "", "message", "缺少歌名，无法查询幕后信息");
        }
        List<String> asked = List.of(fold(query.get("artist")).split("\\s*(&|/|,|、)\\s*"));
        for (Map<String, Object> song : songs) {
            Map<String, Object> insight = (Map<String, Object>) song.get("insight");
            if (insight == null || !title.equals(fold(song.get("title"))) || !names(song).containsAll(asked)) {
                continue;
            }
            String cacheKey = "insight-" + Accounts.text((Map<String, Object>) song.get("netease"), "id");
            if (prepared.add(cacheKey)) {
                return Map.of("status", "PROCESSING", "cacheKey", cacheKey, "message", "幕后信息整理中");
            }
            return Map.of("status", "READY", "cacheKey", cacheKey, "message", "", "payload", payload(song, insight));
        }
        return Map.of("status", "UNAVAILABLE", "cacheKey", "", "message", "暂时没有这首歌的幕后信息");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> payload(Map<String, Object> song, Map<String, Object> insight) {
        List<Map<String, Object>> credits = new ArrayList<>();
        List<Map<String, Object>> works = new ArrayList<>();
        Set<Map<String, Object>> sources = new LinkedHashSet<>();
        for (Map<String, Object> credit : (List<Map<String, Object>>) insight.get("credits")) {
            Map<String, Object> source = Map.of("title", SOURCE_TITLE, "url", SOURCE_URL + Accounts.text(credit, "source"));
            sources.add(source);
            credits.add(Map.of("role", Accounts.text(credit, "role"), "name", Accounts.text(credit, "name"), "source", source,
                    "excerpt", Accounts.text(credit, "excerpt"), "sourceTier", Accounts.text(credit, "tier")));
            for (Map<String, Object> other : songs) {
                if (other != song && names(other).contains(fold(credit.get("name")))) {
                    works.add(Map.of("role", Accounts.text(credit, "role"), "creator", Accounts.text(credit, "name"),
                            "title", Accounts.text(other, "title"), "artist", artists(other), "url", ""));
                }
            }
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("story", Accounts.text(insight, "story"));
        payload.put("credits", credits);
        payload.put("creatorWorks", works);
        payload.put("sources", new ArrayList<>(sources));
        return payload;
    }

    /** The song's artists' names and aliases, folded. */
    @SuppressWarnings("unchecked")
    private static Set<String> names(Map<String, Object> song) {
        Set<String> names = new LinkedHashSet<>();
        for (Map<String, Object> artist : (List<Map<String, Object>>) song.get("artists")) {
            names.add(fold(artist.get("name")));
            for (Object alias : (List<Object>) artist.getOrDefault("aliases", List.of())) {
                names.add(fold(alias));
            }
        }
        return names;
    }

    /** The song's artist names joined as the backend names them ("陈一苇 & 林远"). */
    @SuppressWarnings("unchecked")
    private static String artists(Map<String, Object> song) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> artist : (List<Map<String, Object>>) song.get("artists")) {
            names.add(Accounts.text(artist, "name"));
        }
        return String.join(" & ", names);
    }

    private static String fold(Object text) {
        return text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
    }
}
