/*
 * Returns the single ArtworkToURLMapper.INSTANCE as a raw Function1;
 * ResponseBodyToRecognitionResultMapperInjector hands this same object to every mapper it builds.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper;

public final class ArtworkToURLMapperInjector {
    public static final ArtworkToURLMapperInjector INSTANCE = new ArtworkToURLMapperInjector();

    public final Function1 artworkToURLMapper() {
        return ArtworkToURLMapper.INSTANCE;
    }

    private ArtworkToURLMapperInjector() {
    }
}
