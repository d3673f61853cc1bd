package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper;

import J0.l_2;

import K0.i_2;

import com.sytavio.shazamkit.ShazamKitMatchException;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError;

/**
 * Stateless, so the single INSTANCE can be shared.
 */
public final class RecognitionErrorToShazamKitMatchExceptionMapper implements l_2 {
    public static final RecognitionErrorToShazamKitMatchExceptionMapper INSTANCE =
        new RecognitionErrorToShazamKitMatchExceptionMapper();

    private RecognitionErrorToShazamKitMatchExceptionMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return invoke((RecognitionError) o);
    }

    public ShazamKitMatchException invoke(RecognitionError recognitionError) {
        i_2.f("recognitionError", recognitionError);

        // Only the match error and cause are carried over; the server-error flag given to
        // RecognitionError is not.
        return new ShazamKitMatchException(
            recognitionError.getMatchError(),
            recognitionError.getCause()
        );
    }
}
