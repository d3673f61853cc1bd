/*
 * The meaning of the payload and store fields depends on which constructor built the object.
 * Methods cast them to the types they expect, so a method called on the wrong kind throws
 * ClassCastException. Kind 3 puts a Folder list in payload and a LinkedHashMap from station to
 * group id in store. Other int kinds put the trimmed base URL and an HttpClient there. The
 * selection constructor keeps the chosen id, or null, in payload and a copy of the station list in
 * store. parseFavorites and toJson turn the group state to and from one JSON string.
 */
package app.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.library.MessagePage;

/**
 * Holder shared by several roles: danmaku client (base URL and fetcher),
 * favourite groups (group list and station assignments), station selection
 * (selected station id and station list) and plain value pairs.
 */
public final class StationStore
{
    /**
     * create picks one of these ten rows by key hash.
     */
    public static final String[][] PAIRS = {
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
            {"", ""},
    };

    /** The backend's base URL (the api_base_url setting, which the app's start sets): the danmaku client's. */
    public static String apiBaseUrl = "";

    /**
     * payload is not final, because advanceSelection rewrites the selected id in place.
     */
    public Object payload;
    public final Object store;

    public StationStore(TrackRecord track)
    {
        this.payload = track;
        this.store = new LyricsResponse(3, track.details.title, track.details.payload, "");
    }

