package com.sytavio.sig;

/**
 * Stand-in for the native SigX wrapper's sample rate (the native library is not available here):
 * the rate, in Hz, of the PCM handed to SigX.flow.
 */
public final class SampleRate {
    public final int hz;

    private SampleRate(int hz) {
        this.hz = hz;
    }

    public static SampleRate fromInt(int hz) {
        if (hz <= 0) {
            throw new IllegalArgumentException("Unsupported sample rate " + hz);
        }
        return new SampleRate(hz);
    }
}
