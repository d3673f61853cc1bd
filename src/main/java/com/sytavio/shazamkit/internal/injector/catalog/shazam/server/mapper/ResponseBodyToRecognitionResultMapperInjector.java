/*
 * Builds a new ResponseBodyToRecognitionResultMapper, a two-argument function, on each call and
 * hands it the artwork-to-URL mapper.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import kotlin.jvm.functions.Function2;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapper;

public final class ResponseBodyToRecognitionResultMapperInjector {
    public static final ResponseBodyToRecognitionResultMapperInjector INSTANCE = new ResponseBodyToRecognitionResultMapperInjector();

    public final Function2 responseBodyToRecognitionResultMapper() {
        // Only the outer mapper is new each time; the artwork mapper is the same shared object on
        // every call.
        return new ResponseBodyToRecognitionResultMapper(ArtworkToURLMapperInjector.INSTANCE.artworkToURLMapper());
    }

    private ResponseBodyToRecognitionResultMapperInjector() {
    }
}
