package app.core;

import java.util.Comparator;

/** Sorts by title score descending, then source rank ascending, then order ascending. */
public final class TrackComparator implements Comparator<ItemKey> {

    public final MusicPlatformLyricsService titleOrder;
    public final String queryTitle;

    public TrackComparator(MusicPlatformLyricsService titleOrder, String queryTitle) {
        this.titleOrder = titleOrder;
        this.queryTitle = queryTitle;
    }

    /**
     * Orders by title score descending, then by source priority, then by order ascending.
     */
    @Override public int compare(ItemKey a, ItemKey b) {
        titleOrder.getClass();
        int t1 = titleOrder.titleMatchScore(queryTitle, a.title);
        int t2 = titleOrder.titleMatchScore(queryTitle, b.title);
        if (t1 != t2) return Integer.compare(t2, t1);
        // Map source ordinal to priority: 0=best, 1=medium, anything else=worst.
        int source1 = a.availability - 1;
        // Ordinals 0, 1 and 5 give priorities 0, 1 and 2, so all ordinals from 2 up tie with each
        // other.
        int s1 = source1 != 0 ? source1 != 1 ? 2 : 1 : 0;
        int source2 = b.availability - 1;
        int s2 = source2 != 0 ? source2 != 1 ? 2 : 1 : 0;
        // Integer.compare avoids the overflow a subtraction of large order values could cause.
        return s1 != s2 ? Integer.compare(s1, s2) : Integer.compare(a.rank, b.rank);
    }
}
