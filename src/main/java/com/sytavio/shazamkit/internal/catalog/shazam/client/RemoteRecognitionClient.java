/*
 * Declares a suspending call that sends a signature under a tag id and completes with either a
 * RecognitionClientError or the server's ResponseBody.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.ShazamKitResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.TagId;
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody;

public interface RemoteRecognitionClient {
    Object recognize(Signature signature, TagId tagId, Continuation<? super ShazamKitResult<RecognitionClientError, ResponseBody>> continuation);
}
