package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlinx.coroutines.flow.Flow;

/**
 * Built for each match by TimelineFactory; exposes delayed results.
 */
public interface Timeline {
    Flow delayedResults();
}
