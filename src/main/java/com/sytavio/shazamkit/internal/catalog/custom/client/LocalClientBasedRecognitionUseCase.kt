/*
 * Adapts a local recognition client to the recognition use-case contract. A client failure becomes
 * a mapped recognition error, and a match is mapped together with its signature into a result. A
 * no-match is still a success: an empty result carrying a retry delay worked out from the
 * signature's duration.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

internal class LocalClientBasedRecognitionUseCase(
    private val localRecognitionClient: LocalRecognitionClient,
    private val mapLocalRecognitionToRecognitionResult: (Signature, LocalRecognition.Match) -> RecognitionResult,
    private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError
) : RecognitionUseCase {

    override suspend fun recognize(
        signature: Signature,
        id: TagId?
    ): ShazamKitResult<RecognitionError, RecognitionResult> {
        return when (val result = localRecognitionClient.recognize(signature, id)) {
            is ShazamKitResult.Failure -> ShazamKitResult.Failure(
                mapRecognitionClientErrorToRecognitionError(result.reason)
            )
            is ShazamKitResult.Success -> when (val data = result.data) {
                is LocalRecognition.NoMatch -> {
                    val nextRetryInMs = nextRetryMs(signature)
                    ShazamKitResult.Success(noMatchWithRetryIn(nextRetryInMs))
                }
                is LocalRecognition.Match -> ShazamKitResult.Success(
                    mapLocalRecognitionToRecognitionResult(signature, data)
                )
            }
        }
    }

    /**
     * Signatures longer than 12000 ms get a delay of 0. Shorter ones get their duration plus 1000
     * ms, so a 5000 ms signature gives 6000.
     */
    private fun nextRetryMs(signature: Signature): Long {
        return if (signature.durationInMs > NO_MATCH_THRESHOLD_MS) {
            0L
        } else {
            (signature.durationInMs + MILLIS_IN_SECOND)
        }
    }

    /**
     * Builds a result with an empty list, the given delay as its second argument and 0 as its
     * third.
     */
    private fun noMatchWithRetryIn(timeInMs: Long): RecognitionResult =
        RecognitionResult(emptyList(), timeInMs, 0)

    private companion object {
        /**
         * Millis in second
         */
        const val MILLIS_IN_SECOND = 1000

        // Equals 12000 ms, and the check is strictly greater, so a signature of exactly 12000 ms
        // still gets a 13000 ms delay.
        const val NO_MATCH_THRESHOLD_MS = 12 * MILLIS_IN_SECOND
    }
}
