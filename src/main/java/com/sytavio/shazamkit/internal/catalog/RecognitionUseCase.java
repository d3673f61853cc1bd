/*
 * Declares a single suspending recognition call. It takes a signature and a TagId and resumes the
 * continuation with a RecognitionError or a RecognitionResult.
 */
package com.sytavio.shazamkit.internal.catalog;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.ShazamKitResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult;

public interface RecognitionUseCase {
    Object recognize(Signature signature, TagId tagId, Continuation<? super ShazamKitResult<RecognitionError, RecognitionResult>> continuation);
}
