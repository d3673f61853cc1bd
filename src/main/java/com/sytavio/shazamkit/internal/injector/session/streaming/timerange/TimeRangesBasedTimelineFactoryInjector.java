package com.sytavio.shazamkit.internal.injector.session.streaming.timerange;

import component.SessionComponent;

import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory;

public final class TimeRangesBasedTimelineFactoryInjector {
    public static final TimeRangesBasedTimelineFactoryInjector INSTANCE = new TimeRangesBasedTimelineFactoryInjector();

    private TimeRangesBasedTimelineFactoryInjector() {
    }

    /**
     * Returns a new TimelineFactory per call, typed only as a SessionComponent.
     */
    public final SessionComponent timeRangesBasedTimelineFactory() {
        return new TimelineFactory();
    }
}
