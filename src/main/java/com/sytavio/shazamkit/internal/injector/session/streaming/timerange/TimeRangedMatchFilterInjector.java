/*
 * Builds the time-range match filter for streaming sessions, handing it a fresh remover from
 * MatchedMediaItemRemoverInjector.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.MatchResult;

import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector;
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimeRangedMatchFilter;

public final class TimeRangedMatchFilterInjector {
    public static final TimeRangedMatchFilterInjector INSTANCE = new TimeRangedMatchFilterInjector();

    private TimeRangedMatchFilterInjector() {
    }

    /**
     * Unlike the frequency-skew filter, this one is typed to return a MatchResult.Match for a
     * Match input. Each call yields a new filter with its own remover.
     */
    public final Function1<MatchResult.Match, MatchResult.Match> timeRangedMatchFilter() {
        return new TimeRangedMatchFilter(MatchedMediaItemRemoverInjector.INSTANCE.matchedMediaItemRemover());
    }
}
