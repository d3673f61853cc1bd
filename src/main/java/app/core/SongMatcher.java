/*
 * Uses MusicPlatformLyricsService to find lyrics and release details for a song by searching QQ
 * Music and NetEase. resolveTrack first tries the stored platform IDs directly. When those fail,
 * it runs two search passes, and each pass scores, merges and sorts candidates from both platforms
 * before taking the top lyric. findReleaseInfo scores the search hits from both platforms to
 * choose one release. When that release has no date, it asks the iTunes lookup service for the
 * release date.
 */
package app.core;

import java.util.TimeZone;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.media3.datasource.cache.CacheSpanComparator;
import app.library.Record;

public final class SongMatcher {
    public final MusicPlatformLyricsService service;

    public SongMatcher(MusicPlatformLyricsService musicPlatformLyricsService) {
        this.service = musicPlatformLyricsService;
    }

    public TrackMeta resolveTrack(String title, String artist, String qqId, String neteaseId) throws IOException, JSONException {
        MusicPlatformLyricsService musicPlatformLyricsService = this.service;
        String qqKey = MusicPlatformLyricsService.trimOrEmpty(qqId);
        // A stored QQ ID is used only when hasMatchingSong confirms it against the title and
        // artist, and only when the lyric fetch returns text. Otherwise control falls through to
        // the NetEase ID, and after that to searching.
        if (!qqKey.isEmpty() && musicPlatformLyricsService.hasMatchingSong(true, qqKey, title, artist)) {
            String qqLyrics = musicPlatformLyricsService.fetchQqLyric(qqKey);
            if (qqLyrics != null) {
                // A direct hit records the platform name and the ID it used. Search results return
                // empty strings for both.
                return new TrackMeta(qqLyrics, "qq", qqKey);
            }
        }
        String neteaseKey = MusicPlatformLyricsService.trimOrEmpty(neteaseId);
        if (!neteaseKey.isEmpty() && musicPlatformLyricsService.hasMatchingSong(false, neteaseKey, title, artist)) {
            String neteaseLyrics = musicPlatformLyricsService.fetchNeteaseLyric(neteaseKey);
            if (neteaseLyrics != null) {
                return new TrackMeta(neteaseLyrics, "netease", neteaseKey);
            }
        }
        // Search both platforms, first with the strict mode, then with the looser one.
        int[] modes = {1, 3};
        for (int index = 0; index < 2; index++) {
            int mode = modes[index];
            // The alias registry on the shared service is refreshed at the start of each pass,
            // before any scoring reads it.
            musicPlatformLyricsService.aliasRegistry = musicPlatformLyricsService.registryProvider.registry();
            ArrayList qqCandidates = new ArrayList();
            for (String query : (ArrayList<String>) musicPlatformLyricsService.buildQueries(title, artist)) {
                qqCandidates.addAll(musicPlatformLyricsService.searchQq(5, query));
            }
            // The QQ-only lyric candidates are built first. They are passed in again when the
            // combined QQ and NetEase ranking is turned into the final list.
            ArrayList qqRanked = musicPlatformLyricsService.scoreCandidates(title, artist, mode, MusicPlatformLyricsService.dedupeItems(qqCandidates));
            ArrayList qqResults = musicPlatformLyricsService.buildLyricCandidates(qqRanked, Collections.emptyList());
            ArrayList neteaseCandidates = new ArrayList();
            for (String query : (ArrayList<String>) musicPlatformLyricsService.buildQueries(title, artist)) {
                neteaseCandidates.addAll(musicPlatformLyricsService.searchNetease(5, query));
            }
            ArrayList combined = new ArrayList(qqRanked);
            combined.addAll(musicPlatformLyricsService.scoreCandidates(title, artist, mode, MusicPlatformLyricsService.dedupeItems(neteaseCandidates)));
            ArrayList results = musicPlatformLyricsService.buildLyricCandidates(combined, qqResults);
            String text = null;
            if (!results.isEmpty()) {
                ScheduleEntry best;
                if (results.isEmpty()) {
                    best = null;
                } else {
                    // Only a copy is sorted, using CacheSpanComparator over the service, so
                    // results keeps its order. The first entry after sorting is taken as the best.
                    ArrayList sorted = new ArrayList(results);
                    sorted.sort(new CacheSpanComparator(musicPlatformLyricsService));
                    best = (ScheduleEntry) sorted.get(0);
                }
                if (best != null) {
                    text = best.text;
                }
            }
            // If the strict pass finds no text, the loop moves on to the looser pass. If both
            // passes fail, the method returns a TrackMeta with null text and an empty platform and
            // ID.
            if (text != null) {
                return new TrackMeta(text, "", "");
            }
        }
        return new TrackMeta(null, "", "");
    }

