/*
 * Builds Radio Browser station lookups, and also holds song-recognition results, story payloads
 * and song matching. The instance's role depends on which constructor built it. With mirror URLs,
 * an HttpClient, a Random and a logger, it queries each mirror in order, parses the JSON station
 * arrays into StationInfo lists, and picks title matches or a random playable station. From a
 * recognition or story payload, the same four fields hold a status, a version list, a selected id
 * and a quota, or a story text with credit, work and source lists, which toJson writes back out.
 * With an ApiClient, AccountKey, SongMatcher and logger, recognizeSong resolves a title and artist
 * through shared metadata reconciliation and several lyrics-service searches.
 */
package app.core;

import app.recognition.Quota;

import java.util.Objects;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioBrowserClient {
    /**
     * Station methods try the mirrors in array order and stop at the first one that returns a
     * parsable response.
     */
    public static final String[] DEFAULT_MIRRORS = {
            "https://de1.api.radio-browser.info",
            "https://all.api.radio-browser.info"
    };

    /**
     * The four fields are typed Object so each constructor can store its own kinds of values in
     * them. A method only works on an instance whose fields hold what its casts expect; otherwise
     * the cast throws ClassCastException when it runs.
     */
    public final Object mirrors;
    public final Object httpClient;
    public final Object random;
    public final Object logger;

    /**
     * Sets up the fields for recognizeSong: mirrors holds the ApiClient, httpClient the
     * AccountKey, random the SongMatcher and logger the log sink.
     */
    public RadioBrowserClient(ApiClient apiClient, AccountKey accountKey, SongMatcher songMatcher,
            androidx.media3.extractor.mp3.a_2 logger) {
        this.mirrors = apiClient;
        this.httpClient = accountKey;
        this.random = songMatcher;
        this.logger = logger;
    }

    public RadioBrowserClient() {
        this.httpClient = new HttpClient(19);
        this.random = new Random();
        this.logger = new androidx.media3.extractor.mp3.a_2(17);
        // Cloning gives this instance its own array, so later writes to the public DEFAULT_MIRRORS
        // array do not change the mirrors it tries.
        this.mirrors = DEFAULT_MIRRORS.clone();
    }

    /**
     * Returns the 30 top-voted, non-broken stations from the first mirror that answers. A failing
     * mirror only records its exception and the loop moves on to the next one.
     */
    public List<StationInfo> getTopStations() {
        Exception lastError = null;
        for (final String mirror : (String[]) mirrors) {
            // Checked outside the try, so an interrupt propagates at once instead of being stored
            // as lastError and skipped over.
            throwIfCancelled();
            try {
                final String base = mirror.endsWith("/")
                        ? mirror.substring(0, mirror.length() - 1)
                        : mirror;
                final URL url = new URL(base + "/json/stations/topvote?limit=" + Math.max(1, 30) + "&hidebroken=true");
                return parseStations(((HttpClient) httpClient).fetch(url, defaultHeaders()));
            } catch (Exception exception) {
                lastError = exception;
            }
        }
        // The last mirror's exception is rethrown unchanged, even if it is checked. The
        // IllegalStateException below is reached only when the mirror array is empty.
        if (lastError != null) {
            throw sneakyThrow(lastError);
        }
        throw new IllegalStateException("Radio Browser mirrors unavailable");
    }

    /**
     * Looks up stations under a Radio Browser path segment such as a tag or country, using the
     * same mirror fallback as getTopStations.
     */
    public List<StationInfo> getStationsByCategory(String category, String term) {
        Exception lastError = null;
        final String rawTerm = trimOrEmpty(term);
        // A null or whitespace-only term is rejected before any request is made.
        if (rawTerm.isEmpty()) {
            throw new IllegalArgumentException("Radio Browser category must not be blank");
        }
        for (String mirror : (String[]) mirrors) {
            throwIfCancelled();
            try {
                final URL url = buildStationLookupUrl(mirror, category, rawTerm);
                return parseStations(((HttpClient) httpClient).fetch(url, defaultHeaders()));
            } catch (Exception exception) {
                lastError = exception;
            }
        }
        if (lastError != null) {
            throw sneakyThrow(lastError);
        }
        throw new IllegalStateException("Radio Browser mirrors unavailable");
    }

    /**
     * Builds a lookup URL sorted by click count, most clicked first. The category is inserted as
     * given; only the term is percent-encoded.
     */
    public static URL buildStationLookupUrl(String mirror, String category, String term) {
        try {
            final String base = mirror.endsWith("/") ? LayoutFactory.dropLast(1, 0, mirror) : mirror;
            final List<String> params = new ArrayList<>();
            params.add("limit=" + Math.max(1, 30));
            params.add("hidebroken=true");
            params.add("order=clickcount");
            params.add("reverse=true");
            // URLEncoder uses form encoding, where a space becomes "+". Replacing it gives a
            // path-style "%20", so "classic rock" becomes "classic%20rock".
            final String urlStr = base + "/json/stations/" + category + "/"
                    + urlEncode(term).replace("+", "%20") + "?" + join(params, "&");
            return new URL(urlStr);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fetches one page of 20 non-broken stations from a single mirror, with no fallback. A
     * negative bound is clamped, so -5 becomes offset=0.
     */
    public List<StationInfo> searchStationsPage(int bound, String mirror) {
        try {
            final String base = mirror.endsWith("/") ? LayoutFactory.dropLast(1, 0, mirror) : mirror;
            final List<String> params = new ArrayList<>();
            params.add("limit=" + Math.max(1, 20));
            params.add("offset=" + Math.max(0, bound));
            params.add("hidebroken=true");
            params.add("order=clickcount");
            params.add("reverse=true");
            final URL url = new URL(base + "/json/stations/search?" + join(params, "&"));
            return parseStations(((HttpClient) httpClient).fetch(url, defaultHeaders()));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Searches one mirror by station name. Any exception, including a failed fetch, is rethrown
     * unchecked to the caller.
     */
    public List<StationInfo> searchStationsByName(String mirror, int perLimit, String cleanQuery) {
        try {
            if (mirror.endsWith("/")) {
                mirror = LayoutFactory.dropLast(1, 0, mirror);
            }
            final List<String> params = new ArrayList<>();
            final String q = trimOrEmpty(cleanQuery);
            // A blank query leaves out the name filter, so the request returns the most-clicked
            // stations overall; generateSearchQueries relies on this for its final "" query.
            if (!q.isEmpty()) {
                params.add("name=" + urlEncode(q));
            }
            params.add("limit=" + Math.max(1, perLimit));
            params.add("hidebroken=true");
            params.add("order=clickcount");
            params.add("reverse=true");
            final String urlStr = mirror + "/json/stations/search?" + join(params, "&");
            final URL url = new URL(urlStr);

            return parseStations(((HttpClient) httpClient).fetch(url, defaultHeaders()));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Turns a Radio Browser JSON array into an unmodifiable list of StationInfo. Malformed JSON
     * surfaces as an unchecked JSONException.
     */
    public static List<StationInfo> parseStations(String responseBody) {
        try {
            // A null body is treated as an empty array and yields an empty list.
            String body = responseBody == null ? "[]" : responseBody;
            final JSONArray array = new JSONArray(body);
            final List<StationInfo> stations = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = array.getJSONObject(i);
                // A missing lastcheckok counts as 1, so only stations explicitly marked as failing
                // their last check are skipped.
                if (object.optInt("lastcheckok", 1) == 0) {
                    continue;
                }
                final String stationuuid = trimOrEmpty(object.optString("stationuuid"));
                String name = trimOrEmpty(object.optString("name"));
                if (name.isEmpty()) {
                    // Blank or missing names get a placeholder, so every returned station has a
                    // non-empty name.
                    name = "Unknown Station";
                }
                final String url = trimOrEmpty(object.optString("url"));
                final String resolvedUrl = trimOrEmpty(object.optString("url_resolved"));
                final String homePage = trimOrEmpty(object.optString("homepage"));
                final String favicon = trimOrEmpty(object.optString("favicon"));
                final List<String> tagsList = new ArrayList<>();
                // Tags are split on commas, trimmed, and emptied entries dropped before rejoining,
                // e.g. " rock , ,jazz" becomes "rock,jazz".
                for (String tag : trimOrEmpty(object.optString("tags")).split(",")) {
                    tag = trimOrEmpty(tag);
                    if (!tag.isEmpty()) {
                        tagsList.add(tag);
                    }
                }
                final String tags = join(tagsList, ",");
                final String country = trimOrEmpty(object.optString("country"));
                final String state = trimOrEmpty(object.optString("state"));
                final String language = trimOrEmpty(object.optString("language"));
                // optInt returns 0 when the field is missing, so a missing bitrate is 0 and a
                // missing hls flag means false.
                final int bitrate = object.optInt("bitrate");
                final boolean hls = object.optInt("hls") == 1;
                final StationInfo station = new StationInfo(
                        stationuuid,
                        name,
                        url,
                        resolvedUrl,
                        homePage,
                        favicon,
                        tags,
                        country,
                        state,
                        language,
                        bitrate,
                        hls
                );
                // The station is built first and then kept only if StationInfo reports an HTTP
                // URL.
                if (!station.isHttpUrl()) {
                    continue;
                }
                stations.add(station);
            }
            return Collections.unmodifiableList(stations);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns a new unmodifiable map on each call; callers cannot add headers to it.
     */
    public static Map<String, String> defaultHeaders() {
        final Map<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", "ShiyinFM-macOS/1.0");
        return Collections.unmodifiableMap(headers);
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    private static String urlEncode(String value) {
        try {
            // UTF-8 is a standard charset every Java platform must support, so the catch branch
            // only converts the checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new IllegalStateException("UTF-8 is unavailable", unsupportedEncodingException);
        }
    }

    /**
     * Joins the parts with the separator between them: ["a","b"] with "&" gives "a&b", and an
     * empty list gives "".
     */
    private static String join(List<String> parts, String separator) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts.get(i));
        }
        return builder.toString();
    }

    public static void throwIfCancelled() {
        // isInterrupted reads the flag without clearing it, so later checks on the same thread
        // still see the cancellation.
        if (Thread.currentThread().isInterrupted()) {
            throw sneakyThrow(new InterruptedException("Radio Browser request cancelled"));
        }
    }

    /**
     * Searches one mirror with generated queries, in order, and returns the first non-empty result
     * of RadioUtils.searchStations. A null rawTitle throws NullPointerException at trim.
     */
    public List<StationInfo> findStationsByTitle(String baseUrl, String rawTitle) {
        final String normalizedTitle = rawTitle.trim();

        // A blank title yields no queries, so the method returns an empty list without any
        // request.
        final List<String> queries = normalizedTitle.isEmpty()
                ? Collections.emptyList()
                : generateSearchQueries(normalizedTitle);

        if (queries.isEmpty()) {
            return Collections.emptyList();
        }

        // Candidates accumulate across queries, so each match attempt sees every station found so
        // far, not just the latest query's results.
        final List<StationInfo> candidates = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
        for (final String query : queries) {
            throwIfCancelled();
            final List<StationInfo> stations = searchStationsByName(
                    baseUrl,
                    Math.min(Math.max(1, 30) * 4, 120),
                    query
            );
            for (final StationInfo station : stations) {
                // Stations without an id are deduplicated by their playable URL instead; seen.add
                // returns false for repeats, so each station is kept once.
                final String uniqueKey = station.id.isEmpty() ? station.getPlayableUrl() : station.id;
                if (seen.add(uniqueKey)) {
                    candidates.add(station);
                }
            }

            final List<StationInfo> matches = RadioUtils.searchStations(rawTitle, candidates);
            if (!matches.isEmpty()) {
                return matches;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Builds the query list in priority order: simplified form, filler labels, tokens, 3- or
     * 4-character prefixes, then "". Any query equal to the original, ignoring case, is removed at
     * the end, so the original title itself is never searched.
     */
    private List<String> generateSearchQueries(String original) {

        final List<String> tokens = RadioUtils.tokenize(original);

        final String concatenatedQuery;
        {
            final StringBuilder sb = new StringBuilder();
            // Tokens are joined with no separator, so a filler label split across two tokens is
            // still found by the contains check below.
            for (final String t : tokens) sb.append(t);
            concatenatedQuery = sb.toString();
        }

        final List<String> queries = new ArrayList<>();

        // -----------------------------------------------------
        // 1. 繁→简（最高优先级）
        // -----------------------------------------------------
        final String simplified;
        if (original.isEmpty()) {
            simplified = "";
        } else {
            // The transliterator is used only when both the object and its method were resolved.
            // Any reflective failure or non-String result falls back to the original text.
            final Object transliterator = ChineseConverter.simplifiedTransliterator;
            final Method transliterateMethod = ChineseConverter.simplifiedTransliterate;
            String converted;
            if (transliterator != null && transliterateMethod != null) {
                try {
                    final Object result = transliterateMethod.invoke(transliterator, original);
                    converted = result instanceof String ? (String) result : original;
                } catch (ReflectiveOperationException reflectiveOperationException) {
                    converted = original;
                }
            } else {
                converted = original;
            }
            final StringBuilder sb = new StringBuilder(converted.length());
            for (int i = 0; i < converted.length(); i++) {
                final char ch = converted.charAt(i);
                // Every character is then passed through charMap, and characters without an entry
                // are kept as they are.
                sb.append(ChineseConverter.charMap.getOrDefault(Character.valueOf(ch), Character.valueOf(ch)));
            }
            simplified = sb.toString();
        }
        // The simplified form is added only when conversion actually changed the text.
        if (!simplified.equals(original) && !queries.contains(simplified)) {
            queries.add(simplified);
        }

        // -----------------------------------------------------
        // 2. 电台类常见字
        // -----------------------------------------------------

        final String[] commonFillers = RadioUtils.labels;
        // Reads exactly the first seven entries of RadioUtils.labels, so that array must hold at
        // least seven.
        for (int i = 0; i < 7; i++) {
            final String filler = commonFillers[i];
            if ((tokens.contains(filler) || concatenatedQuery.contains(filler))
                    && !queries.contains(filler)) {
                queries.add(filler);
            }
        }

        // -----------------------------------------------------
        // 3. 分词 / token 片段（长度≥2）
        // -----------------------------------------------------
        for (final String token : tokens) {
            // Single-character tokens are skipped as queries here.
            if (token.length() >= 2 && !queries.contains(token)) queries.add(token);
        }

        // -----------------------------------------------------
        // 4. 前缀（最多4个字符）
        // -----------------------------------------------------
        for (String token : tokens) {
            if (token.length() >= 4) {
                // Keeps at most length minus one characters, capped at 4: "abcd" gives "abc" and
                // "abcdef" gives "abcd".
                token = token.substring(0, Math.min(4, token.length() - 1));
                if (!queries.contains(token)) queries.add(token);
            }
        }

        // -----------------------------------------------------
        // 5. 空字符串（最兜底）
        // -----------------------------------------------------
        if (!queries.contains("")) queries.add("");

        // -----------------------------------------------------
        // 6. 排除与 original 完全相同的
        // -----------------------------------------------------
        final List<String> filtered = new ArrayList<>();
        for (final String q : queries) {
            // Comparing ignoring case also removes a query that differs from the original only in
            // letter case.
            if (!q.equalsIgnoreCase(original)) filtered.add(q);
        }

        return Collections.unmodifiableList(filtered);
    }

    /**
     * Runs the station alone through RadioUtils.filterPlayable with this instance's logger; a null
     * bookmark throws NullPointerException first.
     */
    public boolean isPlayable(StationInfo bookmark) {
        return !RadioUtils.filterPlayable(Collections.singletonList(Objects.requireNonNull(bookmark)),
                (androidx.media3.extractor.mp3.a_2) logger).isEmpty();
    }

    /**
     * For each mirror, fetches a page at a random offset and prefers a playable non-Zeno station,
     * trying at most one Zeno station as a fallback. A mirror that yields nothing playable moves
     * on without recording an error.
     */
    public StationInfo randomStation() {
        Exception lastError = null;
        for (final String mirror : (String[]) mirrors) {
            throwIfCancelled();
            try {
                // nextInt(50_001) gives an offset from 0 to 50000 inclusive.
                final int offset = ((Random) random).nextInt(50_001);
                final List<StationInfo> candidates = searchStationsPage(offset, mirror);

                // 1st pass: 优先 非 Zeno playable
                for (StationInfo st : candidates) {
                    boolean isZeno;
                    if (st != null) {
                        try {
                            isZeno = RadioUtils.isZenoHost(new URL(st.getPlayableUrl()));
                        } catch (Exception ignored) {
                            // A URL that cannot be parsed is counted as Zeno, so it is left out of
                            // the first pass and can only be tried in the second.
                            isZeno = true;
                        }
                    } else {
                        // A null entry is not treated as Zeno, so it reaches isPlayable, whose
                        // requireNonNull throws. The outer catch then records that and moves to
                        // the next mirror.
                        isZeno = false;
                    }

                    if (isZeno) continue;
                    if (isPlayable(st)) return st;
                }

                // 2nd pass: 允许最多 N 个 Zeno
                final int zenoLimit = 1;
                int zenoCount = 0;
                for (StationInfo st : candidates) {
                    boolean isZeno;
                    if (st != null) {
                        try {
                            isZeno = RadioUtils.isZenoHost(new URL(st.getPlayableUrl()));
                        } catch (Exception ignored) {
                            isZeno = true;
                        }
                    } else {
                        isZeno = false;
                    }

                    // The second pass looks only at Zeno entries. It tests the first one and then
                    // breaks, because zenoLimit is 1.
                    if (!isZeno) continue;
                    if (zenoCount < zenoLimit) {
                        zenoCount++;
                        if (isPlayable(st)) return st;
                    } else {
                        break;
                    }
                }

            } catch (Exception exception) {
                lastError = exception;
            }
        }
        // A previous mirror's exception takes precedence over the "no playable station" error,
        // even if a later mirror simply found nothing.
        if (lastError != null) throw sneakyThrow(lastError);
        throw new IllegalStateException("No playable random station is available");
    }

    // =========================================================================
    // JSON serialization
    // =========================================================================

    public JSONObject toJson() throws JSONException {
        // Requires an instance from the story constructor: mirrors is the story text and the three
        // other fields are the credit, work and source lists. The keys written match those
        // parseStory reads.
        final JSONArray creditsArray = new JSONArray();
        for (final ItemInfo c : (List<ItemInfo>) this.httpClient) {
            final JSONObject credit = new JSONObject()
                    .put("role", c.first)
                    .put("name", c.second)
                    .put("excerpt", c.third)
                    .put("sourceTier", c.fourth);
            final NamePair source = c.source;
            // The source object is written only when a credit has one, matching parseStory, which
            // leaves source null when the key is absent.
            if (source != null) {
                credit.put("source", new JSONObject().put("title", source.name).put("url", source.alias));
            }
            creditsArray.put(credit);
        }
        final JSONArray works = new JSONArray();
        for (final SongInfo w : (List<SongInfo>) this.random) {
            works.put(new JSONObject().put("role", w.role).put("creator", w.creator).put("title", w.workTitle)
                    .put("artist", w.workArtist).put("url", w.url));
        }
        final JSONArray sourcesArray = new JSONArray();
        for (final NamePair s : (List<NamePair>) this.logger) {
            sourcesArray.put(new JSONObject().put("title", s.name).put("url", s.alias));
        }
        return new JSONObject()
                .put("story", (String) this.mirrors)
                .put("credits", creditsArray)
                .put("creatorWorks", works)
                .put("sources", sourcesArray);
    }

    // =========================================================================
    // Recognition result
    // =========================================================================

    public RadioBrowserClient(final String solutionStatus, final ArrayList<TrackMetadata> versions, final String selectedVersionID, final Quota quota) {
        // A null status becomes "" and any other status is trimmed.
        this.mirrors = (solutionStatus == null) ? "" : solutionStatus.trim();
        // The versions list must be non-null. It is copied, so later changes to the caller's list
        // do not show through.
        this.httpClient = Collections.unmodifiableList(new ArrayList<>(versions));
        this.random = (selectedVersionID != null) ? selectedVersionID.trim() : "";
        this.logger = quota;
    }

    // =========================================================================
    // Parsing
    // =========================================================================

    public static RadioBrowserClient parseRecognitionResponse(final String json) throws JSONException {
        // Accepts only schemaVersion 1 with method "lyrics_asr"; anything else, including missing
        // keys, throws JSONException.
        final JSONObject root = new JSONObject(json);
        if (root.optInt("schemaVersion") != 1 || !"lyrics_asr".equals(root.optString("method"))) {
            throw new JSONException("Invalid AI recognition response");
        }
        final ArrayList<TrackMetadata> versions = new ArrayList<TrackMetadata>();
        final JSONArray va = root.optJSONArray("versions");
        if (va != null) {
            for (int i = 0; i < va.length(); ++i) {
                // Array entries that are not JSON objects are skipped rather than failing the
                // parse.
                final JSONObject tm = va.optJSONObject(i);
                if (tm != null) {
                    // offset stays null when the key is missing or explicitly null, so a missing
                    // value differs from 0.0.
                    final Double offset = tm.has("estimatedOffsetSeconds") && !tm.isNull("estimatedOffsetSeconds")
                            ? tm.optDouble("estimatedOffsetSeconds")
                            : null;
                    // Missing string fields become "" through optString, and a missing confidence
                    // becomes NaN through optDouble.
                    versions.add(new app.core.TrackMetadata(
                            tm.optString("versionId"),
                            tm.optString("source"),
                            tm.optString("sourceSongID"),
                            tm.optString("title"),
                            tm.optString("artist"),
                            tm.optString("album"),
                            tm.optString("artworkURL"),
                            tm.optString("syncedLyrics"),
                            offset,
                            tm.optDouble("confidence")));
                }
            }
        }
        final String solutionStatus = root.optString("status");
        final String transcript = root.optString("transcript");
        final String selectedVersionID = root.optString("selectedVersionId");
        // A missing quota object still yields a Quota, so the result never holds a null quota.
        final Quota quota = toQuota(root.optJSONObject("quota"));
        return new RadioBrowserClient(solutionStatus, versions, selectedVersionID, quota);
    }

    private static Quota toQuota(final JSONObject jo) {
        // No quota object means a remaining count of 0.
        if (jo == null) {
            return new Quota(0);
        }
        final int limit = jo.optInt("limit");
        final int used = jo.optInt("used");
        final int remaining = jo.optInt("remaining");
        final String resetsAt = jo.optString("resetsAt");
        // The returned Quota is built from the remaining count alone.
        return new Quota(remaining);
    }

    // =========================================================================
    // Story parsing
    // =========================================================================

    public static RadioBrowserClient parseStory(final JSONObject storyObj) {
        // storyObj must be non-null. Missing arrays yield empty lists, and non-object array
        // entries are skipped.
        final String story = storyObj.optString("story");
        final JSONArray ca = storyObj.optJSONArray("credits");
        final ArrayList<ItemInfo> credits = new ArrayList<ItemInfo>();
        if (ca != null) {
            for (int i = 0; i < ca.length(); ++i) {
                final JSONObject co = ca.optJSONObject(i);
                if (co != null) {
                    // A credit without a source object gets a null source instead of an empty
                    // pair.
                    final JSONObject so = co.optJSONObject("source");
                    credits.add(new ItemInfo(
                            co.optString("role"),
                            co.optString("name"),
                            (so == null) ? null : new NamePair(so.optString("title"), so.optString("url")),
                            co.optString("excerpt"),
                            co.optString("sourceTier")));
                }
            }
        }
        final JSONArray wa = storyObj.optJSONArray("creatorWorks");
        final ArrayList<SongInfo> works = new ArrayList<SongInfo>();
        if (wa != null) {
            for (int i = 0; i < wa.length(); ++i) {
                final JSONObject wo = wa.optJSONObject(i);
                if (wo != null) {
                    works.add(new SongInfo(
                            wo.optString("role"),
                            wo.optString("creator"),
                            wo.optString("title"),
                            wo.optString("artist"),
                            wo.optString("url")));
                }
            }
        }
        final JSONArray sa = storyObj.optJSONArray("sources");
        final ArrayList<NamePair> sources = new ArrayList<NamePair>();
        if (sa != null) {
            for (int i = 0; i < sa.length(); ++i) {
                final JSONObject so = sa.optJSONObject(i);
                if (so != null) {
                    sources.add(new NamePair(so.optString("title"), so.optString("url")));
                }
            }
        }
        // The ArrayLists make this call resolve to the list-taking four-argument constructor, not
        // the String/Map one.
        return new RadioBrowserClient(story, credits, works, sources);
    }

    public RadioBrowserClient(final String story, final List<ItemInfo> credits, final List<SongInfo> works, final List<NamePair> sources) {
        // Null list arguments become empty lists; the others are copied into unmodifiable lists so
        // the instance's contents cannot change afterwards.
        this.mirrors = RadioUtils.trimNullSafe(story);
        this.httpClient = Collections.unmodifiableList(new ArrayList<ItemInfo>((credits != null) ? credits : Collections.emptyList()));
        this.random = Collections.unmodifiableList(new ArrayList<SongInfo>((works != null) ? works : Collections.emptyList()));
        this.logger = Collections.unmodifiableList(new ArrayList<NamePair>((sources != null) ? sources : Collections.emptyList()));
    }

    /**
     * random holds a LinkedHashMap copy of channel, so it keeps channel's iteration order and
     * later changes to channel do not affect it. A null channel gives an empty map.
     */
    public RadioBrowserClient(final String story, final String client, final Map<String, String> channel, final String location) {
        this.mirrors = story;
        this.httpClient = client;
        this.random = new LinkedHashMap<String, String>();
        if (channel != null) {
            ((Map<String, String>) this.random).putAll(channel);
        }
        // A null location is stored as "".
        this.logger = (location == null) ? "" : location;
    }

    /**
     * Expects the fields set by the ApiClient/AccountKey/SongMatcher constructor. Returns the
     * first match from, in turn: shared reconciliation, weighted mixed-script searches, a
     * placeholder-title pinyin search, and exact-match searches. The result can be null.
     */
    public UserProfile recognizeSong(final String ti, final String ar) throws IOException, JSONException {
        final androidx.media3.extractor.mp3.a_2 log = (androidx.media3.extractor.mp3.a_2) this.logger;
        final String trim = (ti == null) ? "" : ti.trim();
        // Reconciliation is considered only for trimmed titles longer than two characters that are
        // entirely ASCII.
        if (trim.length() > 2) {
            boolean asciiTitle = true;
            for (int i = 0; i < trim.length(); i++) {
                // Any character above U+007F marks the title as non-ASCII.
                if (trim.charAt(i) > '\u007f') {
                    asciiTitle = false;
                    break;
                }
            }
            if (asciiTitle) {
                final String artist = (ar == null) ? "" : ar;
                for (int i = 0; i < artist.length(); i++) {
                    final char ch = artist.charAt(i);
                    // U+3400 to U+9FFF covers the common CJK ideograph blocks; the first such
                    // character in the artist triggers the check below.
                    if (ch >= '\u3400' && ch <= '\u9fff') {
                        // ASCII title with a CJK artist: ask the shared metadata service first
                        final ApiClient apiClient = (ApiClient) this.mirrors;
                        if (apiClient != null) {
                            final AccountKey accountKey = (AccountKey) this.httpClient;
                            if (accountKey != null) {
                                final String accountId = accountKey.accountId;
                                if (!accountId.isEmpty()) {
                                    final String channel = accountKey.channel;
                                    if (!channel.isEmpty()) {
                                        try {
                                            // Both accountId and channel must be non-empty. A null
                                            // result or an exception falls through to the search
                                            // strategies below.
                                            final UserProfile matched = apiClient.reconcileMetadata(accountId, channel, ti, ar);
                                            if (matched != null) {
                                                log.b("SongRecognitionService: shared metadata reconciliation matched");
                                                return new UserProfile(matched.displayName, matched.avatarUrl, 4);
                                            }
                                        } catch (final Exception ex) {
                                            // Failures are logged by exception class name only,
                                            // and the method continues.
                                            log.b("SongRecognitionService: shared metadata reconciliation failed error="
                                                    .concat(ex.getClass().getSimpleName()));
                                        }
                                    }
                                }
                            }
                        }
                        // Stops scanning the artist after the first CJK character, so
                        // reconciliation is attempted at most once per call.
                        break;
                    }
                }
            }
        }
        final MusicPlatformLyricsService client = ((SongMatcher) this.random).service;
        final String trimmedTitle = MusicPlatformLyricsService.trimOrEmpty(ti);
        UserProfile match = null;
        // Requires a title longer than two characters where every character satisfies
        // CharClassPredicate(1) and at least one satisfies CharClassPredicate(2).
        if (trimmedTitle.length() > 2
                && StringStreams.charStream(trimmedTitle).allMatch(new CharClassPredicate(1))
                && StringStreams.charStream(trimmedTitle).anyMatch(new CharClassPredicate(2))) {
            final String firstHanWord = MusicPlatformLyricsService.firstHanSegment(ar);
            if (!firstHanWord.isEmpty()) {
                // Removes Han runs and separators from the artist, then collapses spaces. For
                // example "歌手 Band/Live" becomes "Band Live", which passes the length check.
                final String s2 = MusicPlatformLyricsService.trimOrEmpty(ar).replaceAll("\\p{IsHan}+", " ").replaceAll("[|｜/\\\\]+", " ").replaceAll("\\s+", " ").trim();
                if (s2.length() >= 3) {
                    final ArrayList<CountedKey> list = new ArrayList<CountedKey>();
                    // Four query shapes with base weights 100, 90, 70 and 65, which are added to
                    // each candidate's position score.
                    list.add(new CountedKey(firstHanWord + " " + s2, 100));
                    list.add(new CountedKey(s2 + " " + firstHanWord, 90));
                    list.add(new CountedKey(firstHanWord + " " + ti, 70));
                    list.add(new CountedKey(ti + " " + firstHanWord, 65));
                    final LinkedHashMap<String, Boolean> map = new LinkedHashMap<String, Boolean>();
                    int bestScore = Integer.MIN_VALUE;
                    ItemKey best = null;
                    for (final CountedKey countedKey : list) {
                        final String normalizeTitle = MusicPlatformLyricsService.normalizeTitle(countedKey.key, false);
                        // Query shapes that normalize to the same text are searched only once.
                        if (normalizeTitle.isEmpty() || map.containsKey(normalizeTitle)) {
                            continue;
                        }
                        map.put(normalizeTitle, Boolean.TRUE);
                        final List<ItemKey> candidates = new ArrayList<ItemKey>();
                        // QQ results come first in candidates, so they get the lower indexes and
                        // the higher position scores.
                        candidates.addAll(client.searchQq(6, countedKey.key));
                        candidates.addAll(client.searchNetease(6, countedKey.key));
                        for (int index = 0; index < candidates.size(); index++) {
                            final ItemKey element = candidates.get(index);
                            // Candidates are kept only when WeChatAuthCodes.isNotAuthorized
                            // returns true for their availability.
                            if (element == null || !WeChatAuthCodes.isNotAuthorized(element.availability)) {
                                continue;
                            }
                            final String trimmed = element.title.trim();
                            // Drops empty titles, instrumental or remix titles, live versions, and
                            // titles with no Han segment.
                            if (trimmed.isEmpty()
                                    || MusicPlatformLyricsService.isInstrumentalOrRemix(trimmed)
                                    || MusicPlatformLyricsService.isLiveVersion(trimmed)
                                    || MusicPlatformLyricsService.firstHanSegment(trimmed).isEmpty()) {
                                continue;
                            }
                            final String normalizeTitle2 = MusicPlatformLyricsService.normalizeTitle(firstHanWord, false);
                            final String normalizeTitle3 = MusicPlatformLyricsService.normalizeTitle(element.artist, false);
                            if (normalizeTitle2.isEmpty() || normalizeTitle3.isEmpty()) {
                                continue;
                            }
                            // The artist must contain the Han artist word or be contained in it,
                            // after both are normalized.
                            if (!normalizeTitle3.contains(normalizeTitle2) && !normalizeTitle2.contains(normalizeTitle3)) {
                                continue;
                            }
                            // earlier candidates and stronger query shapes score higher
                            final int score = Math.max(0, 10 - index) + countedKey.count;
                            // For example, index 0 of the first shape scores 10 + 100 = 110, while
                            // index 12 of the third scores 0 + 70 = 70. A tie keeps the earlier
                            // candidate because the comparison is strict.
                            if (best == null || score > bestScore) {
                                bestScore = score;
                                best = element;
                            }
                        }
                    }
                    if (best != null) {
                        // The best title and artist are both passed through
                        // ChineseConverter.convert and trimmed before being returned.
                        match = new UserProfile(ChineseConverter.convert(best.title.trim()).trim(),
                                ChineseConverter.convert(MusicPlatformLyricsService.trimOrEmpty(best.artist)).trim(), 4);
                    }
                }
            }
        }
        if (match == null) {
            // Placeholder titles are matched by comparing their alphanumeric form with the pinyin
            // form of each candidate title from a 30-result search on the normalized artist.
            if (MusicPlatformLyricsService.isPlaceholderText(ti)) {
                final String normalizeTitle4 = MusicPlatformLyricsService.normalizeTitle(ar, true);
                if (!normalizeTitle4.isEmpty()) {
                    final String compactLowerAlnum = MusicPlatformLyricsService.alnumOnly(ti);
                    for (final ItemKey item : (List<ItemKey>) client.searchQq(30, normalizeTitle4)) {
                        if (item == null || !WeChatAuthCodes.isNotAuthorized(item.availability)) {
                            continue;
                        }
                        final String trim3 = item.title.trim();
                        if (trim3.isEmpty()) {
                            continue;
                        }
                        final String compactLowerAlnum2 = MusicPlatformLyricsService.alnumOnly(MusicPlatformLyricsService.toPinyin(trim3));
                        if (!MusicPlatformLyricsService.isFuzzyMatch(compactLowerAlnum, compactLowerAlnum2)) {
                            continue;
                        }
                        // Returns the first candidate that fuzzy-matches, in search order.
                        return new UserProfile(ChineseConverter.convert(trim3).trim(), ChineseConverter.convert(item.artist).trim(), 4);
                    }
                }
            }
            // Last resort: exact matching over five QQ results for "title artist", then five
            // Netease results if QQ gives nothing.
            match = client.findExactMatch(ti, ar, client.searchQq(5, MusicPlatformLyricsService.trimOrEmpty(ti) + " " + MusicPlatformLyricsService.trimOrEmpty(ar)));
            if (match == null) {
                match = client.findExactMatch(ti, ar, client.searchNetease(5, MusicPlatformLyricsService.trimOrEmpty(ti) + " " + MusicPlatformLyricsService.trimOrEmpty(ar)));
            }
        }
        return match;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the cast is unchecked and
        // erased. The original throwable, checked or not, propagates unchanged, and the method
        // never returns normally.
        throw (T) thrown;
    }
}
