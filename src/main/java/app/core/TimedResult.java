/*
 * Pairs a PlaybackTarget with a long duration value in one immutable result object.
 */
package app.core;

public final class TimedResult {
    public final StationInfo result;
    public final long duration;

    public TimedResult(StationInfo result, long duration) {
        super();
        this.result = result;
        this.duration = duration;
    }
}
