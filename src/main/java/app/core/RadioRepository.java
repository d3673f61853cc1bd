/*
 * Holds two untyped fields, holder and state, whose meaning is set by the constructor used, and
 * each method casts them to what it expects: a favorite-group list with a station-to-group map, a
 * station list with the selected station id, a base URL with an HttpClient, a mirror array with an
 * HttpClient, or a name with a gradient pair. Station lookups build Radio Browser URLs, fetch JSON
 * with a fixed User-Agent and turn the array into playable PlaybackTarget objects through
 * parseStations, retrying across mirrors or query variants. Danmaku calls send GET or POST
 * requests to the base URL and turn non-2xx replies into DanmakuRequestException through
 * checkResponse. Favorite groups are read by parseFavorites and written back by toJson under the
 * same keys. Calling a method on an instance built by a different constructor makes its casts
 * fail.
 */
package app.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import auth.ChallengeResponse;
import danmaku.DanmakuPage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioRepository {
    public final Object holder;
    public Object state;

    /**
     * Builds a session holder: holder keeps the service, and state a SessionRequest made from the
     * service's token and user id as they are at this moment.
     */
    public RadioRepository(RadioService service) {
        this.holder = service;
        SessionInfo session = service.session;
        this.state = new SessionRequest(3, session.token, session.userId, "");
    }

    /**
     * Keeps the challenge with a trimmed base URL; a null baseUrl throws NullPointerException at
     * trim.
     */
    public RadioRepository(ChallengeResponse challenge, String baseUrl) {
        this.holder = challenge;
        this.state = ((String) baseUrl).trim();
    }

    /**
     * holder gets the list that parseStations builds from the JSON, and state the given time
     * in milliseconds.
     */
    public RadioRepository(int limit, Long nowMs, String favoritesJson) {
        this.holder = parseStations(favoritesJson);
        this.state = nowMs;
        Math.max(0, limit);
    }

    /**
     * Pairs a selected id (state) with an array of strings (holder); gradientFor uses this shape
     * to return a name with its gradient pair.
     */
    public RadioRepository(String selectedId, String[] stationIds) {
        this.state = selectedId;
        this.holder = stationIds;
    }

    /**
     * Builds the station carousel: holder is a private copy of the list, so later changes to the
     * caller's list do not affect it, and a null list counts as empty. The selection is kept only
     * if selectedId names a station in the list; otherwise it falls back to the first station when
     * selectFirst is set, or to none.
     */
    public RadioRepository(String selectedId, List stations, boolean selectFirst) {
        this.holder = new ArrayList<>(stations == null ? Collections.emptyList() : stations);
        if (selectedId != null) {
            for (PlaybackTarget station : (ArrayList<PlaybackTarget>) this.holder) {
                if (station.stationId.equals(selectedId)) {
                    this.state = selectedId;
                    return;
                }
            }
        }
        if (selectFirst && !((ArrayList) this.holder).isEmpty()) {
            this.state = ((PlaybackTarget) ((ArrayList) this.holder).get(0)).stationId;
        } else {
            this.state = null;
        }
    }

    /**
     * Builds a networking instance by kind: 3 gives a base URL and client for the danmaku calls, 4
     * gives empty favorite-group storage for parseFavorites, and any other value gives the mirror
     * list and client used by the station searches.
     */
    public RadioRepository(int kind) {
        switch (kind) {
            case 3:
                HttpClient httpClient = new HttpClient(17);
                String baseUrl = "https://api.radioapp.example";
                // Strips every trailing slash so endpoint paths appended later start with exactly
                // one slash.
                while (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }
                this.holder = baseUrl;
                this.state = httpClient;
                return;
            case 4:
                this.holder = new ArrayList();
                this.state = new LinkedHashMap();
                return;
            default:
                String[] fields = apiMirrors;
                HttpClient client = new HttpClient(19);
                // Clones the shared static array so changes made through holder cannot alter
                // apiMirrors.
                this.holder = (String[]) fields.clone();
                this.state = client;
                return;
        }
    }

    /**
     * Returns the group whose name matches after trimming, lower-casing and stripping diacritics,
     * or creates and appends one; a null or blank name returns null without creating anything. For
     * example, with a group named "Café" the input " cafe " returns that group, while "Jazz"
     * appends a new group with a random UUID id, the trimmed name and the current time.
     */
    public FavoriteGroup getOrCreateGroup(String name) {
        String input = name == null ? "" : name.trim();
        if (input.isEmpty()) {
            return null;
        }
        ArrayList<FavoriteGroup> groups = (ArrayList<FavoriteGroup>) this.holder;
        for (FavoriteGroup group : groups) {
            String groupName = group.name == null ? "" : group.name.trim();
            // Names match case-insensitively and ignoring diacritics
            String folded = Normalizer.normalize(groupName.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
            // The first match in list order wins when several stored names fold to the same text.
            if (folded.equals(Normalizer.normalize(input.trim().toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}+", ""))) {
                return group;
            }
        }
        FavoriteGroup group = new FavoriteGroup(System.currentTimeMillis(), UUID.randomUUID().toString(), input);
        groups.add(group);
        return group;
    }

    /**
     * Looks up the selected id (state) in the station list by exact id; returns null when nothing
     * is selected or the id is no longer in the list.
     */
    public PlaybackTarget currentStation() {
        if (this.state == null) {
            return null;
        }
        for (PlaybackTarget station : (ArrayList<PlaybackTarget>) this.holder) {
            if (station.stationId.equals((String) this.state)) {
                return station;
            }
        }
        return null;
    }

    /**
     * Fetches danmaku messages for a station after a cursor from the base URL in holder. A
     * negative cursor is sent as 0, both ids are trimmed and URL-encoded, the GET has no headers
     * and an empty body, and any non-2xx status throws DanmakuRequestException before the body is
     * parsed.
     */
    public DanmakuPage fetchDanmaku(long afterCursor, String stationId, String deviceId) throws IOException, JSONException {
        long cursor = Math.max(0L, afterCursor);
        String encodedStationId = encodeParam(stationId);
        String encodedDeviceId = encodeParam(deviceId);
        String endpoint = (String) this.holder + "/v1/danmaku?station_id=" + encodedStationId + "&device_id=" + encodedDeviceId + "&after=" + cursor;
        HttpRequestConfig request = new HttpRequestConfig("GET", endpoint, new LinkedHashMap(), "");
        ((HttpClient) this.state).getClass();
        ErrorInfo response = HttpClient.execute(request);
        checkResponse(response);
        JSONObject payload = new JSONObject(response.message);
        JSONArray messages = payload.optJSONArray("messages");
        ArrayList<DanmakuMessage> parsedMessages = new ArrayList<>();
        // A missing messages array gives an empty page, and entries that are not objects are
        // skipped rather than failing the whole page.
        if (messages != null) {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject rawMessage = messages.optJSONObject(i);
                if (rawMessage != null) {
                    DanmakuMessage parsed = DanmakuMessage.parse(rawMessage);
                    parsedMessages.add(parsed);
                }
            }
        }
        // Missing cursor or listenerCount fields become 0 through optLong and optInt.
        DanmakuPage page = new DanmakuPage(parsedMessages, payload.optLong("cursor"), payload.optInt("listenerCount"));
        return page;
    }

    /**
     * Fetches stations for a category path segment, trying each mirror in holder in order and
     * returning the first successful parse. Any failure from one mirror, including a network or
     * JSON error, is remembered and the next mirror is tried; if all fail the last error is
     * rethrown unchecked. A null or blank value throws IllegalArgumentException before any
     * request.
     */
    public List<PlaybackTarget> fetchByCategory(String segment, String value) {
        String normalizedValue = trimOrEmpty(value);
        if (normalizedValue.isEmpty()) {
            throw new IllegalArgumentException("Radio Browser category must not be blank");
        }

        Exception lastError = null;
        for (String base : (String[]) holder) {
            // Checked outside the try so an interrupt stops the loop instead of being caught as
            // one mirror's failure.
            throwIfCancelled();
            try {
                URL url = buildStationsByUrl(base, segment, normalizedValue);
                HttpClient httpClient = (HttpClient) state;
                LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
                headers.put("User-Agent", "RadioApp-macOS/1.0");
                httpClient.getClass();
                String response = HttpClient.fetchJson(url, Collections.unmodifiableMap(headers));
                return parseStations(response);
            } catch (Exception error) {
                lastError = error;
            }
        }
        // Reached with no recorded error only when the mirror array is empty.
        if (lastError == null) {
            throw new IllegalStateException("Radio Browser mirrors unavailable");
        }
        throw sneakyThrow(lastError);
    }

    /**
     * Searches stations by name on one base URL, ordered by click count descending with broken
     * stations hidden. One trailing slash is removed from base, a blank name leaves out the name
     * parameter, and limit is raised to at least 1. For example, a base ending in "/", limit 0 and
     * name " rock " give base +
     * "/json/stations/search?name=rock&limit=1&hidebroken=true&order=clickcount&reverse=true".
     */
    public List<PlaybackTarget> searchByName(String base, int limit, String name) {
        String normalizedBase = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        ArrayList<String> parameters = new ArrayList<>();
        String normalizedName = trimOrEmpty(name);
        if (!normalizedName.isEmpty()) {
            // encodeParam trims the name again and form-encodes it, so spaces are sent as '+'.
            parameters.add("name=" + encodeParam(normalizedName));
        }
        parameters.add("limit=" + Math.max(1, limit));
        parameters.add("hidebroken=true");
        parameters.add("order=clickcount");
        parameters.add("reverse=true");

        String queryParameters = new StringBuilder().append(normalizedBase).append("/json/stations/search?").append(String.join("&", parameters)).toString();
        URL url;
        try {
            url = new URL(queryParameters);
        } catch (MalformedURLException error) {
            throw sneakyThrow(error);
        }
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("User-Agent", "RadioApp-macOS/1.0");
        ((HttpClient) state).getClass();
        String responseJson = HttpClient.fetchJson(url, Collections.unmodifiableMap(headers));
        return parseStations(responseJson);
    }

    /**
     * Searches with a series of simpler queries derived from the name and returns the first
     * non-empty list that RadioUtils.searchStations keeps for the original name. Queries are built in
     * order: the converted and character-mapped name, any of the first seven RadioUtils.labels
     * found in the tokens or their joined text, tokens of two or more characters, short prefixes
     * of tokens of four or more, and last an empty query; duplicates and any variant equal to the
     * name ignoring case are dropped. A blank name returns an empty list with no request.
     */
    public List<PlaybackTarget> searchWithVariants(String base, String originalName) {
        String cleanName = originalName.trim();
        List<String> queries;
        if (cleanName.isEmpty()) {
            queries = Collections.emptyList();
        } else {
            List<String> tokens = RadioUtils.tokenize(cleanName);
            String joinedTokens = String.join("", tokens);
            ArrayList<String> variants = new ArrayList<>();

            // Convert the name through the optional reflective converter, then map single characters
            String converted = cleanName;
            // The converter is optional: when either reflective part is absent, or the call fails
            // with a reflective error or returns a non-string, the trimmed name is used unchanged.
            Object converter = ChineseConverter.simplifiedTransliterator;
            Method convertMethod = ChineseConverter.simplifiedTransliterate;
            if (converter != null && convertMethod != null) {
                try {
                    Object result = convertMethod.invoke(converter, cleanName);
                    if (result instanceof String) {
                        converted = (String) result;
                    }
                } catch (ReflectiveOperationException ignored) {
                    converted = cleanName;
                }
            }
            StringBuilder mapped = new StringBuilder(converted.length());
            for (int i = 0; i < converted.length(); i++) {
                char c = converted.charAt(i);
                mapped.append(ChineseConverter.charMap.getOrDefault(c, c));
            }
            String mappedName = mapped.toString();
            // A mapped name equal to the input is skipped here; the filter below would drop it
            // anyway.
            if (!mappedName.equals(cleanName) && !variants.contains(mappedName)) {
                variants.add(mappedName);
            }

            String[] keywords = RadioUtils.labels;
            // Only the first seven keywords are checked, so KEYWORDS must hold at least seven
            // entries.
            for (int i = 0; i < 7; i++) {
                String keyword = keywords[i];
                if ((tokens.contains(keyword) || joinedTokens.contains(keyword)) && !variants.contains(keyword)) {
                    variants.add(keyword);
                }
            }
            for (String token : tokens) {
                if (token.length() >= 2 && !variants.contains(token)) {
                    variants.add(token);
                }
            }
            for (String token : tokens) {
                if (token.length() >= 4) {
                    // Prefixes keep at most four characters and always drop at least the last one:
                    // "rock" gives "roc" and "jazzy" gives "jazz".
                    String prefix = token.substring(0, Math.min(4, token.length() - 1));
                    if (!variants.contains(prefix)) {
                        variants.add(prefix);
                    }
                }
            }
            // The empty query is tried last; searchByName then sends no name parameter, only the
            // limit and ordering flags.
            if (!variants.contains("")) {
                variants.add("");
            }
            ArrayList<String> filtered = new ArrayList<>();
            for (String variant : variants) {
                if (!variant.equalsIgnoreCase(cleanName)) {
                    filtered.add(variant);
                }
            }
            queries = List.copyOf(filtered);
        }
        if (queries.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<PlaybackTarget> merged = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (String name : queries) {
            throwIfCancelled();
            // The limit works out to min(30 * 4, 120) = 120 results per query.
            List<PlaybackTarget> response = searchByName(base, Math.min(Math.max(1, 30) * 4, 120), name);
            for (PlaybackTarget station : response) {
                String stationId = station.stationId;
                // Stations are merged across queries, deduplicated by stationId or by fallbackKey
                // when the id is empty, so narrowing sees every distinct station found so far, not
                // just this query's.
                if (seen.add(stationId.isEmpty() ? station.fallbackKey() : stationId)) {
                    merged.add(station);
                }
            }
            // Stops at the first query whose accumulated results narrow to a non-empty list; later
            // variants are not searched.
            List<PlaybackTarget> matchingStations = RadioUtils.searchStations(originalName, merged);
            if (!matchingStations.isEmpty()) {
                return matchingStations;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns the group id assigned to a station only while that group still exists, so
     * assignments to removed groups read as unassigned.
     */
    public String getAssignedGroup(String targetName) {
        String foldersJson = (String) ((LinkedHashMap) state).get(targetName);
        if (foldersJson == null) {
            return null;
        }
        return findGroup(foldersJson) == null ? null : foldersJson;
    }

    /**
     * Linear search by exact id; with duplicate ids the first group in list order is returned.
     */
    public FavoriteGroup findGroup(String id) {
        if (id == null) {
            return null;
        }
        for (FavoriteGroup group : (ArrayList<FavoriteGroup>) this.holder) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    public List<FavoriteGroup> listGroups() {
        // Returns a read-only snapshot: later group changes do not show in it and callers cannot
        // modify the stored list through it.
        return Collections.unmodifiableList(new ArrayList<>((ArrayList<FavoriteGroup>) this.holder));
    }

    public boolean hasSession() {
        return !((String) this.holder).isEmpty() && (Long) state != null;
    }

    /**
     * Posts the given JSON to the danmaku endpoint under the base URL and returns the message
     * parsed from the reply's message object. A non-2xx status throws DanmakuRequestException, and
     * a reply without a message object throws JSONException.
     */
    public DanmakuMessage sendDanmaku(JSONObject text) throws IOException, JSONException {
        String jsonBody = text.toString();
        LinkedHashMap<String, String> requestHeaders = new LinkedHashMap<String, String>();
        requestHeaders.put("Content-Type", "application/json");
        HttpRequestConfig request = new HttpRequestConfig("POST", new StringBuilder().append((String) this.holder).append("/v1/danmaku").toString(), requestHeaders, jsonBody);
        ((HttpClient) state).getClass();
        ErrorInfo response = HttpClient.execute(request);
        checkResponse(response);
        JSONObject responsePayload = new JSONObject(response.message);
        return DanmakuMessage.parse(responsePayload.getJSONObject("message"));
    }

    /**
     * Moves the selection by delta positions with wrap-around and returns the new station. An
     * empty list clears the selection, and a missing selection counts as index 0, so with nothing
     * selected delta 1 picks the second station. With five stations, index 0 and delta -1 the
     * index is (5 + 0 - 1) % 5 = 4, the last station; size + index + delta must stay non-negative.
     */
    public PlaybackTarget switchStation(int delta) {
        ArrayList<PlaybackTarget> stations = (ArrayList<PlaybackTarget>) this.holder;
        if (stations.isEmpty()) {
            this.state = null;
            return null;
        }
        PlaybackTarget current = currentStation();
        int currentIndex = 0;
        if (current != null) {
            for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).stationId.equals(current.stationId)) {
                    currentIndex = i;
                    break;
                }
            }
        }
        int nextIndex = (stations.size() + currentIndex + delta) % stations.size();
        this.state = stations.get(nextIndex).stationId;
        return stations.get(nextIndex);
    }

    /**
     * Keeps, in input order, stations whose valid assignment is groupId. A null list or unknown
     * group returns an empty, modifiable list, while the normal result is read-only.
     */
    public List<PlaybackTarget> filterByGroup(String groupId, List<PlaybackTarget> stations) {
        ArrayList<PlaybackTarget> filtered = new ArrayList<>();
        if (stations == null || findGroup(groupId) == null) {
            return filtered;
        }
        for (PlaybackTarget station : stations) {
            if (groupId.equals(getAssignedGroup(station.stationId))) {
                filtered.add(station);
            }
        }
        return Collections.unmodifiableList(filtered);
    }

    /**
     * Writes groups and assignments under the same keys parseFavorites reads, so the output can be
     * loaded back by it; assignments follow the map's insertion order.
     */
    public String toJson() throws JSONException {
        JSONArray groupsArray = new JSONArray();
        for (FavoriteGroup group : (ArrayList<FavoriteGroup>) this.holder) {
            groupsArray.put(new JSONObject().put("id", group.id).put("name", group.name).put("createdAtMillis", group.createdAtMillis));
        }
        JSONObject assignmentsObject = new JSONObject();
        for (Map.Entry<String, String> assignment : ((LinkedHashMap<String, String>) this.state).entrySet()) {
            assignmentsObject.put(assignment.getKey(), assignment.getValue());
        }
        JSONObject payload = new JSONObject().put("favoriteGroups", groupsArray).put("favoriteGroupAssignments", assignmentsObject);
        return payload.toString();
    }

    /**
     * Keeps stations with no assignment or an assignment to a group that no longer exists; a null
     * list gives an empty, modifiable list.
     */
    public List<PlaybackTarget> filterUngrouped(List<PlaybackTarget> stations) {
        ArrayList<PlaybackTarget> filtered = new ArrayList<>();
        if (stations == null) {
            return filtered;
        }
        for (PlaybackTarget station : stations) {
            if (getAssignedGroup(station.stationId) == null) {
                filtered.add(station);
            }
        }
        return Collections.unmodifiableList(filtered);
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Trims and form-encodes a value as UTF-8, treating null as empty; spaces become '+'. Java
     * always supports UTF-8, so the catch only converts the checked exception.
     */
    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value.trim(), "UTF-8");
        } catch (UnsupportedEncodingException error) {
            throw new IllegalStateException("UTF-8 is unavailable", error);
        }
    }

    /**
     * isInterrupted leaves the interrupt flag set, and the InterruptedException is thrown
     * unchecked so callers without a throws clause can stop a search.
     */
    public static void throwIfCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw sneakyThrow(new InterruptedException("Radio Browser request cancelled"));
        }
    }

    /**
     * A null station id or a null identity yields empty strings for those keys.
     */
    public static JSONObject buildIdentityPayload(String stationId, DeviceIdentity identity) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("stationId", stationId == null ? "" : stationId);
        payload.put("appUserId", identity == null ? "" : identity.appUserId);
        payload.put("deviceId", identity != null ? identity.deviceId : "");
        return payload;
    }

    /**
     * Scales a level to 15 percent, rounded and never below 1, with levels below 1 treated as 1:
     * level 20 gives round(3.0) = 3, and level 3 gives round(0.45) = 0, raised to 1.
     */
    public static int duckLevel(int level) {
        return Math.max(1, Math.round(0.15f * (float) Math.max(1, level)));
    }

    /**
     * Accepts any 2xx status; otherwise throws with the reply's error field, or
     * danmaku_request_failed when the body is not JSON or has no error field.
     */
    public static void checkResponse(ErrorInfo response) throws DanmakuRequestException {
        if (response.code >= 200 && response.code < 300) {
            return;
        }
        String errorCode = "danmaku_request_failed";
        try {
            errorCode = new JSONObject(response.message).optString("error", "danmaku_request_failed");
        } catch (JSONException ignored) {
        }
        throw new DanmakuRequestException(errorCode);
    }

    /**
     * Rebuilds favorite storage from JSON; null or blank input gives empty storage. Groups with
     * blank names are skipped, and assignments are kept only when they point at a loaded group, so
     * groups must be read before assignments. A malformed root or a non-object group entry throws
     * JSONException.
     */
    public static RadioRepository parseFavorites(String json) throws JSONException {
        RadioRepository state = new RadioRepository(4);
        if (json == null || json.trim().isEmpty()) {
            return state;
        }
        JSONObject root = new JSONObject(json);
        JSONArray groups = root.optJSONArray("favoriteGroups");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject groupJson = groups.getJSONObject(i);
                String groupName = trimOrEmpty(groupJson.optString("name"));
                if (!groupName.isEmpty()) {
                    ((ArrayList) state.holder).add(new FavoriteGroup(groupJson.optLong("createdAtMillis"), groupJson.optString("id"), groupName));
                }
            }
        }
        JSONObject assignments = root.optJSONObject("favoriteGroupAssignments");
        if (assignments != null) {
            JSONArray ids = assignments.names();
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    String stationId = ids.optString(i);
                    String groupId = assignments.optString(stationId);
                    if (state.findGroup(groupId) != null) {
                        ((LinkedHashMap) state.state).put(stationId, groupId);
                    }
                }
            }
        }
        return state;
    }

    /**
     * Turns a station array into read-only PlaybackTarget objects. A null body counts as an empty
     * array, stations whose lastcheckok is 0 are skipped while a missing field counts as passing,
     * and only targets that report isPlayable are kept; JSON errors are rethrown unchecked.
     */
    public static List<PlaybackTarget> parseStations(String body) {
        try {
            if (body == null) {
                body = "[]";
            }
            JSONArray stationItems = new JSONArray(body);
            ArrayList<PlaybackTarget> stations = new ArrayList<>();
            for (int i = 0; i < stationItems.length(); i++) {
                JSONObject station = stationItems.getJSONObject(i);
                if (station.optInt("lastcheckok", 1) == 0) {
                    continue;
                }
                String stationId = trimOrEmpty(station.optString("stationuuid"));
                String name = trimOrEmpty(station.optString("name"));
                // A blank name is shown as "Unknown Station" rather than dropping the station.
                if (name.isEmpty()) {
                    name = "Unknown Station";
                }
                String streamUrl = trimOrEmpty(station.optString("url"));
                String resolvedStreamUrl = trimOrEmpty(station.optString("url_resolved"));
                String homepage = trimOrEmpty(station.optString("homepage"));
                String favicon = trimOrEmpty(station.optString("favicon"));
                String tagsRaw = trimOrEmpty(station.optString("tags"));
                ArrayList<String> tagList = new ArrayList<>();
                // Tags are split on commas, trimmed and empty entries removed: " rock, ,jazz "
                // becomes "rock,jazz".
                for (String tag : tagsRaw.split(",")) {
                    String trimmedTag = trimOrEmpty(tag);
                    if (!trimmedTag.isEmpty()) {
                        tagList.add(trimmedTag);
                    }
                }
                // Missing text fields become empty strings, a missing bitrate becomes 0, and hls
                // is true only when the field equals 1.
                PlaybackTarget target = new PlaybackTarget(
                    stationId,
                    name,
                    streamUrl,
                    resolvedStreamUrl,
                    homepage,
                    favicon,
                    (String) String.join(",", tagList),
                    trimOrEmpty(station.optString("country")),
                    trimOrEmpty(station.optString("state")),
                    trimOrEmpty(station.optString("language")),
                    station.optInt("bitrate"),
                    station.optInt("hls") == 1
                );
                if (target.isPlayable()) {
                    stations.add(target);
                }
            }
            return Collections.unmodifiableList(stations);
        } catch (JSONException error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Builds a stations-by-category URL with a fixed limit of 30 and the same ordering flags as
     * searchByName. The value is a path segment, so the '+' that URLEncoder gives for spaces is
     * replaced with %20, since a '+' in a path is not read as a space; segment itself is appended
     * unencoded. For example, value "classic rock" under segment "bytag" yields base +
     * "/json/stations/bytag/classic%20rock?limit=30&hidebroken=true&order=clickcount&reverse=true".
     */
    public static URL buildStationsByUrl(String base, String segment, String value) {
        String normalizedBase = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        ArrayList<String> queryParameters = new ArrayList<>();
        queryParameters.add("limit=" + Math.max(1, 30));
        queryParameters.add("hidebroken=true");
        queryParameters.add("order=clickcount");
        queryParameters.add("reverse=true");
        String encodedSegment;
        try {
            encodedSegment = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException error) {
            throw new IllegalStateException("UTF-8 is unavailable", error);
        }
        String url = new StringBuilder().append(normalizedBase).append("/json/stations/").append(segment).append("/").append(encodedSegment).append("?").append(String.join("&", (List<String>) queryParameters)).toString();
        try {
            return new URL(url);
        } catch (MalformedURLException error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Picks a gradient pair from imageUrl's hash and returns it with the trimmed name through the
     * (String, String[]) constructor, so the same URL always gets the same pair and a null URL
     * gets index 0. Integer.MIN_VALUE is mapped to 0 because Math.abs leaves it negative; a hash
     * of -23 gives 23 % 10 = 3.
     */
    public static RadioRepository gradientFor(String name, String imageUrl) {
        String normalizedName = name == null ? "" : name.trim();
        int hashCode = imageUrl == null ? 0 : imageUrl.hashCode();
        int colorIndex = (hashCode == Integer.MIN_VALUE ? 0 : Math.abs((int) hashCode)) % gradients.length;
        // The pair is cloned so callers cannot change the shared gradients table.
        return new RadioRepository(normalizedName, (String[]) gradients[colorIndex].clone());
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so any exception is thrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees that branch end.
        throw (T) thrown;
    }

    /**
     * Tried in this order by fetchByCategory; instances work on a clone.
     */
    public static final String[] apiMirrors = {"https://de1.api.radio-browser.info", "https://all.api.radio-browser.info"};
    /**
     * Indexed by gradientFor from the image URL hash; each entry holds two strings.
     */
    public static final String[][] gradients = {
        {"00D9FF", "8338EC"},
        {"00D9FF", "8338EC"},
        {"00F5D4", "00D9FF"},
        {"FFD23F", "00D9FF"},
        {"7B2CBF", "00D9FF"},
        {"87F5C9", "8338EC"},
        {"00D9FF", "00F5D4"},
        {"8338EC", "00D9FF"},
        {"00D9FF", "FFD23F"},
        {"7B2CBF", "87F5C9"}
    };
}
