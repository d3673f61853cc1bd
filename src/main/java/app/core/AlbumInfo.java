package app.core;

import java.util.TimeZone;

public final class AlbumInfo {
    public final String title;
    public final String artist;
    public final String album;
    public final String releaseText;
    public final java.util.List categories;
    public final java.util.List credits;
    public final String description;
    public final boolean complete;

    public AlbumInfo(
        int status,
        String title,
        String artist,
        String album,
        String releaseText,
        java.util.ArrayList categories,
        java.util.ArrayList credits,
        String description
    ) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.releaseText = releaseText;
        this.categories = java.util.Collections.unmodifiableList(
            new java.util.ArrayList(categories)
        );
        this.credits = java.util.Collections.unmodifiableList(
            new java.util.ArrayList(credits)
        );
        this.description = description;
        complete = status == 3
            && !title.isEmpty()
            && (!credits.isEmpty() || !description.isEmpty());
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public static AlbumInfo build(
        String title,
        String artist,
        String extraText,
        String album,
        long releaseTimeMs,
        LyricsResponse albumInfoResponse,
        TimeZone timeZone,
        long currentTimeMs
    ) {
        RadioBrowserClient detail = albumInfoResponse == null
            ? null
            : (RadioBrowserClient) albumInfoResponse.logger;
        int status = albumInfoResponse == null
            ? 0
            : albumInfoResponse.status;
        String trimmedTitle = trimOrEmpty(title);
        String trimmedArtist = trimOrEmpty(artist);
        String displayArtist = trimmedArtist.isEmpty() ? "未知歌手" : trimmedArtist;
        String displayAlbum = trimOrEmpty(album);
        String releaseText = "";
        if (releaseTimeMs > 0) {
            java.util.TimeZone effectiveTimeZone = timeZone == null
                ? java.util.TimeZone.getDefault()
                : timeZone;
            java.util.Calendar releaseCalendar = java.util.Calendar.getInstance(
                effectiveTimeZone,
                java.util.Locale.CHINA
            );
            releaseCalendar.setTimeInMillis(releaseTimeMs);
            int releaseYear = releaseCalendar.get(java.util.Calendar.YEAR);
            if (releaseYear > 1970) {
                java.util.Calendar nowCalendar = java.util.Calendar.getInstance(
                    effectiveTimeZone,
                    java.util.Locale.CHINA
                );
                nowCalendar.setTimeInMillis(currentTimeMs);
                int yearsAgo = nowCalendar.get(java.util.Calendar.YEAR) - releaseYear;
                releaseText = yearsAgo > 0
                    ? "发行于 " + releaseYear + " 年，已经 " + yearsAgo + " 年了"
                    : "发行于 " + releaseYear + " 年";
            }
        }
        // Up to three distinct names per role, in first-seen order
        java.util.LinkedHashMap creditsByRole = new java.util.LinkedHashMap();
        if (detail != null) {
            for (ItemInfo item : (java.util.List<ItemInfo>) detail.httpClient) {
                String category = trimOrEmpty(item.first);
                String writer = trimOrEmpty(item.second);
                if (!category.isEmpty() && !writer.isEmpty()) {
                    java.util.List writers = (java.util.List) creditsByRole.computeIfAbsent(
                        category,
                        value -> new java.util.ArrayList()
                    );
                    if (!writers.contains(writer) && writers.size() < 3) {
                        writers.add(writer);
                    }
                }
            }
        }
        java.util.ArrayList roleCredits = new java.util.ArrayList();
        for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>) creditsByRole.entrySet()) {
            roleCredits.add(
                new NamedList(
                    (String) entry.getKey(),
                    (java.util.List) entry.getValue()
                )
            );
        }
        java.util.LinkedHashMap groups = new java.util.LinkedHashMap();
        java.util.LinkedHashMap metadata = new java.util.LinkedHashMap();
        if (detail != null) {
            for (TrackInfo diacritics : (java.util.List<TrackInfo>) detail.random) {
                String groupArtist = trimOrEmpty(diacritics.primary);
                String st = trimOrEmpty(diacritics.secondary);
                if (
                    !groupArtist.isEmpty()
                        && !st.isEmpty()
                        && !trimOrEmpty(diacritics.tertiary).isEmpty()
                ) {
                    String key = groupArtist + "\u0000" + st;
                    java.util.List tracks = (java.util.List) groups.computeIfAbsent(
                        key,
                        value -> new java.util.ArrayList()
                    );
                    metadata.put(key, new String[] { groupArtist, st });
                    if (tracks.size() < 3) {
                        tracks.add(diacritics);
                    }
                }
            }
        }
        java.util.ArrayList stationGroups = new java.util.ArrayList();
        for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>) groups.entrySet()) {
            String[] names = (String[]) metadata.get(entry.getKey());
            stationGroups.add(
                new StationGroup(
                    names[0],
                    names[1],
                    (java.util.List) entry.getValue()
                )
            );
        }
        String summary = trimOrEmpty(
            detail == null ? "" : (String) detail.mirrors
        );
        // Shorten long text, preferably at a sentence end between 160 and 220 chars
        if (summary.length() > 220) {
            int splitIndex = -1;
            for (
                int index = 219;
                index >= 160;
                index--
            ) {
                if ("。！？.!?".indexOf(summary.charAt(index)) >= 0) {
                    splitIndex = index + 1;
                    break;
                }
            }
            summary = summary.substring(0, splitIndex > 0 ? splitIndex : 220).trim();
            while (
                !summary.isEmpty()
                    && "。！？.!?，,；;：:".indexOf(
                        summary.charAt(summary.length() - 1)
                    ) >= 0
            ) {
                summary = summary.substring(0, summary.length() - 1).trim();
            }
            summary = summary + "…";
        }
        return new AlbumInfo(
            status,
            trimmedTitle,
            displayArtist,
            displayAlbum,
            releaseText,
            roleCredits,
            stationGroups,
            summary
        );
    }
}
