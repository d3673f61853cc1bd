package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import J0.a_2;

import K0.j_2;

final class InterruptedProcessingLog extends j_2 implements a_2 {
    /**
     * Holds no state, so one shared instance serves every interruption.
     */
    public static final InterruptedProcessingLog INSTANCE = new InterruptedProcessingLog();

    public InterruptedProcessingLog() {
        super(0);
    }

    @Override
    public final String invoke() {
        return "ShazamKit Core component interrupted while processing audio.";
    }
}
