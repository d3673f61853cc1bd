/*
 * Runs one recognition request for a signature and turns its result into a public MatchResult. The
 * two injected functions map domain matches and errors into public types, so this class only
 * decides which MatchResult case applies. Every case keeps the queried signature.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import java.util.UUID

internal class RecognitionUseCaseBasedSessionMatcher(
        private val recognitionUseCase: RecognitionUseCase,
        private val mapMatchToMatchedMediaItem: (Match) -> MatchedMediaItem,
        private val mapRecognitionErrorToShazamKitMatchException: (RecognitionError) -> ShazamKitMatchException
) : SessionMatcher {

    override suspend fun matchSignature(signature: Signature): MatchResult =
            when (val recognitionResult = recognitionUseCase.recognize(signature, TagId(UUID.randomUUID()))) {
                is ShazamKitResult.Failure ->
                    MatchResult.Error(mapRecognitionErrorToShazamKitMatchException(recognitionResult.reason), signature)
                is ShazamKitResult.Success -> {
                    // The number of matches picks the case: zero matches gives NoMatch, while
                    // three matches give a Match holding three mapped items in the same order.
                    recognitionResult.data.matches
                            .let { matches ->
                                if (matches.isEmpty()) {
                                    MatchResult.NoMatch(signature)
                                } else {
                                    MatchResult.Match(matches.map { mapMatchToMatchedMediaItem(it) }, signature)
                                }
                            }
                }
            }
}
