/*
 * Declares lookups for the items valid at a millisecond time and for the next event time after it.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import com.sytavio.shazamkit.MatchResult;

public interface TimelineEvents {
    MatchResult.Match findMatchedMediaItemsValidAt(double timeMs);

    Double findNextEventTime(double timeMs);
}
