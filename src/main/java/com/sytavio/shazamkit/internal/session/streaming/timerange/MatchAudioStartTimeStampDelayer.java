/*
 * Builds a new match in which every media item has its audio start timestamp shifted by a given
 * delay. The item's skews, match offset and media fields are copied unchanged, and the query
 * signature is carried over.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.MediaItem;

import java.util.ArrayList;

public final class MatchAudioStartTimeStampDelayer implements Function2 {
    @Override // J0.Function2
    public Object invoke(Object obj, Object obj2) {
        // This is the untyped entry point. The delay is unboxed from any Number, so an Integer or
        // a Double both work, while a first argument that is not a match fails the cast.
        return invoke((MatchResult.Match) obj, ((Number) obj2).doubleValue());
    }

    public MatchResult.Match invoke(MatchResult.Match match, double delay) {
        Intrinsics.checkNotNullParameter(match, "match");
        Iterable matchedMediaItems = match.getMatchedMediaItems();
        // The list is presized to the item count when the source is a collection, and to 10
        // otherwise.
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(matchedMediaItems, 10));
        for(Object elemBuf: matchedMediaItems) {
            MatchedMediaItem matchedMediaItem = (MatchedMediaItem) elemBuf;
            // Each item is rebuilt rather than changed, so the input match's item list is not
            // modified. Only the timestamp argument differs from the source item.
            arrayList.add(new MatchedMediaItem(new MediaItem(matchedMediaItem), matchedMediaItem.getSpeedSkew$library_release(), matchedMediaItem.getFrequencySkew(), matchedMediaItem.getMatchOffsetInMs(), matchedMediaItem.getAudioStartTimestamp$library_release().add(delay)));
        }
        return new MatchResult.Match(arrayList, match.getQuerySignature());
    }
}