    /**
     * Null becomes empty, the value is trimmed, and then it is form-encoded, so spaces become '+'.
     * Java requires every platform to support UTF-8, so the catch only wraps the checked
     * exception.
     */
    public static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value == null ? "" : value.trim(), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException("UTF-8 is unavailable", e);
        }
    }

    /**
     * Groups are read before assignments because each assignment is kept only if findGroup finds
     * its group. Groups with blank names are dropped, which also drops their assignments. Null or
     * blank input yields an empty holder. A malformed root or a non-object group entry throws
     * JSONException.
     */
    public static StationStore parseFavorites(String value) throws JSONException
    {
        StationStore out = new StationStore(3);
        if (value == null || value.trim().isEmpty()) return out;
        JSONObject root = new JSONObject(value);
        JSONArray jsonGroups = root.optJSONArray("favoriteGroups");
        if (jsonGroups != null)
            for (int i = 0; i < jsonGroups.length(); i++)
            {
                JSONObject item = jsonGroups.getJSONObject(i);
                String rawName = item.optString("name");
                String name = rawName == null ? "" : rawName.trim();
                if (!name.isEmpty())
                    ((ArrayList<Folder>) out.payload).add(new Folder(
                            item.optLong("createdAtMillis"),
                            item.optString("id"), name));
            }
        JSONObject jsonAssignments = root.optJSONObject("favoriteGroupAssignments");
        if (jsonAssignments != null)
        {
            JSONArray names = jsonAssignments.names();
            if (names != null)
                for (int i = 0; i < names.length(); i++)
                {
                    String station = names.optString(i);
                    String groupId = jsonAssignments.optString(station);
                    if (out.findGroup(groupId) != null)
                        ((LinkedHashMap<String, String>) out.store).put(station, groupId);
                }
        }
        return out;
    }

    public static JSONObject identityJson(String stationId, SourceKey identity) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("stationId", stationId == null ? "" : stationId);
        json.put("appUserId", identity == null ? "" : identity.source);
        json.put("deviceId", identity != null ? identity.key : "");
        return json;
    }

    public static StationStore create(String name, String key)
    {
        String cleanName = name == null ? "" : name.trim();
        int hash = key == null ? 0 : key.hashCode();
        // Math.abs(Integer.MIN_VALUE) stays negative, so that one hash is mapped to 0 first. For
        // example, a hash of −23 gives 23 % 10 = row 3. A null key always uses row 0.
        int index = (hash != Integer.MIN_VALUE ? Math.abs(hash) : 0) % PAIRS.length;
        // The row is cloned, so the returned holder cannot change the shared PAIRS table through
        // its array.
        return new StationStore(cleanName, PAIRS[index].clone());
    }

    public static void checkStatus(CodedText resp) throws DanmakuRequestException
    {
        // Any 2xx code passes. Otherwise the body's "error" field becomes the exception message,
        // falling back to "danmaku_request_failed" when the field is missing or the body is not
        // JSON.
        if (resp.code >= 200 && resp.code < 300) return;
        String error;
        try
        {
            error = new JSONObject(resp.text).optString("error", "danmaku_request_failed");
        }
        catch (JSONException e)
        {
            error = "danmaku_request_failed";
        }
        throw new DanmakuRequestException(error);
    }

    // 15% of the count, at least 1.
    public static int fifteenPercent(int count)
    {
        // A count of 0 or below counts as 1, giving round(0.15) = 0 and then 1. A count of 10
        // gives round(1.5) = 2, and 100 gives 15.
        return Math.max(1, Math.round(Math.max(1, count) * 0.15f));
    }

    /**
     * A title matches an existing group when it is equal after trimming, lowercasing and removing
     * accents. Otherwise a new group with the current time and a random UUID is appended to
     * payload, and that change persists only through toJson. A blank title returns null and adds
     * nothing.
     */
    public Folder findOrAddGroup(String title)
    {
        String cleanTitle = title == null ? "" : title.trim();
        if (cleanTitle.isEmpty()) return null;
        ArrayList<Folder> groups = (ArrayList<Folder>) payload;
        for (Folder group : groups)
            if (sameTitle(group.title, cleanTitle)) return group;
        Folder group = new Folder(System.currentTimeMillis(), UUID.randomUUID().toString(),
                cleanTitle);
        groups.add(group);
        return group;
    }

    /**
     * This is a linear search by id. It returns null when nothing is selected or the selected id
     * is no longer in the list.
     */
    public StationInfo getSelectedStation()
    {
        if (payload == null) return null;
        for (StationInfo station : (ArrayList<StationInfo>) store)
            if (station.id.equals(payload)) return station;
        return null;
    }

    /**
     * Negative cursors are clamped, so after = −5 is sent as 0. A non-2xx response throws through
     * checkStatus. Non-object entries in "messages" are skipped, and a missing cursor or
     * listenerCount reads as 0.
     */
    public MessagePage fetchMessages(long after, String stationId, String deviceId) throws IOException, JSONException
    {
        String url = (String) payload + "/v1/danmaku?station_id=" + encodeParam(stationId)
                + "&device_id=" + encodeParam(deviceId) + "&after=" + Math.max(0, after);
        HttpRequestConfig req = new HttpRequestConfig("GET", url, new LinkedHashMap(), "");
        CodedText resp = HttpClient.fetch(req);
        checkStatus(resp);
        JSONObject json = new JSONObject(resp.text);
        JSONArray arr = json.optJSONArray("messages");
        List<ChatMessage> messages = new ArrayList<>();
        if (arr != null)
        {
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) messages.add(ChatMessage.fromJson(item));
            }
        }
        return new MessagePage(messages, json.optLong("cursor"), json.optInt("listenerCount"));
    }

    public String getAssignedGroupId(String stationName)
    {
        // An assignment that points to a group that no longer exists returns null, so that station
        // counts as ungrouped both here and in filterUngrouped.
        String groupId = ((LinkedHashMap<String, String>) store).get(stationName);
        return findGroup(groupId) == null ? null : groupId;
    }

    public Folder findGroup(String groupId)
    {
        if (groupId == null) return null;
        for (Folder group : (ArrayList<Folder>) payload)
            if (group.id.equals(groupId)) return group;
        return null;
    }

    public List<Folder> getGroups()
    {
        // The list is copied and then wrapped, so the caller gets a read-only snapshot that does
        // not change when groups are added later.
        return Collections.unmodifiableList(new ArrayList<>((ArrayList<Folder>) payload));
    }

    public ChatMessage postMessage(JSONObject body) throws IOException, JSONException
    {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        // The response must contain a "message" object. Otherwise getJSONObject throws
        // JSONException after the status check has passed.
        HttpRequestConfig req = new HttpRequestConfig("POST", (String) payload + "/v1/danmaku", headers,
                body.toString());
        CodedText resp = HttpClient.fetch(req);
        checkStatus(resp);
        return ChatMessage.fromJson(new JSONObject(resp.text).getJSONObject("message"));
    }

    public StationInfo advanceSelection(int delta)
    {
        ArrayList<StationInfo> stations = (ArrayList<StationInfo>) store;
        if (stations.isEmpty())
        {
            payload = null;
            return null;
        }
        StationInfo current = getSelectedStation();
        int index = 0;
        if (current != null)
            for (int i = 0; i < stations.size(); i++)
                if (stations.get(i).id.equals(current.id)) { index = i; break; }
        // Adding the size before the modulo handles a step back from the first station. With 5
        // stations, index 0 and delta −1 give (0 − 1 + 5) % 5 = 4, and index 4 with delta +1 wraps
        // to 0. If the current selection is missing, the move starts from index 0.
        int next = (index + delta + stations.size()) % stations.size();
        payload = stations.get(next).id;
        return stations.get(next);
    }

    public List<StationInfo> filterByGroup(String groupId, List<StationInfo> stations)
    {
        ArrayList<StationInfo> out = new ArrayList<>();
        // A null list or an unknown group id yields an empty list. Otherwise stations keep their
        // input order.
        if (stations == null || findGroup(groupId) == null) return out;
        for (StationInfo station : stations)
            if (groupId.equals(getAssignedGroupId(station.id))) out.add(station);
        return Collections.unmodifiableList(out);
    }

    /**
     * Writes the same keys and fields that parseFavorites reads, so saving and reloading keeps the
     * groups and their valid assignments.
     */
    public String toJson() throws JSONException
    {
        JSONArray jsonGroups = new JSONArray();
        for (Folder group : (ArrayList<Folder>) payload)
            jsonGroups.put(new JSONObject()
                    .put("id", group.id).put("name", group.title)
                    .put("createdAtMillis", group.createdAt));
        JSONObject jsonAssignments = new JSONObject();
        for (Map.Entry<String, String> entry : ((LinkedHashMap<String, String>) store).entrySet())
            jsonAssignments.put(entry.getKey(), entry.getValue());
        return new JSONObject()
                .put("favoriteGroups", jsonGroups)
                .put("favoriteGroupAssignments", jsonAssignments)
                .toString();
    }

    public List<StationInfo> filterUngrouped(List<StationInfo> stations)
    {
        ArrayList<StationInfo> out = new ArrayList<>();
        if (stations == null) return out;
        for (StationInfo station : stations)
            if (getAssignedGroupId(station.id) == null) out.add(station);
        return Collections.unmodifiableList(out);
    }

    public StationStore(LocaleManager manager, String tag)
    {
        this.store = manager;
        // A null tag throws NullPointerException at trim.
        this.payload = tag.trim();
    }

    // Kind 3 holds favourite groups; any other kind is a danmaku client.
    public StationStore(int kind)
    {
        // The base URL is read from apiBaseUrl when this constructor runs, so that value must be
        // set before a client is created. Later changes do not affect existing clients.
        switch (kind)
        {
            case 3:
                this.payload = new ArrayList<Folder>();
                this.store = new LinkedHashMap<String, String>();
                return;
            default:
            {
                HttpClient http = new HttpClient(17);
                // Every trailing slash is stripped, so appending "/v1/danmaku" yields a single
                // slash.
                String baseUrl = apiBaseUrl;
                while (baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                this.payload = baseUrl;
                this.store = http;
                return;
            }
        }
    }

    public StationStore(String selectedStationId, List<StationInfo> stations, boolean selectFirst)
    {
        // store is set before payload because containsStation reads it. The list is copied, so
        // later changes to the caller's list are not seen.
        this.store = new ArrayList<>(stations == null ? Collections.emptyList() : stations);
        // The requested id is kept only if a station has it. Otherwise the first station is chosen
        // when selectFirst is set and the list is not empty, and null is used if not.
        this.payload = containsStation(selectedStationId)
                ? selectedStationId
                : selectFirst && !((ArrayList<?>) this.store).isEmpty()
                ? ((ArrayList<StationInfo>) this.store).get(0).id
                : null;
    }

    public StationStore(String name, String[] value)
    {
        this.payload = name;
        this.store = value;
    }

    private boolean containsStation(String stationId)
    {
        if (stationId == null) return false;
        for (StationInfo station : (ArrayList<StationInfo>) store)
            if (station.id.equals(stationId)) return true;
        return false;
    }

    private static boolean sameTitle(String left, String right)
    {
        // Both titles are trimmed and lowercased with Locale.ROOT, then NFD-decomposed with
        // combining marks removed, so "Café" and "cafe" compare equal. right must not be null, and
        // findOrAddGroup always passes a non-null title.
        String a = Normalizer.normalize(
                (left == null ? "" : left.trim()).toLowerCase(Locale.ROOT),
                Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        String b = Normalizer.normalize(
                right.trim().toLowerCase(Locale.ROOT),
                Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        return a.equals(b);
    }
}
