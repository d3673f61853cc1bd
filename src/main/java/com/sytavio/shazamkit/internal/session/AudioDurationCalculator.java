/*
 * Converts a byte count of 16-bit audio into whole milliseconds at the configured sample rate, and
 * can be called as a Kotlin one-argument function.
 */
package com.sytavio.shazamkit.internal.session;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.AudioSampleRateInHz;

public final class AudioDurationCalculator implements Function1 {
    private final AudioSampleRateInHz audioSampleRateInHz;

    public AudioDurationCalculator(AudioSampleRateInHz audioSampleRateInHz) {
        Intrinsics.checkNotNullParameter(audioSampleRateInHz, "audioSampleRateInHz");
        this.audioSampleRateInHz = audioSampleRateInHz;
    }

    @Override
    public Object invoke(Object meaningfulLengthInBytes) {
        return invoke(((Number) meaningfulLengthInBytes).intValue());
    }

    // 16-bit samples: two bytes per sample
    public Long invoke(int meaningfulLengthInBytes) {
        // Integer division truncates at each step. For example, 16000 bytes at 16000 Hz gives 8000
        // samples, then 8000000, then 500 ms, while 3 bytes gives 1 sample, then 1000, then 0 ms.
        return Long.valueOf((long) (((meaningfulLengthInBytes / 2) * 1000) / audioSampleRateInHz.getValue$library_release()));
    }
}
