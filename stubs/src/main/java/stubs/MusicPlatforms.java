/*
 * Part of the stand-in for the outside hosts (tests and the start command): QQ Music (c.y.qq.com)
 * and NetEase Cloud Music (music.163.com) as the app's lyric search calls them, answered from the
 * stand-in's own songs (resources stubs/songs.json). All GET:
 *   c.y.qq.com/soso/fcgi-bin/search_for_qq_cp?w=QUERY&p=PAGE&n=SIZE&format=json
 *       {code:0, data:{keyword, song:{curnum, curpage, totalnum, list:[{id, mid, name, title,
 *       singer:[{name, title}], album:{mid, name, title}, interval, time_public, stream,
 *       action:{play}, pay:{payplay}, preview:{trysize, trybegin, tryend}}]}}}
 *   c.y.qq.com/lyric/fcgi-bin/fcg_query_lyric_new.fcg?songmid=MID (or musicid=ID)&nobase64=1&format=json
 *       {retcode:0, code:0, subcode:0, lyric, trans}; without nobase64=1 the lyric is Base64 of its
 *       UTF-8; a song without lyric, or no such song, gets retcode, code and subcode -1901.
 *       On both QQ paths a format other than json answers JSONP: NAME(...), NAME from callback or
 *       jsonpCallback.
 *   music.163.com/api/cloudsearch/pc?s=QUERY&type=1&offset=N&limit=N
 *       {code:200, result:{songCount, songs:[{id, name, ar:[{name, alias}], al:{id, name, picUrl},
 *       dt, publishTime, fee, h|m|l:{br, size}, privilege:{id, fee, st, pl, maxbr,
 *       freeTrialPrivilege:{resConsumable, userConsumable}}}]}}; a type other than 1 gets code 400.
 *   music.163.com/api/song/lyric?id=ID&lv=1&kv=1&tv=-1 (plain http, as the app calls it)
 *       {lrc:{version, lyric}, klyric, tlyric, code:200}, each part only when lv, kv or tv is
 *       sent; a song without lyric gets {nolyric:true, code:200}, no such song {code:404, msg}.
 * Search: the query is split at white space; each word, folded (NFKC, lower case, punctuation,
 * symbols and spaces dropped), is looked for in the folded title, album and artist names and
 * aliases of each song the platform has. Songs holding every word come first, then those holding
 * the most query characters; ties keep the data's order; songs holding no word are left out.
 * Each platform lists an artist under its shownAs name for it, else under the artist's name.
 * Release dates come from a song's published; a song without one gets time_public "" on QQ Music
 * and no publishTime on NetEase (the app then reads release time 0).
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class MusicPlatforms implements StandInServer.Handler {
    static final String QQ_HOST = "c.y.qq.com";
    static final String NETEASE_HOST = "music.163.com";
    private static final String QQ_SEARCH = "/soso/fcgi-bin/search_for_qq_cp";
    private static final String QQ_LYRIC = "/lyric/fcgi-bin/fcg_query_lyric_new.fcg";
    private static final String NETEASE_SEARCH = "/api/cloudsearch/pc";
    private static final String NETEASE_LYRIC = "/api/song/lyric";
    private static final int QQ_NO_LYRIC = -1901;
    private static final Pattern SPACE = Pattern.compile("\\s+");
    private static final Pattern NOISE = Pattern.compile("[\\p{P}\\p{S}\\s]+");

    private final List<Map<String, Object>> songs;

    private MusicPlatforms(List<Map<String, Object>> songs) {
        this.songs = songs;
    }

    /** Registers both hosts with one handler over the stand-in's songs. */
    static void addHosts(Map<String, StandInServer.Handler> hosts) {
        MusicPlatforms platforms = new MusicPlatforms(loadSongs());
        hosts.put(QQ_HOST, platforms);
        hosts.put(NETEASE_HOST, platforms);
    }

    static List<Map<String, Object>> loadSongs() {
        return Json.resourceList("/stubs/songs.json", "songs");
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (!request.method.equals("GET")) {
            return StandInServer.Response.text(404, "stand-in " + request.host + ": GET only");
        }
        switch (request.host + request.path) {
            case QQ_HOST + QQ_SEARCH:
                return qqSearch(request.query);
            case QQ_HOST + QQ_LYRIC:
                return qqLyric(request.query);
            case NETEASE_HOST + NETEASE_SEARCH:
                return neteaseSearch(request.query);
            case NETEASE_HOST + NETEASE_LYRIC:
                return neteaseLyric(request.query);
            default:
                return StandInServer.Response.text(404, "stand-in " + request.host + ": no such path " + request.path);
        }
    }

    private StandInServer.Response qqSearch(Map<String, String> query) {
        String words = query.getOrDefault("w", "");
        long page = Math.max(1, RadioBrowser.count(query, "p", 1));
        long size = RadioBrowser.count(query, "n", 10);
        List<Map<String, Object>> hits = search("qq", words);
        List<Object> list = hits.stream().skip((page - 1) * size).limit(size)
                .map(MusicPlatforms::qqSong).collect(Collectors.toList());
        Map<String, Object> song = Json.map("curnum", list.size(), "curpage", page, "totalnum", hits.size(), "list", list);
        return qqAnswer(query, Json.map("code", 0, "subcode", 0, "message", "", "data", Json.map("keyword", words, "song", song)), "callback");
    }

    private static Map<String, Object> qqSong(Map<String, Object> song) {
        Map<String, Object> qq = platform(song, "qq");
        String play = String.valueOf(qq.get("play"));
        String title = String.valueOf(song.get("title"));
        String album = String.valueOf(song.get("album"));
        List<Object> singers = shownNames(song, "qq").stream()
                .map(name -> Json.map("name", name, "title", name)).collect(Collectors.toList());
        boolean trial = play.equals("trial");
        return Json.map("id", qq.get("id"), "mid", qq.get("mid"), "name", title, "title", title, "singer", singers,
                "album", Json.map("mid", qq.get("albumMid"), "name", album, "title", album),
                "interval", song.get("duration"), "time_public", song.getOrDefault("published", ""), "stream", 1,
                "action", Json.map("play", play.equals("none") ? 0 : 1),
                "pay", Json.map("payplay", play.equals("free") ? 0 : 1),
                "preview", Json.map("trysize", trial ? 480_000 : 0, "trybegin", trial ? 60_000 : 0, "tryend", trial ? 90_000 : 0));
    }

    private StandInServer.Response qqLyric(Map<String, String> query) {
        String mid = query.getOrDefault("songmid", "").trim();
        String id = query.getOrDefault("musicid", "").trim();
        if (mid.isEmpty() && id.isEmpty()) {
            throw new IllegalArgumentException("songmid or musicid is required");
        }
        Map<String, Object> song = find("qq", mid.isEmpty() ? "id" : "mid", mid.isEmpty() ? id : mid);
        Object lrc = song == null ? null : song.get("lrc");
        if (lrc == null) {
            return qqAnswer(query, Json.map("retcode", QQ_NO_LYRIC, "code", QQ_NO_LYRIC, "subcode", QQ_NO_LYRIC), "MusicJsonCallback");
        }
        String lyric = "1".equals(query.get("nobase64")) ? (String) lrc
                : Base64.getEncoder().encodeToString(((String) lrc).getBytes(StandardCharsets.UTF_8));
        return qqAnswer(query, Json.map("retcode", 0, "code", 0, "subcode", 0, "lyric", lyric, "trans", ""), "MusicJsonCallback");
    }

    /** JSON for format=json, else JSONP with the caller's callback name. */
    private static StandInServer.Response qqAnswer(Map<String, String> query, Map<String, Object> answer, String callback) {
        if ("json".equals(query.get("format"))) {
            return StandInServer.Response.json(200, answer);
        }
        String name = query.getOrDefault("callback", query.getOrDefault("jsonpCallback", callback));
        return StandInServer.Response.bytes(200, "application/javascript; charset=utf-8",
                (name + "(" + Json.write(answer) + ")").getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Response neteaseSearch(Map<String, String> query) {
        if (!query.getOrDefault("type", "1").equals("1")) {
            return StandInServer.Response.json(200, Json.map("code", 400, "msg", "stand-in NetEase: only type=1 (songs) is searched"));
        }
        List<Map<String, Object>> hits = search("netease", query.getOrDefault("s", ""));
        List<Object> list = hits.stream().skip(RadioBrowser.count(query, "offset", 0)).limit(RadioBrowser.count(query, "limit", 30))
                .map(MusicPlatforms::neteaseSong).collect(Collectors.toList());
        return StandInServer.Response.json(200, Json.map("result", Json.map("songs", list, "songCount", hits.size()), "code", 200));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> neteaseSong(Map<String, Object> song) {
        Map<String, Object> netease = platform(song, "netease");
        String play = String.valueOf(netease.get("play"));
        long seconds = ((Number) song.get("duration")).longValue();
        List<Object> artists = new ArrayList<>();
        for (Map<String, Object> artist : (List<Map<String, Object>>) song.get("artists")) {
            String shown = shownName(artist, "netease");
            List<String> alias = names(artist).stream().filter(name -> !name.equals(shown)).collect(Collectors.toList());
            artists.add(Json.map("name", shown, "alias", alias));
        }
        Object albumId = netease.get("albumId");
        int fee = play.equals("free") ? 0 : play.equals("trial") ? 1 : 4;
        Map<String, Object> privilege = Json.map("id", netease.get("id"), "fee", fee, "st", play.equals("none") ? -200 : 0,
                "pl", play.equals("free") ? 320_000 : 0, "maxbr", 320_000,
                "freeTrialPrivilege", Json.map("resConsumable", play.equals("trial"), "userConsumable", false));
        Object published = song.get("published");
        Map<String, Object> answer = Json.map("name", song.get("title"), "id", netease.get("id"), "ar", artists,
                "al", Json.map("id", albumId, "name", song.get("album"), "picUrl", "https://p1.music.126.net/stand-in/" + albumId + ".jpg"),
                "dt", seconds * 1000, "publishTime", published == null ? null : LocalDate.parse(String.valueOf(published))
                        .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), "fee", fee,
                "h", Json.map("br", 320_000, "size", 320_000 / 8 * seconds),
                "m", Json.map("br", 192_000, "size", 192_000 / 8 * seconds),
                "l", Json.map("br", 128_000, "size", 128_000 / 8 * seconds),
                "privilege", privilege);
        if (published == null) {
            answer.remove("publishTime");
        }
        return answer;
    }

    private StandInServer.Response neteaseLyric(Map<String, String> query) {
        String id = query.getOrDefault("id", "").trim();
        if (id.isEmpty()) {
            throw new IllegalArgumentException("id is required");
        }
        Map<String, Object> song = find("netease", "id", id);
        if (song == null) {
            return StandInServer.Response.json(200, Json.map("code", 404, "msg", "stand-in NetEase: no song " + id));
        }
        Object lrc = song.get("lrc");
        if (lrc == null) {
            return StandInServer.Response.json(200, Json.map("nolyric", true, "code", 200));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (query.containsKey("lv")) {
            answer.put("lrc", Json.map("version", 1, "lyric", lrc));
        }
        if (query.containsKey("kv")) {
            answer.put("klyric", Json.map("version", 0, "lyric", ""));
        }
        if (query.containsKey("tv")) {
            answer.put("tlyric", Json.map("version", 0, "lyric", ""));
        }
        answer.put("code", 200);
        return StandInServer.Response.json(200, answer);
    }

    /** The platform's songs holding the query's words, best first (see the comment on top). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> search(String platform, String words) {
        List<String> wanted = SPACE.splitAsStream(Normalizer.normalize(words, Normalizer.Form.NFKC))
                .map(MusicPlatforms::fold).filter(word -> !word.isEmpty()).distinct().collect(Collectors.toList());
        List<Hit> hits = new ArrayList<>();
        for (Map<String, Object> song : songs) {
            if (platform(song, platform) == null) {
                continue;
            }
            List<String> fields = new ArrayList<>(List.of(fold(song.get("title")), fold(song.get("album"))));
            for (Map<String, Object> artist : (List<Map<String, Object>>) song.get("artists")) {
                names(artist).forEach(name -> fields.add(fold(name)));
                fields.add(fold(shownName(artist, platform)));
            }
            List<String> held = wanted.stream().filter(word -> fields.stream().anyMatch(field -> field.contains(word)))
                    .collect(Collectors.toList());
            if (!held.isEmpty()) {
                hits.add(new Hit(song, held.size() == wanted.size(), held.stream().mapToInt(String::length).sum()));
            }
        }
        hits.sort(Comparator.comparing((Hit hit) -> !hit.all).thenComparing(hit -> -hit.chars));
        return hits.stream().map(Hit::song).collect(Collectors.toList());
    }

    /** A song found by a search: whether it holds every word, and how many query characters. */
    private record Hit(Map<String, Object> song, boolean all, int chars) {
    }

    /** The song the platform has under that id field (mid or id), or null. */
    private Map<String, Object> find(String platform, String field, String id) {
        for (Map<String, Object> song : songs) {
            Map<String, Object> ids = platform(song, platform);
            if (ids != null && id.equals(String.valueOf(ids.get(field)))) {
                return song;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> platform(Map<String, Object> song, String platform) {
        return (Map<String, Object>) song.get(platform);
    }

    @SuppressWarnings("unchecked")
    private static List<String> shownNames(Map<String, Object> song, String platform) {
        return ((List<Map<String, Object>>) song.get("artists")).stream()
                .map(artist -> shownName(artist, platform)).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static String shownName(Map<String, Object> artist, String platform) {
        Map<String, Object> shownAs = (Map<String, Object>) artist.get("shownAs");
        Object shown = shownAs == null ? null : shownAs.get(platform);
        return String.valueOf(shown != null ? shown : artist.get("name"));
    }

    /** The artist's name and aliases. */
    @SuppressWarnings("unchecked")
    private static List<String> names(Map<String, Object> artist) {
        List<String> names = new ArrayList<>();
        names.add(String.valueOf(artist.get("name")));
        Object aliases = artist.get("aliases");
        if (aliases != null) {
            names.addAll((List<String>) aliases);
        }
        return names;
    }

    private static String fold(Object text) {
        return NOISE.matcher(Normalizer.normalize(String.valueOf(text), Normalizer.Form.NFKC).toLowerCase(Locale.ROOT)).replaceAll("");
    }
}
