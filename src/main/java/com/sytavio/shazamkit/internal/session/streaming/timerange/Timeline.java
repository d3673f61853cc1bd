/*
 * Declares a source of match results delivered as a coroutine Flow.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import com.sytavio.shazamkit.MatchResult;

import kotlinx.coroutines.flow.Flow;

public interface Timeline {
    Flow<MatchResult> delayedResults();
}
