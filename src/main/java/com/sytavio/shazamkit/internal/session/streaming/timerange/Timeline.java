package com.sytavio.shazamkit.internal.session.streaming.timerange;

import W0.d_2;

/**
 * Built for each match by TimelineFactory; exposes delayed results.
 */
public interface Timeline {
    d_2 delayedResults();
}
