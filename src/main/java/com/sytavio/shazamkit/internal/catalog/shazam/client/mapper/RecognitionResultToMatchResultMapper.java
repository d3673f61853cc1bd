/*
 * Turns a catalog RecognitionResult plus the signature that was sent into a public MatchResult.
 * When the result has any matches, it returns a Match holding each converted match; otherwise it
 * returns a NoMatch. Converting each match is delegated to the Function1 given to the constructor,
 * so the per-item mapping can be swapped without changing this class.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.model.Match;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult;

import java.util.ArrayList;
import java.util.List;

public final class RecognitionResultToMatchResultMapper implements Function2 {

    public RecognitionResultToMatchResultMapper(Function1 mapMatchToMatchedMediaItem) {
        Intrinsics.checkNotNullParameter(mapMatchToMatchedMediaItem, "mapMatchToMatchedMediaItem");
        this.mapMatchToMatchedMediaItem = mapMatchToMatchedMediaItem;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        return invoke((RecognitionResult) o, (Signature) o1);
    }

    public MatchResult invoke(RecognitionResult recognitionResult, Signature matchingSignature) {
        Intrinsics.checkNotNullParameter(recognitionResult, "recognitionResult");
        Intrinsics.checkNotNullParameter(matchingSignature, "matchingSignature");

        List<Match> matches = recognitionResult.getMatches();

        if (!matches.isEmpty()) {
            // Presized to the number of matches, and items are added in the same order as the
            // result's matches.
            List mediaItems = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(matches, 10));
            for (Match match : matches) {
                mediaItems.add(this.mapMatchToMatchedMediaItem.invoke(match));
            }
            return new MatchResult.Match(
                mediaItems,
                matchingSignature
            );
        } else {
            // An empty match list still returns the signature with the result.
            return new MatchResult.NoMatch(matchingSignature);
        }
    }

    private final Function1 mapMatchToMatchedMediaItem;
}
