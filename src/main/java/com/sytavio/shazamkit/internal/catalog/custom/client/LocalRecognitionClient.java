/*
 * Declares a suspending call that takes a signature and a tag id and completes with either a
 * RecognitionClientError or a LocalRecognition.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.ShazamKitResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.TagId;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError;

public interface LocalRecognitionClient {
    /**
     * The return type is Object because a suspending call may return the coroutine suspension
     * marker instead of the result.
     */
    Object recognize(Signature signature, TagId tagId, Continuation<? super ShazamKitResult<RecognitionClientError, ? extends LocalRecognition>> continuation);
}
