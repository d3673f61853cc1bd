/*
 * Keeps an account's favorite stations, favorite groups and song-recognition history in step with
 * a remote account library API, and separately checks whether a system open-ID content provider is
 * available. All library data lives in one SyncState holding three JSON strings plus a
 * pending-mutation list, a cursor and retry fields. mergeAccountState snapshots the local stores
 * and diffs old against new into pending mutations. sync pulls server state through pullChanges or
 * pullFullState, then pushes each pending mutation in comparator order, saving after every step.
 * Static converters map between the local station and recognition shapes and the remote ones, and
 * small helpers upsert, remove and reorder JSON arrays by an id key.
 */
package app.library;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.time.Instant;
import java.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.LinkedNode;
import app.core.AccountApiClient;
import app.core.ApiException3;
import app.core.PendingMutation;
import app.core.AccountSessionStore;
import app.core.StationStore;
import app.core.RecognitionPredicate;
import app.core.SyncState;
import app.core.UserDataStore;
import app.core.ValueMatchPredicate;
import store.DanmakuPage;

public final class LibrarySync {
    /**
     * Volatile so that the double-checked read in getInstance never sees a partly constructed
     * object published by another thread.
     */
    public static volatile LibrarySync instance;

    public UserDataStore store;
    public AccountApiClient api;
    public androidx.media3.extractor.mp3.a_2 clock;
    /**
     * The single working snapshot. loadAccount, reset and mergeAccountState replace it wholesale,
     * while the pull and push methods change its fields in place.
     */
    public SyncState state = new SyncState();
    /**
     * An empty string stands for signed out, and hasAccount needs both values non-empty.
     * accountKey is the credential passed on every api request.
     */
    public String accountId = "";
    public String accountKey = "";

    /**
     * Only the no-argument constructor creates these four values. The three-argument constructor
     * does not set them.
     */
    public OpenIdValue udid;
    public OpenIdValue oaid;
    public OpenIdValue vaid;
    public OpenIdValue aaid;

    /**
     * Stays null until registerChangeReceiver runs, and that method uses this null check to
     * register at most once.
     */
    public IdChangeReceiver openIdChangeReceiver;

