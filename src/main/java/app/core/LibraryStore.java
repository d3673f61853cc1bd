/*
 * LibraryStore is a tagged holder: an int kind records which constructor built it, and an untyped
 * payload holds the matching state. Each method casts payload to the type it needs: an ArrayList
 * of PlaybackTarget for station lists, a SessionStore for SharedPreferences persistence, a
 * LinkedHashSet of favorite ids, a LyricsResolver, or a TokenFetcher. Calling a method on an
 * instance built with another payload therefore fails with a ClassCastException. Station lists go
 * from JSON through parseStations and dedupeStations, are matched against favorites, and go back
 * to JSON. The SessionStore methods keep guest and account libraries, membership state and login
 * data in preferences, with commit() where a failed write must throw and apply() elsewhere.
 */
package app.core;

import android.content.SharedPreferences;

import com.sytavio.shazamkit.DeveloperToken;
import com.sytavio.shazamkit.DeveloperTokenProvider;

import fm.shiyin.android.MainActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import login.ChallengeResponse;
import util.ByteArrayUtils;

public final class LibraryStore implements DeveloperTokenProvider {
    /**
     * Has kind 0 and a null payload: clearPendingState and saveMembership(null) return quietly on
     * it, while methods that dereference the payload throw.
     */
    public static final LibraryStore EMPTY = new LibraryStore(0, null);
    /**
     * Constructors set 6 (favorite id set), 7 (station list), 11 (map), 12 (weak activity
     * reference) and 13 (token fetcher); other values come only through the (int, Object)
     * constructor, and clearPendingState branches on 3.
     */
    public final int kind;
    public final Object payload;

    public LibraryStore(ApiClient apiClient, SourceKey source, HttpClient promotionGateway) {
        this.kind = 11;
        this.payload = new LinkedHashMap();
    }

    /**
     * The set is copied into a LinkedHashSet, so later changes to the caller's set do not reach
     * this store and insertion order is kept; null becomes an empty set.
     */
    public LibraryStore(Set set) {
        this.kind = 6;
        if (set == null) {
            set = Collections.emptySet();
        }
        this.payload = new LinkedHashSet(set);
    }

    public LibraryStore() {
        this.kind = 7;
        this.payload = new ArrayList();
    }

    public LibraryStore(MainActivity mainActivity) {
        this.kind = 12;
        // A WeakReference lets the activity be collected even while this store is still reachable.
        this.payload = new WeakReference(mainActivity);
    }

    public LibraryStore(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    public LibraryStore(TokenFetcher tokenFetcher) {
        this.kind = 13;
        // The fetcher is checked under its parameter name before it is stored;
        // provideDeveloperToken relies on it being set.
        ByteArrayUtils.checkParam("tokenFetcher", tokenFetcher);
        this.payload = tokenFetcher;
    }

    /**
     * String.valueOf turns null into the text "null", so a null input hashes like that literal.
     * The 32-byte digest becomes 64 lowercase hex characters, two per byte: 0x0a gives "0a" and -1
     * gives "ff". Checked exceptions are rethrown as IllegalStateException.
     */
    public static String sha256Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                stringBuilder.append(String.format("%02x", new Object[]{Byte.valueOf(b)}));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null or blank input gives an empty kind-7 store. Malformed JSON, or an array element that is
     * not an object, throws JSONException.
     */
    public static LibraryStore parseStations(String json) throws JSONException {
        LibraryStore store = new LibraryStore();
        if (json != null && !json.trim().isEmpty()) {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString yields "" and optInt yields 0 for missing fields, so hls is true only
                // when the field is exactly 1.
                PlaybackTarget station = new PlaybackTarget(item.optString("stationuuid"), item.optString("name"),
                        item.optString("url"), item.optString("url_resolved"), item.optString("homepage"),
                        FaviconResolver.resolve(item.optString("stationuuid"), item.optString("favicon")),
                        item.optString("tags"), item.optString("country"), item.optString("state"),
                        item.optString("language"), item.optInt("bitrate"), item.optInt("hls") == 1);
                // Entries failing isValid are dropped, and so is any entry sameStation matches
                // with one already kept; the first occurrence wins.
                if (station.isValid()) {
                    ArrayList stations = (ArrayList) store.payload;
                    boolean known = false;
                    Iterator it = stations.iterator();
                    while (it.hasNext()) {
                        if (sameStation((PlaybackTarget) it.next(), station)) {
                            known = true;
                            break;
                        }
                    }
                    if (!known) {
                        stations.add(station);
                    }
                }
            }
            // A second pass then collapses entries that share a name but differ in id and URL.
            store.dedupeStations();
        }
        return store;
    }

