package com.sytavio.shazamkit.internal.session.streaming;

import A0.d_2;

import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.SignatureGenerator;

public interface StreamingSignatureGenerator extends SignatureGenerator {
    long getAudioDurationMs();

    /**
     * Generates a signature that covers at least minimumDurationMs of audio.
     */
    Object generateSignatureWithAtLeastDurationMs(long minimumDurationMs, d_2<? super Signature> continuation);
}
