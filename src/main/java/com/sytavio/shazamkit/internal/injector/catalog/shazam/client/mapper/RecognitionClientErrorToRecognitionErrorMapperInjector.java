/*
 * Returns the shared RecognitionClientErrorToRecognitionErrorMapper.INSTANCE rather than a new
 * object, so every caller gets the same mapper; this injector is itself a singleton with a private
 * constructor.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionClientErrorToRecognitionErrorMapper;

public final class RecognitionClientErrorToRecognitionErrorMapperInjector {
    public static final RecognitionClientErrorToRecognitionErrorMapperInjector INSTANCE = new RecognitionClientErrorToRecognitionErrorMapperInjector();

    public final Function1 recognitionClientErrorToRecognitionErrorMapper() {
        return RecognitionClientErrorToRecognitionErrorMapper.INSTANCE;
    }

    private RecognitionClientErrorToRecognitionErrorMapperInjector() {
    }
}
