/*
 * Pairs a StationInfo record with a long timestamp, both fixed at construction.
 */
package app.core;

public final class TimedEntry {

    public final StationInfo authRecord;
    public final long timestamp;

    public TimedEntry(StationInfo authRecord, long timestamp) {
        this.authRecord = authRecord;
        this.timestamp = timestamp;
    }
}
