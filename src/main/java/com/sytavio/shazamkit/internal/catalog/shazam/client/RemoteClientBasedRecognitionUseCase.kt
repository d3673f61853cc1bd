/*
 * Adapts a RemoteRecognitionClient to the RecognitionUseCase interface by translating both
 * branches of its result with two injected mapping functions. A client failure becomes a
 * RecognitionError. A successful response body is mapped together with the original signature into
 * a RecognitionResult, which may be null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody

internal class RemoteClientBasedRecognitionUseCase(
    private val recognitionClient: RemoteRecognitionClient,
    private val mapResponseBodyToRecognitionResult: (Signature, ResponseBody) -> RecognitionResult?,
    private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError
) : RecognitionUseCase {

    /**
     * The signature goes both to the client and to the success mapper, so the mapper can relate
     * the response to the request that produced it.
     */
    override suspend fun recognize(signature: Signature, id: TagId): ShazamKitResult<RecognitionError, RecognitionResult?> =
        recognitionClient.recognize(signature, id).let { response ->
            when (response) {
                is ShazamKitResult.Failure -> ShazamKitResult.Failure(mapRecognitionClientErrorToRecognitionError(response.reason))
                is ShazamKitResult.Success -> ShazamKitResult.Success(mapResponseBodyToRecognitionResult(signature, response.data))
            }
        }
}
