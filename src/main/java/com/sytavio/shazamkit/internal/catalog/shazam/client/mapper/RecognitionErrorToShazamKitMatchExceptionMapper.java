/*
 * Wraps a catalog RecognitionError in the public ShazamKitMatchException, passing on its
 * MatchError and cause; the exception is built and returned, not thrown.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.ShazamKitMatchException;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError;

public final class RecognitionErrorToShazamKitMatchExceptionMapper implements Function1 {
    /**
     * One stateless shared instance, and the private constructor stops other code from creating
     * more.
     */
    public static final RecognitionErrorToShazamKitMatchExceptionMapper INSTANCE =
        new RecognitionErrorToShazamKitMatchExceptionMapper();

    private RecognitionErrorToShazamKitMatchExceptionMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return invoke((RecognitionError) o);
    }

    public ShazamKitMatchException invoke(RecognitionError recognitionError) {
        // A null argument fails fast here instead of inside the exception constructor.
        Intrinsics.checkNotNullParameter(recognitionError, "recognitionError");

        return new ShazamKitMatchException(
            recognitionError.getMatchError(),
            recognitionError.getCause()
        );
    }
}
