/*
 * Keeps asking the RetryMatcher for a progressive result on the given dispatcher until it reports
 * a final MatchResult. Each Intermission makes the loop pause recording, reset the signature
 * producer and retry with a new signature length.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class IntermissionAwareStreamingSessionMatcher(
        private val catalog: Catalog,
        private val retryMatcher: RetryMatcher,
        private val signatureProducer: SignatureProducer,
        private val dispatcher: CoroutineDispatcher
) : StreamingSessionMatcher {
    override suspend fun collectMatch(): MatchResult = withContext(dispatcher) {
        // The first attempt uses the catalog's minimum query signature duration.
        val defaultSignatureSize: Long = catalog.minimumQuerySignatureDurationInMs
        var retryMs: Long = defaultSignatureSize
        while (true) {
            // Throws if the coroutine was cancelled, so a cancelled caller does not start another
            // attempt.
            ensureActive()
            when (val progressiveResult = retryMatcher.progressiveResult(retryMs)) {
                is ProgressiveRecognitionResult.FinalResult -> {
                    return@withContext progressiveResult.recognitionResult
                }
                is ProgressiveRecognitionResult.Intermission -> {
                    // A null retryMs falls back to the catalog minimum; for example, with a 3000
                    // ms minimum, Intermission(500, null) makes the next attempt ask for 3000 ms.
                    retryMs = progressiveResult.retryMs ?: defaultSignatureSize

                    delay(progressiveResult.recordingIntermissionMs)

                    // The reset runs only after the delay has finished and before the next
                    // progressiveResult call.
                    signatureProducer.resetSignature()
                }
            }
        }
        // This line is never reached. It gives the block a final expression of type Nothing, so
        // the block's type stays MatchResult.
        @Suppress("UNREACHABLE_CODE")
        error("The loop above ends only with a FinalResult")
    }
}
