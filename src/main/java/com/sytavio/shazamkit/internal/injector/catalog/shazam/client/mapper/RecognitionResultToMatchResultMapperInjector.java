/*
 * Builds a RecognitionResultToMatchResultMapper, a two-argument function, and wires in a
 * match-to-media-items mapper obtained from the sibling injector.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function2;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionResultToMatchResultMapper;

public final class RecognitionResultToMatchResultMapperInjector {
    public static final RecognitionResultToMatchResultMapperInjector INSTANCE = new RecognitionResultToMatchResultMapperInjector();

    public final Function2 recognitionResultToMatchResultMapper$library_release() {
        // Each call creates both the outer mapper and a new inner mapper, so no mapper instance is
        // shared between callers.
        return new RecognitionResultToMatchResultMapper(MatchToMatchedMediaItemsMapperInjector.INSTANCE.matchToMatchedMediaItemsMapper());
    }

    private RecognitionResultToMatchResultMapperInjector() {
    }
}
