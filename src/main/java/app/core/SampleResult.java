package app.core;

import java.io.File;

/**
 * One audio sample taken from a stream for recognition: the file it was written to, whether it came
 * from an HLS playlist (then shiftSeconds is the segment's offset), when sampling started and
 * ended, and the requested length in seconds.
 */
public final class SampleResult {
    public final File file;
    public final boolean forward;
    public final double shiftSeconds;
    public final long startTime;
    public final long endTime;
    public final double sampleSeconds;

    public SampleResult(File file, boolean forward, double shiftSeconds, long startTime, long endTime, double sampleSeconds) {
        this.file = file;
        this.forward = forward;
        this.shiftSeconds = shiftSeconds;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sampleSeconds = sampleSeconds;
    }
}
