package com.sytavio.shazamkit.internal.session.fixed;

import A0.d_2;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.Signature;

public interface SessionMatcher {
    /**
     * Matches one signature; the MatchResult comes back through continuation.
     */
    Object matchSignature(Signature signature, d_2<? super MatchResult> continuation);
}
