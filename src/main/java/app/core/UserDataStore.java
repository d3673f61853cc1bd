/*
 * Holds one of several stores chosen by kind and serves station lists, favorites, account and
 * membership state, lyric resolution and a developer token from it. Each constructor pairs a kind
 * with the object type the store must hold. Each method casts store to the type it needs, so
 * calling a method on a store of another kind fails with ClassCastException. Account methods keep
 * JSON in shared preferences under keys derived from a SHA-256 hash of the account identifier, and
 * library writes use commit so a failed write throws. toJsonArray writes the same field names that
 * parseStations reads.
 */
package app.core;

import android.content.SharedPreferences;

import com.sytavio.shazamkit.DeveloperToken;
import com.sytavio.shazamkit.DeveloperTokenProvider;

import fm.shiyin.android.MainActivity;

import app.audio.Payload;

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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserDataStore implements DeveloperTokenProvider {

    public static final UserDataStore EMPTY;

    /**
     * Selects what store holds: 8 is a station list, 7 a favorite-id set, 13 a weak activity
     * reference, 12 a string map and 14 a text supplier. The general constructor accepts any kind,
     * such as the 3 tested by clearPending.
     */
    public final int kind;

    public final Object store; // type depends on kind


    static {
        // Shared instance with kind 0 and no store.
        EMPTY = new UserDataStore(0, null);
    }

    public UserDataStore(final int kind, final Object o) {
        super();
        this.kind = kind;
        this.store = o;
    }

    public UserDataStore() {
        super();
        kind = 8;
        this.store = new ArrayList<StationInfo>();
    }

    public UserDataStore(final MainActivity activity) {
        super();
        kind = 13;
        // A weak reference, so this holder does not by itself keep the activity from being garbage
        // collected.
        this.store = new WeakReference<>(activity);
    }

    public UserDataStore(final ApiClient apiClient, final SourceKey clientConfig,
                         final HttpClient httpFetcher) {
        super();
        kind = 12;
        // None of the three arguments is kept; only an empty insertion-ordered map is stored.
        store = new LinkedHashMap<String, String>();
    }

    public UserDataStore(final TextSupplier tokenFetcher) {
        super();
        kind = 14;
        this.store = tokenFetcher;
    }

    public UserDataStore(final Set set) {
        super();
        kind = 7;
        // Copies the given set so later changes to it do not reach this store; null becomes empty,
        // and iteration order is kept.
        this.store = new LinkedHashSet(set == null ? Collections.emptySet() : set);
    }

    public static String sha256Hex(final String s) {
        try {
            // String.valueOf turns a null argument into the text "null" before hashing, so a null
            // argument still produces a hash.
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (int length = digest.length, i = 0; i < length; ++i) {
                // Each byte becomes two lowercase hex digits, giving a 64-character result.
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (final Exception ex) {
            // Any failure, such as a missing SHA-256 algorithm, becomes an unchecked exception.
            throw new IllegalStateException(ex);
        }
    }

    public static UserDataStore parseStations(final String json) throws JSONException {
        final UserDataStore result = new UserDataStore();
        // Null or blank JSON yields an empty station list instead of a parse error.
        if (json != null && !json.trim().isEmpty()) {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject jsonObject = array.getJSONObject(i);
                // optString yields an empty string for a missing key, so every text field here is
                // non-null.
                final String stationUuid = jsonObject.optString("stationuuid");
                final String stationName = jsonObject.optString("name");
                final String url = jsonObject.optString("url");
                final String resolvedUrl = jsonObject.optString("url_resolved");
                final String homepage = jsonObject.optString("homepage");
                final String lookupUuid = jsonObject.optString("stationuuid");
                final String favicon = jsonObject.optString("favicon");
                // A known icon for this station takes precedence over the listed favicon
                String icon = "";
                // The override lookup uses the trimmed, lowercased station uuid as its key.
                final String override = (String) FaviconOverrides.byStationId
                        .get((lookupUuid == null ? "" : lookupUuid.trim()).toLowerCase(Locale.ROOT));
                if (override == null) {
                    if (favicon != null) {
                        icon = favicon.trim();
                    }
                } else {
                    icon = override;
                }
                final String tags = jsonObject.optString("tags");
                final String country = jsonObject.optString("country");
                final String state = jsonObject.optString("state");
                final String language = jsonObject.optString("language");
                final int bitrate = jsonObject.optInt("bitrate");
                // Only an hls value of exactly 1 counts as true; a missing key or any other value
                // gives false.
                final boolean hls = jsonObject.optInt("hls") == 1;
                final StationInfo station = new StationInfo(stationUuid, stationName, url, resolvedUrl, homepage, icon,
                        tags, country, state, language, bitrate, hls);
                // Entries failing isHttpUrl are dropped before the duplicate check.
                if (station.isHttpUrl()) {
                    final ArrayList<StationInfo> stations = (ArrayList<StationInfo>) result.store;
                    boolean duplicate = false;
                    for (final StationInfo existing : stations) {
                        // An entry duplicates an earlier kept one when the ids match, or when both
                        // share a non-empty preferred stream url.
                        if (sameStation(existing, station)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        stations.add(station);
                    }
                }
            }
            // A second pass then collapses entries that share a name.
            result.dedupeStations();
        }
        return result;
    }

    public static boolean sameStation(final StationInfo stationInfo, final StationInfo stationInfo2) {
        // Ids are compared first. The url test uses the first station's preferred url, so an empty
        // url there never matches.
        if (stationInfo.id.equals(stationInfo2.id)) {
            return true;
        }
        final String streamUrl = stationInfo.preferredStreamUrl;
        return !streamUrl.isEmpty() && streamUrl.equals(stationInfo2.preferredStreamUrl);
    }

    public final void clearPending() {
        // Kind 3 removes the stored login challenge; every other kind removes the pending checkout
        // entry.
        switch (kind) {
            case 3: {
                final AccountSessionStore session = (AccountSessionStore) store;
                if (session != null && session.preferences != null) {
                    session.preferences.edit().remove("account_wechat_login_challenge_v1").apply();
                }
                return;
            }
            default:
                final AccountSessionStore session = (AccountSessionStore) store;
                if (session != null && session.preferences != null) {
                    session.preferences.edit().remove("account_pending_checkout_v1").apply();
                }
        }
    }

    public final SyncState ensureGuestLibrary(final String s) throws JSONException {
        final SyncState loadGuestLibrary = this.loadGuestLibrary();
        // Returns null when the guest library holds nothing to migrate: no favorites, no pending
        // items and an empty history array.
        if (loadGuestLibrary.favoriteIds.isEmpty() && loadGuestLibrary.pending.isEmpty() && "[]".equals(loadGuestLibrary.recognitionHistoryJson.trim())) {
            return null;
        }
        final String sha256Hex = sha256Hex(s);
        // A guest library already claimed by a different account hash is left alone, and null is
        // returned.
        if (!loadGuestLibrary.migrationAccountKey.isEmpty() && !loadGuestLibrary.migrationAccountKey.equals(sha256Hex)) {
            return null;
        }
        if (loadGuestLibrary.migrationAccountKey.isEmpty()) {
            // The first account to ask claims the guest library by storing its hash, written with
            // commit before the state is returned.
            loadGuestLibrary.migrationAccountKey = sha256Hex;
            final String json = loadGuestLibrary.toJson();
            if (!((AccountSessionStore) store).preferences.edit().putString("account_library_guest_state_v1", json).commit()) {
                throw new IllegalStateException("account library persistence failed");
            }
        }
        return loadGuestLibrary;
    }

    /**
     * Keeps one entry per name: the one with the largest sortOrder, which toJsonArray writes as
     * bitrate. On a tie the earliest entry wins because the comparison is strict. The result keeps
     * the order in which each name first appears, so A(64), B(128), A(320) gives A(320), B(128).
     */
    public void dedupeStations() {
        final HashSet<String> set = new HashSet<String>();
        final ArrayList<StationInfo> list = new ArrayList<StationInfo>();
        final ArrayList<StationInfo> list2 = (ArrayList<StationInfo>) store;
        for (final StationInfo stationInfo : list2) {
            // set.add returns false for a name already handled, so each name triggers only one
            // inner scan.
            if (set.add(stationInfo.name)) {
                // Keep the entry with the highest bitrate among those sharing a name
                StationInfo stationInfo2 = null;
                for (final StationInfo stationInfo3 : list2) {
                        if (stationInfo3.name.equals(stationInfo.name)) {
                            if (stationInfo2 == null || stationInfo3.sortOrder > stationInfo2.sortOrder) {
                                stationInfo2 = stationInfo3;
                            }
                        }
                }
                list.add(stationInfo2);
            }
        }
        // The list is rebuilt in place, so the same list object stays in store.
        list2.clear();
        list2.addAll(list);
    }

    /**
     * Returns the station's own id when it is in the set. Otherwise it returns the id of a listed
     * station that is in the set and matches per sameStation, or null if none does. A null set is
     * treated as empty.
     */
    public String findMatchingStationId(final StationInfo stationInfo, Set set) {
        if (stationInfo == null) {
            return null;
        }

        if (set == null) {
            set = Collections.emptySet();
        }
        if (set.contains(stationInfo.id)) {
            return stationInfo.id;
        }

        for (final StationInfo stationInfo2 : (ArrayList<StationInfo>) this.store) {
            if (set.contains(stationInfo2.id) && sameStation(stationInfo2, stationInfo)) {
                return stationInfo2.id;
            }
        }

        return null;
    }

    public TrackMeta resolveLyrics(final String title, final String artist, final String album, final String qqMusicId, final String netEaseId, final String sourceName, final String sourceTrackId, final TrackMeta trackMeta) throws IOException, JSONException {
        final TrackMeta2 trackMeta2 = new TrackMeta2(title, artist, netEaseId, sourceName, sourceTrackId, 1);
        // Requires store to be a LyricsResponse whose message is a SongMatcher.
        final LyricsResponse lyricsResponse = (LyricsResponse) store;
        final SongMatcher songMatcher = (SongMatcher) lyricsResponse.message;
        final int i = lyricsResponse.status;

        TrackMeta trackMeta4;
        // Status 2 means server-first: the server match is used when present, then the supplied
        // trackMeta, and only then the local matcher.
        if (i == 2) {
            final LyricsMatch resolve = lyricsResponse.resolve(trackMeta2);
            if (resolve != null) {
                final UserProfile el = (UserProfile) resolve.source;
                final String localAlbum = resolve.album;
                final int rulesetVersion = resolve.state;
                final String lrc = (String) resolve.payload;
                final String localArtist = el.displayName;
                final String avatarUrl = el.avatarUrl;
                final String matchTitle = resolve.title;
                final String matchArtist = resolve.btnText;
                trackMeta4 = new TrackMeta(
                        lrc,
                        localArtist,
                        avatarUrl,
                        matchTitle,
                        matchArtist,
                        localAlbum,
                        rulesetVersion);
            } else if (trackMeta != null) {
                trackMeta4 = trackMeta;
            }
            else {
                // Local lookup, reached only in server-first mode when there is neither a server
                // match nor a supplied result.
                return songMatcher.resolveTrack(album, qqMusicId, trackMeta2.qqMusicId, trackMeta2.netEaseId);
            }
        } else {
            // Local result is used; the server result is only compared and logged
            TrackMeta trackMeta3 = trackMeta;
            if (trackMeta3 == null) {
                trackMeta3 = songMatcher.resolveTrack(album, qqMusicId, trackMeta2.qqMusicId, trackMeta2.netEaseId);
            }
            final LyricsMatch resolve2 = lyricsResponse.resolve(trackMeta2);
            final androidx.media3.extractor.mp3.a_2 logger = (androidx.media3.extractor.mp3.a_2) lyricsResponse.logger;
            if (resolve2 == null) {
                // A missing server result is only logged; the local result is still returned.
                logger.b("ServerFirstLyricsResolver: shadow_server_unavailable");
            } else {
                final UserProfile source2 = (UserProfile) resolve2.source;
                // The results count as the same only when payload, display name and avatar url
                // equal, in turn, the local title, artist and album fields.
                final boolean b = resolve2.payload.equals(trackMeta3.title) && source2.displayName.equals(trackMeta3.artist) && source2.avatarUrl.equals(trackMeta3.album);
                logger.b("ServerFirstLyricsResolver: " + (b ? "shadow_same" : "shadow_diff") + " rulesetVersion=" + resolve2.state + " serverSource=" + source2.displayName + ":" + source2.avatarUrl + " localSource=" + trackMeta3.artist + ":" + trackMeta3.album);
            }
            trackMeta4 = trackMeta3;
        }

        return trackMeta4;
    }

    /**
     * Rebuilds membership from the JSON written by saveMembership. It falls back to a default
     * local-cache state with time 0 when nothing is stored or the JSON is malformed.
     */
    public MatchSettings loadMembership(final long nowMillis, final boolean allowDebug) {
        String s;
        final AccountSessionStore session = (AccountSessionStore) store;
        if (session.preferences != null) {
            s = session.preferences.getString("membership_state_json", "");
        } else {
            s = "";
        }
        MatchSettings create;
        if ((s != null ? s.trim() : "").isEmpty()) {
            create = MatchSettings.create("local-cache", 0L);
        } else {
            try {
                final JSONObject jsonObject = new JSONObject(s);
                // A missing tier reads as "free" before parsing.
                final int tier = LayoutFactory.parseTier(jsonObject.optString("tier", "free"));
                Long value = null;
                // validUntilMillis stays null when absent, which is distinct from 0.
                if (jsonObject.has("validUntilMillis")) {
                    value = jsonObject.optLong("validUntilMillis");
                }
                LinkedHashSet<FeatureToggle> set = new LinkedHashSet<FeatureToggle>();
                final JSONArray optJSONArray = jsonObject.optJSONArray("entitlements");
                if (optJSONArray != null) {
                    // Entitlement keys with no matching FeatureToggle are skipped without error.
                    for (int i = 0; i < optJSONArray.length(); ++i) {
                        FeatureToggle[] values;
                        final int length = (values = FeatureToggle.values()).length;

                        int j = 0;
                        while (j < length) {
                            final FeatureToggle featureToggle2 = values[j];
                            if (featureToggle2.key.equals(optJSONArray.optString(i))) {
                                set.add(featureToggle2);
                                break;
                            }
                            ++j;
                        }
                    }
                } else {
                    // Only a missing entitlements array uses the tier defaults; an empty array
                    // gives no features.
                    set = MatchSettings.defaultFeatures(tier);
                }

                final LinkedHashMap<QuotaType, Integer> linkedHashMap = new LinkedHashMap<QuotaType, Integer>();
                final JSONObject optJSONObject = jsonObject.optJSONObject("quotas");
                if (optJSONObject != null) {
                    final Iterator keys = optJSONObject.keys();
                    while (keys.hasNext()) {
                        final String s3 = (String) keys.next();

                        QuotaType[] values2;
                        final int length2 = (values2 = QuotaType.values()).length;
                        int k = 0;
                        QuotaType quotaType = null;
                        while (k < length2) {
                            final QuotaType quotaType2 = values2[k];
                            if (quotaType2.key.equals(s3)) {
                                quotaType = quotaType2;
                                break;
                            }
                            ++k;
                        }

                        // Quota keys with no matching QuotaType are dropped.
                        if (quotaType != null) {
                            linkedHashMap.put(quotaType, optJSONObject.optInt(s3));
                        }
                    }
                }

                create = new MatchSettings(tier, value, set, linkedHashMap, jsonObject.optLong("cachedAtMillis", 0L), jsonObject.optString("source", "local-cache"));
            } catch (final JSONException ex) {
                create = MatchSettings.create("local-cache", 0L);
            }
        }
        MatchSettings create2;
        // Outside debug builds, a cached state from a debug source is discarded
        if (!allowDebug && create.source != null && create.source.trim().startsWith("debug-")) {
            // The reset state is stamped with the current time and saved, replacing the stored
            // debug-sourced state.
            create2 = MatchSettings.create("release-debug-cache-reset", nowMillis);
            this.saveMembership(create2);
        } else {
            create2 = create;
        }
        return create2;
    }

    /**
     * Reads the guest library. On first call it builds it from the older favorites, groups and
     * history preferences, defaulting to "[]", "{}" and "[]" when those are absent.
     */
    public SyncState loadGuestLibrary() throws JSONException {
        final AccountSessionStore session = (AccountSessionStore) store;
        final SharedPreferences preferences = session.preferences;
        SyncState fromJson;
        if (preferences.contains("account_library_guest_state_v1")) {
            fromJson = SyncState.fromJson(preferences.getString("account_library_guest_state_v1", ""));

        } else {
            // Migrate the older separate preference entries into the guest state
            fromJson = new SyncState();
            final AbstractCollection favoriteIds = fromJson.favoriteIds;
            final Set<String> stringSet = preferences.getStringSet("favorite_station_ids", Collections.emptySet());
            Set set;
            // A null string set becomes an empty set, so addAll below always has a collection.
            if (stringSet == null) {
                set = Collections.emptySet();
            } else {
                set = new LinkedHashSet(stringSet);
            }
            favoriteIds.addAll(set);
            fromJson.favoriteStationsJson = preferences.getString("favorite_stations_json", "[]");
            fromJson.favoriteGroupsJson = preferences.getString("favorite_groups_json", "{}");
            fromJson.recognitionHistoryJson = preferences.getString("recognition_history_json", "[]");
            final String json = fromJson.toJson();
            // commit writes synchronously and reports failure, which becomes an exception instead
            // of a migration that was never written.
            if (!session.preferences.edit().putString("account_library_guest_state_v1", json).commit()) {
                throw new IllegalStateException("account library persistence failed");
            }
        }
        return fromJson;
    }

    public final void resetGuestLibrary(final String s) throws JSONException {
        // Clears the guest library only when it was claimed by this same account hash; otherwise
        // nothing changes.
        if (this.loadGuestLibrary().migrationAccountKey.equals(sha256Hex(s))) {
            final String json = new SyncState().toJson();
            if (!((AccountSessionStore) store).preferences.edit().putString("account_library_guest_state_v1", json).commit()) {
                throw new IllegalStateException("account library persistence failed");
            }
        }
    }

    public final void saveAccountLibrary(final String s, final SyncState syncState) throws JSONException {
        // Each account gets its own key, account_library_account_ followed by 64 hex digits and
        // _state_v1, so the raw identifier never appears in the key.
        final String string = "account_library_account_" + sha256Hex(s) + "_state_v1";
        final String json = syncState.toJson();
        if (!((AccountSessionStore) store).preferences.edit().putString(string, json).commit()) {
            throw new IllegalStateException("account library persistence failed");
        }
    }

    public final void saveLoginChallenge(final Payload payload, final String s) {
        final AccountSessionStore session = (AccountSessionStore) store;
        try {
            final JSONObject jsonObject = new JSONObject();
            // The payload's primary, secondary and tertiary slots must hold two strings and a Long
            // or null; other types fail the casts.
            jsonObject.put("challengeID", (String) payload.primary);
            jsonObject.put("state", (String) payload.secondary);
            jsonObject.put("deviceID", s.trim());
            final Long expiresAtMillis = (Long) payload.tertiary;
            if (expiresAtMillis == null) {
                // A missing expiry is written as JSON null rather than omitted.
                jsonObject.put("expiresAtMillis", JSONObject.NULL);
            } else {
                jsonObject.put("expiresAtMillis", expiresAtMillis);
            }
            final String json = jsonObject.toString();

            if (session.preferences != null) {
                // apply writes in the background and reports no failure, unlike the commit used
                // for library state.
                session.preferences.edit().putString("account_wechat_login_challenge_v1", json).apply();
            }
        } catch (final JSONException ex) {
            // A serialization failure falls back to clearPending.
            this.clearPending();
        }
    }

    public final void saveMembership(final MatchSettings matchSettings) {
        final AccountSessionStore session = (AccountSessionStore) store;

        String json;
        if (matchSettings == null) {
            // A null settings object writes nothing.
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("tier", LayoutFactory.tierName(matchSettings.kind));

            final Long expiresAt = matchSettings.expiresAt;
            if (expiresAt != null) {
                // An absent expiry is omitted, and loadMembership reads that back as null.
                jsonObject.put("validUntilMillis", expiresAt.longValue());
            }

            final JSONArray put = new JSONArray();
            final Iterator iterator = matchSettings.features.iterator();
            while (iterator.hasNext()) {
                final FeatureToggle featureToggle = (FeatureToggle) iterator.next();
                put.put(featureToggle.key);
            }
            jsonObject.put("entitlements", put);

            final JSONObject jsonObject2 = new JSONObject();
            for (Map.Entry<QuotaType, Integer> entry : ((Map<QuotaType, Integer>) matchSettings.counts).entrySet()) {
                jsonObject2.put(entry.getKey().key, entry.getValue());
            }
            jsonObject.put("quotas", jsonObject2);

            jsonObject.put("cachedAtMillis", matchSettings.timestamp);

            jsonObject.put("source", matchSettings.source);
            json = jsonObject.toString();
        } catch (final JSONException ex) {
            // Serialization failure surfaces as an unchecked exception, whereas saveLoginChallenge
            // handles its failure itself.
            throw new IllegalStateException("Unable to serialize membership state", ex);
        }

        if (session.preferences != null) {
            session.preferences.edit().putString("membership_state_json", json == null ? "" : json).apply();
        }
    }

    public Set favoriteIds() {
        // Returns an unmodifiable copy, so callers can neither change store nor see its later
        // changes.
        return Collections.unmodifiableSet(new LinkedHashSet((LinkedHashSet) store));
    }

    /**
     * Writes each station under the keys parseStations reads, with sortOrder as bitrate and
     * favorite as hls 1 or 0, so the output can be parsed back.
     */
    public String toJsonArray() throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (final StationInfo stationInfo : (ArrayList<StationInfo>) this.store) {
            jsonArray.put(new JSONObject()
                    .put("stationuuid", stationInfo.id)
                    .put("name", stationInfo.name)
                    .put("url", stationInfo.streamUrl)
                    .put("url_resolved", stationInfo.preferredStreamUrl)
                    .put("homepage", stationInfo.description)
                    .put("favicon", stationInfo.coverUrl)
                    .put("tags", stationInfo.region)
                    .put("country", stationInfo.genre)
                    .put("state", stationInfo.source)
                    .put("language", stationInfo.language)
                    .put("bitrate", stationInfo.sortOrder)
                    .put("hls", stationInfo.favorite ? 1 : 0));
        }
        return jsonArray.toString();
    }

    @Override
    public final DeveloperToken provideDeveloperToken() throws IOException, JSONException {
        // Asks the supplier for the token text on each call, and any exception it throws passes to
        // the caller.
        final String fetchToken = ((TextSupplier) store).fetch();
        return new DeveloperToken(fetchToken);
    }
}
