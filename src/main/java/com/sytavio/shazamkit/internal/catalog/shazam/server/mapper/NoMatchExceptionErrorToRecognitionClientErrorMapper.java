/*
 * Turns the exception list from a no-match response into a RecognitionClientError by looking only
 * at the first entry's code. The code sh.001 means an invalid signature, sh.002 means an invalid
 * signature duration, and anything else becomes UNKNOWN.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType;
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NoMatchExceptionErrorToRecognitionClientErrorMapper implements Function1 {
    private static final String INVALID_SIG_CODE = "sh.001";
    private static final String INVALID_SIG_DURATION_CODE = "sh.002";
    public static final NoMatchExceptionErrorToRecognitionClientErrorMapper INSTANCE = new NoMatchExceptionErrorToRecognitionClientErrorMapper();

    private NoMatchExceptionErrorToRecognitionClientErrorMapper() {}

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object o) {
        return invoke((List<Exceptions>) o);
    }

    /**
     * An empty list, or a first entry with a null code, gives a null code, which matches neither
     * constant and so yields UNKNOWN; entries after the first are ignored.
     */
    public RecognitionClientError invoke(List<Exceptions> exceptions) {
        Exceptions first = (Exceptions) CollectionsKt.firstOrNull(exceptions);
        String code;
        if (first != null) {
            code = first.getCode();
        } else {
            code = null;
        }
        // The constant comes first in each equals call, so a null code compares safely.
        RecognitionClientErrorType type = INVALID_SIG_CODE.equals(code) ? RecognitionClientErrorType.INVALID_SIGNATURE
                : INVALID_SIG_DURATION_CODE.equals(code) ? RecognitionClientErrorType.INVALID_SIGNATURE_DURATION
                : RecognitionClientErrorType.UNKNOWN;
        // The second constructor argument is always null here.
        return new RecognitionClientError(type, null);
    }
}
