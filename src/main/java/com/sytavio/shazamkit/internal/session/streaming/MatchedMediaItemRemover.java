/*
 * Rebuilds a Match as a single item and drops any other items. That item keeps the first item's
 * speed skew, frequency skew, match offset and audio start timestamp, but its media item carries
 * an empty map. The query signature is kept.
 */
package com.sytavio.shazamkit.internal.session.streaming;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.MediaItem;

public final class MatchedMediaItemRemover implements Function1 {
    @Override
    public Object invoke(Object original) {
        return invoke((MatchResult.Match) original);
    }

    public MatchResult.Match invoke(MatchResult.Match original) {
        Intrinsics.checkNotNullParameter(original, "original");
        // An empty item list makes first throw NoSuchElementException.
        MatchedMediaItem item = (MatchedMediaItem) CollectionsKt.first(original.getMatchedMediaItems());
        return new MatchResult.Match(CollectionsKt.listOf(new MatchedMediaItem(new MediaItem(MapsKt.emptyMap()), item.getSpeedSkew$library_release(), item.getFrequencySkew(), item.getMatchOffsetInMs(), item.getAudioStartTimestamp$library_release())), original.getQuerySignature());
    }
}
