/*
 * Supplies the mapper that turns a local recognition into a recognition result.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import kotlin.jvm.functions.Function2;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.LocalRecognitionToRecognitionResultMapper;

public final class LocalRecognitionToRecognitionResultMapperInjector {
    public static final LocalRecognitionToRecognitionResultMapperInjector INSTANCE = new LocalRecognitionToRecognitionResultMapperInjector();

    private LocalRecognitionToRecognitionResultMapperInjector() {}

    /**
     * Returns the shared singleton instead of a new instance, typed only as a raw Function2.
     */
    public final Function2 localRecognitionToRecognitionResultMapper() {
        return LocalRecognitionToRecognitionResultMapper.INSTANCE;
    }
}
