/*
 * Exposes the shared NoMatchExceptionErrorToRecognitionClientErrorMapper.INSTANCE as a raw
 * Function1 through this injector's own INSTANCE. RecognitionClientInjector passes it to each
 * remote client it builds, so all remote clients share one mapper object.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapper;

public final class NoMatchExceptionErrorToRecognitionClientErrorMapperInjector {
    public static final NoMatchExceptionErrorToRecognitionClientErrorMapperInjector INSTANCE = new NoMatchExceptionErrorToRecognitionClientErrorMapperInjector();

    public final Function1 noMatchExceptionErrorToRecognitionClientErrorMapper() {
        return NoMatchExceptionErrorToRecognitionClientErrorMapper.INSTANCE;
    }

    private NoMatchExceptionErrorToRecognitionClientErrorMapperInjector() {
    }
}
