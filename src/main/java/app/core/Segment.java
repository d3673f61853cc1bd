/*
 * Holds a lyric row together with fixed start and end int values.
 */
package app.core;

public final class Segment {

    public final LyricRow row;
    public final int start;
    public final int end;

    public Segment(LyricRow row, int start, int end) {
        this.row = row;
        this.start = start;
        this.end = end;
    }
}
