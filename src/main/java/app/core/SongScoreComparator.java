/*
 * Comparator that scores each ItemKey against the query title and artist with scoreOrder.scoreSong
 * and puts higher scores first. Equal scores fall back to id order, so candidates with the same
 * score keep a fixed order. Both scores are recomputed on every comparison.
 */
package app.core;

import java.util.Comparator;

/** Higher candidate score first; ties ordered by id. */
public final class SongScoreComparator implements Comparator<ItemKey> {

    public final MusicPlatformLyricsService scoreOrder;
    public final String queryTitle;
    public final String queryArtist;

    public SongScoreComparator(MusicPlatformLyricsService scoreOrder,
                               String queryTitle, String queryArtist) {
        this.scoreOrder = scoreOrder;
        this.queryTitle = queryTitle;
        this.queryArtist = queryArtist;
    }

    @Override public int compare(ItemKey a, ItemKey b) {
        MusicPlatformLyricsService s = scoreOrder;
        int s1 = s.scoreSong(queryTitle, queryArtist, a.title, a.artist, a.album);
        int s2 = s.scoreSong(queryTitle, queryArtist, b.title, b.artist, b.album);
        // With scores 7 for a and 9 for b the result is positive, so b sorts first. With equal
        // scores, ids "a1" and "b2" put a first.
        return s1 != s2 ? Integer.compare(s2, s1) : a.id.compareTo(b.id);
    }
}
