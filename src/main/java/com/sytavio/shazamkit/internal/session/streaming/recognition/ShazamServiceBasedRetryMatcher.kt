package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator

/**
 * One recognition attempt of a streaming session: it waits until the streamed signature is longer
 * than the asked duration (at most the catalog's maximum, the longest signature the producer
 * builds), then matches it. A match or an error ends the attempts; a no-match for which the
 * catalog asks a retry with a longer signature gives an intermission, unless the signature
 * already reached the catalog's maximum, which ends them with the no-match.
 */
internal class ShazamServiceBasedRetryMatcher(
    private val streamingSignatureGenerator: StreamingSignatureGenerator,
    private val recognitionUseCase: RecognitionUseCase,
    private val mapRecognitionResultToMatchResult: (RecognitionResult, Signature) -> MatchResult,
    private val mapRecognitionErrorToShazamKitMatchException: (RecognitionError) -> ShazamKitMatchException,
    private val tagIdGenerator: TagIdGenerator,
    private val catalog: Catalog
) : RetryMatcher {

    override suspend fun progressiveResult(retryMs: Long): ProgressiveRecognitionResult {
        val maximumMs = catalog.maximumQuerySignatureDurationInMs
        val signature = streamingSignatureGenerator.generateSignatureWithAtLeastDurationMs(minOf(retryMs, maximumMs))
        return when (val result = recognitionUseCase.recognize(signature, tagIdGenerator.generate())) {
            is ShazamKitResult.Failure -> ProgressiveRecognitionResult.FinalResult(
                MatchResult.Error(mapRecognitionErrorToShazamKitMatchException(result.reason), signature)
            )
            is ShazamKitResult.Success -> {
                val nextRetryMs = result.data.retryMs
                if (result.data.matches.isEmpty() && nextRetryMs != null && nextRetryMs > 0 &&
                    signature.durationInMs < maximumMs
                ) {
                    ProgressiveRecognitionResult.Intermission(
                        result.data.recordingIntermissionInSeconds * MILLIS_IN_SECOND,
                        nextRetryMs
                    )
                } else {
                    ProgressiveRecognitionResult.FinalResult(mapRecognitionResultToMatchResult(result.data, signature))
                }
            }
        }
    }

    private companion object {
        const val MILLIS_IN_SECOND = 1000L
    }
}