    // Two entries are the same station if their ids match or they share a non-empty resolved stream URL.
    public static boolean sameStation(PlaybackTarget pair, PlaybackTarget station) {
        // The id check comes first. An empty resolvedUrl on the first argument never matches by
        // URL, so two entries without resolved URLs match only by id: ids "a" and "b" with URL "X"
        // on both match, but ids "a" and "b" with empty URLs do not.
        boolean z = true;
        if (pair.id.equals(station.id)) {
            return true;
        }
        String str = pair.resolvedUrl;
        if (str.isEmpty() || !str.equals(station.resolvedUrl)) {
            z = false;
        }
        return z;
    }

    /**
     * Returns null when the guest library is empty (no favorites, no pending ids, history "[]") or
     * already belongs to a different hashed key. Otherwise it returns the library, first binding
     * an unowned one to the hash of str and committing it synchronously. loadGuestLibrary may
     * itself write while migrating older keys.
     */
    public final LibraryState claimGuestLibrary(String str) throws JSONException {
        LibraryState loadGuestLibrary = loadGuestLibrary();
        if (loadGuestLibrary.favoriteIds.isEmpty() && loadGuestLibrary.pendingIds.isEmpty() && "[]".equals(loadGuestLibrary.recognitionHistoryJson.trim())) {
            return null;
        }
        str = sha256Hex(str);
        // The owner is stored only as the SHA-256 hex of the key, so the comparison is made
        // against the hashed value.
        if (!loadGuestLibrary.ownerKey.isEmpty() && !loadGuestLibrary.ownerKey.equals(str)) {
            return null;
        }
        if (loadGuestLibrary.ownerKey.isEmpty()) {
            loadGuestLibrary.ownerKey = str;
            if (!((SessionStore) this.payload).prefs.edit().putString("account_library_guest_state_v1", loadGuestLibrary.toJson()).commit()) {
                throw new IllegalStateException("account library persistence failed");
            }
        }
        return loadGuestLibrary;
    }

    /**
     * Kind 3 removes the stored login challenge and every other kind removes the pending checkout.
     * A null store or null prefs is ignored, and apply() writes asynchronously.
     */
    public final void clearPendingState() {
        switch (this.kind) {
            case 3: {
                SessionStore sessionStore = (SessionStore) this.payload;
                if (!(sessionStore == null || sessionStore.prefs == null)) {
                    sessionStore.prefs.edit().remove("account_wechat_login_challenge_v1").apply();
                }
                return;
            }
            default: {
                SessionStore sessionStore = (SessionStore) this.payload;
                if (!(sessionStore == null || sessionStore.prefs == null)) {
                    sessionStore.prefs.edit().remove("account_pending_checkout_v1").apply();
                }
                return;
            }
        }
    }

    // Keeps one station per name, preferring the entry with the highest bitrate.
    public final void dedupeStations() {
        // hashSet holds names already handled, so each name yields one output entry, in the order
        // of its first appearance.
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = (ArrayList) this.payload;
        Iterator it = arrayList2.iterator();
        while (it.hasNext()) {
            PlaybackTarget playbackTarget = (PlaybackTarget) it.next();
            if (hashSet.add(playbackTarget.name)) {
                Iterator it2 = arrayList2.iterator();
                PlaybackTarget playbackTarget2 = null;
                // Rescans the whole list for the highest bitrate with that name; the strict >
                // keeps the earliest on ties. Example: [A/64, B/128, A/320] becomes [A/320,
                // B/128]. The rescan per name makes this quadratic in list length.
                while (it2.hasNext()) {
                    PlaybackTarget playbackTarget3 = (PlaybackTarget) it2.next();
                    if (playbackTarget3.name.equals(playbackTarget.name)) {
                        if (playbackTarget2 == null || playbackTarget3.bitrate > playbackTarget2.bitrate) {
                            playbackTarget2 = playbackTarget3;
                        }
                    }
                }
                arrayList.add(playbackTarget2);
            }
        }
        // The list is cleared and refilled in place, so holders of the same ArrayList see the
        // result.
        arrayList2.clear();
        arrayList2.addAll(arrayList);
    }

    /**
     * Returns the station's own id when it is a favorite. Otherwise it returns the id of the first
     * favorited entry in this list that sameStation matches, so a favorite saved under another id
     * but with the same resolved URL is still found. Returns null when nothing matches or station
     * is null.
     */
    public final String findMatchingStation(PlaybackTarget station, Set<String> favoriteIds) {
        if (station == null) {
            return null;
        }
        if (favoriteIds == null) {
            favoriteIds = Collections.emptySet();
        }
        if (favoriteIds.contains(station.id)) {
            return station.id;
        }
        Iterator it = ((ArrayList) this.payload).iterator();
        while (it.hasNext()) {
            PlaybackTarget playbackTarget = (PlaybackTarget) it.next();
            if (favoriteIds.contains(playbackTarget.id) && sameStation(playbackTarget, station)) {
                return playbackTarget.id;
            }
        }
        return null;
    }

