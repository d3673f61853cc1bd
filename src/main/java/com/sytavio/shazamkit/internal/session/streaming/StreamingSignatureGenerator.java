/*
 * Adds to SignatureGenerator a getter for audio duration in milliseconds and a Kotlin suspend call
 * that returns a signature for a given minimum duration.
 */
package com.sytavio.shazamkit.internal.session.streaming;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.SignatureGenerator;

public interface StreamingSignatureGenerator extends SignatureGenerator {
    long getAudioDurationMs();

    Object generateSignatureWithAtLeastDurationMs(long minimumDurationMs, Continuation<? super Signature> continuation);
}
