/*
 * Indexes one match's media items by their time ranges, so callers can ask which items apply at a
 * time and when that set next changes. The constructor splits the items into those with ranges and
 * those without. It also records each range's bounds, converted from seconds to milliseconds, as
 * ingress and egress times. findMatchedMediaItemsValidAt returns the items whose ranges contain a
 * time, plus all items without ranges. findNextEventTime returns the earliest recorded bound after
 * a time. All state is filled in the constructor and only read afterwards.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.HalfClosedDoubleRange;
import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.internal.extensions.SemiClosedFloatRangeExtensionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class MatchBasedTimelineEvents implements TimelineEvents {
    private final MatchResult.Match originalMatch;
    /**
     * Holds the items with at least one time range, which are tested against the query time.
     */
    private final List timeRangedMatchedMediaItems = new ArrayList();
    /**
     * Holds the items with no time ranges, which are appended to every result whatever the time.
     */
    private final List alwaysValidMatchedMediaItems = new ArrayList();
    /**
     * Holds range lower bounds in milliseconds. The set drops duplicate bounds shared by several
     * ranges.
     */
    private final Set ingressTimes = new LinkedHashSet();
    /**
     * Holds range upper bounds in milliseconds, also deduplicated.
     */
    private final Set egressTimes = new LinkedHashSet();

    public MatchBasedTimelineEvents(MatchResult.Match match) {
        Intrinsics.checkNotNullParameter(match, "originalMatch");
        this.originalMatch = match;
        Iterator iterator = match.getMatchedMediaItems().iterator();
        while (iterator.hasNext()) {
            MatchedMediaItem matchedMediaItem = (MatchedMediaItem) iterator.next();
            if (!matchedMediaItem.getTimeRanges().isEmpty()) {
                this.timeRangedMatchedMediaItems.add(matchedMediaItem);
                for (HalfClosedDoubleRange halfClosedDoubleRange : matchedMediaItem.getTimeRanges()) {
                    this.ingressTimes.add(secondsToMillis(halfClosedDoubleRange.getLowerBound()));
                    this.egressTimes.add(secondsToMillis(halfClosedDoubleRange.getUpperBound()));
                }
            } else {
                this.alwaysValidMatchedMediaItems.add(matchedMediaItem);
            }
        }
    }

    private final double millisToSeconds(double millis) {
        // Only positive values are divided, so 2500 ms becomes 2.5 s. Zero and negative values
        // such as -500 are returned unchanged.
        return millis > 0.0d ? millis / 1000.0d : millis;
    }

    private final double secondsToMillis(double seconds) {
        // For example, a range bound of 12.5 s becomes 12500.0 ms.
        return seconds * 1000.0d;
    }

    @Override // com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineEvents
    public MatchResult.Match findMatchedMediaItemsValidAt(double timeMs) {
        Iterable list = this.timeRangedMatchedMediaItems;
        ArrayList arrayList = new ArrayList();
        for(Object o: list) {
            MatchedMediaItem matchedMediaItem = (MatchedMediaItem) o;
            List timeRanges = matchedMediaItem.getTimeRanges();
            // Items reach this list only when their ranges are non-empty.
            if(timeRanges.isEmpty()) {
                continue;
            }
            Iterator iterator = timeRanges.iterator();
            while(iterator.hasNext()) {
                // The query is in milliseconds and the ranges are in seconds, so the query is
                // converted first. One containing range is enough, and the break keeps an item
                // from being added twice.
                if(SemiClosedFloatRangeExtensionsKt.contains((HalfClosedDoubleRange) iterator.next(), millisToSeconds(timeMs))) {
                    arrayList.add(matchedMediaItem);
                    break;
                }
            }
        }
        // Ranged hits come first, followed by the always-valid items, each group in its original
        // order.
        List merge = CollectionsKt.plus((Collection) arrayList, (Iterable) this.alwaysValidMatchedMediaItems);
        return new MatchResult.Match(merge, this.originalMatch.getQuerySignature());
    }

    @Override // com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineEvents
    public Double findNextEventTime(double timeMs) {
        // A time that is both an ingress and an egress appears only once in this union.
        Collection union = SetsKt.plus(this.ingressTimes, (Iterable) this.egressTimes);
        Iterable sorted;
        if (union.size() <= 1) {
            sorted = CollectionsKt.toList(union);
        } else {
            // The bounds are boxed Doubles, so they sort in ascending numeric order.
            Comparable[] array = (Comparable[]) union.toArray(new Comparable[0]);
            Intrinsics.checkNotNullParameter(array, "<this>");
            if (array.length > 1) {
                Arrays.sort(array);
            }
            sorted = ArraysKt.asList(array);
        }
        // first event strictly after the given time
        for(Object next: sorted) {
            // The test is strictly greater. With events at 0, 5000 and 10000 ms, a query at 5000
            // returns 10000, and a query at 10000 or later returns null.
            if(((Number) next).doubleValue() > timeMs) {
                return (Double) next;
            }
        }
        return null;
    }
}
