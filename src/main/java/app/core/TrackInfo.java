/*
 * Immutable record of one recognized track. The short constructor fills the extra fields with
 * defaults and delegates to the full one, which does all normalization. lyricsSource and
 * lyricsSourceId are trimmed, lyricsRulesetVersion cannot drop below zero, and an empty or null
 * recognizer falls back to the default recognizer name.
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
    public final String artworkUrl;
    public final String appleMusicId;
    public final String appleMusicUrl;
    public final String qqMusicId;
    public final String neteaseId;
    public final String lyricsSource;
    public final String lyricsSourceId;
    public final int lyricsRulesetVersion;
    public final String originalTitle;
    public final String originalArtist;
    public final String originalAlbum;
    public final String recognizer;
    public final String lyricLine;
    public final String lyrics;
    /**
     * Boxed so an unknown offset can be null; the constructor passes it through without a
     * default.
     */
    public final Double matchOffsetSeconds;
    public final long matchedAtMillis;
    public final long releaseDateMillis;

    /** 未携带补充字段时的构造方式：来源记为 Shazam，其余补充字段取默认值。*/
    public TrackInfo(
            String title,
            String artist,
            String album,
            String artworkUrl,
            String appleMusicId,
            String appleMusicUrl,
            String lyrics,
            Double matchOffsetSeconds,
            long matchedAtMillis,
            long releaseDateMillis) {
        // lyricLine, qqMusicId, neteaseId, lyricsSource and lyricsSourceId start empty,
        // lyricsRulesetVersion at 0, and the original title, artist and album are the given ones.
        this(title, artist, album, artworkUrl, appleMusicId, appleMusicUrl, "", lyrics, matchOffsetSeconds, matchedAtMillis, releaseDateMillis,
                "Shazam", "", "", "", "", 0, title, artist, album);
    }

    public TrackInfo(
            String title,
            String artist,
            String album,
            String artworkUrl,
            String appleMusicId,
            String appleMusicUrl,
            String lyricLine,
            String lyrics,
            Double matchOffsetSeconds,
            long matchedAtMillis,
            long releaseDateMillis,
            String recognizer,
            String qqMusicId,
            String neteaseId,
            String lyricsSource,
            String lyricsSourceId,
            int lyricsRulesetVersion,
            String originalTitle,
            String originalArtist,
            String originalAlbum) {
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.artworkUrl = artworkUrl == null ? "" : artworkUrl;
        this.appleMusicId = appleMusicId == null ? "" : appleMusicId;
        this.appleMusicUrl = appleMusicUrl == null ? "" : appleMusicUrl;
        this.qqMusicId = qqMusicId == null ? "" : qqMusicId;
        this.neteaseId = neteaseId == null ? "" : neteaseId;
        // Trimmed after the null check, so " qq " is stored as qq.
        this.lyricsSource = (lyricsSource == null ? "" : lyricsSource).trim();
        this.lyricsSourceId = (lyricsSourceId == null ? "" : lyricsSourceId).trim();
        // Example: -3 is stored as 0; positive numbers are kept.
        this.lyricsRulesetVersion = Math.max(0, lyricsRulesetVersion);
        this.originalTitle = originalTitle == null ? "" : originalTitle;
        this.originalArtist = originalArtist == null ? "" : originalArtist;
        this.originalAlbum = originalAlbum == null ? "" : originalAlbum;
        this.lyricLine = lyricLine == null ? "" : lyricLine;
        this.lyrics = lyrics == null ? "" : lyrics;
        this.matchOffsetSeconds = matchOffsetSeconds;
        this.matchedAtMillis = matchedAtMillis;
        this.releaseDateMillis = releaseDateMillis;
        String safeRecognizer = recognizer == null ? "" : recognizer;
        // Only null and empty fall back to the default; any other value, even whitespace only, is
        // kept as given.
        this.recognizer = safeRecognizer.isEmpty() ? "Shazam" :  recognizer;
    }
}
