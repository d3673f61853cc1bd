/*
 * Supplies a TimelineFactory as a function from MatchResult.Match to Timeline. The factory is
 * built with no injected dependencies, and the singleton itself holds no state.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline;

import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory;

public final class TimeRangesBasedTimelineFactoryInjector {
    public static final TimeRangesBasedTimelineFactoryInjector INSTANCE = new TimeRangesBasedTimelineFactoryInjector();

    private TimeRangesBasedTimelineFactoryInjector() {
    }

    /**
     * Returns a new TimelineFactory per call, typed only as a Function1.
     */
    public final Function1<MatchResult.Match, Timeline> timeRangesBasedTimelineFactory() {
        return new TimelineFactory();
    }
}
