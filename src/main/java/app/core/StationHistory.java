/*
 * Keeps played radio stations newest first with their play times, one entry per id and preferred
 * stream URL, capped at maxSize, and converts them to and from a JSON array. The entries field is
 * untyped. The int and string-list constructors fill it with an ArrayList, and the varargs
 * constructor with an Option array. addStation and toJson cast it to a TimedEntry list, which only
 * the int constructor provides.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recent station history service.
 */
public final class StationHistory {
    /** Held items: a list, or an option array. */
    public final Object entries;
    /** Maximum retained items; zero keeps all. */
    public final int maxSize;

    /**
     * Constructor.
     *
     * @param kind {@code 1} for an unlimited list; otherwise limited to 20.
     */
    public StationHistory(int kind) {
        // Kind 1 gives maxSize 0, which addStation treats as no limit; every other kind caps the
        // history at 20.
        switch (kind) {
            case 1:
                entries = new ArrayList<TimedEntry>();
                maxSize = Math.max(0, 0);
                return;
            default:
                entries = new ArrayList<TimedEntry>();
                maxSize = Math.max(1, 20);
                return;
        }
    }

    /**
     * Builds a list of distinct non-blank strings, compared ignoring case.
     *
     * @param values the input strings.
     */
    public StationHistory(ArrayList<String> values) {
        ArrayList<String> list = new ArrayList<>();
        entries = list;
        maxSize = Math.max(1, 20);
        outer:
        for (String value : values) {
            // Null and blank values are dropped, and kept values are stored trimmed, so " Jazz "
            // becomes "Jazz".
            String trimmed = value == null ? "" : value.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // Locale.ROOT keeps case folding independent of the device language; the first
            // spelling wins, so ["Rock", "rock"] keeps only "Rock".
            String key = trimmed.toLowerCase(Locale.ROOT);
            for (String existing : list) {
                if (existing.toLowerCase(Locale.ROOT).equals(key)) {
                    continue outer;
                }
            }
            list.add(trimmed);
        }
        if (list.size() > maxSize) {
            list.subList(maxSize, list.size()).clear();
        }
    }

    /**
     * Stores the given limit and the array reference as they are, with no checks.
     */
    public StationHistory(int maxSize, Option... options) {
        this.maxSize = maxSize;
        this.entries = options;
    }

    /**
     * Adds a played station.
     *
     * @param station the station.
     * @param playedAtMillis the play time.
     */
    @SuppressWarnings("unchecked")
    public void addStation(StationInfo station, long playedAtMillis) {
        ArrayList<TimedEntry> list = (ArrayList<TimedEntry>) entries;
        // An entry matches only when both its id and preferred stream URL match, and
        // Objects.equals lets two null URLs match. Removing the old entry moves a replayed station
        // to the front instead of listing it twice.
        list.removeIf(entry -> entry.authRecord.id.equals(station.id)
                && Objects.equals(entry.authRecord.preferredStreamUrl, station.preferredStreamUrl));
        list.add(0, new TimedEntry(station, playedAtMillis));
        // Trimming after the front insert drops the oldest entry: with 20 held and a cap of 20, a
        // new station pushes the 20th out.
        if (maxSize > 0 && list.size() > maxSize) {
            list.subList(maxSize, list.size()).clear();
        }
    }

    /**
     * Serializes to JSON.
     *
     * @return JSON array.
     * @throws JSONException JSON serialization failure.
     */
    @SuppressWarnings("unchecked")
    public String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (TimedEntry entry : (ArrayList<TimedEntry>) entries) {
            // The JSON keys do not match the field names (homepage holds description, country
            // holds genre, hls holds favorite). fromJson reads the same keys back into the same
            // constructor positions, so the two methods must change together.
            array.put(new JSONObject()
                    .put("station", new JSONObject()
                            .put("stationuuid", entry.authRecord.id)
                            .put("name", entry.authRecord.name)
                            .put("url", entry.authRecord.streamUrl)
                            .put("url_resolved", entry.authRecord.preferredStreamUrl)
                            .put("homepage", entry.authRecord.description)
                            .put("favicon", entry.authRecord.coverUrl)
                            .put("tags", entry.authRecord.region)
                            .put("country", entry.authRecord.genre)
                            .put("state", entry.authRecord.source)
                            .put("language", entry.authRecord.language)
                            .put("bitrate", entry.authRecord.sortOrder)
                            .put("hls", entry.authRecord.favorite ? 1 : 0))
                    .put("playedAtMillis", entry.timestamp));
        }
        return array.toString();
    }

    /**
     * Restores from JSON.
     *
     * @param json JSON array.
     * @return history.
     * @throws JSONException JSON parsing failure.
     */
    @SuppressWarnings("unchecked")
    public static StationHistory fromJson(String json) throws JSONException {
        // A restored history keeps the 20-station limit.
        StationHistory history = new StationHistory(0);
        // Null or blank input gives an empty history rather than a parse error.
        if (json == null || json.trim().isEmpty()) {
            return history;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONObject station = item.getJSONObject("station");
            // The "station" object is required and its absence throws, while missing fields inside
            // it fall back to opt defaults, with numbers becoming 0.
            history.addStation(new StationInfo(
                    station.optString("stationuuid"),
                    station.optString("name"),
                    station.optString("url"),
                    station.optString("url_resolved"),
                    station.optString("homepage"),
                    station.optString("favicon"),
                    station.optString("tags"),
                    station.optString("country"),
                    station.optString("state"),
                    station.optString("language"),
                    station.optInt("bitrate"),
                    station.optInt("hls") == 1),
                    item.optLong("playedAtMillis"));
        }
        // addStation puts each item at the front, so reading [A, B, C] builds [C, B, A]; reversing
        // restores the saved order.
        Collections.reverse((ArrayList<TimedEntry>) history.entries);
        return history;
    }
}
