/*
 * Part of the stand-in for the outside hosts (tests and the start command): the account library
 * endpoints of the app backend on api.radioapp.example (Accounts hands them over with the account
 * of the request's session), as LibrarySync calls them. Each account's library is kept in memory:
 * favourite stations (each with its group and place), favourite groups, recognition events and a
 * change log; every applied mutation adds one change, and the account's cursor is the number of the
 * last change. JSON in and out; an error is a non-2xx reply {"error": CODE}. Every request needs
 * Authorization: Bearer <sessionToken> of a live session, else 401 SESSION_INVALID. Times are
 * ISO-8601 UTC. Answers leave out null fields, as the backend's encoder does (a favourite with no
 * group has no groupID).
 *   GET  /account/library/favorites           {stations: [{id, stationIdentity, station: {id, name,
 *                                             streamURL, ...}, groupID | null, sortIndex, createdAt,
 *                                             updatedAt}], groups: [{id, name, sortIndex, createdAt}],
 *                                             cursor, generation}, both lists in their order
 *   GET  /account/library/recognition-events  ?limit (1..500, default 100): {events: [{id, recognizedAt,
 *                                             stationName, source, recording, songInsightSnapshot?}],
 *                                             cursor, generation}, newest first
 *   GET  /account/library/sync                ?cursor&limit (1..500, default 200): the changes after the
 *                                             cursor, oldest first: {changes: [{cursor, type, entityID,
 *                                             mutationID, changedAt}], nextCursor, hasMore, generation}.
 *                                             The log keeps the last 1000 changes (dropping older ones
 *                                             raises the generation); a cursor before them, or after the
 *                                             account's cursor (the stand-in was restarted): 410
 *                                             SYNC_CURSOR_EXPIRED; no number: 400 CURSOR_INVALID
 * The mutations are POSTs of {schemaVersion: 1, mutationID, ...} answered {cursor, generation}; a
 * mutationID already applied is answered again without applying it; schemaVersion not 1: 400
 * SCHEMA_VERSION_UNSUPPORTED; no mutationID: 400 MUTATION_ID_REQUIRED.
 *   .../favorite-stations              {favorite: {id, stationIdentity, station, groupID, sortIndex,
 *                                      createdAt}} adds or replaces the favourite (its first createdAt
 *                                      stays); a groupID of no group is kept as null; no id or no
 *                                      station: 400 FAVORITE_INVALID
 *   .../favorite-stations/{id}/delete  unknown: 404 FAVORITE_NOT_FOUND
 *   .../favorite-groups                {group: {id, name, sortIndex, createdAt}} adds or replaces (renames)
 *                                      the group; blank id or name: 400 GROUP_INVALID
 *   .../favorite-groups/{id}/delete    its stations become ungrouped; unknown: 404 GROUP_NOT_FOUND
 *   .../favorites/reorder              {groupOrder, stationOrder}: the listed ids first in that order,
 *                                      the others after them in their order; unknown ids are skipped
 *   .../recognition-events             {eventID, recognizedAt, stationName, source, recording,
 *                                      songInsightSnapshot?} adds or replaces the event; no eventID: 400
 *                                      EVENT_INVALID
 *   .../recognition-events/{id}/delete unknown: 404 RECOGNITION_EVENT_NOT_FOUND
 *   .../recognition-events/clear       removes every event
 * Any other /account/library/ request: 404 NOT_FOUND.
 */
