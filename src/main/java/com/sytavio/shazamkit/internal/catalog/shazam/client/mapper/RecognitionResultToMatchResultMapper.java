package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper;

import J0.l_2;
import J0.p_2;

import K0.i_2;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.model.Match;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature is attached to the result whether or not anything matched.
 */
public final class RecognitionResultToMatchResultMapper implements p_2 {

    public RecognitionResultToMatchResultMapper(l_2 mapMatchToMatchedMediaItem) {
        i_2.f("mapMatchToMatchedMediaItem", mapMatchToMatchedMediaItem);
        this.mapMatchToMatchedMediaItem = mapMatchToMatchedMediaItem;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        return invoke((RecognitionResult) o, (Signature) o1);
    }

    public MatchResult invoke(RecognitionResult recognitionResult, Signature matchingSignature) {
        i_2.f("recognitionResult", recognitionResult);
        i_2.f("matchingSignature", matchingSignature);

        List<Match> matches = recognitionResult.getMatches();

        // An empty match list yields NoMatch, never a Match with no items.
        if (!matches.isEmpty()) {
            List mediaItems = new ArrayList(y0.i_2.i(matches));
            // One media item per match, in the order the matches arrive.
            for (Match match : matches) {
                mediaItems.add(this.mapMatchToMatchedMediaItem.invoke(match));
            }
            return new MatchResult.Match(
                mediaItems,
                matchingSignature
            );
        } else {
            return new MatchResult.NoMatch(matchingSignature);
        }
    }

    private final l_2 mapMatchToMatchedMediaItem;
}
