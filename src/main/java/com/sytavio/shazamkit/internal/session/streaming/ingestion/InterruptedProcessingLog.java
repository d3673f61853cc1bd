/*
 * Single shared message supplier for the logger, used when the producer's buffer read is
 * interrupted. The text is built only when invoke is called.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class InterruptedProcessingLog extends Lambda implements Function0 {
    public static final InterruptedProcessingLog INSTANCE = new InterruptedProcessingLog();

    public InterruptedProcessingLog() {
        super(0);
    }

    @Override
    public final String invoke() {
        return "ShazamKit Core component interrupted while processing audio.";
    }
}
