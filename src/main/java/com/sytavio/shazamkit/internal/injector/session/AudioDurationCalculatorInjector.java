package com.sytavio.shazamkit.internal.injector.session;

import J0.l_2;

import K0.i_2;

import com.sytavio.shazamkit.AudioSampleRateInHz;
import com.sytavio.shazamkit.internal.session.AudioDurationCalculator;

public final class AudioDurationCalculatorInjector {
    public static final AudioDurationCalculatorInjector INSTANCE = new AudioDurationCalculatorInjector();

    /**
     * Creates a new calculator bound to the given sample rate, so callers needing another rate
     * must request another calculator.
     */
    public final l_2 audioDurationCalculator(AudioSampleRateInHz audioSampleRateInHz) {
        i_2.f("audioSampleRateInHz", audioSampleRateInHz);
        return new AudioDurationCalculator(audioSampleRateInHz);
    }

    private AudioDurationCalculatorInjector() {
    }
}
