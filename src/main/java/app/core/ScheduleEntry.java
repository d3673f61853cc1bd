package app.core;

/**
 * A search hit with the lyrics fetched for it (MusicPlatformLyricsService.buildLyricCandidates):
 * major is the hit's match score, minor the quality score of its lyrics.
 * CacheSpanComparator token 5 orders these best first.
 */
public final class ScheduleEntry {
    public final ItemKey key;
    public final String text;
    public final int major;
    public final int minor;

    public ScheduleEntry(ItemKey key, String text, int major, int minor) {
        this.key = key;
        this.text = text;
        this.major = major;
        this.minor = minor;
    }
}
