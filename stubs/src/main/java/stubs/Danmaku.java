/*
 * Part of the stand-in for the outside hosts (tests and the start command): the backend's live
 * comments ("danmaku") and listener presence, kept per station in memory.
 *   GET  /v1/danmaku?station_id=&device_id=&after=  the station's comments newer than the cursor
 *        (at most 50, oldest first): {messages:[{id, stationId, nickname, content, createdAt}],
 *        cursor (the last id sent, else the cursor asked for, at most the newest id), listenerCount};
 *        the asking device counts as listening to the station for 10 s (the presence reporter asks
 *        every 5 s with the largest cursor)
 *   POST /v1/danmaku  {stationId, appUserId, deviceId, type:"text", content} or
 *        {..., type:"reaction", reactionId}: the comment kept and answered as {message:{...}};
 *        refused with {error}: station_id_required, device_id_required, content_required,
 *        content_too_long (over 50 characters), reaction_required, type_invalid
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Danmaku {
    private static final long LISTENING_MILLIS = 10_000L;
    private static final int MAX_LENGTH = 50;
    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>();
    private final Map<String, Map<String, Long>> listeners = new LinkedHashMap<>();
    private long lastId;

    synchronized StandInServer.Response handle(StandInServer.Request request) {
        if (!request.path.equals("/v1/danmaku")) {
            return null;
        }
        if (request.method.equals("GET")) {
            return read(request.query.getOrDefault("station_id", "").trim(), request.query.getOrDefault("device_id", "").trim(),
                    request.query.getOrDefault("after", "0"));
        }
        if (!request.method.equals("POST")) {
            return null;
        }
        Map<String, Object> in = Accounts.jsonBody(request);
        if (in == null) {
            return Accounts.error(400, "REQUEST_INVALID");
        }
        String station = Accounts.text(in, "stationId");
        String type = Accounts.text(in, "type");
        String content = Accounts.text(in, type.equals("reaction") ? "reactionId" : "content");
        String error = station.isEmpty() ? "station_id_required" : Accounts.text(in, "deviceId").isEmpty() ? "device_id_required"
                : !type.equals("text") && !type.equals("reaction") ? "type_invalid"
                : content.isEmpty() ? (type.equals("text") ? "content_required" : "reaction_required")
                : content.codePointCount(0, content.length()) > MAX_LENGTH ? "content_too_long" : null;
        if (error != null) {
            return Accounts.error(400, error);
        }
        String device = Accounts.text(in, "deviceId");
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", ++lastId);
        message.put("stationId", station);
        message.put("nickname", "听众" + device.substring(Math.max(0, device.length() - 4)));
        message.put("content", content);
        message.put("createdAt", Accounts.iso(System.currentTimeMillis()));
        comments.computeIfAbsent(station, key -> new ArrayList<>()).add(message);
        return StandInServer.Response.json(200, Map.of("message", message));
    }

    private StandInServer.Response read(String station, String device, String after) {
        if (station.isEmpty()) {
            return Accounts.error(400, "station_id_required");
        }
        long cursor;
        try {
            cursor = Math.max(0L, Long.parseLong(after.trim()));
        } catch (NumberFormatException e) {
            return Accounts.error(400, "cursor_invalid");
        }
        long now = System.currentTimeMillis();
        Map<String, Long> seen = listeners.computeIfAbsent(station, key -> new LinkedHashMap<>());
        if (!device.isEmpty()) {
            seen.put(device, now);
        }
        seen.values().removeIf(at -> at < now - LISTENING_MILLIS);
        List<Map<String, Object>> kept = comments.getOrDefault(station, List.of());
        List<Map<String, Object>> newer = new ArrayList<>();
        long newest = 0L;
        for (Map<String, Object> message : kept) {
            long id = (Long) message.get("id");
            newest = id;
            if (id > cursor && newer.size() < 50) {
                newer.add(message);
            }
        }
        long next = newer.isEmpty() ? Math.min(cursor, newest) : (Long) newer.get(newer.size() - 1).get("id");
        return StandInServer.Response.json(200, Map.of("messages", newer, "cursor", next, "listenerCount", seen.size()));
    }
}
