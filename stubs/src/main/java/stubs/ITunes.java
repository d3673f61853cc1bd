/*
 * Part of the stand-in for the outside hosts (tests and the start command): the iTunes lookup
 * (itunes.apple.com) that SongMatcher.findReleaseInfo asks for a release date when QQ Music and
 * NetEase give none. Its tracks are the appleMusicId entries of stubs/recognition.json with
 * details from stubs/songs.json (found by title, as Catalog finds them). Served:
 *   GET /lookup?id=APPLE_ID[&country=CN]
 *       {resultCount: 1, results: [{wrapperType: "track", kind: "song", trackId, trackName (the
 *       entry's catalogTitle, else its title), artistName (the entry's artist, else the song's
 *       artist names joined with " & "), collectionName (album), releaseDate
 *       ("yyyy-MM-ddT00:00:00Z" from the entry's appleReleaseDate, else the song's published; left
 *       out when neither is given), trackTimeMillis, country: "CHN"}]}
 *       an unknown or missing id: {resultCount: 0, results: []}
 * Any other request gets 404.
 */
package stubs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class ITunes implements StandInServer.Handler {
    static final String HOST = "itunes.apple.com";

    private final List<Map<String, Object>> entries = Json.resourceList("/stubs/recognition.json", "songs");
    private final List<Map<String, Object>> songs = MusicPlatforms.loadSongs();

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (!request.method.equals("GET") || !request.path.equals("/lookup")) {
            return StandInServer.Response.text(404, "stand-in iTunes: no " + request.method + " " + request.path);
        }
        String id = request.query.getOrDefault("id", "").trim();
        for (Map<String, Object> entry : entries) {
            if (!id.isEmpty() && id.equals(String.valueOf(entry.get("appleMusicId")))) {
                return StandInServer.Response.json(200, Map.of("resultCount", 1, "results", List.of(track(entry))));
            }
        }
        return StandInServer.Response.json(200, Map.of("resultCount", 0, "results", List.of()));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> track(Map<String, Object> entry) {
        String title = String.valueOf(entry.get("title"));
        Map<String, Object> song = songs.stream().filter(s -> title.equals(s.get("title"))).findFirst().orElse(Map.of());
        String artist = entry.get("artist") != null ? String.valueOf(entry.get("artist"))
                : ((List<Map<String, Object>>) song.getOrDefault("artists", List.of())).stream()
                        .map(a -> String.valueOf(a.get("name"))).collect(Collectors.joining(" & "));
        Object released = entry.getOrDefault("appleReleaseDate", song.get("published"));
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("wrapperType", "track");
        track.put("kind", "song");
        track.put("trackId", Long.parseLong(String.valueOf(entry.get("appleMusicId"))));
        track.put("trackName", entry.getOrDefault("catalogTitle", title));
        track.put("artistName", artist);
        track.put("collectionName", song.getOrDefault("album", ""));
        if (released != null) {
            track.put("releaseDate", released + "T00:00:00Z");
        }
        track.put("trackTimeMillis", ((Number) song.getOrDefault("duration", 0L)).longValue() * 1000);
        track.put("country", "CHN");
        return track;
    }
}
