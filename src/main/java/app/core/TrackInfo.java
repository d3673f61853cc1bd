/*
 * Immutable record of one recognized track. The short constructor fills the extra fields with
 * defaults and delegates to the full one, which does all normalization. trackId and isrc are
 * trimmed, trackNumber cannot drop below zero, and an empty or null source falls back to the
 * default source name.
 */
package app.core;

/**
 * 识别结果数据容器。
 *
 * 把一次识别的输出结构化为可读字段；字符串字段为 null 时存为空串。
 */
public final class TrackInfo {
    public final String title;
    public final String artist;
    public final String album;
    public final String subtitle;
    public final String lyricist;
    public final String composer;
    public final String genre;
    public final String coverUrl;
    public final String trackId;
    public final String isrc;
    public final int trackNumber;
    public final String lyricsId;
    public final String qqMusicId;
    public final String neteaseId;
    public final String source;
    public final String webUrl;
    public final String appleMusicUrl;
    /**
     * Boxed so an unknown duration can be null; the constructor passes it through without a
     * default.
     */
    public final Double duration;
    public final long offsetMs;
    public final long sampleMs;

    /** 未携带补充字段时的构造方式：来源记为 Shazam，其余补充字段取默认值。*/
    public TrackInfo(
            String title,
            String artist,
            String album,
            String subtitle,
            String lyricist,
            String composer,
            String appleMusicUrl,
            Double duration,
            long offsetMs,
            long sampleMs) {
        // webUrl, genre, coverUrl, trackId and isrc start empty and trackNumber at 0.
        this(title, artist, album, subtitle, lyricist, composer, "", appleMusicUrl, duration, offsetMs, sampleMs,
                "Shazam", "", "", "", "", 0, title, artist, album);
    }

    public TrackInfo(
            String title,
            String artist,
            String album,
            String subtitle,
            String lyricist,
            String composer,
            String webUrl,
            String appleMusicUrl,
            Double duration,
            long offsetMs,
            long sampleMs,
            String source,
            String genre,
            String coverUrl,
            String trackId,
            String isrc,
            int trackNumber,
            String lyricsId,
            String qqMusicId,
            String neteaseId) {
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.lyricist = lyricist == null ? "" : lyricist;
        this.composer = composer == null ? "" : composer;
        this.genre = genre == null ? "" : genre;
        this.coverUrl = coverUrl == null ? "" : coverUrl;
        // Trimmed after the null check, so " USRC1 " is stored as USRC1.
        this.trackId = (trackId == null ? "" : trackId).trim();
        this.isrc = (isrc == null ? "" : isrc).trim();
        // Example: -3 is stored as 0; positive numbers are kept.
        this.trackNumber = Math.max(0, trackNumber);
        this.lyricsId = lyricsId == null ? "" : lyricsId;
        this.qqMusicId = qqMusicId == null ? "" : qqMusicId;
        this.neteaseId = neteaseId == null ? "" : neteaseId;
        this.webUrl = webUrl == null ? "" : webUrl;
        this.appleMusicUrl = appleMusicUrl == null ? "" : appleMusicUrl;
        this.duration = duration;
        this.offsetMs = offsetMs;
        this.sampleMs = sampleMs;
        String safeSource = source == null ? "" : source;
        // Only null and empty fall back to the default; any other value, even whitespace only, is
        // kept as given.
        this.source = safeSource.isEmpty() ? "Shazam" :  source;
    }
}
