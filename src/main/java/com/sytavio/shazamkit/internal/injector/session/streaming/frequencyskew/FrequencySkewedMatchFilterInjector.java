/*
 * Builds the frequency-skew match filter for streaming sessions by giving it a fresh remover from
 * MatchedMediaItemRemoverInjector.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.MatchResult;

import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector;
import com.sytavio.shazamkit.internal.session.streaming.frequencyskew.FrequencySkewedMatchFilter;

public final class FrequencySkewedMatchFilterInjector {
    public static final FrequencySkewedMatchFilterInjector INSTANCE = new FrequencySkewedMatchFilterInjector();

    private FrequencySkewedMatchFilterInjector() {
    }

    /**
     * The declared result is MatchResult rather than MatchResult.Match, so callers must handle any
     * MatchResult coming back for a Match input. Each call builds a new filter with a new remover.
     */
    public final Function1<MatchResult.Match, MatchResult> frequencySkewedMatchFilter() {
        return new FrequencySkewedMatchFilter(
                MatchedMediaItemRemoverInjector.INSTANCE.matchedMediaItemRemover()
        );
    }
}