    /**
     * Reads only the first row of the cursor. Each column is copied only when present, so absent
     * columns keep the defaults. For example, a row with value "1" and code 1000 but no expired
     * column yields an expiry one day from the time of the call.
     */
    public static CacheEntry readCacheEntry(Cursor cursor) {
        CacheEntry entry = new CacheEntry(0);
        entry.value = null;
        entry.code = 0;
        // expires after one day by default
        entry.expired = System.currentTimeMillis() + 86400000L;

        // A closed cursor gives back the defaults: a null value and code 0, which
        // isOpenIdSupported reads as unsupported.
        if (cursor.isClosed()) {
            return entry;
        }

        cursor.moveToFirst();
        int columnIndex;
        columnIndex = cursor.getColumnIndex("value");
        if (columnIndex >= 0) {
            entry.value = cursor.getString(columnIndex);

        }
        columnIndex = cursor.getColumnIndex("code");
        if (columnIndex >= 0) {
            entry.code = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("expired");
        if (columnIndex >= 0) {
            entry.expired = cursor.getLong(columnIndex);
        }
        return entry;
    }

    /**
     * Double-checked locking. The second null test inside the lock stops two threads that both saw
     * null from each building an instance. The singleton comes from the no-argument constructor,
     * so store, api and clock are not set by it.
     */
    public static final LibrarySync getInstance() {
        if (instance == null) {
            synchronized (LibrarySync.class) {
                if (instance == null) {
                    instance = new LibrarySync();
                }
            }
        }
        return instance;
    }

    public LibrarySync() {
        udid = new OpenIdValue("udid");
        oaid = new OpenIdValue("oaid");
        vaid = new OpenIdValue("vaid");
        aaid = new OpenIdValue("aaid");
    }

    /**
     * Wires the collaborators used by loadAccount, sync and the persistence calls. state starts as
     * an empty SyncState until loadAccount or reset replaces it.
     */
    public LibrarySync(UserDataStore store, AccountApiClient api, androidx.media3.extractor.mp3.a_2 clock) {
        this.store = store;
        this.api = api;
        this.clock = clock;
    }

    /**
     * Null credentials become empty strings and others are trimmed. The preferences key is built
     * from the SHA-256 hex of the trimmed id, so " abc " and "abc" load the same stored state.
     */
    public synchronized void loadAccount(String openId, String token) throws JSONException {
        accountId = openId == null ? "" : openId.trim();
        accountKey = token == null ? "" : token.trim();
        String key = "account_library_account_" + UserDataStore.sha256Hex(accountId) + "_state_v1";
        state = SyncState.fromJson(((AccountSessionStore) store.store).preferences.getString(key, ""));
    }

    /**
     * Holds the last support answer in cachedValue and the provider package's version name in
     * version. isFresh decides whether either may be reused.
     */
    public LinkedNode openIdCache = new LinkedNode(2);


    /**
     * Answers from the cache when it is fresh and force is false. Otherwise it requires a provider
     * for the authority that belongs to a system app, reads that app's version name, and reuses
     * the cache if it is still fresh and the version is unchanged. Failing that, it queries the
     * provider and caches the new answer. Early false returns before the query leave the cache
     * untouched.
     */
    public boolean isOpenIdSupported(Context context, boolean force) {
        if (openIdCache.isFresh() && !force) {
            Boolean supported = (Boolean) openIdCache.cachedValue;
            return supported == null ? false : supported;
        }

        // check if support
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }

        String packageName = null;
        Uri parse = null;
        String safeVersion = null;
        ProviderInfo providerInfo = packageManager.resolveContentProvider("com.meizu.flyme.openidsdk", 0);
        // Only a provider from an app carrying FLAG_SYSTEM is accepted. A non-system app that
        // claims the same authority leads to false.
        if (providerInfo != null && (providerInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            packageName = providerInfo.packageName;
        }

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo packageInfo;
        try {
            // If the package lookup fails, safeVersion stays null, which rules out the
            // same-version reuse below and forces a fresh query.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                safeVersion = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        // Even when force is true, a still-fresh cache with the identical version name is reused.
        // force only bypasses the first shortcut at the top.
        if (openIdCache.isFresh() && !TextUtils.isEmpty(safeVersion) && TextUtils.equals(
                (String) openIdCache.version, safeVersion)) {
            "use same version cache, safeVersion : ".concat(String.valueOf(safeVersion));
            Boolean supported = (Boolean) openIdCache.cachedValue;
            return supported == null ? false : supported;
        }

        // The version is recorded before the query, so a query that throws still stores this
        // version together with a cached false.
        openIdCache.version = safeVersion;
        boolean result = false;
        Cursor cursor = null;
        parse = Uri.parse("content://com.meizu.flyme.openidsdk/");
        try {
            // Passes "supported" as the only selection argument, with no projection, selection or
            // sort order.
            cursor = context.getContentResolver().query(parse, null, null, new String[]{"supported"}, null);
            if (cursor != null) {
                CacheEntry entry = LibrarySync.readCacheEntry(cursor);
                // Support needs code 1000 and a value other than "0". For example, code 1000 with
                // a null value counts as supported, code 1000 with "0" does not, and code 0 from a
                // closed cursor does not.
                result = 1000 == entry.code && !"0".equals(entry.value);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The cursor is closed in finally, so it is released even when readCacheEntry throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        "query support, result : ".concat(String.valueOf(result));

        openIdCache.cachedValue = result;
        return result;
    }

    /**
     * Both the trimmed id and the key must be non-empty. sync and mergeAccountState branch on
     * this.
     */
    public synchronized boolean hasAccount() {
        return !accountId.isEmpty() && !accountKey.isEmpty();
    }

    /**
     * Signs out locally by clearing both credentials and swapping in the guest library state from
     * the store.
     */
    public synchronized void reset() throws JSONException {
        accountId = "";
        accountKey = "";
        state = store.loadGuestLibrary();
    }

    /**
     * Registers at most once per instance. The permission argument limits delivery to broadcasters
     * that hold that permission.
     */
    public synchronized void registerChangeReceiver(Context context) {
        if (openIdChangeReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meizu.flyme.openid.ACTION_OPEN_ID_CHANGE");
        openIdChangeReceiver = new IdChangeReceiver();
        context.registerReceiver(openIdChangeReceiver, filter, "com.meizu.flyme.openid.permission.OPEN_ID_CHANGE", null);
    }

    /**
     * Enqueues a full upload of local data: every group with its list position as sortIndex, every
     * station whose id is also in favoriteIds, and every recognition event. Station entries
     * missing from favoriteIds are skipped.
     */
    public void queueLocalState() throws JSONException {
        JSONObject groupState = new JSONObject(state.favoriteGroupsJson);
        JSONArray groups = groupState.optJSONArray("favoriteGroups");
        if (groups != null) {
            for (int index = 0; index < groups.length(); index++) {
                JSONObject group = groups.getJSONObject(index);
                state.enqueue("upsert_group", group.optString("id"), toRemoteGroup(group, index).toString());
            }
        }
        JSONArray stations = new JSONArray(state.favoriteStationsJson);
        // A missing assignments object, or a station with no entry, gives a null group id, which
        // toRemoteFavorite sends as JSON null.
        JSONObject assignments = groupState.optJSONObject("favoriteGroupAssignments");
        for (int index = 0; index < stations.length(); index++) {
            JSONObject favorite = stations.getJSONObject(index);
            String stationId = favorite.optString("stationuuid");
            if (state.favoriteIds.contains(stationId)) {
                String groupId = assignments == null ? null : assignments.optString(stationId, null);
                state.enqueue("upsert_station", stationId, toRemoteFavorite(favorite, groupId, index).toString());
            }
        }
        JSONArray recognitions = new JSONArray(state.recognitionHistoryJson);
        for (int index = 0; index < recognitions.length(); index++) {
            JSONObject event = recognitions.getJSONObject(index);
            state.enqueue("upsert_recognition", event.optString("id"), toRemoteRecognition(event).toString());
        }
    }

    /**
     * Merges a remote snapshot into local state, with local data winning. favoriteIds become the
     * union of both sets. Stations and recognition events are appended only when their id is
     * absent locally. Remote groups are matched to local ones by id, then by trimmed lower-case
     * name, and are appended only when neither matches.
     */
    public void mergeRemoteState(SyncState remote) throws JSONException {
        state.favoriteIds.addAll(remote.favoriteIds);

        JSONArray stations = new JSONArray(state.favoriteStationsJson);
        Map<String, JSONObject> stationById = indexByKey(stations, "stationuuid");
        JSONArray remoteStations = new JSONArray(remote.favoriteStationsJson);
        for (int index = 0; index < remoteStations.length(); index++) {
            JSONObject station = remoteStations.getJSONObject(index);
            if (!stationById.containsKey(station.optString("stationuuid"))) {
                stations.put(station);
            }
        }
        state.favoriteStationsJson = stations.toString();

        JSONObject groupState = new JSONObject(state.favoriteGroupsJson);
        JSONArray groups = groupState.optJSONArray("favoriteGroups");
        if (groups == null) {
            groups = new JSONArray();
        }
        JSONObject assignments = groupState.optJSONObject("favoriteGroupAssignments");
        if (assignments == null) {
            assignments = new JSONObject();
        }
        Map<String, String> remoteToLocal = new LinkedHashMap<>();
        Map<String, JSONObject> groupById = indexByKey(groups, "id");
        Map<String, String> groupByName = new LinkedHashMap<>();
        for (JSONObject group : groupById.values()) {
            // When two local groups share a normalized name, the later one overwrites the earlier
            // in this map, so name matching resolves to the last.
            groupByName.put(group.optString("name").trim().toLowerCase(), group.optString("id"));
        }

        JSONObject remoteGroupState = new JSONObject(remote.favoriteGroupsJson);
        JSONArray remoteGroups = remoteGroupState.optJSONArray("favoriteGroups");
        if (remoteGroups != null) {
            for (int index = 0; index < remoteGroups.length(); index++) {
                JSONObject remoteGroup = remoteGroups.getJSONObject(index);
                String remoteId = remoteGroup.optString("id");
                // The id match is tried first, then the name. For example, remote {id "g9", name "
                // Jazz "} meets local {id "g1", name "jazz"}, so g9 maps to g1 and no group is
                // added.
                String targetId = groupById.containsKey(remoteId) ? remoteId : groupByName.get(remoteGroup.optString("name").trim().toLowerCase());
                if (targetId == null) {
                    targetId = remoteId;
                    groups.put(remoteGroup);
                    // groupById gains the new group so a later remote entry with the same id maps
                    // to itself. groupByName is not updated here.
                    groupById.put(remoteId, remoteGroup);
                }
                remoteToLocal.put(remoteId, targetId);
            }
        }
        JSONObject remoteAssignments = remoteGroupState.optJSONObject("favoriteGroupAssignments");
        if (remoteAssignments != null) {
            Iterator<String> keys = remoteAssignments.keys();
            while (keys.hasNext()) {
                String stationId = keys.next();
                // Local assignments take precedence. A remote assignment is used only for a
                // station with no local one.
                if (!assignments.has(stationId)) {
                    String groupId = remoteAssignments.optString(stationId);
                    // Remote group ids are translated through remoteToLocal, so s5→g9 in the
                    // example above becomes s5→g1. Ids not seen among the remote groups pass
                    // through unchanged.
                    assignments.put(stationId, remoteToLocal.containsKey(groupId) ? remoteToLocal.get(groupId) : groupId);
                }
            }
        }
        state.favoriteGroupsJson = new JSONObject()
                .put("favoriteGroups", groups)
                .put("favoriteGroupAssignments", assignments)
                .toString();

        JSONArray localRecognitions = new JSONArray(state.recognitionHistoryJson);
        Map<String, JSONObject> recognitionById = indexByKey(localRecognitions, "id");
        JSONArray remoteRecognitions = new JSONArray(remote.recognitionHistoryJson);
        for (int index = 0; index < remoteRecognitions.length(); index++) {
            JSONObject event = remoteRecognitions.getJSONObject(index);
            if (!recognitionById.containsKey(event.optString("id"))) {
                localRecognitions.put(event);
            }
        }
        state.recognitionHistoryJson = localRecognitions.toString();
    }

    /**
     * A cursor of 0 means no prior sync, so a full pull is done instead. Otherwise it reads up to
     * 200 changes after the cursor, and any non-empty change list triggers a full pull rather than
     * applying the changes one by one.
     */
    public void pullChanges() throws IOException, JSONException {
        if (state.cursor == 0) {
            pullFullState();
            return;
        }
        JSONObject changes = api.requestJson("GET", "account/library/sync?cursor=" + state.cursor + "&limit=200", accountKey, "");
        if (changes.optJSONArray("changes") != null && changes.optJSONArray("changes").length() > 0) {
            pullFullState();
        }
        // Runs after any full pull. When nextCursor is missing, the fallback is whatever cursor
        // pullFullState just stored.
        state.cursor = changes.optInt("nextCursor", state.cursor);
    }

    /**
     * Rebuilds the three local JSON strings and favoriteIds purely from the server, with
     * recognition events capped at 500. It then replays still-pending mutations on top so that
     * edits not yet pushed stay visible. Cursor and generation are set last.
     */
    public void pullFullState() throws IOException, JSONException {
        JSONObject favoriteState = api.requestJson("GET", "account/library/favorites", accountKey, "");
        JSONObject recognitionState = api.requestJson("GET", "account/library/recognition-events?limit=500", accountKey, "");

        JSONArray stations = new JSONArray();
        JSONArray stationOrder = new JSONArray();
        state.favoriteIds.clear();
        JSONArray remoteFavorites = favoriteState.optJSONArray("stations");
        if (remoteFavorites != null) {
            for (int index = 0; index < remoteFavorites.length(); index++) {
                JSONObject favorite = remoteFavorites.getJSONObject(index);
                // Every remote favorite must carry a station object. getJSONObject throws
                // JSONException otherwise, which aborts the pull.
                JSONObject station = favorite.getJSONObject("station");
                String id = station.optString("id");
                state.favoriteIds.add(id);
                stations.put(toLocalStation(station));
                stationOrder.put(id);
            }
        }
        state.favoriteStationsJson = stations.toString();

        JSONArray groups = new JSONArray();
        JSONObject assignments = new JSONObject();
        JSONArray remoteGroups = favoriteState.optJSONArray("groups");
        if (remoteGroups != null) {
            for (int index = 0; index < remoteGroups.length(); index++) {
                JSONObject group = remoteGroups.getJSONObject(index);
                groups.put(new JSONObject()
                        .put("id", group.optString("id"))
                        .put("name", group.optString("name"))
                        .put("createdAtMillis", Instant.parse(group.optString("createdAt")).toEpochMilli()));
            }
        }
        if (remoteFavorites != null) {
            for (int index = 0; index < remoteFavorites.length(); index++) {
                JSONObject favorite = remoteFavorites.getJSONObject(index);
                // isNull is true both for JSON null and for a missing key, so only favorites with
                // a real groupID get an assignment.
                if (!favorite.isNull("groupID")) {
                    assignments.put(favorite.getJSONObject("station").optString("id"), favorite.optString("groupID"));
                }
            }
        }
        state.favoriteGroupsJson = new JSONObject()
                .put("favoriteGroups", groups)
                .put("favoriteGroupAssignments", assignments)
                .toString();

        JSONArray recognitions = new JSONArray();
        JSONArray remoteRecognitions = recognitionState.optJSONArray("events");
        if (remoteRecognitions != null) {
            for (int index = 0; index < remoteRecognitions.length(); index++) {
                recognitions.put(fromRemoteRecognition(remoteRecognitions.getJSONObject(index)));
            }
        }
        state.recognitionHistoryJson = recognitions.toString();

        // replay the mutations not yet pushed on top of the server state
        JSONObject groupState = new JSONObject(state.favoriteGroupsJson);
        JSONArray resolvedGroups = groupState.optJSONArray("favoriteGroups");
        if (resolvedGroups == null) {
            resolvedGroups = new JSONArray();
        }
        JSONObject resolvedAssignments = groupState.optJSONObject("favoriteGroupAssignments");
        if (resolvedAssignments == null) {
            resolvedAssignments = new JSONObject();
        }
        JSONArray resolvedStations = new JSONArray(state.favoriteStationsJson);
        JSONArray resolvedRecognitions = new JSONArray(state.recognitionHistoryJson);
        ArrayList<PendingMutation> pendingMutations = new ArrayList<>(state.pending);
        // Uses the same comparator as sync, so the replay applies mutations in the same order they
        // will be pushed.
        pendingMutations.sort(new androidx.media3.datasource.cache.CacheSpanComparator(2));
        for (PendingMutation mutation : pendingMutations) {
            JSONObject payload = new JSONObject(mutation.payload);
            switch (mutation.type) {
                case "upsert_station": {
                    // The payload has the shape produced by toRemoteFavorite. Its station is
                    // converted back to the local form, and a null or empty groupID removes the
                    // assignment.
                    JSONObject station = payload.optJSONObject("station");
                    if (station != null) {
                        String id = station.optString("id");
                        resolvedStations = upsertById(resolvedStations, toLocalStation(station), "stationuuid");
                        state.favoriteIds.add(id);
                        if (payload.isNull("groupID") || payload.optString("groupID").isEmpty()) {
                            resolvedAssignments.remove(id);
                        } else {
                            resolvedAssignments.put(id, payload.optString("groupID"));
                        }
                    }
                    break;
                }
                case "delete_station":
                    // Deletes carry no useful payload and rely on entityId alone.
                    state.favoriteIds.remove(mutation.entityId);
                    resolvedStations = removeById(resolvedStations, mutation.entityId, "stationuuid");
                    resolvedAssignments.remove(mutation.entityId);
                    break;
                case "upsert_group": {
                    JSONObject group = new JSONObject()
                            .put("id", payload.optString("id"))
                            .put("name", payload.optString("name"));
                    // An unparseable createdAt becomes 0 rather than failing the whole replay.
                    String createdAtText = payload.optString("createdAt");
                    long createdAtMillis = 0L;
                    try {
                        createdAtMillis = Instant.parse(createdAtText).toEpochMilli();
                    } catch (Exception ignored) {
                    }
                    resolvedGroups = upsertById(resolvedGroups, group.put("createdAtMillis", createdAtMillis), "id");
                    break;
                }
                case "delete_group": {
                    resolvedGroups = removeById(resolvedGroups, mutation.entityId, "id");
                    // Keys are copied first so that assignments are removed only after iteration
                    // over the same object has finished.
                    ArrayList<String> assignedIds = new ArrayList<>();
                    Iterator<String> keys = resolvedAssignments.keys();
                    while (keys.hasNext()) {
                        assignedIds.add(keys.next());
                    }
                    for (String stationId : assignedIds) {
                        if (mutation.entityId.equals(resolvedAssignments.optString(stationId))) {
                            resolvedAssignments.remove(stationId);
                        }
                    }
                    break;
                }
                // Ids named in the order arrays come first and the rest keep their relative order.
                // A missing order array leaves that list unchanged.
                case "reorder":
                    resolvedGroups = applyOrder(resolvedGroups, payload.optJSONArray("groupOrder"), "id");
                    resolvedStations = applyOrder(resolvedStations, payload.optJSONArray("stationOrder"), "stationuuid");
                    break;
                case "upsert_recognition":
                    // The payload carries eventID, which fromRemoteRecognition uses as the local
                    // id when "id" is absent.
                    resolvedRecognitions = upsertById(resolvedRecognitions, fromRemoteRecognition(payload), "id");
                    break;
                case "delete_recognition":
                    resolvedRecognitions = removeById(resolvedRecognitions, mutation.entityId, "id");
                    break;
                case "clear_recognition":
                    // Wipes history at this point in the replay. Recognition upserts that sort
                    // after it add entries back.
                    resolvedRecognitions = new JSONArray();
                    break;
                default:
                    break;
            }
        }
        state.favoriteStationsJson = resolvedStations.toString();
        state.favoriteGroupsJson = new JSONObject()
                .put("favoriteGroups", resolvedGroups)
                .put("favoriteGroupAssignments", resolvedAssignments)
                .toString();
        state.recognitionHistoryJson = resolvedRecognitions.toString();
        // Takes the larger value of the two responses. A field missing from a response counts as
        // 0.
        state.cursor = Math.max(favoriteState.optInt("cursor"), recognitionState.optInt("cursor"));
        state.generation = Math.max(favoriteState.optInt("generation"), recognitionState.optInt("generation"));
    }

    public synchronized SyncState getState() {
        return state;
    }

    /**
     * Builds a fresh snapshot from the four stores and carries over pending mutations, cursor,
     * generation and retry fields. Mutations are diffed only while signed in. Signed-in state is
     * saved per account; guest state is committed synchronously to the guest key.
     */
    public synchronized void mergeAccountState(
            UserDataStore favoriteStore,
            UserDataStore stationStore,
            StationStore groupStore,
            DanmakuPage recognitionStore
    ) throws JSONException {
        SyncState next = new SyncState();
        next.favoriteIds.addAll(favoriteStore.favoriteIds());
        next.favoriteStationsJson = stationStore.toJsonArray();
        next.favoriteGroupsJson = groupStore.toJson();
        next.recognitionHistoryJson = recognitionStore.toJson();
        // Existing pending mutations are copied before the diff, so new ones are added after them
        // and nothing queued earlier is lost.
        next.pending.addAll(state.pending);
        // The diff compares the outgoing state against the new snapshot. A guest edits locally
        // without queuing anything.
        if (hasAccount()) {
            queueDiffMutations(state, next);
        }
        next.cursor = state.cursor;
        next.generation = state.generation;
        next.retryAttempt = state.retryAttempt;
        next.nextRetryAtMillis = state.nextRetryAtMillis;
        state = next;
        if (hasAccount()) {
            store.saveAccountLibrary(accountId, state);
        } else {
            String json = state.toJson();
            // commit() writes synchronously and returns false on failure, which becomes an
            // IllegalStateException after state has already been replaced in memory.
            if (!((AccountSessionStore) store.store).preferences.edit().putString("account_library_guest_state_v1", json).commit()) {
                throw new IllegalStateException("account library persistence failed");
            }
        }
    }

    /**
     * Turns the difference between two snapshots into pending mutations on newState. These cover
     * group upserts and deletes, station upserts and deletes, recognition upserts plus either
     * deletes or one clear, and a reorder when the group or station id sequence differs.
     */
    public static void queueDiffMutations(SyncState oldState, SyncState newState) throws JSONException {
        Map<String, JSONObject> oldStations = indexByKey(new JSONArray(oldState.favoriteStationsJson), "stationuuid");
        Map<String, JSONObject> newStations = indexByKey(new JSONArray(newState.favoriteStationsJson), "stationuuid");
        JSONObject oldGroupState = new JSONObject(oldState.favoriteGroupsJson);
        JSONObject newGroupState = new JSONObject(newState.favoriteGroupsJson);
        JSONObject oldAssignments = oldGroupState.optJSONObject("favoriteGroupAssignments");
        JSONObject newAssignments = newGroupState.optJSONObject("favoriteGroupAssignments");
        Map<String, JSONObject> oldGroups = indexByKey(oldGroupState.optJSONArray("favoriteGroups"), "id");
        Map<String, JSONObject> newGroups = indexByKey(newGroupState.optJSONArray("favoriteGroups"), "id");
        // sortIndex is the position in the new group list, counting unchanged groups too. For
        // example, with [A,B,C] where only C is new, C is sent with sortIndex 2.
        int groupSort = 0;
        for (JSONObject group : newGroups.values()) {
            JSONObject old = oldGroups.get(group.optString("id"));
            // Only a new id or a changed name counts as a group change. createdAtMillis
            // differences are ignored.
            if (old == null || !old.optString("name").equals(group.optString("name"))) {
                newState.enqueue("upsert_group", group.optString("id"), toRemoteGroup(group, groupSort).toString());
            }
            groupSort++;
        }
        int stationSort = 0;
        // stationSort advances for every favorite id, including ids with no station JSON, so
        // indexes match positions in favoriteIds.
        for (String id : newState.favoriteIds) {
            JSONObject station = newStations.get(id);
            JSONObject old = oldStations.get(id);
            // optString with a null fallback makes an unassigned station null on both sides, so
            // Objects.equals treats two unassigned states as equal.
            String oldGroup = oldAssignments == null
                    ? null
                    : oldAssignments.optString(id, null);
            String newGroup = newAssignments == null
                    ? null
                    : newAssignments.optString(id, null);
            // A station is sent when it has JSON and is newly a favorite, had no old JSON, has
            // different serialized JSON, or moved group. A favorite id without station JSON is
            // never upserted.
            if (station != null && (!oldState.favoriteIds.contains(id)
                    || old == null
                    || !old.toString().equals(station.toString())
                    || !Objects.equals(oldGroup, newGroup))) {
                newState.enqueue("upsert_station", id, toRemoteFavorite(station, newGroup, stationSort).toString());
            }
            stationSort++;
        }
        // Dropping an id from favoriteIds is enough to queue a delete, whether or not its station
        // JSON remains.
        for (String id : oldState.favoriteIds) {
            if (!newState.favoriteIds.contains(id)) {
                newState.enqueue("delete_station", id, "{}");
            }
        }
        for (String id : oldGroups.keySet()) {
            if (!newGroups.containsKey(id)) {
                newState.enqueue("delete_group", id, "{}");
            }
        }
        Map<String, JSONObject> oldRecognition = indexByKey(new JSONArray(oldState.recognitionHistoryJson), "id");
        Map<String, JSONObject> newRecognition = indexByKey(new JSONArray(newState.recognitionHistoryJson), "id");
        for (JSONObject event : newRecognition.values()) {
            JSONObject old = oldRecognition.get(event.optString("id"));
            if (old == null || !old.toString().equals(event.toString())) {
                newState.enqueue("upsert_recognition", event.optString("id"), toRemoteRecognition(event).toString());
            }
        }
        // Emptying the whole history drops pending entries that match RecognitionPredicate and
        // queues one clear under the fixed entity "__clear__", instead of one delete per event.
        if (!oldRecognition.isEmpty() && newRecognition.isEmpty()) {
            newState.pending.removeIf(new RecognitionPredicate());
            newState.enqueue("clear_recognition", "__clear__", "{}");
        } else {
            for (String id : oldRecognition.keySet()) {
                if (!newRecognition.containsKey(id)) {
                    newState.enqueue("delete_recognition", id, "{}");
                }
            }
        }
        ArrayList<String> oldGroupIds = new ArrayList<>(oldGroups.keySet());
        ArrayList<String> newGroupIds = new ArrayList<>(newGroups.keySet());
        ArrayList<String> oldStationIds = new ArrayList<>(oldState.favoriteIds);
        ArrayList<String> newStationIds = new ArrayList<>(newState.favoriteIds);
        // List equality is order-sensitive, so either a reordering or any add or remove triggers
        // this. For example, favoriteIds going from [a,b] to [b,a] queues a reorder with
        // stationOrder ["b","a"].
        if (!oldGroupIds.equals(newGroupIds) || !oldStationIds.equals(newStationIds)) {
            JSONArray groupOrder = new JSONArray();
            for (String id : newGroupIds) {
                groupOrder.put(id);
            }
            JSONArray stationOrder = new JSONArray();
            for (String id : newStationIds) {
                stationOrder.put(id);
            }
            newState.enqueue("reorder", "__order__", new JSONObject()
                    .put("groupOrder", groupOrder)
                    .put("stationOrder", stationOrder)
                    .toString());
        }
    }

    /**
     * Does nothing when signed out, or while backoff is active unless ignoreBackoff is set. A
     * nextRetryAtMillis of 0 means no backoff. It pulls first, then pushes pending mutations in
     * comparator order. Only a 401, or a failure inside the expired-cursor recovery, escapes to
     * the caller. Every other error, including IOException, schedules a retry and saves.
     */
    public synchronized void sync(boolean ignoreBackoff) throws IOException, JSONException {
        if (!hasAccount()) {
            return;
        }
        if (!ignoreBackoff && state.nextRetryAtMillis != 0 && System.currentTimeMillis() < state.nextRetryAtMillis) {
            return;
        }
        try {
            pullChanges();
            // Iterates over a sorted copy because the live pending list is changed inside the
            // loop.
            ArrayList<PendingMutation> pending = new ArrayList<>(state.pending);
            pending.sort(new androidx.media3.datasource.cache.CacheSpanComparator(2));
            for (PendingMutation mutation : pending) {
                try {
                    pushMutation(mutation);
                } catch (ApiException3 error) {
                    // a delete the server no longer knows about counts as done
                    if (error.code != 404 || !mutation.type.startsWith("delete_")) {
                        throw error;
                    }
                }
                final String pendingId = mutation.mutationId;
                // After each successful push, or a tolerated 404, the entry is removed from the
                // live list by its mutationId and state is saved. A later failure then resends
                // only mutations not yet confirmed.
                state.pending.removeIf(new ValueMatchPredicate(pendingId, 0));
                store.saveAccountLibrary(accountId, state);
            }
            state.retryAttempt = 0;
            state.nextRetryAtMillis = 0;
            store.saveAccountLibrary(accountId, state);
            // The guest library is reset only after every pending mutation has been pushed.
            if (state.pending.isEmpty()) {
                store.resetGuestLibrary(accountId);
            }
        } catch (ApiException3 error) {
            // An authorization failure is rethrown without scheduling a retry or saving.
            if (error.code == 401) {
                throw error;
            }
            // An expired cursor forces a full pull from scratch, a save, and a recursive sync that
            // ignores backoff so the pending pushes go out immediately.
            if (error.code == 410 && "SYNC_CURSOR_EXPIRED".equals(error.message)) {
                state.cursor = 0;
                pullFullState();
                store.saveAccountLibrary(accountId, state);
                sync(true);
                return;
            }
            state.scheduleRetry(System.currentTimeMillis());
            store.saveAccountLibrary(accountId, state);
        } catch (Exception error) {
            state.scheduleRetry(System.currentTimeMillis());
            store.saveAccountLibrary(accountId, state);
        }
    }

    /**
     * Posts one mutation. Every body carries schemaVersion 1 and the mutation's id. Upserts nest
     * the payload under "favorite" or "group", recognition upserts copy payload fields flat into
     * the body, deletes post to the entity's path with only the base body, and reorder copies the
     * two order arrays. An unknown type throws IllegalArgumentException, which sync catches as a
     * generic failure, so the entry stays pending.
     */
    public void pushMutation(PendingMutation mutation) throws IOException, JSONException {
        JSONObject payload = new JSONObject(mutation.payload);
        JSONObject body = new JSONObject()
                .put("schemaVersion", 1)
                .put("mutationID", mutation.mutationId);
        Iterator<String> keys;
        JSONObject response;
        switch (mutation.type) {
            case "upsert_station":
                response = api.postJson(
                        "account/library/favorite-stations",
                        accountKey,
                        body.put("favorite", payload));
                break;
            case "delete_station":
                response = api.postJson(
                        "account/library/favorite-stations/" + mutation.entityId + "/delete",
                        accountKey,
                        body);
                break;
            case "upsert_group":
                response = api.postJson(
                        "account/library/favorite-groups",
                        accountKey,
                        body.put("group", payload));
                break;
            case "delete_group":
                response = api.postJson(
                        "account/library/favorite-groups/" + mutation.entityId + "/delete",
                        accountKey,
                        body);
                break;
            case "reorder":
                response = api.postJson(
                        "account/library/favorites/reorder",
                        accountKey,
                        body
                                .put("groupOrder", payload.optJSONArray("groupOrder"))
                                .put("stationOrder", payload.optJSONArray("stationOrder")));
                break;
            case "upsert_recognition":
                keys = payload.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, payload.get(key));
                }
                response = api.postJson("account/library/recognition-events", accountKey, body);
                break;
            case "delete_recognition":
                response = api.postJson(
                        "account/library/recognition-events/" + mutation.entityId + "/delete",
                        accountKey,
                        body);
                break;
            case "clear_recognition":
                response = api.postJson("account/library/recognition-events/clear", accountKey, body);
                break;
            default:
                throw new IllegalArgumentException("unknown mutation " + mutation.type);
        }
        // Cursor and generation only move forward. For example, with a stored cursor of 40, a
        // response cursor of 38 leaves it at 40, and a missing field keeps the current value.
        state.cursor = Math.max(state.cursor, response.optInt("cursor", state.cursor));
        state.generation = Math.max(state.generation, response.optInt("generation", state.generation));
    }

    /**
     * Prefers url_resolved and falls back to url when it is blank. Tags are split on commas,
     * trimmed and emptied out, e.g. "jazz, ,blues" becomes ["jazz","blues"]. hls 1 becomes true.
     * createdAt is the time of each call, so repeated builds differ.
     */
    public static JSONObject toRemoteFavorite(JSONObject localStation, String groupId, int sortIndex) throws JSONException {
        String stationId = localStation.optString("stationuuid");
        String streamURL = localStation.optString("url_resolved");
        if (streamURL.trim().isEmpty()) {
            streamURL = localStation.optString("url");
        }
        // trimOrNull turns a blank homepage or favicon into JSON null instead of an empty string.
        JSONObject station = new JSONObject()
                .put("id", stationId)
                .put("name", localStation.optString("name"))
                .put("streamURL", streamURL)
                .put("homepageURL", trimOrNull(localStation.optString("homepage")))
                .put("faviconURL", trimOrNull(localStation.optString("favicon")));
        String tagsText = localStation.optString("tags");
        JSONArray tags = new JSONArray();
        if (tagsText != null) {
            for (String raw : tagsText.split(",")) {
                String tag = raw.trim();
                if (!tag.isEmpty()) {
                    tags.put(tag);
                }
            }
        }
        station.put("tags", tags)
                .put("country", trimOrNull(localStation.optString("country")))
                .put("language", trimOrNull(localStation.optString("language")))
                .put("state", trimOrNull(localStation.optString("state")))
                .put("bitrate", localStation.optInt("bitrate"))
                .put("hls", localStation.optInt("hls") == 1);
        // The station id serves as both the favorite id and the identity value. A null group
        // becomes JSONObject.NULL so the groupID key is present as null, since putting a plain
        // null in org.json removes the key instead.
        return new JSONObject()
                .put("id", stationId)
                .put("stationIdentity", new JSONObject()
                        .put("kind", "radio-browser-id")
                        .put("value", stationId))
                .put("station", station)
                .put("groupID", groupId == null ? JSONObject.NULL : groupId)
                .put("sortIndex", sortIndex)
                .put("createdAt", Instant.now().toString());
    }

    /**
     * Inverse of the station part of toRemoteFavorite. Tags are joined with ", " so that splitting
     * on commas and trimming round-trips them; for example ["jazz"," ","blues"] becomes "jazz,
     * blues". streamURL fills both url and url_resolved, null or missing text fields become "",
     * and hls true becomes 1.
     */
    public static JSONObject toLocalStation(JSONObject station) throws JSONException {
        String tags = "";
        JSONArray remoteTags = station.optJSONArray("tags");
        if (remoteTags != null) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < remoteTags.length(); index++) {
                String tag = remoteTags.optString(index).trim();
                if (!tag.isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(tag);
                }
            }
            tags = builder.toString();
        }
        return new JSONObject()
                .put("stationuuid", station.optString("id"))
                .put("name", station.optString("name"))
                .put("url", station.optString("streamURL"))
                .put("url_resolved", station.optString("streamURL"))
                .put("homepage", station.isNull("homepageURL") ? "" : station.optString("homepageURL"))
                .put("favicon", station.isNull("faviconURL") ? "" : station.optString("faviconURL"))
                .put("tags", tags)
                .put("country", station.isNull("country") ? "" : station.optString("country"))
                .put("state", station.isNull("state") ? "" : station.optString("state"))
                .put("language", station.isNull("language") ? "" : station.optString("language"))
                .put("bitrate", station.optInt("bitrate"))
                .put("hls", station.optBoolean("hls") ? 1 : 0);
    }

    /**
     * A missing createdAtMillis reads as 0 and so is sent as the Unix epoch instant. sortIndex
     * comes from the caller's list position.
     */
    public static JSONObject toRemoteGroup(JSONObject group, int sortIndex) throws JSONException {
        return new JSONObject()
                .put("id", group.optString("id"))
                .put("name", group.optString("name"))
                .put("sortIndex", sortIndex)
                .put("createdAt", Instant.ofEpochMilli(group.optLong("createdAtMillis")).toString());
    }

    /**
     * releaseDate is sent only for a positive releaseDateMillis and is null otherwise, while
     * externalIDs is always an empty array. songInsightSnapshot is copied as-is whenever the key
     * exists, even when its value is JSON null.
     */
    public static JSONObject toRemoteRecognition(JSONObject event) throws JSONException {
        JSONObject recording = new JSONObject()
                .put("title", event.optString("title"))
                .put("artist", event.optString("artist"))
                .put("albumName", trimOrNull(event.optString("albumName")))
                .put("artworkURL", trimOrNull(event.optString("artworkUrl")))
                .put("releaseDate", event.optLong("releaseDateMillis") > 0
                        ? Instant.ofEpochMilli(event.optLong("releaseDateMillis")).toString()
                        : JSONObject.NULL)
                .put("externalIDs", new JSONArray());
        JSONObject remote = new JSONObject()
                .put("eventID", event.optString("id"))
                .put("recognizedAt", Instant.ofEpochMilli(event.optLong("recognizedAtMillis")).toString())
                .put("stationName", trimOrNull(event.optString("stationName")))
                .put("source", event.optString("source"))
                .put("recording", recording);
        if (event.has("songInsightSnapshot")) {
            remote.put("songInsightSnapshot", event.get("songInsightSnapshot"));
        }
        return remote;
    }

    /**
     * Accepts both server events and the eventID-keyed payloads built by toRemoteRecognition,
     * which is why id falls back to eventID. Unparseable or missing timestamps become 0, matching
     * the "greater than 0" test in toRemoteRecognition, so a null releaseDate round-trips. A null
     * snapshot is dropped.
     */
    public static JSONObject fromRemoteRecognition(JSONObject event) throws JSONException {
        JSONObject recording = event.optJSONObject("recording");
        JSONObject local = new JSONObject()
                .put("id", event.optString("id", event.optString("eventID")))
                .put("title", recording == null ? "" : recording.optString("title"))
                .put("artist", recording == null ? "" : recording.optString("artist"))
                .put("albumName", recording == null || recording.isNull("albumName") ? "" : recording.optString("albumName"))
                .put("artworkUrl", recording == null || recording.isNull("artworkURL") ? "" : recording.optString("artworkURL"))
                .put("stationName", event.isNull("stationName") ? "" : event.optString("stationName"));
        String recognizedAt = event.optString("recognizedAt");
        long recognizedAtMillis = 0L;
        try {
            recognizedAtMillis = Instant.parse(recognizedAt).toEpochMilli();
        } catch (Exception ignored) {
        }
        local.put("recognizedAtMillis", recognizedAtMillis);
        local.put("source", event.optString("source"));
        String releaseDate = recording == null ? "" : recording.optString("releaseDate");
        long releaseDateMillis = 0L;
        try {
            releaseDateMillis = Instant.parse(releaseDate).toEpochMilli();
        } catch (Exception ignored) {
        }
        local.put("releaseDateMillis", releaseDateMillis);
        if (event.has("songInsightSnapshot") && !event.isNull("songInsightSnapshot")) {
            local.put("songInsightSnapshot", event.get("songInsightSnapshot"));
        }
        return local;
    }

    /**
     * For example, "  x " becomes "x" and "   " becomes JSONObject.NULL, so blank text is sent as
     * JSON null.
     */
    public static Object trimOrNull(String value) {
        return value == null || value.trim().isEmpty() ? JSONObject.NULL : value.trim();
    }

    /**
     * A LinkedHashMap keeps array order. On a duplicate key the later object replaces the earlier
     * one but keeps the first position. Elements without the key are indexed under "", and a
     * non-object element throws JSONException. A null array yields an empty map.
     */
    public static LinkedHashMap<String, JSONObject> indexByKey(JSONArray array, String key) throws JSONException {
        LinkedHashMap<String, JSONObject> values = new LinkedHashMap<>();
        if (array == null) {
            return values;
        }
        for (int index = 0; index < array.length(); index++) {
            JSONObject value = array.getJSONObject(index);
            values.put(value.optString(key), value);
        }
        return values;
    }

    /**
     * Returns a new array. The first match is replaced in place, later matches are dropped, and
     * the value is appended when nothing matched. For example, [a,b,a] upserted with a' gives
     * [a',b].
     */
    public static JSONArray upsertById(JSONArray array, JSONObject value, String key) throws JSONException {
        JSONArray updated = new JSONArray();
        boolean replaced = false;
        String id = value.optString(key);
        for (int index = 0; index < array.length(); index++) {
            JSONObject current = array.getJSONObject(index);
            if (id.equals(current.optString(key))) {
                if (!replaced) {
                    updated.put(value);
                }
                replaced = true;
            } else {
                updated.put(current);
            }
        }
        if (!replaced) {
            updated.put(value);
        }
        return updated;
    }

    /**
     * Returns a new array without every element whose key equals id, so duplicates are removed
     * together.
     */
    public static JSONArray removeById(JSONArray array, String id, String key) throws JSONException {
        JSONArray updated = new JSONArray();
        for (int index = 0; index < array.length(); index++) {
            JSONObject value = array.getJSONObject(index);
            if (!id.equals(value.optString(key))) {
                updated.put(value);
            }
        }
        return updated;
    }

    /**
     * A null order returns the same array instance. Otherwise listed ids come first in the given
     * order, unknown ids are skipped, and leftovers follow in their original order. For example,
     * [a,b,c] ordered by [c,x,a] gives [c,a,b]. Duplicate keys collapse through indexByKey.
     */
    public static JSONArray applyOrder(JSONArray array, JSONArray order, String key) throws JSONException {
        if (order == null) {
            return array;
        }
        LinkedHashMap<String, JSONObject> values = indexByKey(array, key);
        JSONArray ordered = new JSONArray();
        for (int index = 0; index < order.length(); index++) {
            JSONObject value = values.remove(order.optString(index));
            if (value != null) {
                ordered.put(value);
            }
        }
        for (JSONObject value : values.values()) {
            ordered.put(value);
        }
        return ordered;
    }


}