    // In mode 2 the server result wins; otherwise the local result is used and the server result is only compared and logged.
    public final LoginState resolveServerFirstLyrics(String title, String url, String artist, String source, String id, String requestExt, String version, LoginState phone) throws IOException, JSONException {
        SongMeta requestMeta = new SongMeta(title, url, id, requestExt, version, 1);
        LyricsResolver resolver = (LyricsResolver) this.payload;
        LyricsService localService = (LyricsService) resolver.localService;
        int status = resolver.status;
        String cacheKey = requestMeta.cacheKey;
        String lookupKey = requestMeta.lookupKey;
        LoginState result;
        // Server-first mode: the server result is used when present, then the caller's phone
        // value, and only then the local service.
        if (status == 2) {
            ServerLyrics serverLyrics = resolver.fetchFromServer(requestMeta);
            if (serverLyrics != null) {
                LyricsSource serverSource = (LyricsSource) serverLyrics.source;
                result = new LoginState((String) serverLyrics.lyrics, serverSource.name, serverSource.id,
                        serverLyrics.translation, serverLyrics.romanization, serverLyrics.matchedBy,
                        serverLyrics.rulesetVersion);
            } else if (phone != null) {
                result = phone;
            } else {
                result = localService.resolve(artist, source, lookupKey, cacheKey);
            }
        } else {
            // Shadow mode: the returned result is settled before the server is asked, and the
            // server reply only feeds the log line below.
            if (phone != null) {
                result = phone;
            } else {
                result = localService.resolve(artist, source, lookupKey, cacheKey);
            }
            ServerLyrics serverLyrics = resolver.fetchFromServer(requestMeta);
            androidx.media3.extractor.mp3.a_2 logger = (androidx.media3.extractor.mp3.a_2) resolver.logger;
            if (serverLyrics == null) {
                logger.b("ServerFirstLyricsResolver: shadow_server_unavailable");
            } else {
                boolean sameLyrics = ((String) serverLyrics.lyrics).equals(result.lyrics);
                LyricsSource serverSource = (LyricsSource) serverLyrics.source;
                String localSourceId = (String) result.sourceId;
                String localSourceName = result.source;
                String serverSourceId = serverSource.id;
                String serverSourceName = serverSource.name;
                // "shadow_same" needs identical lyrics text, source name and source id; any one
                // difference logs "shadow_diff".
                boolean same = sameLyrics && serverSourceName.equals(localSourceName) && serverSourceId.equals(localSourceId);
                logger.b(new StringBuilder("ServerFirstLyricsResolver: ").append(same ? "shadow_same" : "shadow_diff")
                        .append(" rulesetVersion=").append(serverLyrics.rulesetVersion).append(" serverSource=")
                        .append(serverSourceName).append(":").append(serverSourceId).append(" localSource=")
                        .append(localSourceName + ":" + localSourceId).toString());
            }
        }
        return result;
    }

