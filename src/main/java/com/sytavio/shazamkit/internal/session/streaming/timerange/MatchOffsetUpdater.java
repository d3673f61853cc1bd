/*
 * Builds a new match in which every media item carries the given value as its match offset in
 * milliseconds. The skews, audio start timestamp and media fields are copied, and the query
 * signature is carried over.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.MediaItem;

import java.util.ArrayList;

public final class MatchOffsetUpdater implements Function2 {
    @Override // J0.Function2
    public Object invoke(Object obj, Object obj2) {
        // This is the untyped entry point. The offset is unboxed from any Number, and a first
        // argument that is not a match fails the cast.
        return invoke((MatchResult.Match) obj, ((Number) obj2).doubleValue());
    }

    public MatchResult.Match invoke(MatchResult.Match match, double offsetMs) {
        Intrinsics.checkNotNullParameter(match, "match");
        Iterable matchedMediaItems = match.getMatchedMediaItems();
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(matchedMediaItems, 10));
        for(Object elemBuf: matchedMediaItems) {
            MatchedMediaItem matchedMediaItem = (MatchedMediaItem) elemBuf;
            // The offset is narrowed from double to float, so extra digits are lost. For example,
            // 1234.5678901 is stored as about 1234.5679.
            arrayList.add(new MatchedMediaItem(new MediaItem(matchedMediaItem), matchedMediaItem.getSpeedSkew$library_release(), matchedMediaItem.getFrequencySkew(), Float.valueOf((float) offsetMs), matchedMediaItem.getAudioStartTimestamp$library_release()));
        }
        return new MatchResult.Match(arrayList, match.getQuerySignature());
    }
}
