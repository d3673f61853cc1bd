package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import J0.l_2;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapper;

public final class NoMatchExceptionErrorToRecognitionClientErrorMapperInjector {
    public static final NoMatchExceptionErrorToRecognitionClientErrorMapperInjector INSTANCE = new NoMatchExceptionErrorToRecognitionClientErrorMapperInjector();

    /**
     * Always the same shared mapper INSTANCE, so every remote client built by
     * RecognitionClientInjector uses one mapper object.
     */
    public final l_2 noMatchExceptionErrorToRecognitionClientErrorMapper() {
        return NoMatchExceptionErrorToRecognitionClientErrorMapper.INSTANCE;
    }

    private NoMatchExceptionErrorToRecognitionClientErrorMapperInjector() {
    }
}
