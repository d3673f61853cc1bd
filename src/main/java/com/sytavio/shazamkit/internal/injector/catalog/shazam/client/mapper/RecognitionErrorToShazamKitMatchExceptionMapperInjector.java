/*
 * Exposes the single RecognitionErrorToShazamKitMatchExceptionMapper object through this
 * injector's own INSTANCE.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapper;

public final class RecognitionErrorToShazamKitMatchExceptionMapperInjector {
    public static final RecognitionErrorToShazamKitMatchExceptionMapperInjector INSTANCE = new RecognitionErrorToShazamKitMatchExceptionMapperInjector();

    /**
     * No new mapper is created, so all callers share one object; the raw Function1 type leaves
     * argument and result types unchecked by the compiler.
     */
    public final Function1 recognitionErrorToShazamKitMatchExceptionMapper() {
        return RecognitionErrorToShazamKitMatchExceptionMapper.INSTANCE;
    }

    private RecognitionErrorToShazamKitMatchExceptionMapperInjector() {
    }
}