    /**
     * Blank, missing or unreadable stored JSON, or null prefs, yield fallback("local-cache", 0).
     * When cached is false, a stored state whose source starts with "debug-" is replaced by
     * fallback("release-debug-cache-reset", cachedAtMillis) and saved. For example, source
     * "debug-pro" is reset, while with cached true it is kept.
     */
    public final Entitlement2 loadMembership(long cachedAtMillis, boolean cached) {
        SessionStore sessionStore = (SessionStore) this.payload;
        String str2 = "";
        SharedPreferences sharedPreferences = sessionStore.prefs;
        if (sharedPreferences != null) {
            str2 = sharedPreferences.getString("membership_state_json", "");
        }
        String str;
        if (str2 == null) {
            str = "";
        } else {
            str = str2.trim();
        }
        Entitlement2 entitlement2;
        if (str.isEmpty()) {
            entitlement2 = Entitlement2.fallback("local-cache", 0L);
        } else {
            try {
                JSONObject jSONObject = new JSONObject(str2);
                int tier = LayoutFactory.parseTier(jSONObject.optString("tier", "free"));
                Long l = null;
                // validUntilMillis stays null unless the key is present, which matches
                // saveMembership omitting it for null.
                if (jSONObject.has("validUntilMillis")) {
                    l = Long.valueOf(jSONObject.optLong("validUntilMillis"));
                }
                LinkedHashSet entitlements = new LinkedHashSet();
                JSONArray optJSONArray = jSONObject.optJSONArray("entitlements");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        Entitlement entitlement;
                        String string = optJSONArray.optString(i);
                        Entitlement[] entitlementArr = Entitlement.values();
                        int length = entitlementArr.length;
                        int i2 = 0;
                        while (true) {
                            if (i2 >= length) {
                                entitlement = null;
                                break;
                            }
                            entitlement = entitlementArr[i2];
                            // Strings that match no Entitlement key are dropped rather than
                            // failing the parse.
                            if (entitlement.key.equals(string)) {
                                break;
                            }
                            i2++;
                        }
                        if (entitlement != null) {
                            entitlements.add(entitlement);
                        }
                    }
                } else {
                    // Only a missing array falls back to the tier defaults; an empty array gives
                    // an empty entitlement set.
                    entitlements = Entitlement2.defaultsFor(tier);
                }
                Map linkedHashMap = new LinkedHashMap();
                JSONObject optJSONObject = jSONObject.optJSONObject("quotas");
                if (optJSONObject != null) {
                    Iterator keys = optJSONObject.keys();
                    while (keys.hasNext()) {
                        String str3 = (String) keys.next();
                        Quota quota = null;
                        Quota[] quotaArr = Quota.values();
                        int length2 = quotaArr.length;
                        for (int i3 = 0; i3 < length2; i3++) {
                            if (quotaArr[i3].key.equals(str3)) {
                                quota = quotaArr[i3];
                                break;
                            }
                        }
                        // Unknown quota keys are skipped, and optInt stores 0 for values that are
                        // not numbers.
                        if (quota != null) {
                            linkedHashMap.put(quota, Integer.valueOf(optJSONObject.optInt(str3)));
                        }
                    }
                }
                entitlement2 = new Entitlement2(tier, l, entitlements, linkedHashMap, jSONObject.optLong("cachedAtMillis", 0L), jSONObject.optString("source", "local-cache"));
            } catch (JSONException e) {
                entitlement2 = Entitlement2.fallback("local-cache", 0L);
            }
        }
        if (!cached) {
            String str4 = entitlement2.source;
            if (str4 != null && str4.trim().startsWith("debug-")) {
                entitlement2 = Entitlement2.fallback("release-debug-cache-reset", cachedAtMillis);
                saveMembership(entitlement2);
            }
        }
        return entitlement2;
    }

    /**
     * When the combined key exists it is parsed and returned. Otherwise the state is built from
     * the separate favorite, group and history keys, with defaults "[]", "{}" and "[]", then
     * committed under the combined key so later calls take the first path. The separate keys are
     * left in place, and a failed commit throws.
     */
    public final LibraryState loadGuestLibrary() throws JSONException {
        SessionStore sessionStore = (SessionStore) this.payload;
        SharedPreferences sharedPreferences = sessionStore.prefs;
        if (sharedPreferences.contains("account_library_guest_state_v1")) {
            return LibraryState.parse(sharedPreferences.getString("account_library_guest_state_v1", ""));
        }
        LibraryState libraryState = new LibraryState();
        AbstractCollection collection = libraryState.favoriteIds;
        Set set = null;
        // The set from getStringSet is copied, because Android forbids changing the returned
        // instance.
        Set stringSet = sharedPreferences.getStringSet("favorite_station_ids", Collections.emptySet());
        if (stringSet != null) {
            set = new LinkedHashSet(stringSet);
        }
        if (set == null) {
            set = Collections.emptySet();
        }
        collection.addAll(set);
        libraryState.favoriteStationsJson = sharedPreferences.getString("favorite_stations_json", "[]");
        libraryState.favoriteGroupsJson = sharedPreferences.getString("favorite_groups_json", "{}");
        libraryState.recognitionHistoryJson = sharedPreferences.getString("recognition_history_json", "[]");
        if (sessionStore.prefs.edit().putString("account_library_guest_state_v1", libraryState.toJson()).commit()) {
            return libraryState;
        }
        throw new IllegalStateException("account library persistence failed");
    }

    public final void resetGuestLibrary(String sessionKey) throws JSONException {
        // Clears only a library owned by this key: an unowned library has an empty ownerKey, which
        // never equals a 64-character hash, so it is left untouched.
        if (loadGuestLibrary().ownerKey.equals(sha256Hex(sessionKey))) {
            if (!((SessionStore) this.payload).prefs.edit().putString("account_library_guest_state_v1", new LibraryState().toJson()).commit()) {
                throw new IllegalStateException("account library persistence failed");
            }
        }
    }

    public final void saveAccountLibrary(String accountId, LibraryState next) throws JSONException {
        // The key embeds the hex hash of accountId, so each account gets its own slot and the raw
        // id never appears in a key name.
        if (!((SessionStore) this.payload).prefs.edit().putString("account_library_account_" + sha256Hex(accountId) + "_state_v1", next.toJson()).commit()) {
            throw new IllegalStateException("account library persistence failed");
        }
    }

    /**
     * Writes the same fields loadMembership reads, so a saved state loads back unchanged. A null
     * membership is ignored, a serialization error becomes IllegalStateException, and the write is
     * asynchronous.
     */
    public final void saveMembership(Entitlement2 membership) {
        SessionStore sessionStore = (SessionStore) this.payload;
        if (membership == null) {
            return;
        }
        String json;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("tier", LayoutFactory.tierName(membership.tier));
            Long validUntilMillis = membership.validUntilMillis;
            if (validUntilMillis != null) {
                jSONObject.put("validUntilMillis", validUntilMillis);
            }
            JSONArray entitlements = new JSONArray();
            Iterator it = membership.entitlements.iterator();
            while (it.hasNext()) {
                entitlements.put(((Entitlement) it.next()).key);
            }
            jSONObject.put("entitlements", entitlements);
            JSONObject quotas = new JSONObject();
            for (Object item : membership.quotas.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                quotas.put(((Quota) entry.getKey()).key, entry.getValue());
            }
            jSONObject.put("quotas", quotas);
            jSONObject.put("cachedAtMillis", membership.cachedAtMillis);
            jSONObject.put("source", membership.source);
            json = jSONObject.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("Unable to serialize membership state", e);
        }
        SharedPreferences sharedPreferences = sessionStore.prefs;
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString("membership_state_json", json == null ? "" : json).apply();
        }
    }

    public final void saveWechatChallenge(ChallengeResponse response, String deviceID) {
        SessionStore sessionStore = (SessionStore) this.payload;
        try {
            // Stores the challenge id, state, trimmed device id and expiry, with JSON null when
            // there is no expiry, and the JSON passes through StoredValueCodec.encode before it is
            // written.
            JSONObject put = new JSONObject().put("challengeID", (String) response.challengeId).put("state", (String) response.state).put("deviceID", deviceID.trim());
            Long l = (Long) response.expiresAtMillis;
            if (l == null) {
                put.put("expiresAtMillis", JSONObject.NULL);
            } else {
                put.put("expiresAtMillis", l);
            }
            String json = put.toString();
            SharedPreferences sharedPreferences = sessionStore.prefs;
            if (sharedPreferences != null) {
                sharedPreferences.edit().putString("account_wechat_login_challenge_v1", StoredValueCodec.encode(json)).apply();
            }
        } catch (JSONException e) {
            // clearPendingState removes the challenge key only when this store's kind is 3; for
            // other kinds it removes the pending checkout key.
            clearPendingState();
        }
    }

    public final Set<String> getFavoriteIds() {
        // Returns an unmodifiable copy, so callers cannot change the stored set and later changes
        // to it do not show in the returned set.
        return Collections.unmodifiableSet(new LinkedHashSet((LinkedHashSet) this.payload));
    }

    /**
     * Writes the same keys parseStations reads and encodes hls as 1 or 0, so the output can be
     * parsed again.
     */
    public final String toJson() throws JSONException {
        JSONArray jSONArray = new JSONArray();
        Iterator it = ((ArrayList) this.payload).iterator();
        while (it.hasNext()) {
            PlaybackTarget playbackTarget = (PlaybackTarget) it.next();
            jSONArray.put(new JSONObject().put("stationuuid", playbackTarget.id).put("name", playbackTarget.name).put("url", playbackTarget.url).put("url_resolved", playbackTarget.resolvedUrl).put("homepage", playbackTarget.homepage).put("favicon", playbackTarget.favicon).put("tags", playbackTarget.tags).put("country", playbackTarget.country).put("state", playbackTarget.state).put("language", playbackTarget.language).put("bitrate", playbackTarget.bitrate).put("hls", playbackTarget.hls ? 1 : 0));
        }
        return jSONArray.toString();
    }

    @Override
    public final DeveloperToken provideDeveloperToken() throws IOException, JSONException {
        // A token is fetched on every call with nothing cached here, and it is checked before
        // being wrapped for ShazamKit.
        String fetchToken = ((TokenFetcher) this.payload).fetch();
        ByteArrayUtils.checkValue("fetchToken(...)", fetchToken);
        return new DeveloperToken(fetchToken);
    }
}
