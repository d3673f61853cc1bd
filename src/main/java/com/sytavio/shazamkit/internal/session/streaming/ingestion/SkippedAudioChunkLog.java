package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import J0.a_2;

import K0.j_2;

final class SkippedAudioChunkLog extends j_2 implements a_2 {
    final AudioChunk $audioChunk;

    SkippedAudioChunkLog(AudioChunk audioChunk) {
        super(0);
        this.$audioChunk = audioChunk;
    }

    @Override
    public final String invoke() {
        // The text is built only when invoke runs, not when the log object is created.
        return "Signature Duration reached. Skipped AudioChunk with timestamp:" + this.$audioChunk.getTimestampInMs();
    }
}
