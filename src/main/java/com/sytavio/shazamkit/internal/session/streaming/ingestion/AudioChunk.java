/*
 * Mutable holder for one piece of audio: a byte buffer, how many of its leading bytes hold audio,
 * and a capture timestamp in milliseconds. The producer passes the buffer and the meaningful
 * length together to the signature generator.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import kotlin.jvm.internal.Intrinsics;

public final class AudioChunk {
    private byte[] data;
    private int meaningfulLengthInBytes;
    private long timestampInMs;

    /**
     * Allocates exactly the given length. The timestamp stays 0 until it is set.
     */
    public AudioChunk(int meaningfulLengthInBytes) {
        this.data = new byte[meaningfulLengthInBytes];
        this.meaningfulLengthInBytes = meaningfulLengthInBytes;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final int getMeaningfulLengthInBytes() {
        return this.meaningfulLengthInBytes;
    }

    public final long getTimestampInMs() {
        return this.timestampInMs;
    }

    public final void setData(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "<set-?>");
        this.data = data;
    }

    public final void setMeaningfulLengthInBytes(int meaningfulLengthInBytes) {
        this.meaningfulLengthInBytes = meaningfulLengthInBytes;
    }

    public final void setTimestampInMs(long timestampInMs) {
        this.timestampInMs = timestampInMs;
    }
}
