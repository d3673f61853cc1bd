package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper;

import J0.l_2;

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper;

public final class ArtworkToURLMapperInjector {
    public static final ArtworkToURLMapperInjector INSTANCE = new ArtworkToURLMapperInjector();

    /**
     * Returns the shared ArtworkToURLMapper INSTANCE rather than a new mapper per call.
     */
    public final l_2 artworkToURLMapper() {
        return ArtworkToURLMapper.INSTANCE;
    }

    private ArtworkToURLMapperInjector() {
    }
}
