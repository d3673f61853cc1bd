/*
 * Message supplier for a chunk dropped once the signature passed its maximum. The timestamp is
 * read when invoke runs, so later changes to the chunk show up in the text.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SkippedAudioChunkLog extends Lambda implements Function0 {
    final AudioChunk $audioChunk;

    SkippedAudioChunkLog(AudioChunk audioChunk) {
        super(0);
        this.$audioChunk = audioChunk;
    }

    @Override
    public final String invoke() {
        return "Signature Duration reached. Skipped AudioChunk with timestamp:" + this.$audioChunk.getTimestampInMs();
    }
}
