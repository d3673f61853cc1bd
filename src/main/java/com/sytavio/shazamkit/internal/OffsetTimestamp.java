package com.sytavio.shazamkit.internal;

/**
 * A point in time at which audio started, measured by a TimeProvider.
 */
public interface OffsetTimestamp {
    OffsetTimestamp add(double offsetInMs);

    long getTimePassedSinceTimestampInMs();
}
