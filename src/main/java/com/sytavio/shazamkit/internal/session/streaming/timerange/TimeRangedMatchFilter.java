/*
 * Filters a match down to the media items that apply at the end of the query audio. Items without
 * time ranges, or without a match offset, are always kept. Items with ranges are kept only if one
 * range contains the signature duration plus the item's offset. When nothing remains, the injected
 * function decides what match to return instead.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.HalfClosedDoubleRange;
import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.extensions.SemiClosedFloatRangeExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TimeRangedMatchFilter implements Function1 {
    /**
     * This is the caller-supplied fallback, applied to the original match when filtering leaves no
     * items.
     */
    private final Function1 removeMatchedMediaItems;

    public TimeRangedMatchFilter(Function1 removeMatchedMediaItems) {
        Intrinsics.checkNotNullParameter(removeMatchedMediaItems, "removeMatchedMediaItems");
        this.removeMatchedMediaItems = removeMatchedMediaItems;
    }

    private final double millisToSeconds(double millis) {
        return millis > 0.0d ? millis / 1000.0d : millis;
    }

    @Override // J0.Function1
    public Object invoke(Object obj) {
        return invoke((MatchResult.Match) obj);
    }

    public MatchResult.Match invoke(MatchResult.Match match) {
        Intrinsics.checkNotNullParameter(match, "match");
        // An already empty match is returned as is, so the fallback is not applied to it.
        if (match.getMatchedMediaItems().isEmpty()) {
            return match;
        }
        Iterable matchedMediaItems = match.getMatchedMediaItems();
        ArrayList arrayList = new ArrayList();
        for (Object obj : matchedMediaItems) {
            MatchedMediaItem matchedMediaItem = (MatchedMediaItem) obj;
            // Only ranged items are tested here, so range-less items always pass.
            if (!matchedMediaItem.getTimeRanges().isEmpty() && !hasTimeRangeValidNow(matchedMediaItem, match.getQuerySignature())) {
                continue;
            }
            arrayList.add(obj);
        }
        if (arrayList.isEmpty()) {
            // The fallback receives the unfiltered match, not the empty list.
            return (MatchResult.Match) this.removeMatchedMediaItems.invoke(match);
        }
        return new MatchResult.Match(arrayList, match.getQuerySignature());
    }

    private final boolean hasTimeRangeValidNow(MatchedMediaItem matchedMediaItem, Signature signature) {
        Float matchOffsetInMs = matchedMediaItem.getMatchOffsetInMs();
        // Without an offset, the item's position cannot be computed, so the item is kept.
        if (matchOffsetInMs != null) {
            float floatValue = matchOffsetInMs.floatValue();
            List<HalfClosedDoubleRange> timeRanges = matchedMediaItem.getTimeRanges();
            if (!(timeRanges instanceof Collection) || !timeRanges.isEmpty()) {
                for (HalfClosedDoubleRange halfClosedDoubleRange : timeRanges) {
                    // The test checks the position at the end of the query. For a 3000 ms
                    // signature and a 7000 ms offset, 10000 ms becomes 10 s, which is then tested
                    // against each range in seconds.
                    if (SemiClosedFloatRangeExtensionsKt.contains(halfClosedDoubleRange, millisToSeconds(signature.getDurationInMs() + ((double) floatValue)))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
