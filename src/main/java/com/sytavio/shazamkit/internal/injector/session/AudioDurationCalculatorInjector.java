/*
 * Builds an AudioDurationCalculator bound to one sample rate and typed as a function from Integer
 * to Long, reached through a single INSTANCE.
 */
package com.sytavio.shazamkit.internal.injector.session;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.AudioSampleRateInHz;
import com.sytavio.shazamkit.internal.session.AudioDurationCalculator;

public final class AudioDurationCalculatorInjector {
    public static final AudioDurationCalculatorInjector INSTANCE = new AudioDurationCalculatorInjector();

    public final Function1<Integer, Long> audioDurationCalculator(AudioSampleRateInHz audioSampleRateInHz) {
        // A null rate throws, naming the parameter, before the calculator is constructed.
        Intrinsics.checkNotNullParameter(audioSampleRateInHz, "audioSampleRateInHz");
        // Each call returns a new calculator, so different sample rates get separate instances.
        return new AudioDurationCalculator(audioSampleRateInHz);
    }

    private AudioDurationCalculatorInjector() {
    }
}
