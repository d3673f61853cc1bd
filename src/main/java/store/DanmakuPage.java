package store;

import app.core.PayloadRecord;
import app.core.RadioBrowserClient;
import app.core.TrackRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recognition history (the name the code gives it): the recognised songs, newest first, kept
 * as the JSON array of recognition events that the library sync reads (recognition_history_json:
 * id, title, artist, albumName, artworkUrl, releaseDateMillis, recognizedAtMillis, stationName,
 * source, and the song insight kept with it: songInsightSnapshot {cacheKey, savedAtMillis, payload}).
 */
public final class DanmakuPage {
    public final ArrayList<TrackRecord> items = new ArrayList<>();

    /** The library sync's own keys in the history's queue (clear, order): no record takes them. */
    public static boolean isReservedKey(String id) {
        return "__clear__".equals(id) || "__order__".equals(id);
    }

    /** The record with this id, or null. */
    public TrackRecord find(String id) {
        for (TrackRecord record : items) {
            if (record.id.equals(id)) {
                return record;
            }
        }
        return null;
    }

    public static DanmakuPage fromJson(String json) throws JSONException {
        DanmakuPage page = new DanmakuPage();
        JSONArray events = new JSONArray(json);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            JSONObject snapshot = event.optJSONObject("songInsightSnapshot");
            page.items.add(new TrackRecord(event.optString("id"), event.optString("title"), event.optString("artist"),
                    event.optString("albumName"), event.optString("artworkUrl"), event.optString("stationName"),
                    event.optLong("recognizedAtMillis"), event.optString("source"), event.optLong("releaseDateMillis"),
                    snapshot == null ? null : new PayloadRecord(RadioBrowserClient.parseStory(snapshot.getJSONObject("payload")),
                            snapshot.optString("cacheKey"), snapshot.optLong("savedAtMillis"))));
        }
        return page;
    }

    public String toJson() throws JSONException {
        JSONArray events = new JSONArray();
        for (TrackRecord record : items) {
            JSONObject event = new JSONObject().put("id", record.id).put("title", record.title).put("artist", record.artist)
                    .put("albumName", record.album).put("artworkUrl", record.genre).put("stationName", record.lyricsUrl)
                    .put("recognizedAtMillis", record.timestamp).put("source", record.recognizer)
                    .put("releaseDateMillis", record.startTime);
            if (record.details != null) {
                event.put("songInsightSnapshot", new JSONObject().put("cacheKey", record.details.title)
                        .put("savedAtMillis", record.details.timestamp).put("payload", record.details.payload.toJson()));
            }
            events.put(event);
        }
        return events.toString();
    }
}
