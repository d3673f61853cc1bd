/*
 * Immutable pairing of a PlaybackTarget with start and end ints, which PairIntSelector reads as
 * keys.
 */
package app.core;

public final class IndexedItem {
    public final PlaybackTarget item;
    public final int start;
    public final int end;

    public IndexedItem(PlaybackTarget playbackTarget, int start, int end) {
        this.item = playbackTarget;
        this.start = start;
        this.end = end;
    }
}
