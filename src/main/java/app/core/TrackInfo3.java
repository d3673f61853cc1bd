package app.core;

import app.lyrics.RecognitionData;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class TrackInfo3 {
    public final String title;
    public final String artist;
    public final String album;
    public final String releaseInfo;
    public final List tags;
    public final List links;
    public final String summary;
    public final boolean hasContent;

    public TrackInfo3(int state, String title, String artist, String album,
                                String releaseInfo, ArrayList channelGroups,
                                ArrayList playlists, String summary) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.releaseInfo = releaseInfo;
        tags = Collections.unmodifiableList(new ArrayList(channelGroups));
        links = Collections.unmodifiableList(new ArrayList(playlists));
        this.summary = summary;
        hasContent = state == 3 && !title.isEmpty()
                && (!playlists.isEmpty() || !summary.isEmpty());
    }

    public static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    public static TrackInfo3 create(String title, String artist, String album,
                                     long releaseDateMs,
                                     LyricsResolver lyrics, TimeZone zone, long nowMs) {
        RecognitionData source = lyrics == null ? null : (RecognitionData) lyrics.source;
        int state = lyrics == null ? 0 : lyrics.status;
        String displayTitle = trimOrEmpty(title);
        String displayArtist = trimOrEmpty(artist).isEmpty() ? "未知歌手" : trimOrEmpty(artist);
        String displayAlbum = trimOrEmpty(album);
        String releaseYearInfo;
        if (releaseDateMs > 0L) {
            TimeZone timeZone = zone == null ? TimeZone.getDefault() : zone;
            Locale locale = Locale.CHINA;
            Calendar release = Calendar.getInstance(timeZone, locale);
            release.setTimeInMillis(releaseDateMs);
            int year = release.get(Calendar.YEAR);
            if (year > 1970) {
                Calendar now = Calendar.getInstance(timeZone, locale);
                now.setTimeInMillis(nowMs);
                int age = now.get(Calendar.YEAR) - year;
                releaseYearInfo = age > 0 ? "发行于 " + year + " 年，已经 " + age + " 年了"
                        : "发行于 " + year + " 年";
            } else {
                releaseYearInfo = "";
            }
        } else {
            releaseYearInfo = "";
        }

        LinkedHashMap channels = new LinkedHashMap();
        if (source != null) {
            for (ItemInfo channel : (List<ItemInfo>) source.prefs) {
                String channelTitle = trimOrEmpty(channel.first);
                String channelArtist = trimOrEmpty(channel.second);
                if (channelTitle.isEmpty() || channelArtist.isEmpty()) {
                    continue;
                }
                List artists = (List) channels.computeIfAbsent(channelTitle, k -> new ArrayList());
                if (!artists.contains(channelArtist) && artists.size() < 3) {
                    artists.add(channelArtist);
                }
            }
        }
        ArrayList channelGroups = new ArrayList();
        for (Iterator i = channels.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            channelGroups.add(new StationGroup((String) entry.getKey(), (List) entry.getValue()));
        }

        LinkedHashMap playlistSongs = new LinkedHashMap();
        LinkedHashMap playlistNames = new LinkedHashMap();
        if (source != null) {
            for (SongInfo work : (List<SongInfo>) source.editor) {
                String role = trimOrEmpty(work.role);
                String creator = trimOrEmpty(work.creator);
                String workTitle = trimOrEmpty(work.workTitle);
                if (role.isEmpty() || creator.isEmpty() || workTitle.isEmpty()) {
                    continue;
                }
                String key = role + "\u0000" + creator;
                List songs = (List) playlistSongs.computeIfAbsent(key, k -> new ArrayList());
                playlistNames.put(key, new String[] { role, creator });
                if (songs.size() < 3) {
                    songs.add(work);
                }
            }
        }
        ArrayList playlists = new ArrayList();
        for (Iterator i = playlistSongs.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            String[] parts = (String[]) playlistNames.get(entry.getKey());
            playlists.add(new Playlist(parts[0], parts[1], (List) entry.getValue()));
        }

        String summary = trimOrEmpty(source == null ? "" : (String) source.prefsName);
        if (summary.length() > 220) {
            int limit = 220;
            int end = -1;
            String endings = "。！？.!?";
            for (int i = limit - 1; i >= 160; i--) {
                if (endings.indexOf(summary.charAt(i)) >= 0) {
                    end = i + 1;
                    break;
                }
            }
            String cut = summary.substring(0, end > 0 ? end : limit).trim();
            while (!cut.isEmpty() && "。！？.!?，,；;：:".indexOf(cut.charAt(cut.length() - 1)) >= 0) {
                cut = cut.substring(0, cut.length() - 1).trim();
            }
            summary = cut + "\u2026";
        }

        return new TrackInfo3(state, displayTitle, displayArtist, displayAlbum,
                releaseYearInfo, channelGroups, playlists, summary);
    }
}
