/*
 * Runs the local searcher on the given dispatcher and turns the outcome into a result. A returned
 * value becomes a success. A thrown error first passes through throwIfCancellationException and
 * then becomes a LOCAL_RECOGNITION_ERROR failure that keeps the error. The tag id is never read.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.extensions.ThrowableExtensionsKt.throwIfCancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class LocalSearcherBasedLocalRecognitionClient(
    private val localSearcher: LocalSearcher,
    private val dispatcherDefault: CoroutineDispatcher
) : LocalRecognitionClient {

    override suspend fun recognize(
        signature: Signature,
        id: TagId?
    ) = withContext(dispatcherDefault) {
        // Errors thrown by search are caught here, so callers receive failure results rather than
        // exceptions unless throwIfCancellationException rethrows them.
        runCatching {
            localSearcher.search(signature)
        }
            .onFailure { error -> throwIfCancellationException(error) }
            .fold({ ShazamKitResult.Success(it) }, { error -> ShazamKitResult.Failure(RecognitionClientError(RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR, error)) })
    }
}
