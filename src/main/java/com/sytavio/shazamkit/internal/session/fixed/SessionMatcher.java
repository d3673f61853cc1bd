/*
 * Matches a Signature as a Kotlin suspend function, where the Continuation receives the
 * MatchResult.
 */
package com.sytavio.shazamkit.internal.session.fixed;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.Signature;

public interface SessionMatcher {
    Object matchSignature(Signature signature, Continuation<? super MatchResult> continuation);
}
