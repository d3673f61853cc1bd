/*
 * Converts a recognition outcome into a RecognitionResult, stamping each match with the query
 * signature's audio start time. A no-match gives an empty match list. A match gives one Match per
 * media item, and every item shares the same speed skew, frequency skew and offset. The untyped
 * invoke casts its arguments and delegates, so it must receive a Signature and then a
 * LocalRecognition, in that order.
 */
package com.sytavio.shazamkit.internal.catalog.custom.mapper;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

import com.sytavio.shazamkit.MediaItem;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition;
import com.sytavio.shazamkit.internal.catalog.model.Match;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class LocalRecognitionToRecognitionResultMapper implements Function2 {
    private static final int MILLIS_IN_SEC = 1000;
    public static final LocalRecognitionToRecognitionResultMapper INSTANCE = new LocalRecognitionToRecognitionResultMapper();

    private LocalRecognitionToRecognitionResultMapper() {
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invoke((Signature) obj, (LocalRecognition) obj2);
    }

    public RecognitionResult invoke(Signature signature, LocalRecognition localRecognition) {
        Intrinsics.checkNotNullParameter(signature, "signature");
        Intrinsics.checkNotNullParameter(localRecognition, "localRecognition");
        // NoMatch is recognised by equality with its singleton, and the check must come first; any
        // subtype other than Match falls through to the exception branch.
        boolean areEqual = localRecognition.equals(LocalRecognition.NoMatch.INSTANCE);
        EmptyList emptyList = EmptyList.INSTANCE;
        if (areEqual) {
            // Both branches pass null and 0 as the last two arguments, so only the match list
            // differs between them.
            return new RecognitionResult(emptyList, null, 0);
        } else if (!(localRecognition instanceof LocalRecognition.Match)) {
            throw new NoWhenBranchMatchedException();
        } else {
            LocalRecognition.Match match = (LocalRecognition.Match) localRecognition;
            Set<MediaItem> mediaItems = match.getMediaItems();
            // A Set is a Collection, so the list is presized to its exact size; the fallback of 10
            // does not apply.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(mediaItems, 10));
            for (MediaItem mediaItem : mediaItems) {
                // Skews and offset come from the match, not from the item, so each iteration reads
                // the same values; list order follows the set's iteration order.
                Float speedSkew = match.getSpeedSkew();
                Float frequencySkew = match.getFrequencySkew();
                Float offsetInMs = match.getOffsetInMs();
                // offset is converted from milliseconds to seconds
                arrayList.add(new Match(offsetInMs != null ? Float.valueOf(offsetInMs.floatValue() / 1000) : null, speedSkew, frequencySkew, signature.getAudioStartTimestamp$library_release(), mediaItem));
            }
            return new RecognitionResult(arrayList, null, 0);
        }
    }
}
