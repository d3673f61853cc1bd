package com.sytavio.shazamkit.internal.extensions;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.ShazamKitResult;

import kotlin.Result;
import kotlin.ResultKt;

public final class ResultExtensionsKt {
    /**
     * Maps the error of a failed result with the given function; a successful value is passed on as is.
     */
    @SuppressWarnings("unchecked")
    public static final <L, R> ShazamKitResult<L, R> mapError(Object result, Function1 function) {
        if (result instanceof Result.Failure) {
            // The mapper's output is cast unchecked to L, so a mismatched type fails only where
            // the error is later used.
            Object mapped = function.invoke(((Result.Failure) result).exception);
            return new ShazamKitResult.Failure<>((L) mapped);
        }
        ResultKt.throwOnFailure(result);
        // Any object that is not a Failure is itself the success value.
        return new ShazamKitResult.Success<>((R) result);
    }
}
