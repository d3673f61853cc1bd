/*
 * A function adapter that turns a match into its time-range index, creating a new
 * MatchBasedTimelineEvents on each call.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.MatchResult;

public final class TimelineEventsFactory implements Function1 {
    @Override // J0.Function1
    public Object invoke(Object obj) {
        // This is the untyped entry point, and an argument that is not a match fails the cast.
        return invoke((MatchResult.Match) obj);
    }

    public TimelineEvents invoke(MatchResult.Match match) {
        Intrinsics.checkNotNullParameter(match, "match");
        return new MatchBasedTimelineEvents(match);
    }
}
