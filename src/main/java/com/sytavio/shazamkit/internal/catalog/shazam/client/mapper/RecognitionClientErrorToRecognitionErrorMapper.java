/*
 * Translates a client-level recognition error into the catalog RecognitionError. It narrows the
 * error type to a public MatchError, keeps the cause, and flags whether the failure came from the
 * server. invoke builds the result, and mapRecognitionErrorType holds the type table.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

import com.sytavio.shazamkit.MatchError;
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType;

public final class RecognitionClientErrorToRecognitionErrorMapper implements Function1 {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final RecognitionClientErrorToRecognitionErrorMapper INSTANCE = new RecognitionClientErrorToRecognitionErrorMapper();

    private RecognitionClientErrorToRecognitionErrorMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return invoke((RecognitionClientError) o);
    }

    public RecognitionError invoke(RecognitionClientError clientError) {
        Intrinsics.checkNotNullParameter(clientError, "clientError");

        return new RecognitionError(
            mapRecognitionErrorType(clientError.getType()),
            clientError.getCause(),
            clientError.getType() == RecognitionClientErrorType.SERVER_ERROR
        );
    }

    private MatchError mapRecognitionErrorType(RecognitionClientErrorType type) {
        return switch (type) {
            case UNAUTHORIZED -> MatchError.UNAUTHORIZED;
            case INVALID_SIGNATURE -> MatchError.INVALID_SIGNATURE;
            case INVALID_SIGNATURE_DURATION -> MatchError.INVALID_SIGNATURE_DURATION;
            case SERVER_ERROR, UNKNOWN, LOCAL_RECOGNITION_ERROR -> MatchError.MATCH_ATTEMPT_FAILED;
            // Any enum constant not listed above throws here; a null type fails before this,
            // because a Java switch on a null enum throws NullPointerException.
            default -> throw new NoWhenBranchMatchedException();
        };
    }
}
