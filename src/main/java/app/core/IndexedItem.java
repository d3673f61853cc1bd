/*
 * Immutable pairing of a PlaybackTarget with start and end ints, which PairIntSelector reads as
 * keys.
 */
package app.core;

public final class IndexedItem {
    public final StationInfo item;
    public final int start;
    public final int end;
    public final ItemKey key;
    public final int score;

    public IndexedItem(StationInfo playbackTarget, int start, int end) {
        this.item = playbackTarget;
        this.start = start;
        this.end = end;
        this.key = null;
        this.score = 0;
    }

    // A scored search hit, as MusicPlatformLyricsService.scoreCandidates builds and
    // CacheSpanComparator token 6 sorts them.
    public IndexedItem(ItemKey key, int score) {
        this.item = null;
        this.start = 0;
        this.end = 0;
        this.key = key;
        this.score = score;
    }
}
