/*
 * Offline sync record that round-trips through JSON. It holds favorite ids, cached favorites and
 * history as JSON strings, a queue of pending mutations, and cursor and retry bookkeeping.
 * fromJson and toJson use the same keys, including mutationID and entityID for queued entries.
 * enqueue coalesces changes per type and entity, and scheduleRetry sets an exponential backoff
 * deadline.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.json.JSONException;

public final class SyncState {

    /**
     * Insertion-ordered set, so duplicate ids read from JSON collapse while the first-seen order
     * is kept.
     */
    public final LinkedHashSet<String> favoriteIds = new LinkedHashSet<>();

    public String favoriteStationsJson = "[]";

    public String favoriteGroupsJson = "{}";

    public String recognitionHistoryJson = "[]";

    public final ArrayList pending = new ArrayList<>();

    public String migrationAccountKey = "";

    public int generation;

    public int cursor;

    public int retryAttempt;

    public long nextRetryAtMillis;

    public static SyncState fromJson(String raw) throws JSONException {
        SyncState state = new SyncState();
        // A null or blank string yields the defaults: empty collections, "[]" and "{}" JSON
        // strings, and zero counters.
        if (raw == null || raw.trim().isEmpty()) {
            return state;
        }

        org.json.JSONObject object = new org.json.JSONObject(raw);
        org.json.JSONArray jsonArray = object.optJSONArray("favoriteIds");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                state.favoriteIds.add(jsonArray.optString(i));
            }
        }

        state.favoriteStationsJson = object.optString("favoriteStationsJson", "[]");
        state.favoriteGroupsJson = object.optString("favoriteGroupsJson", "{}");
        state.recognitionHistoryJson = object.optString("recognitionHistoryJson", "[]");
        org.json.JSONArray jsonArray2 = object.optJSONArray("pending");
        if (jsonArray2 != null) {
            for (int i2 = 0; i2 < jsonArray2.length(); i2++) {
                // getJSONObject throws JSONException if any pending entry is not an object, which
                // fails the whole load.
                org.json.JSONObject inner = jsonArray2.getJSONObject(i2);
                state.pending.add(new PendingMutation(inner.optString("mutationID"), inner.optString("type"), inner.optString("entityID"), String.valueOf(inner.optJSONObject("payload"))));
            }
        }

        state.migrationAccountKey = object.optString("migrationAccountKey");
        state.generation = object.optInt("generation");
        state.cursor = object.optInt("cursor");
        state.retryAttempt = object.optInt("retryAttempt");
        state.nextRetryAtMillis = object.optLong("nextRetryAtMillis");
        return state;
    }

    /**
     * At most one pending entry exists per type and entity id. A repeat call overwrites the
     * payload in place and keeps the original mutationId and queue position; otherwise a new entry
     * with a random UUID is appended.
     */
    public void enqueue(String type, String entityID, String payload) {
        Iterator<PendingMutation> it = pending.iterator();
        while (it.hasNext()) {
            PendingMutation mutation = it.next();
            if (mutation.type.equals(type) && mutation.entityId.equals(entityID)) {
                mutation.payload = payload != null ? payload : "{}";
                return;
            }
        }

        pending.add(new PendingMutation(UUID.randomUUID().toString(), type, entityID, payload));
    }

    public void scheduleRetry(long nowMillis) {
        // Backoff is 2 to the power of the attempt count, with the exponent capped at 5, and the
        // result capped at 30 minutes. Attempt 0 gives 1 minute, 3 gives 8, and 5 or more gives
        // 32, which is capped to 30. The counter increments after it is read.
        long minutes = Math.min((long) (1 << Math.min(retryAttempt++, 5)), (long) 30);
        // For example, attempt 3 sets the deadline to now plus 480000 ms.
        nextRetryAtMillis = nowMillis + (minutes * 60000L);
    }

    public String toJson() throws JSONException {
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        Iterator<String> it = favoriteIds.iterator();
        while (it.hasNext()) {
            jsonArray.put(it.next());
        }

        org.json.JSONArray jsonArray2 = new org.json.JSONArray();
        Iterator<PendingMutation> it2 = pending.iterator();
        while (it2.hasNext()) {
            PendingMutation mutation = it2.next();
            // The payload text is parsed back into an object so it nests in the output; text that
            // isn't a JSON object throws JSONException.
            jsonArray2.put(new org.json.JSONObject().put("mutationID", mutation.mutationId).put("type", mutation.type).put("entityID", mutation.entityId).put("payload", new org.json.JSONObject(mutation.payload)));
        }

        return new org.json.JSONObject().put("favoriteIds", jsonArray).put("favoriteStationsJson", favoriteStationsJson).put("favoriteGroupsJson", favoriteGroupsJson).put("recognitionHistoryJson", recognitionHistoryJson).put("pending", jsonArray2).put("migrationAccountKey", migrationAccountKey).put("generation", generation).put("cursor", cursor).put("retryAttempt", retryAttempt).put("nextRetryAtMillis", nextRetryAtMillis).toString();
    }
}
