/*
 * Declares a suspendable call, in Kotlin continuation style, that yields a match result.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.MatchResult;

public interface StreamingSessionMatcher {
    Object collectMatch(Continuation<? super MatchResult> continuation);
}
