/*
 * Pairs a station with an index and a count, the two ints IntSelector can extract.
 */
package app.core;

public final class SortableItem {
    public final StationInfo item;
    public final int index;
    public final int count;

    public SortableItem(StationInfo station, int index, int count) {
        this.item = station;
        this.index = index;
        this.count = count;
    }
}
