package com.sytavio.shazamkit.internal.extensions;

import functions.Mapper;

import com.sytavio.shazamkit.ShazamKitResult;

import resultcheck.ResultChecks;

import results.Failure;
import results.ResultUtils;

public final class ResultExtensionsKt {
    /**
     * Maps the error of a failed result with the given function; a successful value is passed on as is.
     */
    @SuppressWarnings("unchecked")
    public static final <L, R> ShazamKitResult<L, R> mapError(Object result, Mapper function) {
        if (result instanceof Failure) {
            // The mapper's output is cast unchecked to L, so a mismatched type fails only where
            // the error is later used.
            Object mapped = function.invoke(ResultUtils.exceptionOrNull(result));
            return new ShazamKitResult.Failure<>((L) mapped);
        }
        ResultChecks.throwOnFailure(result);
        // Any object that is not a Failure is itself the success value.
        return new ShazamKitResult.Success<>((R) result);
    }
}