package stubs;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Library {
    static final String PREFIX = "/account/library/";
    private static final int KEPT_CHANGES = 1000;

    /** One account's library; maps keep insertion order, which breaks sortIndex ties. */
    private static final class Account {
        final Map<String, Map<String, Object>> stations = new LinkedHashMap<>(); // favourites by station id
        final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> events = new LinkedHashMap<>(); // by eventID
        final List<Map<String, Object>> changes = new ArrayList<>();
        final Set<String> mutations = new HashSet<>(); // applied mutationIDs
        long cursor;
        long oldestCursor; // the cursor before the first kept change
        long generation = 1;
    }

    private final Map<String, Account> accounts = new HashMap<>();

    /** The answer to a /account/library/ request of accountId (null: no live session). */
    @SuppressWarnings("unchecked")
    public synchronized StandInServer.Response handle(StandInServer.Request request, String accountId) {
        if (accountId == null) {
            return Accounts.error(401, "SESSION_INVALID");
        }
        Account account = accounts.computeIfAbsent(accountId, k -> new Account());
        String path = request.path.substring(PREFIX.length());
        if (request.method.equals("GET")) {
            switch (path) {
                case "favorites":
                    return favorites(account);
                case "recognition-events":
                    return events(account, limit(request, 100));
                case "sync":
                    return changes(account, request);
                default:
                    return Accounts.error(404, "NOT_FOUND");
            }
        }
        if (!request.method.equals("POST")) {
            return Accounts.error(404, "NOT_FOUND");
        }
        Map<String, Object> in = Accounts.jsonBody(request);
        if (in == null) {
            return Accounts.error(400, "REQUEST_INVALID");
        }
        String[] parts = path.split("/");
        String type;
        String entityId;
        if (parts.length == 3 && parts[2].equals("delete")
                && (parts[0].equals("favorite-stations") || parts[0].equals("favorite-groups") || parts[0].equals("recognition-events"))) {
            type = parts[0].equals("favorite-stations") ? "delete_station" : parts[0].equals("favorite-groups") ? "delete_group" : "delete_recognition";
            entityId = StandInServer.Request.decodePath(parts[1]);
        } else {
            switch (path) {
                case "favorite-stations":
                    type = "upsert_station";
                    break;
                case "favorite-groups":
                    type = "upsert_group";
                    break;
                case "favorites/reorder":
                    type = "reorder";
                    break;
                case "recognition-events":
                    type = "upsert_recognition";
                    break;
                case "recognition-events/clear":
                    type = "clear_recognition";
                    break;
                default:
                    return Accounts.error(404, "NOT_FOUND");
            }
            entityId = null;
        }
        if (!Long.valueOf(1).equals(in.get("schemaVersion"))) {
            return Accounts.error(400, "SCHEMA_VERSION_UNSUPPORTED");
        }
        String mutationId = Accounts.text(in, "mutationID");
        if (mutationId.isEmpty()) {
            return Accounts.error(400, "MUTATION_ID_REQUIRED");
        }
        if (account.mutations.contains(mutationId)) {
            return state(account, new LinkedHashMap<>());
        }
        String now = Instant.now().toString();
        switch (type) {
            case "upsert_station": {
                Map<String, Object> favorite = in.get("favorite") instanceof Map ? (Map<String, Object>) in.get("favorite") : Map.of();
                Map<String, Object> station = favorite.get("station") instanceof Map ? (Map<String, Object>) favorite.get("station") : null;
                entityId = Accounts.text(favorite, "id").isEmpty() && station != null ? Accounts.text(station, "id") : Accounts.text(favorite, "id");
                if (entityId.isEmpty() || station == null) {
                    return Accounts.error(400, "FAVORITE_INVALID");
                }
                Map<String, Object> old = account.stations.get(entityId);
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("id", entityId);
                stored.put("stationIdentity", favorite.get("stationIdentity"));
                stored.put("station", station);
                String groupId = Accounts.text(favorite, "groupID");
                stored.put("groupID", account.groups.containsKey(groupId) ? groupId : null);
                stored.put("sortIndex", number(favorite.get("sortIndex")));
                stored.put("createdAt", old != null ? old.get("createdAt") : time(favorite.get("createdAt"), now));
                stored.put("updatedAt", now);
                account.stations.put(entityId, stored);
                break;
            }
            case "delete_station":
                if (account.stations.remove(entityId) == null) {
                    return Accounts.error(404, "FAVORITE_NOT_FOUND");
                }
                break;
            case "upsert_group": {
                Map<String, Object> group = in.get("group") instanceof Map ? (Map<String, Object>) in.get("group") : Map.of();
                entityId = Accounts.text(group, "id");
                if (entityId.isEmpty() || Accounts.text(group, "name").isEmpty()) {
                    return Accounts.error(400, "GROUP_INVALID");
                }
                Map<String, Object> old = account.groups.get(entityId);
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("id", entityId);
                stored.put("name", Accounts.text(group, "name"));
                stored.put("sortIndex", number(group.get("sortIndex")));
                stored.put("createdAt", old != null ? old.get("createdAt") : time(group.get("createdAt"), now));
                account.groups.put(entityId, stored);
                break;
            }
            case "delete_group":
                if (account.groups.remove(entityId) == null) {
                    return Accounts.error(404, "GROUP_NOT_FOUND");
                }
                for (Map<String, Object> favorite : account.stations.values()) {
                    if (entityId.equals(favorite.get("groupID"))) {
                        favorite.put("groupID", null);
                        favorite.put("updatedAt", now);
                    }
                }
                break;
            case "reorder":
                reorder(account.groups, in.get("groupOrder"));
                reorder(account.stations, in.get("stationOrder"));
                break;
            case "upsert_recognition": {
                entityId = Accounts.text(in, "eventID");
                if (entityId.isEmpty()) {
                    return Accounts.error(400, "EVENT_INVALID");
                }
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("id", entityId);
                stored.put("recognizedAt", time(in.get("recognizedAt"), now));
                stored.put("stationName", in.get("stationName"));
                stored.put("source", in.get("source"));
                stored.put("recording", in.get("recording") instanceof Map ? in.get("recording") : Map.of());
                if (in.containsKey("songInsightSnapshot")) {
                    stored.put("songInsightSnapshot", in.get("songInsightSnapshot"));
                }
                account.events.put(entityId, stored);
                break;
            }
            case "delete_recognition":
                if (account.events.remove(entityId) == null) {
                    return Accounts.error(404, "RECOGNITION_EVENT_NOT_FOUND");
                }
                break;
            default: // clear_recognition
                account.events.clear();
                break;
        }
        account.mutations.add(mutationId);
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("cursor", ++account.cursor);
        change.put("type", type);
        change.put("entityID", entityId);
        change.put("mutationID", mutationId);
        change.put("changedAt", now);
        account.changes.add(change);
        if (account.changes.size() > KEPT_CHANGES) {
            account.oldestCursor = (Long) account.changes.remove(0).get("cursor");
            account.generation++;
        }
        return state(account, new LinkedHashMap<>());
    }

    private StandInServer.Response favorites(Account account) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("stations", sorted(account.stations));
        out.put("groups", sorted(account.groups));
        return state(account, out);
    }

    private StandInServer.Response events(Account account, int limit) {
        List<Map<String, Object>> events = new ArrayList<>(account.events.values());
        // Newest first; among equal times the later added first.
        Collections.reverse(events);
        events.sort(Comparator.comparing((Map<String, Object> e) -> Instant.parse((String) e.get("recognizedAt"))).reversed());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("events", new ArrayList<>(events.subList(0, Math.min(limit, events.size()))));
        return state(account, out);
    }

    private StandInServer.Response changes(Account account, StandInServer.Request request) {
        long cursor;
        try {
            cursor = Long.parseLong(request.query.getOrDefault("cursor", "0").trim());
        } catch (NumberFormatException e) {
            return Accounts.error(400, "CURSOR_INVALID");
        }
        if (cursor < account.oldestCursor || cursor > account.cursor) {
            return Accounts.error(410, "SYNC_CURSOR_EXPIRED");
        }
        int limit = limit(request, 200);
        List<Map<String, Object>> page = new ArrayList<>();
        long next = cursor;
        for (Map<String, Object> change : account.changes) {
            long at = (Long) change.get("cursor");
            if (at > cursor && page.size() < limit) {
                page.add(change);
                next = at;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("changes", page);
        out.put("nextCursor", next);
        out.put("hasMore", next < account.cursor);
        out.put("generation", account.generation);
        return StandInServer.Response.json(200, withoutNulls(out));
    }

    /** The listed ids first in that order, then the others in their order; sortIndex becomes the place. */
    private static void reorder(Map<String, Map<String, Object>> items, Object order) {
        List<Map<String, Object>> ordered = new ArrayList<>();
        if (order instanceof List) {
            for (Object id : (List<?>) order) {
                Map<String, Object> item = items.get(String.valueOf(id));
                if (item != null && !ordered.contains(item)) {
                    ordered.add(item);
                }
            }
        }
        for (Map<String, Object> item : sorted(items)) {
            if (!ordered.contains(item)) {
                ordered.add(item);
            }
        }
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).put("sortIndex", (long) i);
        }
    }

    /** By sortIndex; equal indexes keep the order of adding. */
    private static List<Map<String, Object>> sorted(Map<String, Map<String, Object>> items) {
        List<Map<String, Object>> list = new ArrayList<>(items.values());
        list.sort(Comparator.comparingLong(item -> (Long) item.get("sortIndex")));
        return list;
    }

    private static StandInServer.Response state(Account account, Map<String, Object> out) {
        out.put("cursor", account.cursor);
        out.put("generation", account.generation);
        return StandInServer.Response.json(200, withoutNulls(out));
    }

    /** value with the null fields of its objects left out. */
    private static Object withoutNulls(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    out.put(String.valueOf(entry.getKey()), withoutNulls(entry.getValue()));
                }
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) {
                out.add(withoutNulls(item));
            }
            return out;
        }
        return value;
    }

    private static int limit(StandInServer.Request request, int fallback) {
        try {
            return Math.max(1, Math.min(500, Integer.parseInt(request.query.getOrDefault("limit", "").trim())));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** An ISO-8601 time as sent, normalised; an unreadable one becomes fallback. */
    private static String time(Object value, String fallback) {
        try {
            return Instant.parse(String.valueOf(value)).toString();
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
