package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import J0.l_2;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapper;

public final class RecognitionErrorToShazamKitMatchExceptionMapperInjector {
    public static final RecognitionErrorToShazamKitMatchExceptionMapperInjector INSTANCE = new RecognitionErrorToShazamKitMatchExceptionMapperInjector();

    /**
     * Always returns the same shared mapper INSTANCE, so callers should not expect a separate
     * mapper per call.
     */
    public final l_2 recognitionErrorToShazamKitMatchExceptionMapper() {
        return RecognitionErrorToShazamKitMatchExceptionMapper.INSTANCE;
    }

    private RecognitionErrorToShazamKitMatchExceptionMapperInjector() {
    }
}
