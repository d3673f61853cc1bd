/*
 * Declares a suspendable lookup of a progressive recognition result for a given time.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition;

import kotlin.coroutines.Continuation;

public interface RetryMatcher {
    Object progressiveResult(long time, Continuation<? super ProgressiveRecognitionResult> continuation);
}