    public Record findReleaseInfo(String title, String artist, String album, String appleId) throws IOException, JSONException {
        MusicPlatformLyricsService musicPlatformLyricsService = this.service;
        ArrayList candidates = new ArrayList();
        // Both platforms are searched with the same trimmed "title artist" string. QQ hits are
        // added first, and when candidates are fully tied the earlier one is kept, so this order
        // settles such ties.
        candidates.addAll(musicPlatformLyricsService.searchQq(8, MusicPlatformLyricsService.trimOrEmpty(title) + " " + MusicPlatformLyricsService.trimOrEmpty(artist)));
        candidates.addAll(musicPlatformLyricsService.searchNetease(8, MusicPlatformLyricsService.trimOrEmpty(title) + " " + MusicPlatformLyricsService.trimOrEmpty(artist)));
        int bestScore = 0;
        ItemKey best = null;
        for (ItemKey candidate : (ArrayList<ItemKey>) candidates) {
            // A candidate must pass WeChatAuthCodes.isNotAuthorized on its availability. Neither
            // its title nor its album may be flagged by isInstrumentalOrRemix, and its live flag
            // must agree with the query title.
            if (candidate != null && WeChatAuthCodes.isNotAuthorized(candidate.availability)) {
                String candidateTitle = candidate.title;
                if (!MusicPlatformLyricsService.isInstrumentalOrRemix(candidateTitle) && !MusicPlatformLyricsService.isInstrumentalOrRemix(candidate.album)) {
                    if (MusicPlatformLyricsService.liveFlagMatches(title, candidate)) {
                        boolean exactMatch = musicPlatformLyricsService.titleAndArtistMatch(title, artist, candidateTitle, candidate.artist, 1);
                        long candidateTime = candidate.releaseTime;
                        int score;
                        // The base score comes from the strictest match level that succeeds: 60,
                        // 40 or 20. The bonuses below are added only when the base is above 0. For
                        // example, a level-2 match with a studio title and artwork but no date
                        // scores 40 + 8 + 2 = 50, and the highest possible score is 76.
                        if (exactMatch) {
                            score = 60;
                        } else if (musicPlatformLyricsService.titleAndArtistMatch(title, artist, candidateTitle, candidate.artist, 2)) {
                            score = 40;
                        } else if (musicPlatformLyricsService.titleAndArtistMatch(title, artist, candidateTitle, candidate.artist, 3)) {
                            score = 20;
                        } else {
                            score = 0;
                        }
                        if (score > 0) {
                            String lowerCase = candidateTitle.trim().toLowerCase(Locale.ROOT);
                            // A title containing "live" or "现场" loses the 8-point bonus that
                            // studio recordings get.
                            if (!lowerCase.contains("live") && !lowerCase.contains("现场")) {
                                score += 8;
                            }
                            // The album bonus applies only when the caller gave an album and the
                            // two albums are equal after normalizeLoose.
                            if (!MusicPlatformLyricsService.trimOrEmpty(album).isEmpty() && MusicPlatformLyricsService.normalizeLoose(album).equals(MusicPlatformLyricsService.normalizeLoose(candidate.album))) {
                                score += 4;
                            }
                            if (!MusicPlatformLyricsService.trimOrEmpty(candidate.artworkUrl).isEmpty()) {
                                score += 2;
                            }
                            if (candidateTime > 0) {
                                score += 2;
                            }
                        }
                        if (score <= 0) {
                            continue;
                        }
                        // On equal scores prefer the better search rank, then the earlier release.
                        if (best != null && score <= bestScore) {
                            int rank = candidate.rank;
                            int bestRank = best.rank;
                            if (score != bestScore || rank >= bestRank) {
                                if (score != bestScore || rank != bestRank) {
                                    continue;
                                }
                                // Release times of zero or less count as Long.MAX_VALUE, so any
                                // dated release beats an undated one. When both are undated, the
                                // earlier candidate stays. For example, two candidates that both
                                // score 60 with the same rank and times 1000 and 900 resolve to
                                // the one at 900.
                                long bestTime = Long.MAX_VALUE;
                                if (candidateTime <= 0) {
                                    candidateTime = Long.MAX_VALUE;
                                }
                                if (best.releaseTime > 0) {
                                    bestTime = best.releaseTime;
                                }
                                if (candidateTime >= bestTime) {
                                    continue;
                                }
                            }
                        }
                        bestScore = score;
                        best = candidate;
                    }
                }
            }
        }
        long releaseTime = 0;
        if (best != null) {
            releaseTime = best.releaseTime;
        }
        // Without a known release time, fall back to the iTunes lookup.
        if (releaseTime <= 0) {
            releaseTime = 0;
            String itunesId = MusicPlatformLyricsService.trimOrEmpty(appleId);
            if (!itunesId.isEmpty()) {
                // The Apple ID is URL-encoded as UTF-8, and the lookup asks for the CN store. Only
                // the releaseDate of the first result is read.
                URL url = new URL("https://itunes.apple.com/lookup?id=" + URLEncoder.encode(MusicPlatformLyricsService.trimOrEmpty(itunesId), "UTF-8") + "&country=CN");
                JSONArray results = new JSONObject(musicPlatformLyricsService.httpGet("itunes-lookup", url, Collections.emptyMap())).optJSONArray("results");
                JSONObject firstResult = results == null ? null : results.optJSONObject(0);
                String releaseDate = MusicPlatformLyricsService.trimOrEmpty(MusicPlatformLyricsService.trimOrEmpty(firstResult == null ? null : MusicPlatformLyricsService.jsonString(firstResult.opt("releaseDate"))));
                if (!releaseDate.isEmpty()) {
                    // The patterns are tried in order, each with strict parsing in UTC. The X
                    // patterns accept "Z" or an offset such as +08:00, and the other two accept
                    // only a literal Z. For example, "2020-05-01T07:00:00Z" fails the first
                    // pattern because it has no milliseconds, and the second pattern parses it.
                    // Parse failures are ignored, so if nothing matches the release time stays 0.
                    for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
                        try {
                            DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            dateFormat.setLenient(false);
                            Date date = dateFormat.parse(releaseDate);
                            if (date != null) {
                                releaseTime = date.getTime();
                                break;
                            }
                        } catch (ParseException ignored) {
                        }
                    }
                }
            }
        }
        // A chosen candidate always yields a Record carrying its album and artwork URL, and the
        // release time may be 0 if neither source supplied a date. With no candidate, a Record is
        // returned only when iTunes supplied a date. Otherwise the result is null.
        if (best != null) {
            return new Record(releaseTime, best.album, best.artworkUrl);
        }
        return releaseTime > 0 ? new Record(releaseTime, "", "") : null;
    }
}
