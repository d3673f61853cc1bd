/*
 * Drops matched items whose frequency skew falls outside all of their ranges, and keeps items that
 * have no ranges or no skew value. When every item is dropped, the match goes to the injected
 * function and its result is cast back to a Match. Otherwise a new Match is built from the
 * remaining items with the same query signature.
 */
package com.sytavio.shazamkit.internal.session.streaming.frequencyskew;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.HalfClosedDoubleRange;
import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.internal.extensions.SemiClosedFloatRangeExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class FrequencySkewedMatchFilter implements Function1 {
    private final Function1 removeMatchedMediaItems;

    public FrequencySkewedMatchFilter(Function1 removeMatchedMediaItems) {
        Intrinsics.checkNotNullParameter(removeMatchedMediaItems, "removeMatchedMediaItems");
        this.removeMatchedMediaItems = removeMatchedMediaItems;
    }

    /**
     * A null skew counts as allowed. A skew that is present must lie in at least one range, so an
     * empty range list rejects it.
     */
    private final boolean hasAllowedFrequencySkew(MatchedMediaItem matchedMediaItem) {
        Float frequencySkew = matchedMediaItem.getFrequencySkew();
        if (frequencySkew != null) {
            float floatValue = frequencySkew.floatValue();
            List<HalfClosedDoubleRange> frequencySkewRanges = matchedMediaItem.getFrequencySkewRanges();
            if (!(frequencySkewRanges instanceof Collection) || !frequencySkewRanges.isEmpty()) {
                Iterator<HalfClosedDoubleRange> it = frequencySkewRanges.iterator();
                while (it.hasNext()) {
                    if (SemiClosedFloatRangeExtensionsKt.contains((HalfClosedDoubleRange) it.next(), floatValue)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public Object invoke(Object match) {
        return invoke((MatchResult.Match) match);
    }

    public MatchResult.Match invoke(MatchResult.Match match) {
        Intrinsics.checkNotNullParameter(match, "match");
        // An empty item list is returned as is, so the injected function is not called for it.
        if (match.getMatchedMediaItems().isEmpty()) {
            return match;
        }
        Iterable matchedMediaItems = match.getMatchedMediaItems();
        ArrayList list = new ArrayList();
        for (Object element : matchedMediaItems) {
            MatchedMediaItem matchedMediaItem = (MatchedMediaItem) element;
            // Items without ranges skip the skew test. For example, an item with one range from
            // 0.9 to 1.1 and a skew of 1.2 is left out.
            if (!matchedMediaItem.getFrequencySkewRanges().isEmpty() && !hasAllowedFrequencySkew(matchedMediaItem)) {
                continue;
            }
            list.add(element);
        }
        // Reached only when items existed and every one failed the test.
        if (list.isEmpty()) {
            return (MatchResult.Match) this.removeMatchedMediaItems.invoke(match);
        }
        return new MatchResult.Match(list, match.getQuerySignature());
    }
}
