/*
 * A function adapter that builds a TimeRangesBasedTimeline for a match. It wires in an event index
 * built from the same match, together with an offset updater and a start-timestamp delayer.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.MatchResult;

public final class TimelineFactory implements Function1 {
    @Override // J0.Function1
    public Object invoke(Object obj) {
        return invoke((MatchResult.Match) obj);
    }

    public Timeline invoke(MatchResult.Match match) {
        Intrinsics.checkNotNullParameter(match, "match");
        // Every call creates new collaborators, so no two timelines share them.
        return new TimeRangesBasedTimeline(match, new MatchBasedTimelineEvents(match), new MatchOffsetUpdater(), new MatchAudioStartTimeStampDelayer());
    }
}
